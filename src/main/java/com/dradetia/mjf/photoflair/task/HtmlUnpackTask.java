/*
 * Unzips a raw resource into the storage root once, in the background. A hidden flag file in that
 * directory records completion. When the flag exists, the task returns true without opening the
 * resource. The flag is written only after unzipPack reports success, so a failed unpack is tried
 * again on the next run.
 */
package com.dradetia.mjf.photoflair.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HtmlUnpackTask extends AsyncTask<Integer, Void, Boolean> {
    private Context context;

    public HtmlUnpackTask(Context context){
        this.context = context;

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return unpackHtml(params);
    }

    protected Boolean unpackHtml(Integer... resources) {
        Boolean result = false;
        // An empty argument list returns false without touching storage.
        if (resources.length == 0)
            return result;

        Context context = this.context;
        File projectDirectory = AssetStorage.getStorageDir(context, AssetStorage.getRootFolderName(), false);

        // Check if the operation was already performed.
        File flagFile = new File(projectDirectory.getPath(), ".html_unpack_completed");
        // Deleting this flag file makes the next run unpack again.
        if (flagFile.exists()) {
            result = true;
            return result;
        }

        int resourceId = resources[0];
        Resources resourceManager = context.getResources();
        InputStream inputStream = resourceManager.openRawResource(resourceId);
        //If unzip was successful
        if (AssetStorage.unzipPack(inputStream, projectDirectory)) {
            // Mark flag file that unpack was completed
            try {
                // If the flag cannot be created, the result is still true, and the next run
                // repeats the unpack.
                flagFile.createNewFile();
            } catch (IOException e) {
                // Swallow error
            }

            result = true;
        }
        return result;
    }
}
