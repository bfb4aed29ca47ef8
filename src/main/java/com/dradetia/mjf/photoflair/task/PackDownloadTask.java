/*
 * Downloads a list of packs one after another, each to the same temporary zip, and unzips each
 * into its own target directory. Progress for all packs is reported as a single 0 to 100 range.
 * After the loop, versions are updated for the packs whose download finished, and then the pack
 * files are refreshed. A cancellation check comes before each of those steps. onProgressUpdate and
 * onPostExecute delegate to reportProgress and reportResult, which only call the base methods, so
 * subclasses can override them.
 */
package com.dradetia.mjf.photoflair.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.objects.DownloadObject;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.photoflair.util.NetworkUtils;
import com.dradetia.mjf.util.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PackDownloadTask extends AsyncTask<ArrayList<DownloadObject>, Integer, Boolean> {
    private Context context;

    public PackDownloadTask(Context context){
        this.context = context;

    }

    @Override
    protected Boolean doInBackground(ArrayList<DownloadObject>... params) {
        return downloadPacks(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        reportResult(aBoolean);
    }

    protected Boolean downloadPacks(ArrayList<DownloadObject>... params) {
        ArrayList<DownloadObject> downloadList = params[0];
        ArrayList<DownloadObject> successList = new ArrayList<DownloadObject>();
        int packAmount = downloadList.size();
        // 100/packAmount is integer division done before widening to double. Three packs give an
        // offset of 33.0, not 33.33, so the last pack tops out at 99. An empty list divides by
        // zero and throws ArithmeticException.
        double offset = 100/packAmount;

        for (int i = 0; i < downloadList.size(); i++) {
            DownloadObject downloadObject = downloadList.get(i);
            String downloadUrlString = downloadObject.getDownloadUrlString();

            // The temporary directory is resolved on every pass. Each pack reuses the same zip
            // file name, which overwrites the previous pack's zip.
            File tmpDirObject = AssetStorage.getStorageDir(context, AssetStorage.getTempZipPath(context), false);
            if (NetworkUtils.isNetworkAvailable(context)) {
                // local result of download
                File outputFile = new File(tmpDirObject, AppConstants.packZipFileName);
                URL url;
                HttpURLConnection c = null;
                InputStream input = null;
                FileOutputStream output = null;

                try {
                    url = new URL(downloadUrlString);
                    c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.setRequestProperty("Accept", "application/x-www-form-urlencoded");

                    long lengthOfFile = c.getContentLength();
                    input = new BufferedInputStream(c.getInputStream());
                    output = new FileOutputStream(outputFile);

                    byte data[] = new byte[1024 * 23];
                    long total = 0;
                    int count;

                    // Checked before the first read, so a task cancelled during connect stops
                    // before writing any data.
                    if (isCancelled()) {
                        return false;
                    }
                    while ((count = input.read(data)) > 0) {
                        if (isCancelled()) {
                            return false;
                        }
                        total += count;
                        // Overall progress across all packs
                        if (lengthOfFile > 0) {
                            // Example with three packs, on the second pack (i=1) and half
                            // downloaded: 100*total/length = 50, then 50/3 = 16 in long math, and
                            // 1*33.0 + 16 = 49.
                            publishProgress((int) (i * offset + 100 * total / lengthOfFile / packAmount));
                        }

                        // Write data
                        output.write(data, 0, count);
                    }
                    // Flush output
                    output.flush();
                    output.getFD().sync();

                    // Close streams
                    output.close();
                    input.close();
                    // A pack counts as successful once its download completes, regardless of the
                    // unzip that follows.
                    successList.add(downloadObject);
                } catch (Exception e) {
                    // A failure cancels the task and returns false without unzipping.
                    cancel(true);
                    return false;
                } finally {
                    AppHelper.closeQuietly(output);
                    AppHelper.closeQuietly(input);
                    if (c != null) {
                        c.disconnect();
                    }
                }


                try {
                    // Extracts the downloaded zip to the pack's own unzip path. A missing file
                    // only prints a stack trace, and the loop moves on.
                    AssetStorage.unzipPack(new FileInputStream(outputFile), new File(downloadObject.getUnzipPathString()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                // Error: No connection.
                cancel(true);
            }
        }

        // Update asset versions
        if (isCancelled()) {
            // A cancel caused by a missing network inside the loop ends the task here. In that
            // case no versions or pack files are updated.
            return false;
        }
        AssetStorage.updateVersionsFromDownloads(context, successList);

        if (isCancelled()) {
            return false;
        }
        // Runs after the version update, so the refresh sees the new versions.
        AssetStorage.refreshPackFiles(context);

        if (isCancelled()) {
            return false;
        }

        return true;
    }

    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    /**
     * Every false return in downloadPacks happens on a cancelled task. AsyncTask then calls
     * onCancelled rather than onPostExecute, so this method only ever receives true.
     */
    protected void reportResult(Boolean result) {
        super.onPostExecute(result);
    }
}
