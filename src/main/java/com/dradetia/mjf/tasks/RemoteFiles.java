package com.dradetia.mjf.tasks;

import android.os.Bundle;

import com.dradetia.mjf.http.HttpHelper;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the files of the event's backend for the tasks.
 */
class RemoteFiles {

	/** The text of the file at the URL, or null when it could not be had. */
	static String fetch(String url) {
		Bundle response = new HttpHelper().get(url, null, null, null);
		return response != null && response.getInt("STATUSCODE") == 200 ? response.getString("RESPONSE") : null;
	}

	/** The elements with the tag in an XML text. */
	static NodeList elements(String xml, String tag) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName(tag);
	}
}
