/*
 * Loads a bitmap for one image view in the background and sets it on that view on the UI thread.
 * The view's tag serves as both the cache key and the download URL. loadImage returns the AppState
 * cache entry on a hit. On a miss, downloadBitmap fetches and decodes the image and caches it. The
 * view is kept in a field from doInBackground until onPostExecute.
 */
package com.dradetia.mjf.photoflair.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.controls.PfImageView;
import com.dradetia.mjf.photoflair.controls.PfScaledImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloadTask extends AsyncTask<PfScaledImageView, Void, Bitmap> {
    Context context;
    PfImageView imageView = null;

    public BitmapDownloadTask(Context context){
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(PfScaledImageView... params) {
        return loadImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected Bitmap loadImage(PfScaledImageView... params) {
        imageView = params[0];
        // toString requires a non-null tag. On a miss the tag is cast to String, so a tag of any
        // other type throws ClassCastException there.
        if(AppState.getInstance().getCachedBitmap(imageView.getTag().toString()) != null){
            return AppState.getInstance().getCachedBitmap(imageView.getTag().toString());
        } else {
            return downloadBitmap((String) imageView.getTag());
        }
    }

    protected void showBitmap(Bitmap result) {
        // If the download or decode failed, null is passed to setImageBitmap unchanged.
        imageView.setImageBitmap(result);
    }

    //Pull down a bitmap from a url.
    private Bitmap downloadBitmap(String url) {
        Bitmap bmp = null;
        try {
            URL ulrn = new URL(url);
            URLConnection con = ulrn.openConnection();
            con.connect();
            InputStream is = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                // decodeStream returns null when the data is not a decodable image. cacheBitmap
                // then skips storing it, so the same URL is fetched again next time.
                bmp = BitmapFactory.decodeStream(bis);
            } finally {
                bis.close();
                is.close();
            }
            AppState.getInstance().cacheBitmap(url, bmp);
        } catch (IOException e) {
            // Only IOException is caught. The method logs it and returns null.
            Log.e(AppConstants.appTag, "Error downloading image: "+e.getMessage());
        }
        return bmp;
    }
}
