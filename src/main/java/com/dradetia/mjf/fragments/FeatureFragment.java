/*
 * Shows a single featured entry as an image that, when tapped, opens whatever the entry points to.
 * newInstance packs the entry's values into arguments. onActivityCreated copies them into an
 * EventViewHolder stored as the root view's tag, loads the large image from the cloud directory,
 * and installs a click listener that reads that tag back. The listener routes a content URL, opens
 * the data detail screen through startDetailActivity, or falls back to Navigator.launch.
 * startDetailActivity assembles the query URI, projections and where clause for the detail
 * activity from the list type and the per-record flags.
 */
package com.dradetia.mjf.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.mjf.R;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.holders.EventViewHolder;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.ArrayUtils;
import com.dradetia.mjf.util.Navigator;

public class FeatureFragment extends AppBaseFragment {

	private ImageLoader imageLoader;

	public FeatureFragment() {
	}

	/**
	 * Each value goes under its own "com.dradetia." key, and onActivityCreated reads them back
	 * into the holder.
	 */
	public static FeatureFragment newInstance(long id, long parentID,
			int parentType, String name, String custom, String imageURL) {
		FeatureFragment frag = new FeatureFragment();

		Bundle args = new Bundle();
		args.putLong("com.dradetia.id", id);
		args.putLong("com.dradetia.parentID", parentID);
		args.putInt("com.dradetia.parentType", parentType);
		args.putString("com.dradetia.name", name);
		args.putString("com.dradetia.custom", custom);
		args.putString("com.dradetia.image", imageURL);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayoutId(R.layout.feature);
		View root = inflater.inflate(getLayoutId(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The holder fields carry the arguments under other names: time holds parentID,
		// reminderMinutes holds parentType, title holds custom and subtitle holds name. The click
		// listener reads only these fields.
		final EventViewHolder holder = new EventViewHolder();
		holder.time = getArguments().getLong("com.dradetia.parentID", -1);
		holder.reminderMinutes = getArguments()
				.getInt("com.dradetia.parentType", -1);
		holder.title = getArguments().getString("com.dradetia.custom");
		holder.subtitle = getArguments().getString("com.dradetia.name");

		imageLoader = ImageLoader.getInstance();

		ImageView image = (ImageView) getView().findViewById(
				R.id.feature_image);

		// The three parts are joined with no separator added, so CloudDirectory must end with its
		// own separator.
		String cloudURL = getSettings().getString("CloudDirectory", "");
		String imageURL = getArguments().getString("com.dradetia.image");
		imageLoader.displayImage(cloudURL + "Images/Large/" + imageURL,
				image);

		getRootView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the holder from the clicked view, which is the root view whose tag is set
				// once setup finishes below.
				EventViewHolder holder = (EventViewHolder) v.getTag();
				int recordId = -1;
				// A non-numeric title leaves recordId at -1, which blocks the parentType 80 branch
				// below.
				try {
					recordId = Integer.parseInt(holder.title);
				} catch (NumberFormatException nfe) {
				}

				int detailType;
				// Only parentType 2, 3, 6 and 20 map to a detail type; each keeps its own value,
				// and anything else becomes -1.
				switch (holder.reminderMinutes) {
                    case 2:
                        detailType = 2;
                        break;
                    case 3:
                        detailType = 3;
                        break;
                    case 6:
                        detailType = 6;
                        break;
                    case 20:
                        detailType = 20;
                        break;
                    default:
                        detailType = -1;
                        break;
                }

				// The checks run in order. A title containing content: goes to the router first;
				// next, parentType 80 needs a numeric title; next, any type from the switch opens
				// the detail screen; everything else goes to Navigator. For example, parentType 80
				// with title 42 opens the detail screen with recordId 42, while parentType 80 with
				// a non-numeric title goes to Navigator.
				if (holder.title.contains("content:")) {
					ActionRouter.routeUrl(getActivity(),
							getActivity(), getSettings(),
							getFragmentManager(), holder.subtitle, holder.title);
				} else if (holder.reminderMinutes == 80
						&& recordId != -1) {
					startDetailActivity(getSettings(), holder.subtitle, holder.reminderMinutes, holder.time, recordId);
				} else if (detailType != -1)
					startDetailActivity(getSettings(), holder.subtitle, holder.reminderMinutes, holder.time, recordId);
				else
					Navigator
							.launch(getActivity(), getSettings(), getFragmentManager(),
									holder.reminderMinutes, holder.time,
									holder.subtitle, holder.title);

			}
		});
		// Set after the listener is installed; clicks only arrive later, so the listener finds the
		// holder.
		getRootView().setTag(holder);
	}

	@Override
	public void onDestroy() {
		// Releases the root view and drops the fragment's references to it and to the image loader
		// before the base class tears down.
		AppHelper.releaseView(getRootView());
		setRootView(null);

		if (imageLoader != null) {
			imageLoader = null;
		}

		super.onDestroy();
	}

	/**
	 * Launches the data detail activity for the given record.
	 */
	public boolean startDetailActivity(LowerCasePreferences settings,
			String layoutTitle, int listNumber, long id, int recordId) {
		Intent intent = new Intent();
		String[] projection = null;

		Resources resources = getActivity().getResources();
		String packageName = getActivity().getPackageName();
		// Yields "<package>.activities.%1$s", which is filled with the activity name when the
		// class is set at the end.
		String activityClassPattern = new StringBuilder(packageName).append(
				".activities.%1$s").toString();

		/*
		 * Retrieve all applicable flags for the current list, for adding in any
		 * columns requested by activity
		 */
		DataType type = DataType.fromCode(listNumber);
		Boolean favoritesEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.FavoritesEnabled);
		Boolean notesEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				ActionFlags.UseNotes);
		Boolean useItemInfo = LowerCasePreferences.hasFlagFor(type, recordId,
				ListOptions.UseItemInfo);
		Boolean ratingsEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.RatingsEnabled);
		Boolean votesEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.VotesEnabled);
		Boolean totalFavoritesEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.TotalFavoritesEnabled);
		Boolean totalVotesEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.TotalVotesEnabled);
		Boolean avgRatingEnabled = LowerCasePreferences.hasFlagFor(type, recordId,
				SocialFlags.AvgRatingEnabled);

		/* Add any requested optional projection columns */
		if (favoritesEnabled)
			projection = ArrayUtils.concatArrays(projection,
					new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" });
		if (notesEnabled)
			projection = ArrayUtils.concatArrays(projection, new String[] {
					"Notes.Note AS Notes" });
		projection = ArrayUtils.concatArrays(projection, new String[] {
				"MapAnnotations.Name AS MapLocation",
				"Maps.FileName AS MapName" });
		if (votesEnabled)
			projection = ArrayUtils.concatArrays(projection, new String[] {
					"IFNULL(UserData.Vote > 0, 0) AS Vote" });
		if (ratingsEnabled)
			projection = ArrayUtils.concatArrays(projection, new String[] {
					"IFNULL(UserData.Rating, 0) AS Rating" });
		// One shared set of five totals columns serves any of the three total or average flags.
		if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
			projection = ArrayUtils.concatArrays(
					projection,
					new String[] {
							"UserDataTotals.ParentID AS ParentID",
							"UserDataTotals.ParentType AS ParentType",
							"UserDataTotals.TotalFavorites AS TotalFavorites",
							"UserDataTotals.TotalVotes AS TotalVotes",
							"UserDataTotals.AverageRating AS AverageRating" });

		// Each list type picks its content URI, a detail projection of base columns plus the
		// optional ones, a list projection, and a where clause on its own table's _id. For
		// example, listNumber 6 with id 15 gives vendor_uri and the where clause Vendors._id = 15.
		switch (listNumber) {
        case 2:
            // Only this branch also appends the optional columns to the list projection; every
            // other list projection is the base array alone.
            if (useItemInfo) {
                intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                        resources.getStringArray(R.array.event_w_item_info_projection),
                        projection));
                intent.putExtra("com.dradetia.data_list_projection",
                        ArrayUtils.concatArrays(resources.getStringArray(R.array.events_w_item_info_projection),
                                projection));
                intent.putExtra("com.dradetia.data_uri",
                        resources.getString(R.string.event_w_item_info_uri));
            } else {
                intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                        resources.getStringArray(R.array.event_projection),
                        projection));
                intent.putExtra("com.dradetia.data_list_projection",
                        resources.getStringArray(R.array.events_projection));
                intent.putExtra("com.dradetia.data_uri",
                        resources.getString(R.string.event_uri));
            }
            intent.putExtra("com.dradetia.where", "Events._id = " + id);
            break;
        case 3:
            intent.putExtra("com.dradetia.data_uri",
                    resources.getString(R.string.item_uri));
            intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                    resources.getStringArray(R.array.item_projection),
                    projection));
            intent.putExtra("com.dradetia.data_list_projection",
                    resources.getStringArray(R.array.items_projection));
            intent.putExtra("com.dradetia.where", "Items._id = " + id);
            break;
        case 6:
            intent.putExtra("com.dradetia.data_uri",
                    resources.getString(R.string.vendor_uri));
            intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                    resources.getStringArray(R.array.vendor_projection),
                    projection));
            intent.putExtra("com.dradetia.data_list_projection",
                    resources.getStringArray(R.array.vendors_projection));
            intent.putExtra("com.dradetia.where", "Vendors._id = " + id);
            break;
        case 20:
            intent.putExtra("com.dradetia.data_uri",
                    resources.getString(R.string.sponsor_uri));
            intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                    resources.getStringArray(R.array.sponsor_projection),
                    projection));
            intent.putExtra("com.dradetia.data_list_projection",
                    resources.getStringArray(R.array.sponsors_projection));
            intent.putExtra("com.dradetia.where", "Sponsors._id = " + id);
            break;
        case 80:
            // List 80 needs a record id; without one, no activity starts and false is returned.
            if (recordId == -1) {
                Log.e("Dispatch", "Unable to launch list detail activity: listNumber not specified correctly");
                return false;
            }
            intent.putExtra("com.dradetia.data_uri",
                    resources.getString(R.string.generic_list_item_uri));
            intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(
                    resources.getStringArray(R.array.generic_list_item_projection),
                    projection));
            intent.putExtra("com.dradetia.data_list_projection",
                    resources.getStringArray(R.array.generic_list_projection));
            intent.putExtra("com.dradetia.where", "Lists._id = " + id);
            break;
        // Any list number other than 2, 3, 6, 20 and 80 returns false without starting anything.
        default:
            Log.e("Dispatch",
                    "The list number for this URI is invalid.");
            return false;
		}

		// Targets DataDetailActivity in the app's own activities package. The id, list number and
		// title identify the record and page, and the two layout ids travel as extras alongside
		// them.
		intent.setClassName(packageName,
				String.format(activityClassPattern, "DataDetailActivity"));
		intent.putExtra("com.dradetia.id", id);
		intent.putExtra("com.dradetia.detail_type", listNumber);
		intent.putExtra("com.dradetia.pagetitle", layoutTitle);

		intent.putExtra("com.dradetia.activity_layout",
				R.layout.data_detail);
		intent.putExtra("com.dradetia.detail_fragment_layout",
				R.layout.data_detail_fragment);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);

		// True means the intent was started; the click listener does not use the result.
		return true;
	}
}
