package com.dradetia.mjf.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.fragments.dialogs.PhoneDialog;
import com.dradetia.mjf.handlers.LocationFinder;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import org.json.JSONException;

/**
 * Each instance performs its action in the constructor. It also serves as the LocationFinder
 * callback for the location SMS.
 */
public class CommunicationDispatcher implements LocationFinder.LocationCallback {

	public CommunicationDispatcher(Context context, LowerCasePreferences prefs, String pageTitle, ActionType mAction,
                                      UriParams params, FragmentManager manager)  {
		boolean success = false;
		switch (mAction) {
		case DialPhone:
			success = showPhoneDialog(params, manager);
			break;
		case SendEmail:
			success = sendEmail(context, params);
			break;
		case SendSMS:
			success = sendSms(context, params);
			break;
        case ShareStatus:
            success = shareStatus(context, prefs, params);
            break;
        case SharePhoto:
            success = sharePhoto(context, params);
            break;
        case SendMyLocationSMS:
        	success = sendMyLocationSms(context, params);
        	break;
		default:
			break;
		}

		// Failure is only logged. The constructor cannot report it to the caller.
		if (success == false) {
			Log.e("Dispatch", "Unable to complete dispatch action.");
		}

	}
	
	public CommunicationDispatcher() { }
	
	/**
	 * Returns true at once. The SMS is composed later in onLocationFound, so true does not mean it
	 * was sent or even opened.
	 */
	private boolean sendMyLocationSms(Context context, UriParams params) {
		// the finder reports back through onLocationFound
		new LocationFinder(context, params, this);

		return true;
	}
	
	/**
	 * "message" and "url" are both required. Note the argument order: longitude comes before
	 * latitude.
	 */
	@Override
	public boolean onLocationFound(Context context, UriParams params, double longitude, double latitude) {
		String message = "";
		String url = "";
		try { 
			message = params.getString("message");
		}
		catch (JSONException e) {
			Log.e("Dispatch", "message missing");			
			return false;
		}
		try {
			url = params.getString("url");
		}
		catch (JSONException e) {
			Log.e("Dispatch", "url missing");
			return false;
		}
		// Placeholders become the default double text. For example, latitude 51.5 replaces $LAT$
		// with "51.5".
		url = url.replace("$LAT$", "" + latitude).replace("$LONG$", "" + longitude);
		
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);

		// The message and URL are joined with no separator, so any spacing must already be in
		// "message".
		emailIntent.putExtra("sms_body", message + url);
		emailIntent.setType("vnd.android-dir/mms-sms");

        Intent chooser = Intent.createChooser(emailIntent, "Text using...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);

		return true;
	}
	
    /**
     * Show the phone dialog
     * 
     * @param params
     * @param fragmentManager
     * @return true if the dialog was shown
     */
    private static boolean showPhoneDialog(UriParams params, FragmentManager fragmentManager) {
		String phoneNumber;
		try {
			phoneNumber = params.getString("phonenum");
		}
		catch (JSONException e) {
			return false;
		}

        // An empty number counts as failure, the same as a missing key.
        if (!StringUtils.isEmpty(phoneNumber)) {
            DialogFragment newFragment = PhoneDialog.newInstance(phoneNumber);
            newFragment.show(fragmentManager, "dialog");
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Brings up a chooser window for different email clients on the device and sets the data.
     * 
     * @param context
     * @param params
     * @return true if the chooser was started
     */
    private static boolean sendEmail (Context context, UriParams params) {
		String email;
		String subject = "";
		String message = "";
		try {
			email = params.getString("email");
		}
		catch (JSONException e) {
			return false;
		}
		// Each key has its own try block, so a missing "subject" does not stop "message" from
		// being read.
		try {
			subject = params.getString("subject");
		}
		catch (JSONException e) {
			// this parameter is optional
		}
		try {
			message = params.getString("message");
		}
		catch (JSONException e) {
			// these parameters are optional
		}		
		
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        intent.setData(Uri.parse("mailto:"+email));

        Intent chooser = Intent.createChooser(intent, "Email using...");
        // The flag goes on the chooser because the chooser is the intent actually started.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);     

        return true;
    }

    /**
     * Brings up a chooser window for different sms clients and opens the correct one.
     * 
     * @param context
     * @param params
     * @return true if the chooser was started
     */
    private static boolean sendSms (Context context, UriParams params) {
		String phoneNumber;
		String message = "";
		try {
			phoneNumber = params.getString("phonenum");
		}
		catch (JSONException e) {
			return false;
		}
		try {
			message = params.getString("message");
		}
		catch (JSONException e) {
			// this parameter is optional
		}		
    	Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("address", phoneNumber);
		smsIntent.putExtra("sms_body", message);
		smsIntent.setType("vnd.android-dir/mms-sms");

		Intent chooser = Intent.createChooser(smsIntent, "Text using...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);

        return true;
    }

    /**
     * Opens the photo share screen with the given message
     *
     * @param context
     * @param params
     * @return true
     */
    private static boolean sharePhoto(Context context, UriParams params) {
        String message = "";
        try {
            message = params.getString("message");
        }
        catch (JSONException e) {
            // this parameter is optional
            message = LowerCasePreferences.lookupValue("GeneralSocialCaption");
        }

        Intent shareIntent = new Intent();

        shareIntent.setClassName(context.getPackageName(), String.format(activityClassFormat(context), "PhotoActivity"));
        shareIntent.putExtra("com.dradetia.message", message);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
        return true;
    }
    /**
     * Opens the status share screen with the given message
     * 
     * @param context
     * @param prefs
     * @param params
     * @return true
     */
    private static boolean shareStatus(Context context, LowerCasePreferences prefs, UriParams params) {
		String message = "";
		try {
			message = params.getString("message");
		}
		catch (JSONException e) {
			// this parameter is optional
            message = LowerCasePreferences.lookupValue("GeneralSocialCaption");
		}

        Intent shareIntent = new Intent();

        shareIntent.setClassName(context.getPackageName(), String.format(activityClassFormat(context), "SocialShareActivity"));
        shareIntent.putExtra("com.dradetia.message", message);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
        return true;
    }
    /**
     * Returns a template with %1$s, to be filled in with an activity's simple class name.
     */
    private static String activityClassFormat(Context context) {
        return new StringBuilder(context.getPackageName()).append(".activities.%1$s").toString();
    }
}
