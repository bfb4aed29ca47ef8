/*
 * Hosts the login flow for one service, whose code arrives in the intent or in the saved state.
 * After setting skin images and the action bar, it resolves the ApiType and account name. It then
 * shows the logout fragment when prefs say the user is logged in; otherwise it shows the login
 * fragment, except for OAuth services, which end the activity. Fragments report back through
 * setLoggedIn: a login finishes with RESULT_OK, and a logout swaps to the login form.
 */
package com.dradetia.mjf.sociallogin;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SocialLoginActivity extends BaseFragmentActivity implements SocialLoginCallbacks
{
  protected ApiType apiType;
  protected String accountName;
  protected boolean loggedIn;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    setFlurryEventName("Social Login");
    com.analytics.tracking.AnalyticsHelper.trackCreate(this);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.social_login_activity);

    // Set up the background.
    View root = findViewById(R.id.social_login_layout_root);
    root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_detail.png")));
    setRootView(root);

    // Set up the action bar.
    int nMenuType = getSettings().getInt("MenuType", 1);
    if (nMenuType == 2)
    {
    }

    getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_title.png")));
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles))
    {
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setTitle(getSettings().getValueOr("SocialLoginActionBarText", getString(R.string.sl_action_bar_title)));
      setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
    }
    else
    {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // The code comes from the saved state on recreation and from the intent extra on first launch,
    // defaulting to -1 when the extra is absent. Any exception, such as missing extras, leaves
    // apiType null. The finally block then finishes for null or for any code of zero or below,
    // which covers None.
    try
    {
      if (savedInstanceState != null)
      {
        apiType = ApiType.fromValue(savedInstanceState.getInt("com.dradetia.mjf.sociallogin.apiType"));
      }
      else
      {
        apiType = ApiType.fromValue(getIntent().getExtras().getInt("com.dradetia.mjf.sociallogin.apiType", -1));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (apiType == null || apiType.getCode() <= 0)
      {
        Log.e("SocialLoginActivity", "Could not retrieve api type for Social Login.");
        finish();
      }
    }

    // finish does not stop onCreate, so this second check returns before anything reads the
    // missing type.
    if (apiType == null || apiType.getCode() <= 0)
    {
      return;
    }

    accountName = SocialLoginPrefs.getAccountName(getSettings(), getResources(), apiType);

    if (SocialLoginPrefs.isLoggedIn(getSettings(), apiType))
    {
      loggedIn = true;
      showLogoutFragment();
    }
    else
    {
      // Only Foursquare needs OAuth, and that path shows a toast and closes without adding a
      // fragment.
      if (apiType.requiresOAuth())
      {
        // TODO: Launch OAuth here.
        Toast.makeText(this, "OAuth would launch at this point if it was implemented.", Toast.LENGTH_LONG).show();
        finish();
      }
      else
      {
        loggedIn = false;
        showLoginFragment();
      }
    }
  }

  @Override
  public void onResume()
  {
    com.analytics.tracking.AnalyticsHelper.trackResume(this);
    super.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    com.analytics.tracking.AnalyticsHelper.trackPause(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    com.analytics.tracking.AnalyticsHelper.trackStop(this);
  }

  /**
   * Releases the root view and clears the reference before the superclass teardown.
   */
  @Override
  protected void onDestroy()
  {
    if (getRootView() != null)
    {
      AppHelper.releaseView(getRootView());
    }

    setRootView(null);

    super.onDestroy();
    SQLiteDatabase.releaseMemory();
    
    com.analytics.tracking.AnalyticsHelper.trackDestroy(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Saves the code under the same key onCreate reads back on recreation.
    outState.putInt("com.dradetia.mjf.sociallogin.apiType", apiType.getCode());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected boolean hasOptionsMenu()
  {
    return true;
  }

  @Override
  protected boolean showsScheduleAction()
  {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The up button abandons the flow, and the caller receives RESULT_CANCELED.
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();

        return true;
    }

    return super.onOptionsItemSelected(item);
  }


  @Override
  public ApiType getApiType()
  {
    return apiType;
  }

  @Override
  public String getAccountName()
  {
    return accountName;
  }

  /**
   * Called from the fragments when their logged-in state changes.
   */
  @Override public void setLoggedIn(boolean loggedIn)
  {
    if (this.loggedIn != loggedIn)
    {
      this.loggedIn = loggedIn;

      if (loggedIn)
      {
        setResult(RESULT_OK);
        finish();
      }
      else
      {
        showLoginFragment();
      }
    }
  }

  protected void showLogoutFragment()
  {
    // Reuses a fragment already registered under the logout tag, or creates one, and replaces
    // whatever the container holds. showLoginFragment does the same with its own tag.
    FragmentManager fragmentManager = getSupportFragmentManager();

    Fragment fragment = fragmentManager.findFragmentByTag("com.dradetia.mjf.sociallogin.fragtag_logout");

    if (null == fragment)
    {
      fragment = new LogoutFragment();
    }

    fragmentManager.beginTransaction().replace(R.id.social_login_fragment_container, fragment, "com.dradetia.mjf.sociallogin.fragtag_logout").commit();
  }

  protected void showLoginFragment()
  {
    FragmentManager fragmentManager = getSupportFragmentManager();

    Fragment fragment = fragmentManager.findFragmentByTag("com.dradetia.mjf.sociallogin.fragtag_login");

    if (fragment == null)
    {
      fragment = new LoginFragment();
    }

    fragmentManager.beginTransaction().replace(R.id.social_login_fragment_container, fragment, "com.dradetia.mjf.sociallogin.fragtag_login").commit();
  }
}
