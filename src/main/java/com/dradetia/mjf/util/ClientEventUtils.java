/*
 * Keeps a comma-joined set of push tags in the settings and, on every change, commits it and hands
 * the whole set to d.b().setTags. readTags and writeTags are the only way in and out, so each
 * change reads, edits and writes the full set. The reporting switch is only a static field, so it
 * resets with the process and must be on before registerClientEvent adds anything.
 */
package com.dradetia.mjf.util;

import android.app.Application;
import android.content.Context;

import com.dradetia.mjf.handlers.PushReceiver;
import com.dradetia.mjf.models.Instance;
import com.urbanairship.l;
import com.urbanairship.push.d;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Registers this device for the event's push messages through Urban Airship: the app takes off
 * with the skin's keys, and the push tags name the selected instance, the push topics chosen and,
 * once reporting is on, the client event. The tags are kept in the settings under TagArray.
 */
public class ClientEventUtils {

	private static final String TAG_ARRAY = "com.dradetia.mjf.UrbanAirshipUtils.TagArray";
	private static boolean reportingEnabled;

	public static void initialize(Context context, LowerCasePreferences settings) {
		// Replays the stored tags without changing them.
		d.b().setTags(readTags(settings));
	}

	public static void enableReporting(LowerCasePreferences settings) {
		reportingEnabled = true;
	}

	public static void disableReporting(LowerCasePreferences settings) {
		reportingEnabled = false;
	}

	public static void registerClientEvent(LowerCasePreferences settings, Integer clientEventId) {
		// Short-circuits while reporting is off; once it is on, a null id fails on unboxing, and
		// ids of 0 or below add no tag.
		if (reportingEnabled && clientEventId > 0) {
			addTag(settings, "event_" + clientEventId);
		}
	}

	public static void setupUrbanAirship(Application application, LowerCasePreferences settings) {
		String key = settings.getString("UrbanAirshipKey", "");
		String secret = settings.getString("UrbanAirshipSecret", "");
		// Needs both keys; with either one missing, takeOff and the receiver setup are skipped.
		if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(secret)) {
			l.takeOff(application, key, secret);
			d.b().setIntentReceiver(PushReceiver.class);
		}
	}

	public static void setupUrbanAirship(LowerCasePreferences settings) {
		Set<String> tags = readTags(settings);
		for (Iterator<String> it = tags.iterator(); it.hasNext();) {
			if (it.next().startsWith("instance_")) {
				it.remove();
			}
		}
		// Every earlier instance_ tag was removed above, so exactly one instance tag, such as
		// instance_7, remains.
		tags.add("instance_" + Instance.getSelectedInstanceId(settings));
		writeTags(settings, tags);
	}

	public static boolean hasTopic(LowerCasePreferences settings, long topicId) {
		return readTags(settings).contains("topic_" + topicId);
	}

	public static void setTopic(LowerCasePreferences settings, long topicId, boolean subscribed) {
		Set<String> tags = readTags(settings);
		if (subscribed) {
			tags.add("topic_" + topicId);
		} else {
			tags.remove("topic_" + topicId);
		}
		writeTags(settings, tags);
	}

	private static Set<String> readTags(LowerCasePreferences settings) {
		String tags = settings.getString(TAG_ARRAY, "");
		Set<String> set = new HashSet<String>(Arrays.asList(tags.split(",")));
		// An empty setting splits into one empty string, which is dropped here so no blank tag is
		// sent.
		set.remove("");
		return set;
	}

	private static void addTag(LowerCasePreferences settings, String tag) {
		Set<String> tags = readTags(settings);
		tags.add(tag);
		writeTags(settings, tags);
	}

	private static void writeTags(LowerCasePreferences settings, Set<String> tags) {
		settings.edit().putString(TAG_ARRAY, android.text.TextUtils.join(",", tags)).commit();
		d.b().setTags(tags);
	}
}
