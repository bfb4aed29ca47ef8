/*
 * Routes one menu or link action to the screen, outside app or dialog that serves it, and does so
 * while the object is being built. The constructor stores the context, preferences and fragment
 * manager, then switches on the ActionType. Each handler reads its keys from the UriParams bag and
 * starts an explicit Intent, most often a class under the app's ".activities" package built by
 * activityClassFormat; a missing required key is logged and the action is dropped. Skin actions go
 * from downloadSkin through DownloadSkinTask to applySkin. restartApp switches back to the
 * tracking-id skin and relaunches MainActivity.
 */
package com.dradetia.mjf.dispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.tasks.AsyncDownloadTask;
import com.dradetia.mjf.controllers.WeatherPopupFragment;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.google.analytics.reporting.AnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Has no public methods beyond the handlers; creating an instance is what performs the dispatch.
 */
public class Dispatcher {
	/**
	 * Read through getPreferences by showWeather, openSlideshow, openTimeline and the skin code,
	 * instead of the constructor argument.
	 */
	private LowerCasePreferences prefs;
	/**
	 * Holds the Activity given to the constructor, which is why openContactCapture and
	 * openTermsOfUse can cast getContext() back to Activity.
	 */
	private Context context;
	/**
	 * Kept so DownloadSkinTask, which runs after the constructor returns, can show its progress
	 * and error dialogs.
	 */
	private FragmentManager fragmentManager;

	/**
	 * The fields are assigned before the switch because many handlers call getPackageName or
	 * getContext, which read the fields rather than their parameters. Handler return values are
	 * discarded, so a failed dispatch is visible only in the log.
	 */
	public Dispatcher(Activity context, LowerCasePreferences prefs, String uiTitle, ActionType action, UriParams propertyBag, FragmentManager supportFragmentManager, boolean is_child_app, int current_menu_id) {
		this.context = context;
		this.prefs = prefs;
		this.fragmentManager = supportFragmentManager;
		switch(action) {
			case OpenURL:
				openUrl(context, prefs, propertyBag);
				break;
			case Directions:
				openDirections(context, prefs, propertyBag);
				break;
			case Map:
				openMap(context, prefs, propertyBag);
				break;
			case EventInfoList:
				openEventInfoList(context, uiTitle);
				break;
			case EventInfoDetail:
				openEventInfoDetail(context, uiTitle, propertyBag);
				break;
			case Feed:
				openFeed(context, uiTitle, propertyBag, is_child_app, current_menu_id);
				break;
			case FeedGroup:
				openFeedGroup(context, uiTitle, propertyBag, is_child_app, current_menu_id);
				break;
			case FeaturedContentList:
				openFeaturedContent(context, prefs, uiTitle, propertyBag, is_child_app, current_menu_id);
				break;
			case Slideshow:
				openSlideshow(context, uiTitle, propertyBag, supportFragmentManager);
				break;
			case SlackerRadio:
				openSlackerRadio(context, prefs, propertyBag);
				break;
			case CachedHTML:
				openHtmlViewer(context, uiTitle, propertyBag);
				break;
			case PlayVideo:
				playVideo(context, prefs, propertyBag);
				break;
			case PhotoEditor:
				openPhotoEditor(context, prefs, uiTitle, propertyBag);
				break;
			case Trailer:
				openRawMediaPlayer(context);
				break;
			case ScavengerHunt:
				openScavengerHunt(context, uiTitle);
				break;
			case Settings:
				openSettings(context);
				break;
			case Weather:
				showWeather(context, prefs, supportFragmentManager);
				break;
			case Trivia:
				showTrivia(context, prefs, propertyBag);
				break;
			case ShowLighter:
				openLighter(context);
				break;
			case SubMenu:
				openSubMenu(context, prefs, propertyBag, supportFragmentManager);
				break;
			case Custom:
				handleCustom(context, prefs, propertyBag);
				break;
			case ChangeInstance:
				openInstanceSelector(context, is_child_app, supportFragmentManager);
				break;
			case MothershipHome:
				openMothershipHome(context);
				break;
			case MothershipChildApp:
				downloadSkin(context, supportFragmentManager, propertyBag);
				break;
			case MothershipChildEventList:
				openChildEventList(context, propertyBag);
				break;
			case OpenStoryView:
				openStoryView(context, propertyBag);
				break;
			case Timeline:
				openTimeline(context, uiTitle, propertyBag, is_child_app, current_menu_id);
				break;
			case SocialLogin:
				openSocialLogin(context, propertyBag);
				break;
			case ContactCapture:
				openContactCapture(context, propertyBag);
				break;
			case TermsOfUse:
				openTermsOfUse(context, propertyBag);
				break;
			case SendFeedback:
				openSendFeedback(context, propertyBag);
				break;
			// Any action with no case here is ignored without a log entry.
			default:
				break;
		}
	}

	/**
	 * Static, so it takes the package name from the context argument instead of the field; returns
	 * false only when no "url" can be read.
	 */
	private static boolean openHtmlViewer(Context context, String title, UriParams propertyBag) {
        String url;
        try {
            url = propertyBag.getString("url");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid URL found");
            return false;
        }
        Intent intent = new Intent();
        // With a package named com.dradetia.mjf this resolves to
        // "com.dradetia.mjf.activities.HTMLViewerActivity".
        intent.setClassName(context.getPackageName(), String.format(activityClassFormat(context), "HTMLViewerActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.putExtra("com.dradetia.url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

	/**
	 * Takes no parameters from the bag and sets no NEW_TASK flag, so it relies on the context
	 * being an Activity.
	 */
	private boolean openRawMediaPlayer(Context context) {
	    Intent intent = new Intent();
	    intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "RawMediaPlayerActivity"));
	    context.startActivity(intent);
		return true;
	}

	/**
	 * The class name is fixed rather than built from the package name. An
	 * ActivityNotFoundException is only logged, so this still returns true when the activity is
	 * absent.
	 */
	private boolean openPhotoEditor(Context context, LowerCasePreferences prefs, String title, UriParams propertyBag) {
	    Intent intent = new Intent();
	    intent.setClassName(getPackageName(), "com.dradetia.mjf.activities.PhotoEditActivity");
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Dispatch", "Activity not found, do you have the PhotoFlairPlugin library included in this project?");
        }
        return true;
    }

	/**
	 * Needs "filename"; "annotationId" is optional and is passed as "" when absent.
	 */
	private boolean openMap(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
        String filename;
        String annotationId = "";
        try {
            filename = propertyBag.getString("filename");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid map name found");
            return false;
        }
        // The empty catch keeps the "" default, so the map opens without a selected location.
        try {
        	annotationId = propertyBag.getString("annotationId");
        } catch(JSONException ex) {
        	
        }
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "MapActivity"));
        intent.putExtra("com.dradetia.map", filename);
        intent.putExtra("com.dradetia.locationName", annotationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

	/**
	 * Reads nothing from the bag; the menu id and child-app flag let the launched screen know
	 * where it was opened from.
	 */
	private boolean openFeaturedContent(Context context, LowerCasePreferences prefs, String title, UriParams propertyBag, boolean is_child_app, int current_menu_id) {
	    Intent intent = new Intent();
	    intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeaturedContentActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.putExtra("com.dradetia.current_menu_id", current_menu_id);
        intent.putExtra("com.dradetia.is_child_app", is_child_app);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

	/**
	 * Picks the first usable source in this order: a full "url", then an "address", then a
	 * "lat"/"long" pair. Each key that is missing leaves its variable as "".
	 */
	private boolean openDirections(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
		String name, address, lat, lng;
		name = address = lat = lng = "";
		try {
			name = propertyBag.getString("url");
		} catch (JSONException e1) {
			
		}
		try {
			address = propertyBag.getString("address");
		} catch (JSONException e2) {

		}
		// Both coordinates are read in one try, so if "lat" exists but "long" does not, lat keeps
		// its value and lng stays "", and the coordinate branch is skipped.
		try  {
			lat = propertyBag.getString("lat");
			lng = propertyBag.getString("long");
		} catch (JSONException e3) {
			
		}
		// Returns false only when there is no url, no address and no complete coordinate pair; a
		// lone latitude does not count.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(address) && (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lng))) {
			Log.e("Dispatch", "No valid url, address, or lat//long found.");
			return false;
		}
		
		if (!StringUtils.isEmpty(name)) {
			// Only this exact query fragment is removed; any other start-address form in the URL
			// is passed through unchanged.
			name = name.replace("saddr=Current%20Location&", "");
			// This branch and the address branch pin the Maps activity by component, so
			// startActivity throws if that app is not installed. Only this branch adds NEW_TASK.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(name));
			intent.setComponent(new ComponentName("com.google.android.apps.maps",
			"com.google.android.maps.MapsActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (!StringUtils.isEmpty(address)) {
			String url = "http://maps.google.com/maps?f=d&daddr=%1$s";
			address = URLEncoder.encode(address);
			url = String.format(url, address);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			intent.setComponent(new ComponentName("com.google.android.apps.maps",
            "com.google.android.maps.MapsActivity"));
			context.startActivity(intent);
		} else if (!StringUtils.isEmpty(lat) && !StringUtils.isEmpty(lng)) {
			String url = "http://maps.google.com/maps?daddr=%1$s,%2$s";
			url = String.format(url, lat, lng);
			String geoUri = url;
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri)));
		}  else {
			return false;
		}
		return true;
	}

	/**
	 * Hands the raw "url" string to AppHelper.openUrl, which decides how it is opened.
	 */
	private static boolean openUrl(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
	    String url;
	    try {
	        url = propertyBag.getString("url");
	    } catch (JSONException e) {
	        Log.e("Dispatch", "No valid URL found");
	        return false;
	    }
        AppHelper.openUrl(context, url);
	    return true;
    }

    /**
     * Starts a generic VIEW intent, so the system chooses the player.
     */
    private static boolean playVideo(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
        String url;
        try {
            url = propertyBag.getString("url");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid URL found");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!url.contains("youtube"))
        	intent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(intent);
        return true;
    }

	/**
	 * The page title is the fixed text "Settings" rather than the caller's uiTitle.
	 */
	private boolean openSettings(Context context) {
	 	Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "SettingsActivity"));
        intent.putExtra("com.dradetia.pagetitle", "Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
	}
	
    private boolean openScavengerHunt(Context context, String title) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "ScavengerIntroActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
    
    /**
     * The station comes from the bag's "id"; when that is missing or empty, the "SlackerId"
     * preference is used, which defaults to "".
     */
    private boolean openSlackerRadio(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
        String station;
        try {
        	station = propertyBag.getString("id");
        } catch (JSONException e) {
        	station = prefs.getString("SlackerId", "");
        }
        // Also covers an "id" that exists but is empty, which the catch above does not.
        if (StringUtils.isEmpty(station))
        	station = prefs.getString("SlackerId", "");
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.slacker.gui.SlackerRadioAndroidPlugin");
        intent.putExtra("com.dradetia.slacker.stationid", station);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing plugin activity is only logged, and the method still returns true.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Dispatch", "Activity not found, do you have the SlackerRadioPlugin library included in this project?");
        }
        return true;
    }

	/**
	 * Ignores its context and prefs parameters; every argument to the popup comes from the stored
	 * fields.
	 */
	private boolean showWeather(Context context, LowerCasePreferences prefs, FragmentManager fragmentManager) {
		// The time zone falls back to the device default when "Selected_InstanceTimeZone" is not
		// stored. The fourth argument comes from LowerCasePreferences.getSelectedSkin.
		WeatherPopupFragment weather = new WeatherPopupFragment(getContext(), getInstanceIdFromPrefs(), getPreferences(), getSelectedInstanceId(), getPreferences().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
		weather.show(fragmentManager, "weather_fragment");        
        return true;
	}

	/**
	 * Like the photo editor, this uses a fixed class name and treats a missing activity as a
	 * logged no-op that returns true.
	 */
	private boolean openLighter(Context context) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.dradetia.lighter.lighter");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Dispatch", "Activity not found, do you have the LighterPlugin library included in this project?");
        }
        return true;
	}
	
	private boolean showTrivia(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
		Log.e("Dispatch", "Trivia not currently implemented.");
		return true;
	}
	
	/**
	 * Public and reachable from the MothershipChildEventList case; requires a numeric "id" and
	 * passes it as a long extra.
	 */
	public boolean openChildEventList(Context context, UriParams propertyBag) {
		long id;
		try {
			id = propertyBag.getLong("id");
		} catch (JSONException e) {
			Log.e("Dispatch", "No valid child event ID");
			return false;
		}
   	   	Intent intent = new Intent();
	    intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "ChildAppListActivity"));
	    intent.putExtra("com.dradetia.id", id);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	   	return true;
	}
	
	/**
	 * Reloads the app with the tracking-id skin by way of restartApp, which also finishes this
	 * activity.
	 */
	private boolean openMothershipHome(Activity context) {
		restartApp(context);
		return true;
	}
	
	@SuppressWarnings("unused")
	private boolean handleCustom(Context context, LowerCasePreferences prefs, UriParams propertyBag) {
		// No default handling for custom actions
		return true;
	}
	
	/**
	 * Requires a numeric "id". The activity is started from the stored context, and the extra key
	 * uses the "com.crowdtorch" prefix, which the receiving activity must match.
	 */
	private boolean openSubMenu(Context context, LowerCasePreferences prefs, UriParams propertyBag, FragmentManager supportFragmentManager) {
		long id;
		try {
			id = propertyBag.getLong("id");
		} catch(JSONException e) {
			Log.e("Dispatch", "No ID");
			return false;
		}
		Intent intent = new Intent();
	    // getContext() here is the same Activity the constructor received, so the class name
	    // matches what the context parameter would give.
	    intent.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "SubMenuActivity"));
		intent.putExtra("com.crowdtorch.submenuid", id);
		getContext().startActivity(intent);
		return true;
	}
	
    private void openEventInfoList(Context context, String title) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "EventInfoActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        context.startActivity(intent);
    }
    
    /**
     * Returns false when no numeric "id" is available, and then nothing is launched.
     */
    private boolean openEventInfoDetail(Context context, String title, UriParams propertyBag) {
    	long id;
    	try {
            id = propertyBag.getLong("id");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid ID found");
            return false;
        }
        Intent intent = new Intent();
        // This opens the same activity as the list action. Only the presence of the
        // "com.dradetia.id" extra differs.
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "EventInfoActivity"));
        intent.putExtra("com.dradetia.id", id);
        context.startActivity(intent);
        return true;
    }
    
    /**
     * Requires "feedgroupid" and opens the feed list activity with the feedinator_list layout and
     * the fixed feed type 132.
     */
    private boolean openFeed(Context context, String title, UriParams propertyBag, boolean is_child, int current_menu_id) {
        String id;
        try {
            id = propertyBag.getString("feedgroupid");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid feed group ID found");
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeedinatorActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        // The layout is sent as a resource id, so the receiving activity inflates whatever
        // R.layout.feedinator_list is in this build.
        intent.putExtra("com.dradetia.activity_layout", R.layout.feedinator_list);
        intent.putExtra("com.dradetia.feed_type", 132);
        intent.putExtra("com.dradetia.group_id", id);
        intent.putExtra("com.dradetia.current_menu_id", current_menu_id);
        intent.putExtra("com.dradetia.is_child_app", is_child);
        context.startActivity(intent);
        return true;
    }
    
    /**
     * Builds exactly the same intent as openFeed, so Feed and FeedGroup actions open the same
     * screen with the same extras.
     */
    private boolean openFeedGroup(Context context, String title, UriParams propertyBag, boolean is_child, int current_menu_id) {
        String id;
        try {
            id = propertyBag.getString("feedgroupid");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid feed group ID found");
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeedinatorActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.putExtra("com.dradetia.activity_layout", R.layout.feedinator_list);
        intent.putExtra("com.dradetia.feed_type", 132);
        intent.putExtra("com.dradetia.group_id", id);
        intent.putExtra("com.dradetia.current_menu_id", current_menu_id);
        intent.putExtra("com.dradetia.is_child_app", is_child);
        context.startActivity(intent);
        return true;
    }

    /**
     * Needs both "id" and "feedgroupid"; either one missing aborts before any file path is built.
     */
    private boolean openSlideshow(Context context, String title, UriParams propertyBag, FragmentManager fragmentManager) {
        String feedid;
        try {
            feedid = propertyBag.getString("id");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid feed ID found");
            return false;
        }
        String feedgroupid;
        try {
            feedgroupid = propertyBag.getString("feedgroupid");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid feedgroup ID found");
            return false;
        }
		// The cache path is built as "Feedinator/<feedgroupid>/<feedid>/" under the event's
		// "feeds" directory, keyed by "ClientEventID" (0 when unset). For group "7" and feed "12"
		// this is "Feedinator/7/12/".
		File feedDirectory = StorageUtils.getDirectory(EventApplication.getAppContext(), getPreferences().getInt("ClientEventID", 0), "feeds", "Feedinator/" + feedgroupid + "/" + feedid + "/", true, true);
        File cachedFeed = new File(feedDirectory, "feed.json");
        // Passes only the path of feed.json; whether the file exists is left to the screen that
        // Navigator opens.
        Navigator.launch(context, getPreferences(), fragmentManager, 1001, -1L, "Slide Show", cachedFeed.getPath());
        return true;
    }
    
  /**
   * Uses the bag's "instanceid" when it is positive; zero, a negative value or a missing key all
   * fall back to the selected instance in the stored preferences.
   */
  protected boolean openTimeline(Context context, String title, UriParams propertyBag, boolean is_child_app, int parent_menu_id) {
      long instanceId;
      try {
          instanceId = propertyBag.getLong("instanceid");
          if (instanceId <= 0) {
            instanceId = Instance.getSelectedInstanceId(getPreferences());
          }
      } catch (JSONException e) {
    	  instanceId = Instance.getSelectedInstanceId(getPreferences());
      }
      Intent intent = new Intent();
      intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "TimelineActivity"));
      intent.putExtra("com.crowdtorch.pagetitle", title);
      intent.putExtra("com.crowdtorch.instance_id", instanceId);
      intent.putExtra("com.dradetia.current_menu_id", parent_menu_id);
      intent.putExtra("com.dradetia.is_child_app", is_child_app);
      context.startActivity(intent);
      return true;
    }

    /**
     * The bag's "object" holds a URL-encoded story; it is decoded and passed on as a string.
     * Returns true only if the activity was started.
     */
    protected boolean openStoryView(Context context, UriParams propertyBag) {
      boolean dispatched = false;
      try {
          String jsonStory = propertyBag.getString("object");
          // Decoding as UTF-8 turns, for example, "%7B%22id%22%3A1%7D" into {"id":1}, and turns
          // "+" into a space.
          jsonStory = URLDecoder.decode(jsonStory, "UTF-8");
          Intent intent = new Intent();
          intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "StoryDetailActivity"));
          intent.putExtra("com.dradetia.json_object", jsonStory);
          context.startActivity(intent);
          dispatched = true;
      } catch(Exception ex) {
          Log.e("Dispatch", "showStoryView failed because 'object' wasn't found in the propertyBag");
      }
      return dispatched;
    }
    
    /**
     * Requires an integer "type", which is forwarded as the API type. The result comes back to the
     * calling Activity under the fixed request code 9.
     */
    @SuppressWarnings("deprecation")
    protected boolean openSocialLogin(Activity context, UriParams propertyBag) {
        
        int apiType;
        
        try {
            apiType = propertyBag.getInt("type");
        } catch (JSONException e) {
            Log.e("Dispatch", "No api type specified.  Dispatch is looking for a property named type in the uri.");
            return false;
        }
        
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.dradetia.mjf.sociallogin.SocialLoginActivity");
        intent.putExtra("com.dradetia.mjf.sociallogin.apiType", apiType);
        
        context.startActivityForResult(intent, 9);
    
        return true;
    }

	/**
	 * The request code comes from the bag's "RequestCode", so the caller decides how
	 * onActivityResult will recognise the reply. Without that key nothing is launched.
	 */
	protected void openContactCapture(Activity context, UriParams propertyBag) {
	
		int requestCode;

		try {
			requestCode = propertyBag.getInt("RequestCode");
		} catch (JSONException e) {
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}
	
		Intent intent = new Intent();
		// Started for a result on the stored context, cast to Activity, rather than on the context
		// parameter.
		intent.setClassName(getContext(), "com.dradetia.mjf.contactcapture.ContactCaptureActivity");
		intent.putExtra("ContactCaptureActivity.InitialPresentation", true);
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	
	}
	
	/**
	 * Works like openContactCapture: it needs "RequestCode", and the reply arrives under that
	 * code.
	 */
	protected void openTermsOfUse(Activity context, UriParams propertyBag) {
		
		int requestCode;

		try {
			requestCode = propertyBag.getInt("RequestCode");
		} catch (JSONException e) {
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}
		
		Intent intent = new Intent();
		intent.setClassName(context, "com.dradetia.mjf.termsofuse.TermsOfUseActivity");
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	
	}
	
	/**
	 * Requires "AppVersion"; when it is missing, the log line names the RequestCode key even
	 * though that key is not read here.
	 */
	protected void openSendFeedback(Activity context, UriParams propertyBag) {
		String appVersion;
		try {
			appVersion = propertyBag.getString("AppVersion");
		} catch (JSONException e) {
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(context, "com.dradetia.mjf.activities.SendFeedbackActivity");
		intent.putExtra("com.crowdtorch.appversion", appVersion);
		context.startActivity(intent);
	}
	
	/**
	 * Produces a format pattern, not a class name. For a package named com.dradetia.mjf it returns
	 * "com.dradetia.mjf.activities.%1$s", which the callers fill with String.format.
	 */
	private static String activityClassFormat(Context context) {
	    return new StringBuilder(context.getPackageName()).append(".activities.%1$s").toString();
	}
    
    private LowerCasePreferences getPreferences() {
        return prefs;
    }
    
    private Context getContext() {
        return context;
    }
    
    private String getPackageName() {
        return getContext().getPackageName();
    }
	
	/**
	 * Public entry for the MothershipChildApp action; the bag's "id" is used as the skin's folder
	 * name and in its download URL.
	 */
	public void downloadSkin(Context context, FragmentManager supportFragmentManager, UriParams propertyBag) {
	    String skinName;
        try {
        	skinName = propertyBag.getString("id");
        } catch (JSONException e) {
            Log.e("Dispatch", "No valid child event id found");
            return;
        }
        boolean needToDownload = true;
        // Skins live in one shared "skins" directory; each skin is a subfolder named after the
        // skin.
        File skinsDir = StorageUtils.getDirectory(context, "skins", false, true);
	    StringBuilder path = new StringBuilder(skinsDir.getPath()).append(File.separator).append(skinName);
	    File skinDir = new File(path.toString());
	    // The resolved folder must sit strictly below the skins directory. For example, an id of
	    // "../x" resolves outside it and ends the call before anything is deleted or downloaded.
	    if (!isInsideFolder(skinsDir, skinDir)) {
	        Log.e("Dispatch", "No valid child event id found");
	        return;
	    }
	    // An existing folder with at most one entry counts as incomplete: its entries and the
	    // folder are deleted and the skin is downloaded again. A larger folder is applied as-is.
	    if (skinDir.exists()) {
	        File[] files = skinDir.listFiles();
	        // If listFiles returns null, this test fails and the else branch applies the skin
	        // without downloading.
	        if (files != null && files.length <= 1) {
	            for (int i = 0; i < files.length; i++) {
	                files[i].delete();
	            }
	            skinDir.delete();
	        } else {
	            needToDownload = false;
	            applySkin(skinName);
	        }
	    }
	    // The URL is CloudDirectory + "Skins/" + skin + "_android_" + a density suffix. With skin
	    // "abc" on a 320-dpi screen the tail is "Skins/abc_android_xhdpi.zip".
	    if (needToDownload) {
	        StringBuilder pathBuilder = new StringBuilder();
	        pathBuilder.append(getPreferences().getString("CloudDirectory", ""));
	        pathBuilder.append("Skins/");
	        pathBuilder.append(skinName);
	        pathBuilder.append("_android_");
	        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	        // DENSITY_MEDIUM is 160 dpi, so a 160-dpi screen gets "mdpi.zip" while 240 dpi and
	        // above get "xhdpi.zip"; there are only two variants.
	        boolean shouldUseHdpi = metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM;
	        if (shouldUseHdpi) {
	            pathBuilder.append("xhdpi.zip");
	        } else {
	            pathBuilder.append("mdpi.zip");
	        }
	        // The task receives exactly one URL and keeps the skin name so it can apply the skin
	        // when the download finishes.
	        String urls[] = {pathBuilder.toString()};
	        DownloadSkinTask download = new DownloadSkinTask(skinName);
	        download.execute(urls);
	    }
	}
	
	/**
	 * Both paths are made canonical, so "..", "." and symbolic links are resolved before they are
	 * compared. If either path cannot be resolved, the child is treated as outside.
	 */
	private static boolean isInsideFolder(File base, File child) {
	    try {
	        String basePath = base.getCanonicalPath();
	        String childPath = child.getCanonicalPath();
	        // The added separator makes the base folder itself fail the test, and it stops a
	        // sibling such as "skins2" from matching "skins".
	        return childPath.startsWith(basePath + File.separator);
	    } catch (IOException e) {
	        return false;
	    }
	}
	
	/**
	 * Saves the skin as the global "Selected_Skin", loads its settings through syncFromProvider,
	 * then opens SubMainActivity. The commit happens before the sync so the provider sees the new
	 * selection.
	 */
	private void applySkin(String selectedSkin) {
        LowerCasePreferences.LowerCaseEditor prefs = LowerCasePreferences.globalSettings(context).edit();
        prefs.putString("Selected_Skin", selectedSkin);
        prefs.commit();
        LowerCasePreferences.syncFromProvider(context, selectedSkin);
	    Intent intent = new Intent();
	    intent.setClassName(context.getPackageName(), String.format(activityClassFormat(context), "SubMainActivity"));
	    context.startActivity(intent);
	}
	
	/**
	 * Inner class, so it reads the outer fragmentManager and calls applySkin on the Dispatcher
	 * that created it. The dialog it shows cannot be cancelled while it runs.
	 */
	class DownloadSkinTask extends AsyncDownloadTask {
        
        private ProgressDialogFragment progressDialog;
        private String skinName;
        
        public DownloadSkinTask(String skinName) {
            super();
            this.skinName = skinName;
        }
        
        /**
         * Shows the blocking progress dialog before the background work starts, so the user cannot
         * start another action during the download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance("Downloading...", false);
            progressDialog.show(fragmentManager, "dialog");
            progressDialog.setCancelable(false);
        }
     
        @Override
        protected void onPostExecute(Object result) {
            finishDownload((Boolean) result);
        }
     
        @Override
        protected void onProgressUpdate(Object ... values) {
            updateProgress((Integer[]) values);
        }

        /**
         * Expects the dialog fragment to supply a ProgressDialog, so it casts to that type. When
         * the dialog is not yet created, the update is skipped.
         */
        protected void updateProgress(Integer... values) {
            ProgressDialog dialog = (ProgressDialog) progressDialog.getDialog();
            if (dialog != null) {
                // A value of -1 means the download phase is over: the message changes and the bar
                // turns indeterminate. Any other value is set directly as the progress.
                if (values[0] == -1) {
                    dialog.setMessage("Copying files...");
                    dialog.setIndeterminate(true);
                } else {
                    dialog.setProgress(values[0]);
                }
            }
        }

        /**
         * Dismisses the dialog first in both cases. Success applies the skin; failure shows a
         * message dialog through the same fragment manager.
         */
        protected void finishDownload(Boolean wasSuccess) {
            progressDialog.dismiss();
            if (wasSuccess.booleanValue()) {
                applySkin(skinName);
            } else {
                MessageDialogFragment dialog = MessageDialogFragment.createWithMessages("An error occured while trying to download the app.  Please try again later.", "OK");
                dialog.show(fragmentManager, "dialog");
            }
        }
    }

	/**
	 * Reverts to the skin named by the tracking id and relaunches MainActivity as a fresh task.
	 * The passed activity is then finished so the user cannot go back into the old skin.
	 */
	protected void restartApp(Activity context) {
	    // Analytics hits still stored on the device are sent before the skin and its settings
	    // change.
	    AnalyticsTracker.getInstance().dispatchLocalHits();
	    SharedPreferences.Editor prefs = getSkinPrefs().edit();
	    prefs.putString("Selected_Skin", EventApplication.getTrackingId());
	    prefs.commit();
	    LowerCasePreferences.syncFromProvider(getContext(), EventApplication.getTrackingId());
	    Intent i = new Intent();
	    i.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "MainActivity"));
	    // NEW_TASK together with CLEAR_TOP removes activities above MainActivity, and NO_HISTORY
	    // keeps this launch out of the back stack once the user leaves it.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    getContext().startActivity(i);
	    // A null activity still gets the relaunch; only the finish step is skipped.
	    if (context != null) {
	        context.finish();
	    }
	}
	
	/**
	 * Returns LowerCasePreferences.getSelectedSkin, which showWeather passes to the weather popup.
	 */
	private String getSelectedInstanceId() {
	    return LowerCasePreferences.getSelectedSkin(getContext());
	}

    private LowerCasePreferences getSkinPrefs() {
        return LowerCasePreferences.globalSettings(getContext());
    }

    protected long getInstanceIdFromPrefs() {
        return Instance.getSelectedInstanceId(getPreferences());
    }

	/**
	 * Ignores all three parameters and starts InstanceSelectorActivity from the stored context,
	 * without flags or extras.
	 */
	public void openInstanceSelector(Context context, boolean is_child_app, FragmentManager fragmentManager) {
	    Intent i = new Intent();
	    i.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "InstanceSelectorActivity"));
	    getContext().startActivity(i);
	}
	
}
