package com.dradetia.mjf.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.http.HttpHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a form in the background: params[0] is the form's URL and the other values are its
 * fields in order, sent as entry.0.single, entry.1.single, ... The result is the HTTP status code,
 * 0 when no answer came.
 */
public class BackgroundTask extends AsyncTask<String, Void, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 1; i < params.length; i++) {
			form.put("entry." + (i - 1) + ".single", params[i]);
		}
		Bundle response = new HttpHelper().postForm(params[0], null, null, null, form);
		return response == null ? 0 : response.getInt("STATUSCODE");
	}
}
