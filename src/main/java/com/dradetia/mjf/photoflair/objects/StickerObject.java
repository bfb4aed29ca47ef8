package com.dradetia.mjf.photoflair.objects;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Class that represents the StickerObject read from JSON.
 */
public class StickerObject extends GenericObject {
	
	/** The list of file names. */
	private ArrayList<String> files;
	
	/**
	 * Instantiates a new sticker object.
	 */
	public StickerObject() {

	}
	
	/**
	 * Sets the files.
	 *
	 * @param files the new files
	 */
	@JsonProperty("files")
	public void setFiles(ArrayList<String> files) {
		// The list is kept as given; null when the JSON has no "files".
		this.files = files;
	}
	
	/**
	 * Gets the file names.
	 *
	 * @return the files
	 */
	@JsonProperty("files")
	public ArrayList<String> getFiles() {
		
		// May return null.
		return files;
	}
	
}
