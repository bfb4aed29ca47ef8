package com.dradetia.mjf.photoflair.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.objects.AssetsObject;
import com.dradetia.mjf.photoflair.objects.DownloadObject;
import com.dradetia.mjf.photoflair.objects.DownloadQueueObject;
import com.dradetia.mjf.photoflair.objects.FrameObject;
import com.dradetia.mjf.photoflair.objects.StickerObject;
import com.dradetia.mjf.photoflair.objects.StockPhotoObject;
import com.dradetia.mjf.util.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

/**
 * Handles file reading and writing for the three JSON files, unzipping of packs and the storage paths.
 */
public class AssetStorage {
  /**
   * @param zipFile
   *          Input stream of the zip to unzip.
   * @param dstDir
   *          The directory to unzip it into. Created if it doesn't exist.
   * @return true if successful
   */
  public static boolean unzipPack(InputStream zipFile, File dstDir) {
    // Null arguments return false instead of throwing.
    if (dstDir == null || zipFile == null) {
      (new NullPointerException()).printStackTrace();
      return false;
    }
    if (dstDir.exists()) {
      if (!dstDir.isDirectory()) {
        // Cannot unzip into a file that isn't a directory.
        (new Exception("Tried to unzip into a file instead of a directory.")).printStackTrace();
        return false;
      }
    } else {
      // Create the unzip folder if it doesn't exist
      dstDir.mkdir();
    }

    ZipInputStream zin = new ZipInputStream(zipFile);
    try {
      ZipEntry ze;
      while ((ze = zin.getNextEntry()) != null) {
        // ignore the irrelevant files
        String name = ze.getName();
        if (name.startsWith("__") || name.startsWith(".")) continue;
        // The canonical check below appends a separator, so a sibling such as /x/packs2 does not
        // pass as inside /x/packs. An entry that resolves to dstDir itself is also skipped.
        File file = new File(dstDir, name);
        // Skip entries that would be written outside the target directory
        if (!file.getCanonicalPath().startsWith(dstDir.getCanonicalPath() + File.separator)) continue;
        // Checks the last path component, so a nested hidden file such as images/.hidden is
        // skipped too. Hidden folders in the middle of a path are not checked here.
        String parentname = file.getName();
        if (parentname.startsWith("__") || parentname.startsWith(".")) continue;
        if (ze.isDirectory()) {
          file.mkdir();
        }
        // Only these exact top-level directory entries get the .nomedia marker, which keeps
        // Android's media scanner from indexing their images. A zip with no explicit entry for
        // these folders gets no marker.
        if (name.equals("css/") || name.equals("images/") || name.equals("scripts/") || name.equals("themes/")) {
          String path = file.getAbsolutePath() + "/" + ".nomedia";
          File nomedia = new File(path);
          if (!nomedia.exists())
            try {
              nomedia.createNewFile();
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
        // Parent folders are created for file entries whose directory entries are missing or come
        // later in the zip.
        file.getParentFile().mkdirs();
        if (!ze.isDirectory()) {
          FileOutputStream fout = new FileOutputStream(file);
          try {
          byte[] buffer = new byte[23 * 1024];
          int len;
          // read returns -1 at the end of the current entry, not the end of the whole zip.
          while ((len = zin.read(buffer)) != -1) {
            fout.write(buffer, 0, len);
          }
          fout.flush();
          // The sync pushes the data to disk before close, so the files are complete on disk once
          // the method returns.
          fout.getFD().sync();
          } finally {
            fout.close();
          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return false;
    } catch (SyncFailedException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      // Closing the ZipInputStream also closes the caller's stream.
      AppHelper.closeQuietly(zin);
    }
    // Returns true even when entries were skipped.
    return true;
  }

  /**
   * @param zipFile
   *          Input stream that includes the assets file and the pack images (i.e. stickers/sticker1.png)
   * @param dstDir
   *          The directory to unzip it into. Created if it doesn't exist.
   * @return true if successful
   */
  public static boolean unzipToProject(InputStream zipFile, File dstDir) {
    if (dstDir == null || zipFile == null) {
      (new NullPointerException()).printStackTrace();
      return false;
    }
    if (dstDir.exists()) {
      if (!dstDir.isDirectory()) {
        // Cannot unzip into a file that isn't a directory.
        (new Exception("Tried to unzip into a file instead of a directory.")).printStackTrace();
        return false;
      }
    } else {
      // Create the unzip folder if it doesn't exist
      dstDir.mkdir();
    }

    ZipInputStream zin = new ZipInputStream(zipFile);
    try {
      ZipEntry ze;
      while ((ze = zin.getNextEntry()) != null) {
        // ignore the irrelevant files
        String name = ze.getName();
        if (name.startsWith("__") || name.startsWith(".")) continue;
        // Make sure directory exists
        if (name.equals(AppConstants.assetsFileName)) {
          File subdir = new File(dstDir.getPath() + "/" + "scripts");
          // Update the name for writing later
          name = "scripts" + "/" + name;
          if (subdir.exists()) {
            if (!subdir.isDirectory()) {
              // Cannot unzip into a file that isn't a directory.
              (new Exception("Tried to unzip into a file instead of a directory.")).printStackTrace();
              return false;
            }
          } else {
            // Create the unzip folder if it doesn't exist
            subdir.mkdir();
          }
        }
        // The images folder must be a directory. If a plain file has that name, the whole unzip
        // fails.
        if (name.startsWith("stickers") || name.startsWith("frames") || name.startsWith("stockPhotos")) {
          // Update the name for writing later
          name = "images" + "/" + name;
          File subdir = new File(dstDir.getPath() + "/" + "images");
          if (subdir.exists() && subdir.isDirectory()) {

          } else if (subdir.exists()) {
            // Cannot unzip into a file that isn't a directory.
            (new Exception("Tried to unzip into a file instead of a directory.")).printStackTrace();
            return false;
          } else {
            // Create the unzip folder if it doesn't exist
            subdir.mkdir();
          }
        }
        File file = new File(dstDir, name);
        // Skip entries that would be written outside the target directory
        if (!file.getCanonicalPath().startsWith(dstDir.getCanonicalPath() + File.separator)) continue;
        String parentname = file.getName();
        if (parentname.startsWith("__") || parentname.startsWith(".")) continue;
        if (ze.isDirectory()) {
          file.mkdir();
        }
        file.getParentFile().mkdirs();
        if (!ze.isDirectory()) {
          FileOutputStream fout = new FileOutputStream(file);
          try {
          byte[] buffer = new byte[23 * 1024];
          int len;
          while ((len = zin.read(buffer)) != -1) {
            fout.write(buffer, 0, len);
          }
          fout.flush();
          fout.getFD().sync();
          } finally {
            fout.close();
          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return false;
    } catch (SyncFailedException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      AppHelper.closeQuietly(zin);
    }
    return true;
  }

  /**
   * The file holds the JSON wrapped as getAssetsJSON(...); which is the form writeJson produces.
   * The wrapper is stripped before parsing. Every ");" and newline in the text is removed, not
   * only the wrapper, so values must not contain them. Returns null if the file cannot be read or
   * parsed.
   */
  public static AssetsObject readAssets(File file) {
    String json = null;
    AssetsObject readValue = null;
    try {
      FileInputStream inputFile = new FileInputStream(file);
      try {
      int size = inputFile.available();
      byte[] buffer = new byte[size];
      inputFile.read(buffer);
      json = new String(buffer);
      } finally {
        inputFile.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (json != null) {
      // Remove the function call
      json = json.replace("getAssetsJSON(", "");
      json = json.replace(");", "");
      json = json.replace("\n", "");
      ObjectMapper mapper = new ObjectMapper();
      try {
        readValue = mapper.readValue(json, new TypeReference<AssetsObject>() {
        });
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return readValue;
  }

  /**
   * @param file
   *          To load the json out of.
   * @return
   *          The list of gallery entries as maps, or null if it could not be read.
   */
  public static ArrayList<HashMap<String, String>> readGallery(File file) {
    String json = null;
    ArrayList<HashMap<String, String>> returnArray = null;
    try {
      FileInputStream inputFile = new FileInputStream(file);
      int size = inputFile.available();
      byte[] buffer = new byte[size];
      inputFile.read(buffer);
      inputFile.close();
      json = new String(buffer);

    } catch (IOException e) {
      e.printStackTrace();
    }
    if (json != null) {
      json = json.replace("getGalleryJSON(", "");
      json = json.replace(");", "");
      json = json.replace("\n", "");
      ObjectMapper mapper = new ObjectMapper();

      try {
        returnArray = mapper.readValue(json, new TypeReference<ArrayList<HashMap<String, String>>>() {
        });
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return returnArray;
  }

  /**
   * The queue file has no wrapper, so it is parsed as is. Returns null when context is null or the
   * file is missing or unreadable.
   */
  public static DownloadQueueObject readDownloadQueue(Context context) {
    String json = null;
    DownloadQueueObject readValue = null;
    if (context != null) {
      File inputFile = new File(String.format(getScriptsPathPattern(context.getApplicationContext()), AppConstants.downloadQueueFileName));
      try {
        FileInputStream fis = new FileInputStream(inputFile);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        json = new String(buffer);
      } catch (IOException e) {
        e.printStackTrace();
      }

      if (json != null) {
        ObjectMapper mapper = new ObjectMapper();
        try {
          readValue = mapper.readValue(json, new TypeReference<DownloadQueueObject>() {
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return readValue;
  }

  /**
   * Writes the object to the JSON file of the given type.
   * 
   * @param context
   *          context.
   * @param fileType
   *          of data it is.
   * @param obj
   *          The object to write to file.
   * @return true if write is executed without any exceptions. False if context is null.
   */
  public static boolean writeJson(Context context, JsonFileType fileType, Object obj) {
    if (context != null) {
      ObjectMapper mapper = new ObjectMapper();
      ObjectWriter ow = mapper.writer();

      String json;
      try {
        json = ow.writeValueAsString(obj);
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      StringBuilder jsonBuffer = new StringBuilder();
      if (fileType == JsonFileType.ASSETS) {
        jsonBuffer.append("getAssetsJSON(");
      } else if (fileType == JsonFileType.GALLERY) {
        jsonBuffer.append("getGalleryJSON(");
      }
      jsonBuffer.append(json);

      if (fileType != JsonFileType.DOWNLOAD_QUEUE) jsonBuffer.append(");");

      File outputFile = null;
      if (fileType == JsonFileType.ASSETS) {
        outputFile = new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
            AppConstants.assetsFileName));
      } else if (fileType == JsonFileType.GALLERY) {
        outputFile = new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
            AppConstants.galleryJsonFileName));
      } else if (fileType == JsonFileType.DOWNLOAD_QUEUE) {
        outputFile = new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
            AppConstants.downloadQueueFileName));
      } else {
        return false;
      }

      try {
        outputFile.createNewFile();
        FileWriter writer = new FileWriter(outputFile);
        try {
          writer.write(jsonBuffer.toString());
        } finally {
          writer.close();
        }
        return true;
      } catch (IOException e) {
        e.printStackTrace();
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Sets all of the packObjects' storeVersions to their versions.
   * 
   * @param context
   * @param assetsFile
   *          initialized set of objects and ids to initialize.
   * @param deletePacks
   *          If false, the versions are kept and only copied into the storeVersions. If true, the versions are also
   *          set to 0.
   * @return true if successful.
   */
  public static boolean resetStoreVersions(Context context, File assetsFile, boolean deletePacks) {
    // Reads from the given file but always writes to the standard assets path. This is how
    // mergeAssetsUpdate primes a first assets file from an update file.
    if (context == null) return false;
    AssetsObject assets = readAssets(assetsFile);
    if (assets == null) return false;
    // Get references to all assets objects
    HashMap<String, StickerObject> stickerHash = assets.getStickerHash();
    HashMap<String, FrameObject> frameHash = assets.getFrameHash();
    HashMap<String, StockPhotoObject> stockPhotoHash = assets.getStockPhotoHash();

    for (StickerObject sticker : stickerHash.values()) {
      sticker.setStoreVersion(sticker.getVersion());
      if (deletePacks) {
        sticker.setVersion(0);
      }
    }
    for (FrameObject frame : frameHash.values()) {
      frame.setStoreVersion(frame.getVersion());
      if (deletePacks) {
        frame.setVersion(0);
      }
    }
    for (StockPhotoObject stockPhoto : stockPhotoHash.values()) {
      stockPhoto.setStoreVersion(stockPhoto.getVersion());
      if (deletePacks) {
        stockPhoto.setVersion(0);
      }
    }
    return writeJson(context, JsonFileType.ASSETS, assets);
  }

  /**
   * Fills the file lists of the Store Packs from the files on disk (only handles stickers, frames and stock photos).
   * Packs without any files get version 0. Also refreshes the download queue.
   * 
   * @param context
   * @return True if successful
   */
  public static boolean refreshPackFiles(Context context) {
    if (context == null) return false;
    AssetsObject assets = readAssets(new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
        AppConstants.assetsFileName)));
    if (assets == null) return false;

    File[] listDirFiles;
    // Files whose names contain "-pack" are left out of the lists. A missing or empty folder sets
    // version 0, which queueOutdatedDownloads treats as not installed.
    for (Map.Entry<String, StickerObject> sticker : assets.getStickerHash().entrySet()) {
      listDirFiles = (new File(String.format(getStickersPathPattern(context), sticker.getKey()))).listFiles();
      StickerObject packObject = sticker.getValue();
      if (listDirFiles != null && listDirFiles.length > 0) {
        ArrayList<String> keyFileNames = new ArrayList<String>();
        for (File file : listDirFiles) {
          String name = file.getName();
          if (!name.contains("-pack")) keyFileNames.add(name);
        }
        packObject.setFiles(keyFileNames);
      } else {
        packObject.setVersion(0);
      }
    }

    for (Map.Entry<String, FrameObject> frame : assets.getFrameHash().entrySet()) {
      listDirFiles = (new File(String.format(getFramesPathPattern(context), frame.getKey()))).listFiles();
      FrameObject frameObject = frame.getValue();
      if (listDirFiles != null && listDirFiles.length > 0) {
        ArrayList<String> keyFileNames = new ArrayList<String>();
        for (File file : listDirFiles) {
          String name = file.getName();
          if (!name.contains("-pack")) keyFileNames.add(name);
        }
        frameObject.setFiles(keyFileNames);
      } else {
        frameObject.setVersion(0);
      }
    }

    for (Map.Entry<String, StockPhotoObject> stockPhoto : assets.getStockPhotoHash().entrySet()) {
      listDirFiles = (new File(String.format(getStockPhotosPathPattern(context), stockPhoto.getKey()))).listFiles();
      StockPhotoObject stockPhotoObject = stockPhoto.getValue();
      if (listDirFiles != null && listDirFiles.length > 0) {
        ArrayList<HashMap<String, String>> keyFiles = new ArrayList<HashMap<String, String>>();
        for (File f : listDirFiles) {
          String name = f.getName();
          if (!name.contains("-pack")) {
            HashMap<String, String> keyFile = new HashMap<String, String>();
            // Paths are stored relative to the storage root. Example: key "beach" and file "a.jpg"
            // give "images/stockPhotos/beach/a.jpg".
            keyFile.put("image", "images/stockPhotos/" + stockPhoto.getKey() + "/" + name);
            keyFiles.add(keyFile);
          }
        }
        stockPhotoObject.setFiles(keyFiles);
      } else {
        stockPhotoObject.setVersion(0);
      }
    }
    // Call refresh on download queue
    queueOutdatedDownloads(context, assets);
    return writeJson(context, JsonFileType.ASSETS, assets);
  }

  /**
   * Rewrites the Gallery JSON file from the photos in the gallery folder. Does not touch the download queue.
   * 
   * @param context
   * @return the number of files listed in the Gallery
   */
  public static int refreshGalleryPhotos(Context context) {
    if (context == null) return 0;
    int count = 0;
    // Refresh gallery
    File[] fileList = (new File(String.format(AssetStorage.getGalleryPathPattern(context), ""))).listFiles();
    ArrayList<HashMap<String, String>> galleryFiles = new ArrayList<HashMap<String, String>>();
    if (fileList != null && fileList.length > 0) {
      HashMap<String, String> keyFile = null;
      // Only load the thumbs, name will save in files
      for (File file : fileList) {
        String fileName = file.getName();
        keyFile = new HashMap<String, String>();
        keyFile.put("thumb", "galleryPhotos/" + fileName);
        galleryFiles.add(keyFile);
      }
      // Counts every entry in the folder, subfolders included.
      count = fileList.length;
      AssetStorage.writeJson(context, JsonFileType.GALLERY, galleryFiles);
    } else {
      // An empty list is still written, so stale gallery entries are cleared.
      AssetStorage.writeJson(context, JsonFileType.GALLERY, galleryFiles);
    }
    return count;
  }

  /**
   * Writes the download queue with all store packObjects whose store version is higher than their current version.
   * 
   * @param context
   * @param assets
   *          if null, it reads from file. Should only be called after updating store versions.
   * @return true if successful
   */
  public static boolean queueOutdatedDownloads(Context context, AssetsObject assets) {
    // The queue is rebuilt from scratch on every call, so packs that are no longer behind drop
    // out. A version of 0 means the pack is not installed. With sound disabled, every pack whose
    // storeVersion is above its version is queued, installed or not. Otherwise only installed
    // packs that are behind are queued. Example: version 0 and storeVersion 2 is queued only when
    // sound is disabled, while version 1 and storeVersion 2 is always queued.
    if (context != null) {
      if (assets == null)
        assets = readAssets(new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
            AppConstants.assetsFileName)));

      DownloadQueueObject downloadQueue = new DownloadQueueObject();

      if (assets != null) {
        for (Map.Entry<String, StickerObject> sticker : assets.getStickerHash().entrySet()) {
          if (!AppState.getInstance().getSoundEnabled()
              && sticker.getValue().getVersion() < sticker.getValue().getStoreVersion()) {
            // Sound is not enabled and a newer store version exists, so it needs to be downloaded.
            downloadQueue.getStickerHash().put(sticker.getKey(), sticker.getValue());
          } else if (sticker.getValue().getVersion() != 0
              && sticker.getValue().getVersion() < sticker.getValue().getStoreVersion()) {
            // It is downloaded, and needs to be updated
            downloadQueue.getStickerHash().put(sticker.getKey(), sticker.getValue());
          }
        }
        for (Map.Entry<String, FrameObject> frame : assets.getFrameHash().entrySet()) {
          if (!AppState.getInstance().getSoundEnabled()
              && frame.getValue().getVersion() < frame.getValue().getStoreVersion()) {
            // Sound is not enabled and a newer store version exists, so it needs to be downloaded.
            downloadQueue.getFrameHash().put(frame.getKey(), frame.getValue());
          }
          // Both checks can match the same frame, but put with the same key leaves a single entry
          // in the queue.
          if (frame.getValue().getVersion() != 0
              && frame.getValue().getVersion() < frame.getValue().getStoreVersion()) {
            // It is downloaded, and needs to be updated
            downloadQueue.getFrameHash().put(frame.getKey(), frame.getValue());
          }
        }
        for (Map.Entry<String, StockPhotoObject> stockPhoto : assets.getStockPhotoHash().entrySet()) {
          if (!AppState.getInstance().getSoundEnabled()
              && stockPhoto.getValue().getVersion() < stockPhoto.getValue().getStoreVersion()) {
            // Sound is not enabled and a newer store version exists, so it needs to be downloaded.
            downloadQueue.getStockPhotoHash().put(stockPhoto.getKey(), stockPhoto.getValue());
          }
          if (stockPhoto.getValue().getVersion() != 0
              && stockPhoto.getValue().getVersion() < stockPhoto.getValue().getStoreVersion()) {
            // It is downloaded, and needs to be updated
            downloadQueue.getStockPhotoHash().put(stockPhoto.getKey(), stockPhoto.getValue());
          }
        }
        return writeJson(context, JsonFileType.DOWNLOAD_QUEUE, downloadQueue);
      }
    }
    // No context or no assets
    return false;
  }

  /**
   * Merges the packObjects of the update assets file into the current assets file, raises store versions of updated
   * packs and removes packs that are no longer in the store and are not installed.
   * 
   * @param context
   * @param updateAssetsFile
   * @return true if successful or already up to date
   */
  public static boolean mergeAssetsUpdate(Context context, File updateAssetsFile) {
    // The order matters here. Both files are read, a missing current file is primed from the
    // update, and the version check runs before anything is merged. New packs are added as not
    // installed, existing packs get the store details, and unlisted packs with version 0 are
    // removed. The version and config are copied last, then the queue is rebuilt from the merged
    // object before the file is written.
    if (context == null || updateAssetsFile == null) return false;

    AssetsObject updateAssets = readAssets(updateAssetsFile);
    AssetsObject assets = readAssets(new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
        AppConstants.assetsFileName)));
    if (updateAssets == null) return false;
    if (assets == null) {
      // No current assets file yet: prime it from the update file.
      resetStoreVersions(context, updateAssetsFile, true);
      return refreshPackFiles(context);
    }
    // Nothing to update, user already has the most recent version.
    if (assets.getVersion() == updateAssets.getVersion()) return true;

    for (Map.Entry<String, StickerObject> stickerRandom : updateAssets.getStickerHash().entrySet()) {
      StickerObject stickerU = assets.getStickerHash().get(stickerRandom.getKey());
      // New item, not in the current assets yet.
      if (stickerU == null) {
        // The update's own object is inserted into the current assets, so the storeVersion and
        // version changes below are made on that same instance.
        StickerObject stickerOu = stickerRandom.getValue();
        stickerOu.setStoreVersion(stickerOu.getVersion());
        stickerOu.setVersion(0);
        assets.getStickerHash().put(stickerRandom.getKey(), stickerOu);
      } else {
        // Existing item: copy the store details from the update.
        StickerObject stickerOu = stickerRandom.getValue();
        stickerU.setName(stickerOu.getName());
        stickerU.setDescription(stickerOu.getDescription());
        stickerU.setPrice(stickerOu.getPrice());
        stickerU.setAndroidIAP(stickerOu.getAndroidIAP());
        stickerU.setIosIAP(stickerOu.getIosIAP());
        // storeVersion is raised only when the update is newer than the installed version.
        // Example: installed 2 with update 3 gives storeVersion 3, while installed 3 with update 3
        // leaves storeVersion as it was.
        if (stickerOu.getVersion() > stickerU.getVersion()) {
          // This is a new version of this sticker, so update its storeVersion.
          stickerU.setStoreVersion(stickerOu.getVersion());
        }
      }
    }
    for (Map.Entry<String, FrameObject> frameRandom : updateAssets.getFrameHash().entrySet()) {
      FrameObject frameU = assets.getFrameHash().get(frameRandom.getKey());
      // New item, not in the current assets yet.
      if (frameU == null) {
        FrameObject frameOu = frameRandom.getValue();
        frameOu.setStoreVersion(frameOu.getVersion());
        frameOu.setVersion(0);
        assets.getFrameHash().put(frameRandom.getKey(), frameOu);
      } else {
        // Existing item: copy the store details from the update.
        FrameObject frameOu = frameRandom.getValue();
        frameU.setName(frameOu.getName());
        frameU.setDescription(frameOu.getDescription());
        frameU.setPrice(frameOu.getPrice());
        frameU.setAndroidIAP(frameOu.getAndroidIAP());
        frameU.setIosIAP(frameOu.getIosIAP());
        if (frameOu.getVersion() > frameU.getVersion()) {
          // This is a new version of this Frame, so update its storeVersion.
          frameU.setStoreVersion(frameOu.getVersion());
        }
      }
    }
    for (Map.Entry<String, StockPhotoObject> stockPhotoRandom : updateAssets.getStockPhotoHash().entrySet()) {
      StockPhotoObject stockPhotoU = assets.getStockPhotoHash().get(stockPhotoRandom.getKey());
      // New item, not in the current assets yet.
      if (stockPhotoU == null) {
        StockPhotoObject stockPhotoOu = stockPhotoRandom.getValue();
        stockPhotoOu.setStoreVersion(stockPhotoOu.getVersion());
        stockPhotoOu.setVersion(0);
        assets.getStockPhotoHash().put(stockPhotoRandom.getKey(), stockPhotoOu);
      } else {
        // Existing item: copy the store details from the update.
        StockPhotoObject stockPhotoOu = stockPhotoRandom.getValue();
        stockPhotoU.setName(stockPhotoOu.getName());
        stockPhotoU.setDescription(stockPhotoOu.getDescription());
        stockPhotoU.setPrice(stockPhotoOu.getPrice());
        stockPhotoU.setAndroidIAP(stockPhotoOu.getAndroidIAP());
        stockPhotoU.setIosIAP(stockPhotoOu.getIosIAP());
        if (stockPhotoOu.getVersion() > stockPhotoU.getVersion()) {
          // This is a new version of this StockPhoto, so update its storeVersion.
          stockPhotoU.setStoreVersion(stockPhotoOu.getVersion());
        }
      }
    }
    // Remove any items that are no longer in the store and are not installed
    for (Iterator<Map.Entry<String, StickerObject>> it = assets.getStickerHash().entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, StickerObject> stickerU = it.next();
      if (updateAssets.getStickerHash().get(stickerU.getKey()) == null
          && stickerU.getValue().getVersion() == 0)
        it.remove();
    }
    for (Iterator<Map.Entry<String, FrameObject>> it = assets.getFrameHash().entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, FrameObject> frameU = it.next();
      if (updateAssets.getFrameHash().get(frameU.getKey()) == null
          && frameU.getValue().getVersion() == 0)
        it.remove();
    }
    for (Iterator<Map.Entry<String, StockPhotoObject>> it = assets.getStockPhotoHash().entrySet().iterator(); it
        .hasNext();) {
      Map.Entry<String, StockPhotoObject> stockPhotoU = it.next();
      if (updateAssets.getStockPhotoHash().get(stockPhotoU.getKey()) == null
          && stockPhotoU.getValue().getVersion() == 0)
        it.remove();
    }
    assets.setVersion(updateAssets.getVersion());
    assets.setConfig(updateAssets.getConfig());
    queueOutdatedDownloads(context, assets);
    return writeJson(context, JsonFileType.ASSETS, assets);
  }

  /**
   * Kindof the opposite of queueOutdatedDownloads. This just sets all of the versions in the assets file version to be
   * exactly the same versions as the succesfully downloaded packs (that have completed)
   * 
   * @param context
   * @param packDownloads
   *          is the array list of all of the downloaded packs that should have their versions taken from them.
   * @return true if successful
   */
  public static boolean updateVersionsFromDownloads(Context context, ArrayList<DownloadObject> packDownloads) {
    // Packs are matched by class and display name, not by map key, so two packs of one kind with
    // the same name both take the version. The version applied is the storeVersion held by the
    // download object, not the storeVersion currently in the assets file. An empty list returns
    // false and writes nothing.
    if (context == null || packDownloads.size() == 0) return false;

    // load the file
    AssetsObject assets = readAssets(new File(String.format(getScriptsPathPattern(context.getApplicationContext()),
        AppConstants.assetsFileName)));
    if (assets == null) { return false; }
    HashMap<String, StickerObject> stickerHash = assets.getStickerHash();
    HashMap<String, FrameObject> frameHash = assets.getFrameHash();
    HashMap<String, StockPhotoObject> stockPhotoHash = assets.getStockPhotoHash();

    // Iterate through downloaded, and update only those assets that were downloaded.
    for (StickerObject sticker : stickerHash.values()) {
      for (DownloadObject packedDownload : packDownloads) {
        if (packedDownload.getPackObject().getClass() == StickerObject.class
            && sticker.getName().equals(packedDownload.getPackObject().getName())) {
          // Updates the version from this download, so it will only be the version it was downloaded as.
          sticker.setVersion(packedDownload.getPackObject().getStoreVersion());
        }
      }
    }
    for (FrameObject frame : frameHash.values()) {
      for (DownloadObject packedDownload : packDownloads) {
        if (packedDownload.getPackObject().getClass() == FrameObject.class
            && frame.getName().equals(packedDownload.getPackObject().getName())) {
          frame.setVersion(packedDownload.getPackObject().getStoreVersion());
        }
      }
    }
    for (StockPhotoObject stockPhoto : stockPhotoHash.values()) {
      for (DownloadObject packedDownload : packDownloads) {
        if (packedDownload.getPackObject().getClass() == StockPhotoObject.class
            && stockPhoto.getName().equals(packedDownload.getPackObject().getName())) {
          stockPhoto.setVersion(packedDownload.getPackObject().getStoreVersion());
        }
      }
    }
    return writeJson(context, JsonFileType.ASSETS, assets);
  }

  /**
   * 
   * @param context
   *          context.
   * @param subFolderName
   *          Subfolder name. Null or empty string have the same effect.
   * @param isGallery
   *          If true, a missing folder on external storage is not created.
   * @return The storage folder.
   */
  public static File getStorageDir(Context context, String subFolderName, boolean isGallery) {
    return getStorageDir(context, subFolderName, null, isGallery);
  }

  /**
   * The layout is <root>/<package>/<photoPath>/<subFolder>/<assetType>/, and empty parts are
   * skipped. For example, with an empty photoPath and subFolder "photoflair", the result is
   * <root>/<package>/photoflair/. Read-only or missing external storage falls back to the cache
   * dir.
   */
  public static File getStorageDir(Context context, String subFolderName,
      String assetType, boolean isGallery) {
    // Prepare the directory to fill with files
    File iconPathObject;
    // Prepare it in external storage (sd card root, then package root, then image type.
    String photoPath = AppState.getInstance().getPhotoPath();

    String state = android.os.Environment.getExternalStorageState();
    boolean isExternal = false;
    if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      isExternal = true;
    } else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      isExternal = false;
    } else {
      // Any other state: we cannot write to external storage.
      isExternal = false;
    }

    // Build path from the root folder.
    if (isExternal) {
      StringBuilder directoryPath = new StringBuilder(android.os.Environment.getExternalStorageDirectory()
          .getAbsolutePath());
      directoryPath.append(File.separator);
      directoryPath.append(context.getPackageName());
      directoryPath.append(File.separator);
      if (!StringUtils.isEmpty(photoPath)) {
        directoryPath.append(photoPath);
        directoryPath.append(File.separator);
      }
      if (!StringUtils.isEmpty(subFolderName)) {
        directoryPath.append(subFolderName);
        directoryPath.append(File.separator);
      }
      if (!StringUtils.isEmpty(assetType)) {
        directoryPath.append(assetType);
        directoryPath.append(File.separator);
      }
      iconPathObject = new File(directoryPath.toString());
      // isGallery only stops creation on external storage. The path getters all pass true, so they
      // never create folders there.
      if (!iconPathObject.exists() && !isGallery) {
        iconPathObject.mkdirs();
      }
    } else {
      // If external storage is not available, save all files in the cache folder
      StringBuilder directoryPath = new StringBuilder(context.getCacheDir().getAbsolutePath());
      directoryPath.append(File.separator);
      if (!StringUtils.isEmpty(photoPath)) {
        directoryPath.append(photoPath);
        directoryPath.append(File.separator);
      }
      if (!StringUtils.isEmpty(subFolderName)) {
        directoryPath.append(subFolderName);
        directoryPath.append(File.separator);
      }
      if (!StringUtils.isEmpty(assetType)) {
        directoryPath.append(assetType);
        directoryPath.append(File.separator);
      }
      iconPathObject = new File(directoryPath.toString());
      // In the cache the folder is always created, whatever isGallery says.
      if (!iconPathObject.exists()) {
        // The path in the cache doesn't exist, so create it.
        iconPathObject.mkdirs();
      }
    }
    return iconPathObject;
  }

  public static String getRootFolderName() {
    return "photoflair";
  }

  public static String getGalleryFolderName() {
    return "photoflair" + "/" + "galleryPhotos";
  }

  /**
   * "%1$s" is filled by String.format with a file name or pack key. Example:
   * String.format(pattern, AppConstants.assetsFileName) gives <root>/photoflair/scripts/<that
   * name>.
   */
  public static String getScriptsPathPattern(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("scripts");
    b.append("/");
    b.append("%1$s");
    return b.toString();
  }

  public static String getStickersPathPattern(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("images");
    b.append("/");
    b.append("stickers");
    b.append("/");
    b.append("%1$s");
    return b.toString();
  }

  public static String getFramesPathPattern(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("images");
    b.append("/");
    b.append("frames");
    b.append("/");
    b.append("%1$s");
    return b.toString();
  }

  public static String getStockPhotosPathPattern(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("images");
    b.append("/");
    b.append("stockPhotos");
    b.append("/");
    b.append("%1$s");
    return b.toString();
  }

  public static String getGalleryPathPattern(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("galleryPhotos");
    b.append("/");
    b.append("%1$s");
    return b.toString();
  }

  public static String getTempZipPath(Context context) {
    StringBuilder b = new StringBuilder(getStorageDir(context, getRootFolderName(), true).getPath());
    b.append("/");
    b.append("temp_zip");
    return b.toString();
  }

  /**
   * Creates a scaled bitmap that keeps the aspect ratio of the source.
   * 
   * @param sourceBm
   *          The bitmap to scale.
   * @param scaleWidth
   *          The width to scale it to.
   * @return The scaled bitmap.
   */
  public static Bitmap scaleBitmap(Bitmap sourceBm, int scaleWidth) {
    // scaleWidth is the target width. After the ratio step the variable holds the new height.
    // Example: a 400x200 source with scaleWidth 100 gives a ratio of 2.0 and a 100x50 result.
    float fWidth = sourceBm.getWidth();
    float fHeight = sourceBm.getHeight();
    float fRatio = (float) fWidth / fHeight;
    // Then scale it accordingly.
    int newWidth;
    if (fRatio > 0) {
      newWidth = scaleWidth;
      scaleWidth = (int) (newWidth / fRatio);
    } else {
      newWidth = (int) (fRatio * scaleWidth);
    }
    Bitmap scaledBm = Bitmap.createScaledBitmap(sourceBm, newWidth, scaleWidth, true);
    return scaledBm;
  }

  /**
   * Encodes a bitmap as JPEG into a base 64 encoded string.
   * 
   * @param inputBM
   *          The bitmap to compress and encode as a string.
   * @return The string, or an empty string for a null bitmap.
   */
  public static String encodeBitmapToBase64(Bitmap inputBM) {
    if (inputBM == null) return "";
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // JPEG at quality 60 drops any alpha channel. Base64.DEFAULT inserts line breaks into the
    // output.
    inputBM.compress(Bitmap.CompressFormat.JPEG, 60, baos);
    byte[] byteArray = baos.toByteArray();
    return Base64.encodeToString(byteArray, Base64.DEFAULT);
  }

  /**
   * Encodes the contents of a file into a base 64 string without line wraps.
   * 
   * @param inputFile
   * @return The encoded contents, or an empty string for a null file.
   */
  public static String encodeFileToBase64(File inputFile) {
    if (inputFile == null) return "";
    // The buffer is sized from the file length cast to int.
    byte[] encodedBytes = new byte[(int) inputFile.length()];
    FileInputStream inputStream;
    try {
      inputStream = new FileInputStream(inputFile);
      inputStream.read(encodedBytes);
      inputStream.close();
      System.out.println("Done");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // NO_WRAP keeps the result on one line, unlike encodeBitmapToBase64.
    String base64Encoded = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);

    byte[] base64ByteEncoded = null;
    try {
      base64ByteEncoded = base64Encoded.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Base64.encodeToString(base64ByteEncoded, Base64.NO_WRAP);
    return base64Encoded;
  }

  /***
   * Kinds of JSON file written by writeJson.
   */
  public enum JsonFileType {
    /**
     * Each type picks both the target file and the wrapper that writeJson puts around the JSON.
     */
    GALLERY, ASSETS, DOWNLOAD_QUEUE
  }
}
