package com.dradetia.mjf.photoflair.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Class that represents the StockPhotoObject read from JSON.
 */
public class StockPhotoObject extends GenericObject {
	
	/** The ArrayList of HashMaps describing the files. */
	private ArrayList<HashMap<String, String>> files;
	
	/**
	 * Instantiates a new stock photo object.
	 */
	public StockPhotoObject() {

	}
	
	/**
	 * Sets the files.
	 *
	 * @param files the new files
	 */
	@JsonProperty("files")
	public void setFiles(ArrayList<HashMap<String, String>> files) {
		// Each entry is one file's string-to-string map; its keys come from the JSON. Null when
		// the JSON has no "files".
		this.files = files;
	}
	
	/**
	 * Gets the ArrayList of StringHashes.
	 *
	 * @return the files
	 */
	@JsonProperty("files")
	public ArrayList<HashMap<String, String>> getFiles() {
		
		return files;
	}
	
}
