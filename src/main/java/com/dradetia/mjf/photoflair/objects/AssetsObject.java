package com.dradetia.mjf.photoflair.objects;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Class that represents the AssetsObject read from JSON.
 */
public class AssetsObject {

	/** The StickerObject HashMap. */
	private HashMap<String, StickerObject> stickerHash;

	/** The FrameObject HashMap. */
	private HashMap<String, FrameObject> frameHash;

	/** The StockPhotoObject HashMap. */
	private HashMap<String, StockPhotoObject> stockPhotoHash;

	/** The version */
	private int version;

	/** The config HashMap. */
	private HashMap<String, Boolean> config;

	/**
	 * Instantiates a new assets object.
	 */
	public AssetsObject() {

	}

	/**
	 * Sets the version.
	 * 
	 * @param version
	 *            the new version
	 */
	@JsonProperty("version")
	public void setVersion(int version) {
		// Stays 0 when the JSON has no "version".
		this.version = version;
	}

	/**
	 * Sets the config.
	 * 
	 * @param config
	 *            the config
	 */
	@JsonProperty("config")
	public void setConfig(HashMap<String, Boolean> config) {
		this.config = config;
	}

	/**
	 * Sets the sticker hash.
	 * 
	 * @param stickerHash
	 *            the sticker hash
	 */
	@JsonProperty("stickers")
	public void setStickerHash(HashMap<String, StickerObject> stickerHash) {
		this.stickerHash = stickerHash;
	}

	/**
	 * Sets the frame hash.
	 * 
	 * @param frameHash
	 *            the frame hash
	 */
	@JsonProperty("frames")
	public void setFrameHash(HashMap<String, FrameObject> frameHash) {
		this.frameHash = frameHash;
	}

	/**
	 * Sets the stock photo hash.
	 * 
	 * @param stockPhotoHash
	 *            the stock photo hash
	 */
	@JsonProperty("stockPhotos")
	public void setStockPhotoHash(HashMap<String, StockPhotoObject> stockPhotoHash) {
		this.stockPhotoHash = stockPhotoHash;
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	@JsonProperty("version")
	public int getVersion() {

		return version;
	}

	/**
	 * Gets the config, filled with defaults when none was set.
	 * 
	 * @return the config
	 */
	@JsonProperty("config")
	public HashMap<String, Boolean> getConfig() {
		// Defaults are stored, not rebuilt, so later calls return the same map and edits to it
		// persist. Because this getter is a JSON property, serializing writes these defaults too.
		if (this.config == null) {
			this.config = new HashMap<String, Boolean>();
			this.config.put("stickers", true);
			this.config.put("frames", true);
			this.config.put("filters", false);
		}
		return this.config;
	}

	/**
	 * Gets the sticker hash.
	 * 
	 * @return the sticker hash
	 */
	@JsonProperty("stickers")
	public HashMap<String, StickerObject> getStickerHash() {

		// Unlike the config, this has no default and is null when the JSON has no "stickers".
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
		// Null when the JSON has no "stockPhotos".
		return stockPhotoHash;
	}

}
