package com.dradetia.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Graph answer.
 */
public class FacebookJson {

	/** The answer as JSON; an answer carrying an error becomes an ApiException with its message. */
	public static JSONObject parseJson(String response) throws JSONException, ApiException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new ApiException(error.optString("message"), error.optString("type"), error.optInt("code"));
		}
		return json;
	}
}
