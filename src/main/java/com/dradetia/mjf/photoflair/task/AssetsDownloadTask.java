/*
 * Downloads one file with HTTP GET in the background into the storage root, using the assets0 file
 * name. It publishes percent progress while reading and -1 when the download finishes.
 * doInBackground delegates to downloadFile. onProgressUpdate delegates to reportProgress, which
 * only calls the base method, so a subclass overrides reportProgress to watch progress. If there
 * is no network, or any exception occurs, the task cancels itself. AsyncTask then calls
 * onCancelled instead of onPostExecute.
 */
package com.dradetia.mjf.photoflair.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.photoflair.util.NetworkUtils;
import com.dradetia.mjf.util.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AssetsDownloadTask extends AsyncTask<String, Integer, File> {
    private Context context;
    public boolean finished;

    public AssetsDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * @param params params[0] is the file URL to download.
     * @return The target file, or null when no network is available
     */
    protected File downloadFile(String... params) {
        File outputFile;
        String urlString = params[0];
        // The target directory is resolved before the network check, so the lookup runs even when
        // the task is about to cancel.
        File projectDirectory = AssetStorage.getStorageDir(context, AssetStorage.getRootFolderName(), false);

        //Check for network availability
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Start the download
            outputFile = new File(projectDirectory, AppConstants.assets0FileName);
            HttpURLConnection c = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(urlString);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.setRequestProperty("Accept", "application/x-www-form-urlencoded");

                // getContentLength returns -1 when the server sends no length. In that case no
                // percentage is published, only the final -1.
                long lengthOfFile = c.getContentLength();
                input = new BufferedInputStream(c.getInputStream());
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024 * 23];
                long total = 0;
                int count;
                while ((count = input.read(data)) > 0) {
                    total += count;
                    if (lengthOfFile > 0) {
                        // The multiply comes before the divide so the long math does not truncate
                        // to 0. For example, 23552 bytes read of 46000 gives 2355200 / 46000 = 51.
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }

                    // Write data
                    output.write(data, 0, count);
                }

                // Flush output
                output.flush();
                // sync pushes the bytes to storage before the task reports completion.
                output.getFD().sync();

                // Close streams
                output.close();
                input.close();

                // -1 signals that the download has completed
                publishProgress(-1);
            } catch (Exception e) {
                // Any failure cancels the task, including a malformed URL, an HTTP error status or
                // a write error. The method still returns outputFile, which may be partial or may
                // not exist.
                cancel(true);
            } finally {
                // These closes repeat the ones in the try block. They cover the path where an
                // exception skipped the explicit closes.
                AppHelper.closeQuietly(output);
                AppHelper.closeQuietly(input);
                if (c != null) {
                    c.disconnect();
                }
            }
            return outputFile;

        } else {
            cancel(true);
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    /**
     * A hook that subclasses can override. As written it only forwards to the base
     * onProgressUpdate.
     */
    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
    }
}
