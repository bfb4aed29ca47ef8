/*
 * Shows the "Timeline" feed in an expandable list with pull-to-refresh. On activity creation it
 * sets up the list and may add logo, instance-switch and countdown headers. It binds the adapter,
 * shows any cached "<feedId>.json" at once, then starts a network fetch. A touch listener moves
 * the list and a refresh panel by changing margins; a release past the threshold calls
 * loadTimeline, which fetches again. Fetch results return through onFeedLoaded and onFeedError.
 * These store the last-update value, finish the pull animation, reload from the cache or show a
 * bar announcing new content.
 */
package com.dradetia.mjf.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.adapters.TimelineExpandableAdapter;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.activities.TimelineActivity;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.tasks.FeedFetchTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.CountdownView;
import com.dradetia.mjf.views.FeedGroupView;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.dradetia.mjf.views.NewContentBarView;
import com.dradetia.mjf.views.RefreshPullDownView;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

import java.io.File;
import java.io.FileNotFoundException;

public class TimelineFragment extends AppBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActivityContracts.FeedCallback, NewContentBarView.NewContentListener, FeedGroupView.CellCallbacks {

	protected long lastSyncTime = 0;

	FrameLayout newContentContainer;
	private TimelineExpandableAdapter feedAdapter;

	private String emptyMessage;
	private FrameLayout.LayoutParams listLayoutParams;
	private FrameLayout.LayoutParams refreshLayoutParams;
	private RefreshPullDownView refreshView;
	private TextView refreshText;
	private ImageView refreshArrow;
	private ProgressBar refreshProgress;
	/**
	 * Set to true by handlePull once the pull passes 90dp. It decides whether a release starts a
	 * refresh and keeps the list 60dp down.
	 */
	private Boolean readyToRefresh;
	/**
	 * Y position of the touch that started the current gesture. Move events measure the pull
	 * distance from it.
	 */
	private float touchStartY;
	private NewContentBarView newContentBar;
	/**
	 * Names both the cache file and the cloud file, "<feedId>.json". It stays 0 unless setFeedId
	 * is called before onActivityCreated.
	 */
	private long feedId;


	private CountdownView countdownView;

	private String feedName;
	private ProgressDialog loadingDialog;

	private PfSeedWebView detailWeb;

	private int clientEventId;

	private ExpandableListView timelineList;

	public TimelineFragment() {

		// Default layout. A "com.dradetia.layout_id" argument overrides it through getLayoutId.
		setLayoutId(R.layout.timeline_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Has to be set before setupTimelineList, which builds the empty-list message key from it:
		// "NoRecordsTimelineFeed".
		feedName = "Timeline";

		setupTimelineList();

		LogoImageView logoView = new LogoImageView(getActivity());
		StringBuilder pathBuilder = new StringBuilder(StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath());
		pathBuilder.append("/");
		pathBuilder.append(LowerCasePreferences.getSelectedSkin(getActivity()));
		pathBuilder.append("/%1$s");
		String pathFormat = pathBuilder.toString();
		// Same layout as getSkinPath: the skins folder, the selected skin, then the file name.
		String menuLogoPath = String.format(pathFormat, "menu_logo.png");

		try {
			BitmapFactory.Options logoOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the image size is read. outHeight then sizes the
			// header, scaled for density, while the image is decoded separately.
			logoOptions.inJustDecodeBounds = true;
			AppHelper.decodeBounds(menuLogoPath, logoOptions);
			logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(logoOptions.outHeight, getActivity())));
			logoView.setImageDrawable(new BitmapDrawable(getResources(), menuLogoPath));
			logoView.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException lfne) {
			// A missing logo file leaves an invisible view that still takes part in the header
			// layout.
			logoView.setVisibility(View.INVISIBLE);
		}


		// add our first header view


		if( getSettings().getInt("FirstMenuItemID", 0) == ((TimelineActivity) getActivity()).getMenuId() ){
			// The logo header appears only on the screen whose menu id equals the
			// "FirstMenuItemID" setting.
			RelativeLayout logoHolder = new RelativeLayout(getActivity());
			logoHolder.addView(logoView);

			// check for clicky switch instance button
			if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.ShowInstanceSelector) && Instance.countInstances(getActivity()) > 1) {
				// The switch button is built only when the instance selector flag is on and more
				// than one instance exists. Tapping it asks TimelineActivity to open its instance
				// picker.
				GenericImageViewButton instanceSwitchButton = new GenericImageViewButton(getActivity(), GenericImageViewButton.ButtonTrigger.Tap, null);
				String switchInstancesFileName = "button_switch_instance.png";
				String switchInstancesFormat = String.format(pathFormat, switchInstancesFileName);
				try {
					BitmapFactory.Options switchOptions = new BitmapFactory.Options();
					switchOptions.inJustDecodeBounds = true;
					AppHelper.decodeBounds(switchInstancesFormat, switchOptions);
					// Sized from the image's own pixel size scaled for density, and pinned
					// top-right with 8dp of top and right margin.
					RelativeLayout.LayoutParams sibParams = new RelativeLayout.LayoutParams(AppHelper.scaleForDensity(switchOptions.outWidth, getActivity()), AppHelper.scaleForDensity(switchOptions.outHeight, getActivity()));
					sibParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					sibParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					int margin = dpToPx(8);
					sibParams.setMargins(0, margin, margin, 0);
					instanceSwitchButton.setLayoutParams(sibParams);
					String skinPath = getSkinPath();
					String switchInstancesPath = String.format(skinPath, switchInstancesFileName);
					instanceSwitchButton.setImageDrawable(new BitmapDrawable(getResources(), switchInstancesPath));
					instanceSwitchButton.setVisibility(View.VISIBLE);
					logoHolder.addView(instanceSwitchButton);

					instanceSwitchButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// show the instance picker
							((TimelineActivity) getActivity()).openInstancePicker();
						}
					});
				} catch (FileNotFoundException sibFnf) {
					instanceSwitchButton.setVisibility(View.INVISIBLE);
				}
			}

			// add the logo/button view to the list
			timelineList.addHeaderView(logoHolder, null, false);

			// add countdown view if enabled
			if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.CountDownEnabled)) {
				// Headers are added here, before bindFeedAdapter sets the adapter. On older
				// platform versions, ListView rejects addHeaderView after setAdapter.
				countdownView = (CountdownView) View.inflate(getActivity(), R.layout.countdown_bar, null);
				countdownView.initialize(getSettings(), getSkinName());
				timelineList.addHeaderView(countdownView, null, false);
			}
		}
		else {
			if( getSettings().getInt("HeaderLogoEnabledDashboard", 0) == 1 ){
			}
		}


		// The new-content bar starts visible here. It is hidden by loadTimeline and shown again by
		// onFeedLoaded when new data arrives while rows are already shown.
		newContentContainer = (FrameLayout) getView().findViewById(R.id.new_content_notification_container);
		newContentBar = (NewContentBarView) View.inflate(getActivity(), R.layout.new_content_bar, null);
		newContentBar.initialize(this, getSettings(), feedName, getSkinName());
		newContentContainer.addView(newContentBar);

		// The refresh panel stays invisible until the first qualifying touch gives it layout
		// params above the list.
		refreshView = (RefreshPullDownView) View.inflate(getActivity(), R.layout.refresh_pull_down, null);
		refreshArrow = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
		refreshText = (TextView) refreshView.findViewById(R.id.refresh_text_view);
		refreshProgress = (ProgressBar) refreshView.findViewById(R.id.refresh_progress);
		((FrameLayout) getView().findViewById(R.id.refresh_container)).addView(refreshView);
		refreshView.setVisibility(View.INVISIBLE);
		readyToRefresh = false;

		detailWeb = (PfSeedWebView) getView().findViewById(R.id.detail_web);
		// JavaScript is enabled on the detail web view, and zoom controls are off.
		detailWeb.getSettings().setJavaScriptEnabled(true);
		detailWeb.getSettings().setBuiltInZoomControls(false);
		clientEventId = getSettings().getInt("ClientEventID", 0);

		// The adapter must exist before loadCachedFeed and fetchFeed, because both use
		// feedAdapter. The cache is shown first, then a network fetch that sends the stored
		// last-update value.
		bindFeedAdapter();
		loadCachedFeed();
		fetchFeed(true);
	}

	private void setupTimelineList(){

		Resources res = getResources();
		timelineList = (ExpandableListView) getView().findViewById(R.id.timeline_expandable_list);
		timelineList.setChildDivider(new ColorDrawable(ColorUtils.parseColor(getSettings().getString("DividerColor", "FFFFFFFF"))));
		timelineList.setDividerHeight(res.getDimensionPixelSize(R.dimen.feed_list_divider));
		// ensure touch cells don't have a bg set when touched
		timelineList.setSelector(android.R.color.transparent);
		// Transparent cache hint and selector keep rows from showing a colored background while
		// scrolling or when pressed.
		timelineList.setCacheColorHint(res.getColor(android.R.color.transparent));
		timelineList.setClickable(true);
		timelineList.setFastScrollEnabled(true);
		// All pull-to-refresh gestures come through this listener. Its work depends on the layout
		// params it creates on first use.
		timelineList.setOnTouchListener(pullTouchListener);
		timelineList.setChildIndicator(null);
		timelineList.setGroupIndicator(null);
		timelineList.setOverscrollFooter(null);

		// disable group and child clicks
		timelineList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true from both listeners consumes taps, so groups never toggle on their
			// own. Expansion happens only through the onExpandGroup and onCollapseGroup cell
			// callbacks.
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
				// return true to signify we've handled the event
				return true;
			}
		});

		timelineList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
				// return true to signify we've handled the event
				return true;
			}
		});
	
		// grab the default empty message
		emptyMessage = LowerCasePreferences.lookupValue(String.format("NoRecords%1$sFeed", feedName));

		//Set the empty message for empty timeline list
		timelineList.setEmptyView(new TextView(getActivity()));
		// getEmptyView returns the TextView set just above. It is styled here with the skin's
		// "TextColor" and 25px padding on every side.
		TextView emptyView = (TextView)timelineList.getEmptyView();
		emptyView.setTextAppearance(getActivity(), R.style.feeds_empty_text);
		emptyView.setTextColor(ColorUtils.parseColor(getSettings().getString("TextColor", "FF40FF00")));
		emptyView.setBackgroundResource(android.R.color.transparent);
		emptyView.setPadding(25, 25, 25, 25);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(emptyMessage);
	}

	private void bindFeedAdapter()
    {        
        // allocate the adapter which populates the feed        
        feedAdapter = new TimelineExpandableAdapter(getActivity(), getSettings(), getSkinName(), this);
        // assign the feed adapter        
        timelineList.setAdapter(feedAdapter);
    }

	/**
	 * Moves the list and the refresh panel from their current margin to offset, then sets that
	 * margin for good. If readyToRefresh is set, it first hides the new-content bar, shows the
	 * spinner and fetches new content.
	 */
	private void animatePullBack(final int offset) {
		AccelerateDecelerateInterpolator listInterpol = new AccelerateDecelerateInterpolator();
		if (readyToRefresh) {
			hideNewContentBar();
			refreshArrow.setVisibility(View.INVISIBLE);
			refreshProgress.setVisibility(View.VISIBLE);
			refreshText.setText("Refreshing...");
			loadTimeline(true);
		} else {
			Matrix rotate = new Matrix();
			// A zero-degree rotation resets the arrow that handlePull turned while the pull was
			// short of the threshold.
			rotate.postRotate(0, refreshArrow.getDrawable().getBounds().width() / 2, refreshArrow.getDrawable().getBounds().height() / 2);
			refreshArrow.setImageMatrix(rotate);
		}
		
		// Both animations travel -(top - offset). For a list top of 150px and an offset of 60px
		// they move up 90px. They run 350ms with the same interpolator, so list and panel stay
		// together.
		TranslateAnimation listAnimation = new TranslateAnimation(0, 0, 0, -(timelineList.getTop() - offset));
		listAnimation.setDuration(350);
		listAnimation.setInterpolator(listInterpol);
		listAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				timelineList.clearAnimation();
				// A TranslateAnimation moves only the drawing, not the layout. The margin is
				// therefore set to offset when the animation ends, and clearAnimation comes first
				// so the view does not jump twice.
				listLayoutParams.setMargins(0, offset, timelineList.getRight(), timelineList.getBottom());
				timelineList.setLayoutParams(listLayoutParams);
				if (!readyToRefresh) {
					refreshArrow.setVisibility(View.VISIBLE);
					refreshProgress.setVisibility(View.INVISIBLE);
					refreshText.setText("Pull To Refresh...");
				}
			}
		});

		TranslateAnimation refreshAnimation = new TranslateAnimation(0, 0, 0, -(timelineList.getTop() - offset));
		refreshAnimation.setDuration(350);
		refreshAnimation.setInterpolator(listInterpol);
		refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				refreshView.clearAnimation();
				// A top margin of -(height - offset) keeps the panel's bottom edge level with the
				// list's new top. With offset 0 it sits fully hidden above.
				refreshLayoutParams.setMargins(0, -(refreshView.getHeight() - offset), refreshView.getRight(), offset);
				refreshView.setLayoutParams(refreshLayoutParams);
			}
		});

		timelineList.startAnimation(listAnimation);
		refreshView.startAnimation(refreshAnimation);
	}

	private View.OnTouchListener pullTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			
			if (timelineList.getChildCount() > 0) {
				// The pull works only when the list is scrolled to its very top, with the first
				// row at position 0 and its top at 0. Otherwise the touch passes through
				// unchanged.
				if (timelineList.getFirstVisiblePosition() == 0 && timelineList.getChildAt(0).getTop() == 0) {
					// The pull-to-refresh handling runs only on SDK 11 and later. On earlier
					// versions this listener returns false for every touch.
					if (Build.VERSION.SDK_INT >= 11) {
						int eventAction = motionEvent.getAction();
						// The layout params are created lazily on the first qualifying touch, when
						// the views have real sizes. The refresh panel is placed one panel height
						// above the list and made visible.
						if (listLayoutParams == null || refreshLayoutParams == null) {
							listLayoutParams = new FrameLayout.LayoutParams(timelineList.getWidth(), timelineList.getHeight());
							refreshLayoutParams = new FrameLayout.LayoutParams(refreshView.getWidth(), refreshView.getHeight());
							refreshLayoutParams.setMargins(0, -refreshView.getHeight(), refreshView.getRight(), 0);
							refreshView.setLayoutParams(refreshLayoutParams);
							refreshView.setVisibility(View.VISIBLE);
							refreshView.invalidate();
							touchStartY = motionEvent.getY();
						}
						// Up and cancel end the gesture the same way. A ready pull settles 60dp
						// down while the refresh runs; anything else springs back to 0.
						if (eventAction == MotionEvent.ACTION_DOWN) {
							touchStartY = motionEvent.getY();
						} else if (eventAction == MotionEvent.ACTION_UP) {
							if (readyToRefresh) {
								animatePullBack(AppHelper.dpToPx(60, getActivity()));
							} else {
								animatePullBack(0);
							}
						} else if (eventAction == MotionEvent.ACTION_CANCEL) {
							if (readyToRefresh) {
								animatePullBack(AppHelper.dpToPx(60, getActivity()));
							} else {
								animatePullBack(0);
							}
						} else if (eventAction == MotionEvent.ACTION_MOVE) {
							
							// Dragging down makes pullFactor negative. With touchStartY 100 and
							// the finger at 180, pullFactor is -80, so the list top grows by 80
							// before damping.
							int pullFactor = (int) (touchStartY - motionEvent.getY());
							// Returning true consumes the move so the list does not scroll while
							// it is being pulled.
							if ((timelineList.getTop() - pullFactor) >= 0) {
								handlePull(pullFactor);
								return true;
							} else {
								// A move that would put the list above its resting position ends
								// the pull at once, as a release would.
								if (readyToRefresh) {
									animatePullBack(AppHelper.dpToPx(60, getActivity()));
								} else {
									animatePullBack(0);
								}
							}
						}
					}
				}
			}
			
			// Taps, scrolls away from the top and every touch below SDK 11 reach the list's normal
			// handling.
			return false;
		}
	};

	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	/**
	 * Sets the margins for one move event and updates the arrow and label. Readiness is judged
	 * from startMargin, the list top before this move, so it trails the finger by one event.
	 */
	private void handlePull(int pullFactor) {

		double startMargin = timelineList.getTop();
		double newMargin = (timelineList.getTop() - pullFactor);

		// dampen the pull distance so the list moves slower than the finger
		double curveFactor = Math.pow(newMargin, -.15);
		// Multiplying by newMargin^-0.15 gives newMargin^0.85. A raw margin of 100px becomes about
		// 50px, so the list moves more slowly than the finger.
		newMargin *= curveFactor;

		// At a raw margin of 0 the power is infinite and the product is NaN, so the list is put
		// back at 0.
		if (Double.isNaN(newMargin))
			newMargin = 0;

		listLayoutParams.setMargins(0, (int) newMargin, timelineList.getRight(), timelineList.getBottom());
		timelineList.setLayoutParams(listLayoutParams);
		// The panel's top margin is -height + newMargin, which keeps its bottom edge on the list's
		// top edge as the list moves down.
		refreshLayoutParams.setMargins(0, (int) (-refreshView.getHeight() + newMargin), refreshView.getRight(), (int) ((newMargin * 2) + -refreshView.getHeight()));
		refreshView.setLayoutParams(refreshLayoutParams);

		Matrix rotate = new Matrix();
		int rotatePivotX = refreshArrow.getDrawable().getBounds().width() / 2;
		int rotatePivotY = refreshArrow.getDrawable().getBounds().height() / 2;
		// Between 42dp and 90dp the arrow turns in step with the pull. At density 1 and
		// startMargin 66 it turns -180/48 × 24 = -90 degrees.
		if(startMargin > AppHelper.dpToPx(42, getActivity()) && startMargin <= AppHelper.dpToPx(90, getActivity())){
			readyToRefresh = false;
			refreshText.setText("Pull To Refresh...");
			double rotation = 180.0 / (AppHelper.dpToPx(90, getActivity()) - AppHelper.dpToPx(42, getActivity()));
			rotate.postRotate((float) (-rotation * (startMargin - AppHelper.dpToPx(42, getActivity()))), rotatePivotX, rotatePivotY);
			refreshArrow.setImageMatrix(rotate);
		}else if (startMargin <= AppHelper.dpToPx(42, getActivity())) {
			readyToRefresh = false;
			refreshText.setText("Pull To Refresh...");
			rotate.postRotate(0, rotatePivotX, rotatePivotY);
			refreshArrow.setImageMatrix(rotate);
		} else {
			// Beyond 90dp the arrow turns fully and readyToRefresh is set, so the next release
			// triggers a fetch.
			readyToRefresh = true;
			refreshText.setText("Release To Refresh...");
			rotate.postRotate(180, rotatePivotX, rotatePivotY);
			refreshArrow.setImageMatrix(rotate);
		}
	}
	
	private void hideNewContentBar() {

		newContentBar.setVisibility(View.GONE);
		newContentContainer.setVisibility(View.GONE);
	}

	private void showNewContentBar() {

		newContentBar.setVisibility(View.VISIBLE);
		newContentContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Scrolls to the top and hides the bar. A one-time scroll listener loads the cached feed once
	 * the top is reached, then removes itself.
	 */
	@Override
	public void onNewContentClick() {

		timelineList.smoothScrollToPosition(0);
		hideNewContentBar(); // To hide new content notification bar when new content is loaded onto feed list
		timelineList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

				// This fires on every scroll callback, so the listener is cleared right after the
				// first load to keep it from repeating.
				if (timelineList.getFirstVisiblePosition() == 0 && timelineList.getChildAt(0).getTop() == 0) {
					loadTimeline(false);
					timelineList.setOnScrollListener(null);
				}
			}
		});
	}
	
	/**
	 * Called with true, it fetches over the network without a last-update value. Called with
	 * false, it shows the cache file and fetches with the stored last-update value only when no
	 * cache file exists.
	 */
	public void loadTimeline(Boolean fetchNewContent) {

		hideNewContentBar(); // To hide new content notification bar

		if (fetchNewContent.booleanValue()) {
			fetchFeed(false);
		} else if (!loadCachedFeed().booleanValue()) {
			fetchFeed(true);
		}

		timelineList.smoothScrollToPosition(0);
	}

	/**
	 * Points the adapter at "<feedId>.json" under the "Timeline/" feeds folder for the current
	 * ClientEventID. It returns true only when that file exists; otherwise the adapter is left as
	 * it was.
	 */
	private Boolean loadCachedFeed() {

		Boolean retBool = (new Boolean(false)).booleanValue();
		String fileName = feedId + ".json";
		File targetFile = StorageUtils.getDirectory(EventApplication.getAppContext(), getSettings().getInt("ClientEventID", 0), "feeds", "Timeline/", true, true);
		targetFile = new File(targetFile, fileName);

		if (targetFile.exists()) {
			feedAdapter.setCacheFile(targetFile);
			feedAdapter.notifyDataSetChanged();
			retBool = (new Boolean(true)).booleanValue();
		}

		return retBool;
	}

	public <T> void fetchFeed(boolean checkForUpdates) {
		// The blocking dialog appears only while the adapter has nothing to show. A refresh over
		// existing rows runs without it, and the dialog object is reused between calls.
		if (feedAdapter.isEmpty()) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(getActivity());
			}
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
		}
		// feedReceiver is this fragment, so results come back through onFeedLoaded or onFeedError.
		requestFeed("Timeline/", (new StringBuilder()).append(feedId).append(".json").toString(), this, null, checkForUpdates);

	}

	/**
	 * cloudPath and fileName are cast to String, so both must be Strings at runtime. The URL is
	 * CloudDirectory + "Feeds/" + cloudPath + fileName, for example
	 * "<CloudDirectory>Feeds/Timeline/7.json".
	 */
	public <T> void requestFeed(T cloudPath, T fileName, ActivityContracts.FeedCallback feedReceiver, Long instanceID, boolean useLastUpdate) {
		String feedinatorLastUpdatedHeaderValue = "";
		// When useLastUpdate is false, an empty value is sent, as also happens when nothing is
		// stored yet.
		if (useLastUpdate) {
			String key = clientEventId + feedId + "FeedinatorLastUpdate";
			feedinatorLastUpdatedHeaderValue = getSettings().getString(key, "");
		}
		FeedFetchTask fetchTask = new FeedFetchTask(feedReceiver);

		fetchTask.execute(getSettings().getString("CloudDirectory", "") + "Feeds/" + (String) cloudPath + (String) fileName, instanceID, feedinatorLastUpdatedHeaderValue, clientEventId);
	}

	/**
	 * Closes the dialog and, for a NoDataConnection error only, runs the network check.
	 */
	@Override
	public <T> void onFeedError(T errorType) {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}

		if (errorType == FeedFetchTask.FeedTaskError.NoDataConnection) {
			AppHelper.checkNetwork(getActivity());
		}

		// A failed refresh started by a pull would otherwise leave the list held 60dp down with
		// the spinner showing. Here it springs back to 0.
		if (readyToRefresh) {
			readyToRefresh = false;
			animatePullBack(0);
		}
	}

	@Override
	public <T> void onFeedLoaded(T feedResult) {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}


		String key = clientEventId + feedId + "FeedinatorLastUpdate";
		// The result's lastUpdate is stored under the same key requestFeed reads, so later fetches
		// that use it send it back.
		getSettings().edit().putString(key, ((ActivityContracts.FeedCallback.FeedResult) feedResult).lastUpdate).commit();

		// After a pull-refresh the list springs back and reloads from the cache file. An empty
		// list reloads right away, and otherwise the new-content bar lets the user choose when to
		// reload.
		if (readyToRefresh) {
			readyToRefresh = false;
			animatePullBack(0);
			loadTimeline(false);
		} else if (timelineList.getChildCount() == 0) {
			loadTimeline(false);
		} else {
			showNewContentBar();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Toast.makeText(getActivity(), "Got inside onItemClick", Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called before onActivityCreated, which loads and fetches using feedId.
     */
    public void setFeedId(long feedId)
    {
        this.feedId = feedId;
    }

	/**
	 * Rounds to the nearest pixel: 8dp at density 1.5 gives 12 + 0.5, which truncates to 12px.
	 */
	private int dpToPx(int dp) {

		return (int) (dp * getActivity().getResources().getDisplayMetrics().density + .5f);
	}

	@Override
	public void onExpandGroup(int groupPosition) {

		// The two-argument expandGroup, which animates, exists from SDK 14. Earlier versions
		// expand without animation.
		if (Build.VERSION.SDK_INT >= 14) {
			timelineList.expandGroup(groupPosition, true);
		} else {
			timelineList.expandGroup(groupPosition);
		}
	}

	@Override
	public void onCollapseGroup(int groupPosition) {

		timelineList.collapseGroup(groupPosition);
	}

	/**
	 * Hands the link to ActionRouter along with the settings and fragment manager, passing an
	 * empty string as the fifth argument.
	 */
	@Override
	public void onLinkClicked(String link) {

		ActionRouter.routeUrl(getActivity(), getActivity().getApplicationContext(), getSettings(),
				getFragmentManager(), "", link);
	}
}
