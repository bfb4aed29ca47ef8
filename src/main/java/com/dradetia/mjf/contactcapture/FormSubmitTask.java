/*
 * Posts the entries of a form in the background. Every key/value pair from every group is merged
 * into one map, and a URL-encoded copy is built, which is used only to size Content-Length. The
 * map and headers then go to HttpHelper.postForm at the ContactCaptureFormUrl setting. A 200, 201
 * or 202 status counts as success, and cancellation is checked before collecting, before each key
 * and before posting. On the UI thread, a cancelled task calls onResult; otherwise handleResult
 * calls onSuccess or onError.
 */
package com.dradetia.mjf.contactcapture;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.http.HttpHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FormSubmitTask extends AsyncTask<FormEntry[], Void, Void>
{
    public LowerCasePreferences settings;
    public SubmitListener listener;
    /**
     * Written on the background thread and read by the callbacks on the UI thread after it
     * finishes or is cancelled.
     */
    public boolean success;

    public FormSubmitTask(LowerCasePreferences settings_, SubmitListener listener_)
    {
        settings = settings_;
        listener = listener_;
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(FormEntry[] ... groups)
    {
        final HashMap<String,String> data = new HashMap<String, String>();
        final StringBuilder postData = new StringBuilder();

        if (isCancelled()) {
            success = false;

            return null;
        }

        try {
            for (FormEntry[] entryGroup : groups) {
                for (FormEntry entry : entryGroup) {
                    Map<String,String> entries = entry.getEntries();

                    for (String key : entries.keySet()) {
                        if (isCancelled()) {
                            success = false;

                            return null;
                        }

                        // A key repeated across entries keeps the value seen last.
                        data.put(key, entries.get(key));

                        if (postData.length() > 0) {
                            postData.append("&");
                        }

                        postData.append(key);
                        postData.append("=");
                        // Example: "a b&c" encodes to "a+b%26c".
                        postData.append(URLEncoder.encode(entries.get(key), "UTF-8"));
                    }
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            success = false;

            return null;
        }

        final HashMap<String,String> headers = new HashMap<String, String>();
        // The length is in chars, which equals bytes here because URL-encoded text is ASCII.
        // Example: "entry.1066020094=a%40b.c" gives 24.
        headers.put("Content-Length", String.valueOf(postData.length()));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/xml");

        if (isCancelled()) {
            success = false;

            return null;
        }

        String url = settings.getString("ContactCaptureFormUrl", "https://docs.google.com/forms/d/FORM_ID/formResponse");
        final HttpHelper httpHelper = new HttpHelper();
        Bundle response = httpHelper.postForm(url, null, null, headers, data);
        // Bundle.getInt returns 0 when STATUSCODE is absent, which counts as failure.
        int statusCode = response.getInt("STATUSCODE");

        success = (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_CREATED ||
                statusCode == HttpURLConnection.HTTP_ACCEPTED);

        return null;
    }

    /**
     * Runs on the UI thread instead of onPostExecute after cancel. It reports whatever success
     * held at that point, so it can be true if the response had already arrived.
     */
    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        if (listener != null) {
            listener.onResult(success);
        }
    }

    @Override
    protected void onPostExecute(Void results)
    {
        handleResult(results);
    }

    /**
     * A cancelled task still goes to onResult here, matching onCancelled. A missing listener means
     * the result is dropped.
     */
    protected void handleResult(Void result)
    {
        if (listener != null) {
            if (isCancelled()) {
                listener.onResult(success);
            }
            else if (!success) {
                listener.onError();
            }
            else {
                listener.onSuccess();
            }
        }
    }

    /**
     * Implemented by ContactCaptureFragment: onResult for cancellation, onSuccess and onError for
     * a completed post.
     */
    public static interface SubmitListener
    {
        public void onResult(boolean success);

        public void onSuccess();

        public void onError();
    }
}
