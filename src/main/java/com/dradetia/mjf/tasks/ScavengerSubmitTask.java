package com.dradetia.mjf.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.http.HttpHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts a scavenger hunt entry to the submission form: params are the form's URL, then the key,
 * the event's name, the user's id, name, email, phone and score. The result is the HTTP status
 * code, 0 when no answer came.
 */
public class ScavengerSubmitTask extends AsyncTask<String, Void, Object> {

	private static final String[] FIELDS = { "key", "event", "userid", "name", "email", "phone", "score" };

	@Override
	protected Object doInBackground(String... params) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i < FIELDS.length; i++) {
			form.put(FIELDS[i], params[i + 1]);
		}
		Bundle response = new HttpHelper().postForm(params[0], null, null, null, form);
		return response == null ? 0 : response.getInt("STATUSCODE");
	}
}
