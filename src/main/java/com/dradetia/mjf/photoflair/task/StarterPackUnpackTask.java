/*
 * Unzips a starter-pack raw resource into the storage root once. It then resets store versions
 * from the assets file under the scripts path and refreshes the pack files. A hidden flag file
 * marks completion and is written last. If the unzip fails, the flag stays absent and the next run
 * tries again.
 */
package com.dradetia.mjf.photoflair.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StarterPackUnpackTask extends AsyncTask<Integer, Void, Boolean> {

    private Context context;

    public StarterPackUnpackTask(Context context){
        this.context = context;

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return unpackStarterPack(params);
    }

    protected Boolean unpackStarterPack(Integer... resources) {
        Boolean result = false;
        // Rejects a resource id of 0 as well as an empty list, since 0 is never a valid Android
        // resource id.
        if (resources.length == 0 || resources[0] == 0)
            return result;

        File projectDirectory = AssetStorage.getStorageDir(context, AssetStorage.getRootFolderName(), false);

        // Check if the operation was already performed.
        File flagFile = new File(projectDirectory.getPath(), ".starter_pack_unpack_completed");
        if (flagFile.exists()) {
            result = true;
            return result;
        }

        int resourceId = resources[0];
        Resources resourceManager = context.getResources();
        InputStream inputStream = resourceManager.openRawResource(resourceId);
        //If unzip was successful
        if (AssetStorage.unzipToProject(inputStream, projectDirectory)) {

            // The pattern from getScriptsPathPattern is filled with the assets file name to find
            // the file whose versions are reset. The application context is used for that path
            // lookup.
            AssetStorage.resetStoreVersions(context, new File(String.format(AssetStorage.getScriptsPathPattern(context.getApplicationContext()), AppConstants.assetsFileName)), false);
            AssetStorage.refreshPackFiles(context);

            // Mark flag file that unpack was completed
            try {
                // Written only after the version reset and refresh have run. If creating the flag
                // fails, the result is still true, but the next run unpacks again.
                flagFile.createNewFile();
            } catch (IOException e) {
                // Swallow error
            }

            result = true;
        }
        return result;
    }
}
