/*
 * Shared string constants: the preferences file name and key, a log tag, names of the JSON, HTML
 * and zip files that the background tasks read and write, raw resource names, and user-facing
 * messages.
 */
package com.dradetia.mjf.photoflair;

/**
 * Contains app constants.
 */
public class AppConstants {
    public static String  prefsName = "PhotoFlairSharedPref";
    public static String  customBaseDirKey = "CustomBaseDirectory";
    public static String  appTag = "PhotoFlair";

    /**
     * AssetsDownloadTask writes its download into the storage root under assets0FileName.
     * StarterPackUnpackTask puts assetsFileName into the scripts path pattern.
     */
    public static String assets0FileName      = "assets0.json";
    public static String assetsFileName       = "assets.json";
    public static String downloadQueueFileName = "download_queue.json";
    public static String galleryJsonFileName  = "gallery.json";
    public static String galleryHtmlFileName  = "gallery.html";
    public static String photoflairHtmlFileName = "photoflair.html";
    public static String stockHtmlFileName    = "stock.html";

    public static String coreResourceName     = "photoflair_core";
    public static String starterResourceName  = "photoflair_starter";
    /**
     * PackDownloadTask downloads every pack to this one temporary name, so each pack overwrites
     * the previous one before it is unzipped.
     */
    public static String packZipFileName      = "pack_zip.zip";

    public static String stickerStoreTitle    = "Sticker Store";
    public static String newStickersMessage   = "New stickers available!";

    /**
     * AppState.getSelectPhotoMessage returns this default when no custom message is set.
     */
    public static String selectPhotoMessage   = "Select a photo to edit";
}
