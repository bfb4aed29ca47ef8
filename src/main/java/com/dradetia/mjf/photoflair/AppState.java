/*
 * A process-wide singleton that holds UI state: a bitmap cache, a set of drawables, a photo path
 * and base directory, messages, grid dimensions, indices and sound and vibrate flags. getInstance
 * creates the single instance lazily on its first call, and init does nothing. Almost every member
 * is a plain getter and setter with no validation. The two bitmap cache methods are the exception,
 * and they need setBitmapCache to have been called first. Background tasks such as
 * BitmapDownloadTask read and write the cache through this instance, so one cache is shared by
 * every caller.
 */
package com.dradetia.mjf.photoflair;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

public class AppState {
    //region Data members
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * The fourteen drawable slots are independent. No method here derives one from another or from
     * the bitmap cache, and each stays null until its setter runs.
     */
    private BitmapDrawable headerDrawable;
    private BitmapDrawable footerDrawable;
    private BitmapDrawable previewDrawable;
    private BitmapDrawable stickerDrawable;
    private BitmapDrawable frameDrawable;
    private BitmapDrawable overlayDrawable;
    private BitmapDrawable borderDrawable;
    private BitmapDrawable shadowDrawable;
    private BitmapDrawable backgroundDrawable;
    private BitmapDrawable iconDrawable;
    private BitmapDrawable logoDrawable;
    private BitmapDrawable cornerDrawable;
    private BitmapDrawable placeholderDrawable;
    private BitmapDrawable emptyDrawable;

    private String photoPath;

    private String baseDirectory;
    private String selectPhotoMessage;
    private String errorMessage;
    /**
     * The boxed Integer and Boolean fields start null, not 0 or false. Unboxing a getter's result
     * before its setter has run throws NullPointerException.
     */
    private Integer columnCount;
    private Integer rowCount;
    private Integer cellWidth;
    private Integer cellHeight;
    private Integer gridPadding;
    private Integer maxStickers;
    private Integer selectedIndex;
    private Integer lastIndex;
    private Boolean soundEnabled;
    private Boolean vibrateEnabled;

    //endregion
    //region Singleton Implementation

    private static AppState instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AppState() {
    }

    public static AppState getInstance() {
        // The null check and the creation run without any synchronization. The instance is created
        // on the first call and reused after that.
        if (instance == null) {
            instance = new AppState();
        }

        return instance;
    }

    /**
     * Empty. The singleton is built by getInstance, not here.
     */
    public static void init() {
    }

    //endregion
    //region Getters/Setters
    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Call this before cacheBitmap or getCachedBitmap. Both call methods on this field directly
     * and throw NullPointerException while it is null.
     */
    public void setBitmapCache(LruCache<String, Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public BitmapDrawable getHeaderDrawable() {
        return headerDrawable;
    }

    public void setHeaderDrawable(BitmapDrawable headerDrawable) {
        this.headerDrawable = headerDrawable;
    }

    public BitmapDrawable getFooterDrawable() {
        return footerDrawable;
    }

    public void setFooterDrawable(BitmapDrawable footerDrawable) {
        this.footerDrawable = footerDrawable;
    }

    public BitmapDrawable getPreviewDrawable() {
        return previewDrawable;
    }

    public void setPreviewDrawable(BitmapDrawable previewDrawable) {
        this.previewDrawable = previewDrawable;
    }

    public BitmapDrawable getStickerDrawable() {
        return stickerDrawable;
    }

    public void setStickerDrawable(BitmapDrawable stickerDrawable) {
        this.stickerDrawable = stickerDrawable;
    }

    public BitmapDrawable getFrameDrawable() {
        return frameDrawable;
    }

    public void setFrameDrawable(BitmapDrawable frameDrawable) {
        this.frameDrawable = frameDrawable;
    }

    public BitmapDrawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public void setOverlayDrawable(BitmapDrawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
    }

    public BitmapDrawable getBorderDrawable() {
        return borderDrawable;
    }

    public void setBorderDrawable(BitmapDrawable borderDrawable) {
        this.borderDrawable = borderDrawable;
    }

    public BitmapDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    public void setShadowDrawable(BitmapDrawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    public BitmapDrawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(BitmapDrawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public BitmapDrawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(BitmapDrawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public BitmapDrawable getLogoDrawable() {
        return logoDrawable;
    }

    public void setLogoDrawable(BitmapDrawable logoDrawable) {
        this.logoDrawable = logoDrawable;
    }

    public BitmapDrawable getCornerDrawable() {
        return cornerDrawable;
    }

    public void setCornerDrawable(BitmapDrawable cornerDrawable) {
        this.cornerDrawable = cornerDrawable;
    }

    public BitmapDrawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public void setPlaceholderDrawable(BitmapDrawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }

    public BitmapDrawable getEmptyDrawable() {
        return emptyDrawable;
    }

    public void setEmptyDrawable(BitmapDrawable emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
    }



    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    //Falls back to the default prompt when no message is set
    public String getSelectPhotoMessage() {
        // Both null and an empty string fall back to the constant. A message made only of spaces
        // has a length above zero, so it is returned unchanged.
        if(selectPhotoMessage == null || selectPhotoMessage.length() == 0){
            return AppConstants.selectPhotoMessage;
        } else {
            return selectPhotoMessage;
        }
    }

    public void setSelectPhotoMessage(String selectPhotoMessage) {
        this.selectPhotoMessage = selectPhotoMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(Integer columnCount) {
        this.columnCount = columnCount;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public Integer getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(Integer cellWidth) {
        this.cellWidth = cellWidth;
    }

    public Integer getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(Integer cellHeight) {
        this.cellHeight = cellHeight;
    }

    public Integer getGridPadding() {
        return gridPadding;
    }

    public void setGridPadding(Integer gridPadding) {
        this.gridPadding = gridPadding;
    }

    public Integer getMaxStickers() {
        return maxStickers;
    }

    public void setMaxStickers(Integer maxStickers) {
        this.maxStickers = maxStickers;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public Integer getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Integer lastIndex) {
        this.lastIndex = lastIndex;
    }



    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }


    public Boolean getVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(Boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    //endregion
    //region Methods
    //region Bitmap cache
    public void cacheBitmap(String key, Bitmap value) {
        // Adds a bitmap only when the key is absent, so an existing entry is never replaced. A
        // second call with the same key and a new bitmap keeps the first one. The lookup also
        // counts as an access and moves an existing entry to most recently used.
        if (key != null && getCachedBitmap(key) == null) {
            // Skipped when key or value is null; the cache accepts neither.
            if (value != null) {
                bitmapCache.put(key, value);
            }
        }
    }

    public Bitmap getCachedBitmap(String key) {
        // Returns null on a miss. LruCache.get throws NullPointerException for a null key, so
        // callers must pass a non-null key.
        return bitmapCache.get(key);
    }

    //endregion
    //endregion
}
