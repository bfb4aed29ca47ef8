/*
 * Turns a content action (list, detail, static detail or card slider) and its UriParams into an
 * explicit Intent and starts it. The target is a screen class in the app's own package, named
 * <package>.activities.<Name>. The constructor does all the work by picking one start method from
 * the action; any other action does nothing. Each start method logs and returns false without
 * starting anything when a required parameter is missing, and substitutes defaults for optional
 * ones. Every Intent gets FLAG_ACTIVITY_NEW_TASK, which Android requires when the Context is not
 * an Activity.
 */
package com.dradetia.mjf.dispatch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import org.json.JSONException;

public class ContentDispatcher {

	/**
	 * The results of the start methods are discarded, so a failed dispatch is visible only in the
	 * log.
	 */
	public ContentDispatcher(Context context, LowerCasePreferences prefs, String pageTitle, ActionType mAction,
                                UriParams params, boolean isChildApp, int menuId)  {
		if (mAction == ActionType.List) {
			startList(context, prefs, pageTitle, params, isChildApp, menuId);
		} else if (mAction == ActionType.Detail) {
			startDetail(context, prefs,pageTitle, params, isChildApp);
		}
		else if (mAction == ActionType.StaticDetail) {
			startDetail(context, prefs,pageTitle, params, isChildApp, true);
		}
		else if (mAction == ActionType.CardSlider) {
			startCardSlider(context, prefs,pageTitle, params, isChildApp);
		}
	}

    /**
     * Needs an "images" array in the params. When it is present, the screen is always started and
     * true is returned.
     */
    private boolean startCardSlider(Context context, LowerCasePreferences prefs, String pageTitle, UriParams params, boolean isChildApp) {
        boolean success = true;
        String[] images;
        try {
            images = params.getStringArray("images");
        } catch (JSONException e) {
            Log.e("Dispatch", "Missing necessary information in URI: images");
            return false;
        }

        String packageName = context.getPackageName();
        // Format string for the target class. For package "com.example.app" and name
        // "CardSliderActivity" it becomes "com.example.app.activities.CardSliderActivity".
        String activity = new StringBuilder(packageName).append(".activities.%1$s").toString();

        Intent detailIntent = new Intent();
        //Bind intent to package
        detailIntent.setClassName(packageName, String.format(activity, "CardSliderActivity"));
        detailIntent.putExtra("com.dradetia.pagetitle", pageTitle);
        detailIntent.putExtra("com.dradetia.images", images);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(detailIntent);

        return success;
    }

    /**
     * Only "datatype" and "datatypeindex" are required. Every filter and lookup value below is
     * optional and keeps its default when absent: instance id -1, empty custom and favorite
     * strings, empty tag and location arrays, and sort type -1.
     */
    private static boolean startList(Context context, LowerCasePreferences prefs, String pageTitle, UriParams params,
                                     boolean isChildApp, int menuId) {
        String customLookup = "";
        DataType dataType;
        int dataTypeIndex;
        int[] tags;
        int[] locations;
        long instanceId;
        int sortType;
        String isFavorite;
        try{
            // DataType.fromCode converts the integer code. The extra below stores
            // dataType.getCode() rather than the raw parameter.
            dataType = DataType.fromCode(params.getInt("datatype"));
        } catch (JSONException e) {
            Log.e("Dispatch", "Missing necessary information in URI: datatype");
            return false;
        }

        try {
            dataTypeIndex  = params.getInt("datatypeindex");
        } catch (JSONException e) {
            Log.e("Dispatch", "Missing necessary information in URI: datatypeindex");
            return false;
        }

        // Read with getLong, so instance ids beyond the int range are kept.
        instanceId = -1;
        try {
            instanceId  = params.getLong("instanceid");
        } catch (JSONException e) {
            // optional
        }

        customLookup = "";
        try {
            customLookup = params.getString("custom");
        } catch (JSONException e) {
            // optional
        }

        tags = new int[0];
        try {
            tags  = params.getIntArray("filter.tags");
        } catch (JSONException e) {
            // optional
        }

        locations = new int[0];
        try {
            locations  = params.getIntArray("filter.locations");
        } catch (JSONException e) {
            // optional
        }

        sortType = -1;
        try {
            sortType  = params.getInt("filter.sorttype");
        } catch (JSONException e) {
            // optional
        }

        isFavorite = "";
        try {
            isFavorite  = params.getString("filter.isfavorite");
        }
        catch (JSONException e) {
            // optional
        }

        Intent detailIntent = new Intent();
        context.getResources();
        String packageName = context.getPackageName();
        String activity = new StringBuilder(packageName).append(".activities.%1$s").toString();

        //Bind intent to package
        detailIntent.setClassName(packageName, String.format(activity, "DataListActivity"));
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailIntent.putExtra("com.dradetia.pagetitle", pageTitle);
        detailIntent.putExtra("com.dradetia.current_menu_id", menuId);
        // The list screen receives its layout resource id as an extra rather than choosing the
        // layout itself.
        detailIntent.putExtra("com.dradetia.activity_layout", R.layout.data_list);
        detailIntent.putExtra("com.dradetia.list_type", dataType.getCode());
        detailIntent.putExtra("com.dradetia.generic_list_number", dataTypeIndex);
        detailIntent.putExtra("com.dradetia.is_child_app", isChildApp);
        detailIntent.putExtra("com.dradetia.instance_id", instanceId);
        
        // Only the exact string "1" turns on the favorites-only filter; "true" or "0" leave the
        // extra unset.
        if (!StringUtils.isEmpty(isFavorite) && isFavorite.equals("1")) {
            detailIntent.putExtra("com.dradetia.filter.favoritesonly", true);
        }

        // Empty tag and location arrays are not put, so the list screen sees no such extra rather
        // than an empty one.
        if (tags.length > 0)
        {
            detailIntent.putExtra("com.dradetia.filter.tags", tags);
        }

        // Only positive sort types are passed; both the default -1 and 0 leave the extra unset.
        if (sortType > 0)
        {
            detailIntent.putExtra("com.dradetia.filter.sorttype", sortType);
        }

        if (locations.length > 0) {
            detailIntent.putExtra("com.dradetia.filter.locations", locations);
        }
                
        // The match ignores case, so "SHOWMYSCHEDULE" also sets the flag.
        if (!StringUtils.isEmpty(customLookup) && customLookup.equalsIgnoreCase("showMySchedule")) {
        	detailIntent.putExtra("com.dradetia.show_myschedule", true);
        }

        context.startActivity(detailIntent);
        return true;
    }

    /**
     * Non-static detail, which opens DataDetailActivity.
     */
    public boolean startDetail(Context context, LowerCasePreferences prefs, String pageTitle, UriParams params,
                               boolean isChildApp) {
        return startDetail(context, prefs, pageTitle, params, isChildApp, false);
    }

	/**
	 * Shared by both detail actions; isStatic chooses StaticDataDetailActivity instead of
	 * DataDetailActivity. "datatype", "id" and "datatypeindex" are required, while "pagingset" and
	 * "instanceid" are optional.
	 */
	public boolean startDetail(Context context, LowerCasePreferences prefs, String pageTitle, UriParams params,
                               boolean isChildApp, boolean isStatic) {
		long id;
		DataType dataType;
		int dataTypeIndex;
		int[] storedProcInformation;
        long instanceId = -1;

		// Both values share one try block, so a missing id fails the call just as a missing
		// datatype does.
		try {
			dataType = DataType.fromCode(params.getInt("datatype"));
			id = params.getLong("id");
		}
		catch (JSONException e) {
			Log.e("Dispatch", "Missing necessary information in URI: datatype or id");
			return false;
		}
		try { 
			dataTypeIndex = params.getInt("datatypeindex");
		}
		catch (JSONException e) {
			Log.e("Dispatch", "Missing necessary information in URI: datatypeindex");
			return false;
		}
		try {  
			storedProcInformation = params.getIntArray("pagingset");
		}
		catch (JSONException e) {
			// This information not passed, so just use an empty list
			storedProcInformation = new int[0];
		}

        try {
            instanceId = params.getLong("instanceid");
        } catch (JSONException e) {
            // optional
        }

        String packageName = context.getPackageName();
        String activity = new StringBuilder(packageName).append(".activities.%1$s").toString();

		Intent detailIntent = new Intent();
        if(isStatic){
            detailIntent.setClassName(packageName, String.format(activity, "StaticDataDetailActivity"));
        }
        else{
            detailIntent.setClassName(packageName, String.format(activity, "DataDetailActivity"));
        }

        detailIntent.putExtra("com.dradetia.id", id);
        detailIntent.putExtra("com.dradetia.pagetitle", pageTitle);
        detailIntent.putExtra("com.dradetia.detail_type", dataType.getCode());
        detailIntent.putExtra("com.dradetia.generic_list_number", dataTypeIndex);
        detailIntent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
        detailIntent.putExtra("com.dradetia.instance_id", instanceId);
		// Paging needs at least two ids. A paging set of [7] turns paging off, while [3, 9] turns
		// it on and passes both values.
		if (storedProcInformation.length > 1) {
			detailIntent.putExtra("com.dradetia.pagingEnabled", true);
			detailIntent.putExtra("com.dradetia.pagingSet", storedProcInformation);
		} else {
			detailIntent.putExtra("com.dradetia.pagingEnabled", false);
		}

        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(detailIntent);

		return true;

	}

}
