/* Stand-in for Urban Airship's PushManager under its obfuscated name: b() is the shared manager,
 * h() its preferences. No device is ever registered with a push service here; deliver() hands a
 * message to the app's receiver as an arriving push would, once the user has turned push on. */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.l;

import java.util.HashSet;
import java.util.Set;

public class d {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private static final d SHARED = new d();
    private final g preferences = new g();
    private Set<String> tags = new HashSet<String>();
    private boolean pushEnabled;
    private Class<? extends BroadcastReceiver> intentReceiver;

    public static d b() {
        return SHARED;
    }

    /** The tags this device's push registration carries. */
    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }

    public g h() {
        return preferences;
    }

    /** The user has agreed to receive push messages. */
    public void enablePush() {
        pushEnabled = true;
    }

    /** The app's receiver of arriving push messages. */
    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        intentReceiver = receiver;
    }

    /**
     * A push message arrives: broadcast to the app's receiver with its text, if the app has taken
     * off, named its receiver and push is on. Returns whether it was delivered.
     */
    public boolean deliver(String alert) {
        Context context = l.a().h();
        if (!pushEnabled || intentReceiver == null || context == null) {
            return false;
        }
        context.sendBroadcast(new Intent(ACTION_PUSH_RECEIVED).setClass(context, intentReceiver)
                .putExtra(EXTRA_ALERT, alert));
        return true;
    }
}
