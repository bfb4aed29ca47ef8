package com.dradetia.facebook;

import android.os.Bundle;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A signed-in session of the app's Facebook id and the Graph requests made with it. The Graph
 * address is the setting FacebookGraphUrl. A session is valid while it holds a token that has not
 * expired (an expiry of 0 never does).
 */
public class FacebookSession {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Sends the parameters to the Graph path with the session's token: a GET as a query, any other
	 * method as a multipart form in which byte arrays are files. The result is the answer's text,
	 * also for a Graph error.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		String url = LowerCasePreferences.forSkin(EventApplication.getAppContext())
				.getString("FacebookGraphUrl", "https://graph.facebook.com/") + graphPath;
		parameters.putString("access_token", accessToken);
		if ("GET".equals(httpMethod)) {
			StringBuilder query = new StringBuilder();
			for (String key : parameters.keySet()) {
				query.append(query.length() == 0 ? "?" : "&").append(key).append('=')
						.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
			}
			url += query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(httpMethod);
			if (!"GET".equals(httpMethod)) {
				String boundary = "----" + appId + System.currentTimeMillis();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				try {
					for (String key : parameters.keySet()) {
						Object value = parameters.get(key);
						out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"");
						if (value instanceof byte[]) {
							out.writeBytes("; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
							out.write((byte[]) value);
						} else {
							out.writeBytes("\r\n\r\n");
							out.write(String.valueOf(value).getBytes("UTF-8"));
						}
						out.writeBytes("\r\n");
					}
					out.writeBytes("--" + boundary + "--\r\n");
				} finally {
					out.close();
				}
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			return StringUtils.readStream(in);
		} finally {
			connection.disconnect();
		}
	}
}
