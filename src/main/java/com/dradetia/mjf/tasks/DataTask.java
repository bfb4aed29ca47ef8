package com.dradetia.mjf.tasks;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.models.Instance;

/**
 * Opens the event data off the main thread, before the first screen reads it. The result is
 * whether the data holds any instance.
 */
public class DataTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		Cursor instances = Instance.queryAllInstances(EventApplication.getAppContext());
		boolean any = instances.getCount() > 0;
		instances.close();
		return Boolean.valueOf(any);
	}
}
