package com.dradetia.mjf.photoflair.objects;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Class that represents the GenericObject subclassed by the FrameObject, StickerObject and StockPhotoObject.
 */
public class GenericObject {
	
	/** The id. Not mapped from a JSON property; set with the setId method. */
	private String id;
	
	/** The name. */
	private String name;
	
	/** The description. */
	private String description;
	
	/** The store version of the GenericObject. */
	private int storeVersion;
	
	/** The version of the GenericObject. */
	private int version = 0;
	
	/** The price of the GenericObject. */
	private double price = 0.0;
	
	/** The IAP identifier for android. */
	private String androidIAP = "";
	
	/** The IAP identifier for iOS. */
	private String iosIAP = "";
	
	/**
	 * Instantiates a new generic object.
	 */
	public GenericObject() {
		
	}
	
	
	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	@JsonIgnore
	public void setId(String id) {
		// The id is never read from or written to JSON; it stays null until this is called.
		this.id = id;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Sets the store version.
	 *
	 * @param storeVersion the new store version
	 */
	@JsonProperty("storeVersion")
	public void setStoreVersion(int storeVersion) {
		// Stays 0 when the JSON has no "storeVersion".
		this.storeVersion = storeVersion;
	}
	
	/**
	 * Sets the version.
	 *
	 * @param version the new version
	 */
	@JsonProperty("version")
	public void setVersion(int version) {
		// Defaults to 0 when the JSON has no "version".
		this.version = version;
	}
	
	/**
	 * Sets the price.
	 *
	 * @param price the new price
	 */
	@JsonProperty("price")
	public void setPrice(double price) {
		// Defaults to 0.0 when the JSON has no "price".
		this.price = price;
	}
	
	/**
	 * Sets the iap identifier for android.
	 *
	 * @param androidIAP the new iap identifier for android
	 */
	@JsonProperty("androidIAP")
	public void setAndroidIAP(String androidIAP) {
		// Defaults to "" when absent, but an explicit JSON null is stored as null.
		this.androidIAP = androidIAP;
	}
	
	/**
	 * Sets the iap identifier for iOS.
	 *
	 * @param iosIAP the new iap identifier for iOS
	 */
	@JsonProperty("iosIAP")
	public void setIosIAP(String iosIAP) {
		// Defaults to "" when absent, but an explicit JSON null is stored as null.
		this.iosIAP = iosIAP;
	}


	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	@JsonIgnore
	public String getId() {
		// Null until setId is called.
		return id;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the description
	 *
	 * @return the description
	 */
	@JsonProperty("description")
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the store version.
	 *
	 * @return the store version
	 */
	@JsonProperty("storeVersion")
	public int getStoreVersion() {
		return storeVersion;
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
	 * Gets the price.
	 *
	 * @return the price
	 */
	@JsonProperty("price")
	public double getPrice() {
		return price;
	}
	
	/**
	 * Gets the iap identifier for android.
	 *
	 * @return the iap identifier for android
	 */
	@JsonProperty("androidIAP")
	public String getAndroidIAP() {
		return androidIAP;
	}
	
	/**
	 * Gets the iap identifier for iOS.
	 *
	 * @return the iap identifier for iOS
	 */
	@JsonProperty("iosIAP")
	public String getIosIAP() {
		return iosIAP;
	}



}
