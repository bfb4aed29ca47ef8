/*
 * Copies a saved token and expiry from the private "facebook-session" preferences into the given
 * session and returns whether the session then counts as valid.
 */
package com.dradetia.mjf.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradetia.facebook.FacebookSession;

public class SessionRestorer {
    public static boolean restore(FacebookSession session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences("facebook-session", 0);
        // With nothing saved, the token becomes null and the expiry 0 before the validity check.
        session.setAccessToken(savedSession.getString("access_token", null));
        session.setAccessExpires(savedSession.getLong("expires_in", 0L));
        return session.isSessionValid();
    }
}
