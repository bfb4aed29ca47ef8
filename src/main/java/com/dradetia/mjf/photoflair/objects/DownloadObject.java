/*
 * Holds a pack object together with the URL string to download it from and the path to unzip it
 * into; all three are set once in the constructor and only read afterwards.
 */
package com.dradetia.mjf.photoflair.objects;

public class DownloadObject {

	private String downloadUrlString;
	private String unzipPathString;
	private GenericObject packObject;

	public DownloadObject(String downloadUrlString, String unzipPathString, GenericObject packObject) {
		this.downloadUrlString = downloadUrlString;
		this.unzipPathString = unzipPathString;
		this.packObject = packObject;
	}

	public String getDownloadUrlString() {
		return downloadUrlString;
	}

	public String getUnzipPathString() {
		return unzipPathString;
	}

	public GenericObject getPackObject() {
		return packObject;
	}

}
