/*
 * Maps an action request to one of three dispatcher classes, whose constructors carry out the
 * action. routeUrl reads the action code from the first path segment of a URL and builds UriParams
 * from the same URL, while routeAction takes an ActionType and UriParams that are already
 * resolved. Both return true once a dispatcher has been constructed. routeUrl returns false when
 * no numeric action code can be read.
 */
package com.dradetia.mjf.dispatch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.util.LowerCasePreferences;

public class ActionRouter {

    /**
     * Shortest form: the call is treated as not coming from a child app, and the menu id is passed
     * on as -1.
     */
    public static boolean routeUrl(Activity activity, Context context, LowerCasePreferences prefs, FragmentManager fragmentManager, String caller, String url) {
        return routeUrl(activity, context, prefs, fragmentManager, caller, url, false, -1);
    }

    public static boolean routeUrl(Activity activity, Context context, LowerCasePreferences prefs, FragmentManager fragmentManager, String caller, String url, int menuId) {
        return routeUrl(activity, context, prefs, fragmentManager, caller, url, false, menuId);
    }

    public static boolean routeUrl(Activity activity, Context context, LowerCasePreferences prefs, FragmentManager fragmentManager, String caller, String url, boolean isChildApp, int menuId) {
        ActionType icAction;
        // spaces are stripped only for reading the action number; the params keep them
        Uri uri = Uri.parse(url.replace(" ", ""));
        try { 
            icAction = ActionType.fromCode(Integer.parseInt(uri.getPathSegments().get(0)));
        }
        catch (NumberFormatException e) {
            Log.e("Dispatch", "NumberFormatException: Action Number is not formatted correctly as a number");
            return false;
        }
        catch (IndexOutOfBoundsException e) {
            Log.e("Dispatch", "Action Number not found in the given URI");
            return false;
        }
        UriParams params = new UriParams(url);

        // Content screens, communication actions and everything else each go to their own
        // dispatcher. Here the context argument is used only for ContentDispatcher.
        switch (icAction) {
            case List:
            case Detail:
            case StaticDetail:
            case CardSlider:
                new ContentDispatcher(context, prefs, caller, icAction, params, isChildApp, menuId);
                break;
            case DialPhone:
            case SendEmail:
            case SendSMS:
            case SendMyLocationSMS:
            case ShareStatus:
            case SharePhoto:
                // Here the Activity, not the context argument, is handed to
                // CommunicationDispatcher.
                new CommunicationDispatcher(activity, prefs, caller, icAction, params, fragmentManager);
                break;
            default:
                new Dispatcher(activity, prefs, caller, icAction, params, fragmentManager, isChildApp, menuId);
                break;
        }


        return true;
    }
    
    public static boolean routeAction(Activity activity, Context context, LowerCasePreferences prefs, FragmentManager fragmentManager, String caller, ActionType action, UriParams params) {
        return routeAction(activity, context, prefs, fragmentManager, caller, action, params, false, -1);
    }

    /**
     * Routes like routeUrl, with two differences. StaticDetail and SendMyLocationSMS are not
     * listed, so they reach the default Dispatcher. CommunicationDispatcher receives the context
     * rather than the activity. Always returns true.
     */
    public static boolean routeAction(Activity activity, Context context, LowerCasePreferences prefs, FragmentManager fragmentManager, String caller, ActionType action, UriParams params, boolean isChildApp, int menuId) {
        switch (action) {
            case List:
            case Detail:
            case CardSlider:
                new ContentDispatcher(context, prefs, caller, action, params, isChildApp, menuId);
                break;
            case DialPhone:
            case SendEmail:
            case SendSMS:
            case ShareStatus:
            case SharePhoto:
                new CommunicationDispatcher(context, prefs, caller, action, params, fragmentManager);
                break;
            default:
                new Dispatcher(activity, prefs, caller, action, params, fragmentManager, isChildApp, menuId);
                break;
        }
        return true;
    }
}
