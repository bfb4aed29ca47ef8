/*
 * Supplies the endpoint and response parsing that SocialLoginAuthTask uses to sign in. A
 * successful reply stores the user id as the DoStuff unique id in SocialLoginPrefs, which
 * DoStuffActivity reads in onResume, and any other outcome stores an empty id.
 */
package com.dradetia.mjf.dostuff;

import android.os.Bundle;
import android.text.TextUtils;

import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.sociallogin.SocialLoginAuthTask;
import com.dradetia.mjf.sociallogin.SocialLoginAuthTask.AuthTaskListener;
import com.dradetia.mjf.sociallogin.SocialLoginPrefs;

public class DoStuffLoginTask extends SocialLoginAuthTask {
	
	public DoStuffLoginTask(LowerCasePreferences settings, AuthTaskListener listener) {
		super(settings, listener);
	}

	@Override
	protected String getEndpoint() {
		// The base URL comes from the DoStuffApiUrl setting and the key from the selected
		// instance.
		return settings.getString("DoStuffApiUrl", "https://api.dostuffmedia.com/") + "current_user.xml?key=" + Instance.getSelectedInstanceDoStuff(settings);
	}

	@Override
	protected ApiType getApiType() {
		return ApiType.DoStuff;
	}

	@Override
	protected boolean parseResponse(Bundle response) {
		// Only status 200 is parsed. The id is the text between the first <id> and the first
		// </id>; for "<user><id>42</id></user>" startIndex becomes 6 + 4 = 10, endIndex 12, and
		// the id is "42".
		int code = response.getInt("STATUSCODE");
		if(code == 200) {
			String xmlString = response.getString("RESPONSE");
			int startIndex = xmlString.indexOf("<id>");
			if(startIndex != -1) {
				startIndex += 4;
				int endIndex = xmlString.indexOf("</id>");
				String userID = xmlString.substring(startIndex, endIndex);
				
				// A cancelled task or an empty id falls through to the clearing step below instead
				// of storing anything.
				if(!isCancelled() && !TextUtils.isEmpty(userID)) {
					SocialLoginPrefs.setUniqueId(settings, getApiType(), userID);
					return true;
				}
			}
		}
		
		// Clearing the stored id makes DoStuffActivity treat the user as signed out on its next
		// resume.
		SocialLoginPrefs.setUniqueId(settings, getApiType(), "");
		return false;
	}
}
