package com.dradetia.mjf.photoflair.objects;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Class that represents the DownloadQueueObject read from JSON.
 */
public class DownloadQueueObject {
	
	/** The StickerObject HashMap. */
	private HashMap<String,StickerObject> stickerHash;
	
	/** The FrameObject HashMap. */
	private HashMap<String, FrameObject> frameHash;
	
	/** The StockPhotoObject HashMap. */
	private HashMap<String, StockPhotoObject> stockPhotoHash;
	
	/**
	 * Instantiates a new DownloadQueueObject.
	 */
	public DownloadQueueObject() {
		// Starts with empty maps, but the setters may replace them with null, hence the checks in
		// getSize.
		stickerHash = new HashMap<String, StickerObject>();
		frameHash = new HashMap<String, FrameObject>();
		stockPhotoHash = new HashMap<String, StockPhotoObject>();
	}
	
	/**
	 * Sets the sticker hash.
	 *
	 * @param stickerHash the sticker hash
	 */
	@JsonProperty("stickers")
	public void setStickerHash(HashMap<String,StickerObject> stickerHash) {
		// The given map is stored as is and may be null.
		this.stickerHash = stickerHash;
	}
	
	/**
	 * Sets the frame hash.
	 *
	 * @param frameHash the frame hash
	 */
	@JsonProperty("frames")
	public void setFrameHash(HashMap<String, FrameObject> frameHash) {
		this.frameHash = frameHash;
	}
	
	/**
	 * Sets the stock photo hash.
	 *
	 * @param stockPhotoHash the stock photo hash
	 */
	@JsonProperty("stockPhotos")
	public void setStockPhotoHash(HashMap<String, StockPhotoObject> stockPhotoHash) {
		this.stockPhotoHash = stockPhotoHash;
	}
	
	/**
	 * Gets the total number of entries in all hashes.
	 *
	 * @return the size
	 */
	@JsonIgnore
	public int getSize() {
		
		// Example: 2 stickers, 3 frames and a null stock map give 5. Marked JsonIgnore so no
		// "size" field is read or written.
		int size = 0;
		if (stickerHash != null) {
			size += stickerHash.size();
		}
		if (frameHash != null) {
			size += frameHash.size();
		}
		if (stockPhotoHash != null) {
			size += stockPhotoHash.size();
		}
		
		return size;
	}
	
	/**
	 * Gets the sticker hash.
	 *
	 * @return the sticker hash
	 */
	@JsonProperty("stickers")
	public HashMap<String,StickerObject> getStickerHash() {
		
		return stickerHash;
	}
	
	/**
	 * Gets the frame hash.
	 *
	 * @return the frame hash
	 */
	@JsonProperty("frames")
	public HashMap<String, FrameObject> getFrameHash() {
		
		return frameHash;
	}
	
	/**
	 * Gets the stock photo hash.
	 *
	 * @return the stock photo hash
	 */
	@JsonProperty("stockPhotos")
	public HashMap<String, StockPhotoObject> getStockPhotoHash() {
		
		return stockPhotoHash;
	}
	
}
