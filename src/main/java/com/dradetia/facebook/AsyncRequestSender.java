/*
 * Runs a FacebookSession request on a background thread and reports the outcome through
 * RequestCallback. The caller's state object is passed back unchanged, so one callback can tell
 * calls apart.
 */
package com.dradetia.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncRequestSender {
	FacebookSession service;
	
	public AsyncRequestSender(FacebookSession service) {
		this.service = service;
	}

	public void sendRequestAsync(final String method, final Bundle parameters, final String httpMethod, final RequestCallback callback, final Object state) {
		// Each call starts its own thread, so callbacks run off the caller's thread and separate
		// calls may finish in any order.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String response = service.request(method, parameters, httpMethod);
					callback.onSuccess(response, state);
				} catch (FileNotFoundException e) {
					callback.onError(e, state);
				} catch (MalformedURLException e) {
					callback.onError(e, state);
				} catch (IOException e) {
					callback.onError(e, state);
				}
			}
		};
		thread.start();
	}
	public interface RequestCallback {
		public void onError(FileNotFoundException exception, Object state);
		public void onError(IOException exception, Object state);
		public void onSuccess(String response, Object state);
		public void onError(MalformedURLException exception, Object state);
	}
}
