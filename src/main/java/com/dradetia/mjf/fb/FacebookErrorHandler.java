/*
 * Gives request callbacks a shared error path: each of the three onError overloads writes the
 * exception message to the error log under the "Facebook" tag and prints its stack trace. The
 * state argument is ignored, and any other callback methods are left to subclasses.
 */
package com.dradetia.mjf.fb;

import android.util.Log;

import com.dradetia.facebook.AsyncRequestSender;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorHandler implements AsyncRequestSender.RequestCallback {

    @Override
    public void onError(FileNotFoundException e, Object state) {
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onError(IOException exception, Object state) {
        Log.e("Facebook", exception.getMessage());
        exception.printStackTrace();
    }

    @Override
    public void onError(MalformedURLException exception, Object state) {
        Log.e("Facebook", exception.getMessage());
        exception.printStackTrace();
    }
}
