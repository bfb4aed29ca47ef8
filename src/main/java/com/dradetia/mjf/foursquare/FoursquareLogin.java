/*
 * Plugs Foursquare into the shared social login task by reporting ApiType.Foursquare, while the
 * endpoint hook returns null and response parsing returns false for every bundle.
 */
package com.dradetia.mjf.foursquare;

import android.os.Bundle;

import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.sociallogin.SocialLoginAuthTask;
import com.dradetia.mjf.sociallogin.SocialLoginAuthTask.AuthTaskListener;
import com.dradetia.mjf.util.LowerCasePreferences;

public class FoursquareLogin extends SocialLoginAuthTask {

	public FoursquareLogin(LowerCasePreferences settings, AuthTaskListener listener) {
		super(settings, listener);
	}

	@Override
	protected String getEndpoint() {
		return null;
	}

	@Override
	protected boolean parseResponse(Bundle response) {
		return false;
	}

	@Override
	protected ApiType getApiType() {
		// Tells the base task which API this login belongs to.
		return ApiType.Foursquare;
	}

}
