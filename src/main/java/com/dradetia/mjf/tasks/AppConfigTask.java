/*
 * Fetches the skin's configuration file in the background and writes each setting it lists into
 * the skin's preferences through one editor, which is committed once at the end. A missing file or
 * a parse failure leaves the preferences unchanged and gives false.
 */
package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Applies the skin's remote configuration, Config/&lt;skin&gt;.xml under the CloudDirectory, whose
 * &lt;setting name="" value=""/&gt; elements override the skin's settings. The result is whether it
 * was read.
 */
public class AppConfigTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		LowerCasePreferences settings = LowerCasePreferences.forSkin(context);
		// The CloudDirectory setting must end with a slash, because the path is appended to it
		// directly.
		String url = settings.getString("CloudDirectory", "") + "Config/" + LowerCasePreferences.getSelectedSkin(context) + ".xml";
		String config = RemoteFiles.fetch(url);
		if (config == null) {
			return Boolean.FALSE;
		}
		try {
			NodeList nodes = RemoteFiles.elements(config, "setting");
			LowerCasePreferences.LowerCaseEditor editor = settings.edit();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element setting = (Element) nodes.item(i);
				// When a name is repeated, the value of its last element wins, because each put
				// replaces the earlier one before the commit.
				editor.putString(setting.getAttribute("name"), setting.getAttribute("value"));
			}
			return Boolean.valueOf(editor.commit());
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
