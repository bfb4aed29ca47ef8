/*
 * Stores login state, username and unique id per service, under keys suffixed with the ApiType
 * constant name, and resolves the account name shown as the title. Each setter commits at once, so
 * the auth task and the logout screen see the same values.
 */
package com.dradetia.mjf.sociallogin;

import android.content.res.Resources;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Reads and writes the preferences for this feature.
 */
public class SocialLoginPrefs
{
  public static boolean isLoggedIn(LowerCasePreferences settings, ApiType type)
  {
    return settings.getBoolean(String.format("com.dradetia.mjf.sociallogin.isLoggedIn_%1$s", type.name()), false);
  }

  public static void setLoggedIn(LowerCasePreferences settings, ApiType type, boolean value)
  {
    String key = String.format("com.dradetia.mjf.sociallogin.isLoggedIn_%1$s", type.name());
    settings.edit().putBoolean(key, value).commit();
  }

  public static String getUsername(LowerCasePreferences settings, ApiType type)
  {
    return settings.getString(String.format("com.dradetia.mjf.sociallogin.username_%1$s", type.name()), "unknown user");
  }

  public static void setUsername(LowerCasePreferences settings, ApiType type, String value)
  {
    String key = String.format("com.dradetia.mjf.sociallogin.username_%1$s", type.name());
    settings.edit().putString(key, value).commit();
  }

  public static String getUniqueId(LowerCasePreferences settings, ApiType type)
  {
    return settings.getString(String.format("com.dradetia.mjf.sociallogin.unique_id_%1$s", type.name()), "");
  }

  public static void setUniqueId(LowerCasePreferences settings, ApiType type, String value)
  {
    String key = String.format("com.dradetia.mjf.sociallogin.unique_id_%1$s", type.name());
    settings.edit().putString(key, value).commit();
  }

  /**
   * Resets all three stored values for one service. Afterwards getUsername returns an empty string
   * rather than its default, because the key is still written.
   */
  public static void clearLogin(LowerCasePreferences settings, ApiType type)
  {
    setLoggedIn(settings, type, false);
    setUsername(settings, type, "");
    setUniqueId(settings, type, "");
  }

  /**
   * A configured name keyed by constant name, such as SocialLoginAccountName_DoStuff, wins. An
   * empty or absent value falls back to the bundled string resource.
   */
  public static String getAccountName(LowerCasePreferences settings, Resources resources, ApiType type)
  {
    String tmp = settings.getString(String.format("SocialLoginAccountName_%1$s", type.name()), "");

    if (tmp.isEmpty())
    {
      tmp = resources.getString(R.string.sl_account_name);
    }

    return tmp;
  }
}
