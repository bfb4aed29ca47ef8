/*
 * Produces a device identifier: the ANDROID_ID secure setting, hashed with SHA-1 and written as
 * lowercase hex, or the string "unavailable".
 */
package com.urbanairship.b;

import android.content.Context;
import android.provider.Settings;

import com.urbanairship.l;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class b {
    /**
     * If l.a().h() gives no context, deviceId stays null and goes to the same g.a check used
     * below; when that check holds, "unavailable" is returned.
     */
    public static String a() {
        String deviceId = null;
        Context context = l.a().h();
        if (context != null) {
            deviceId = a(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }
        return g.a(deviceId) ? "unavailable" : deviceId;
    }

    /**
     * Input that g.a rejects is never hashed and yields null.
     */
    private static String a(String str) {
        if (g.a(str)) {
            return null;
        }
        // Uses the platform default charset to turn the string into bytes.
        byte[] data = str.getBytes();
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-1");
            digester.update(data, 0, data.length);
            byte[] resultBytes = digester.digest();
            StringBuilder sb = new StringBuilder();
            for (byte resultByte : resultBytes) {
                // Each byte becomes two hex digits, negatives as unsigned (-1 gives "ff", 10 gives
                // "0a"), so the 20-byte digest yields 40 characters.
                sb.append(String.format("%02x", new Object[]{Byte.valueOf(resultByte)}));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            com.urbanairship.e.e("Unable to hash the device ID: SHA1 digester not present");
            return null;
        }
    }
}
