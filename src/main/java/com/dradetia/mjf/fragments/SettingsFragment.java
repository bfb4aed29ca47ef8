/*
 * Builds a settings screen as a stack of expandable cards inside a scroll view, with a pull-down
 * panel above it. The touch listener created in the constructor acts only while the scroll view is
 * scrolled to the top. A down event places the panel just above the visible area. Move events pass
 * the drag to dragScroll, which shifts both views by margins and starts a ten-second timer once
 * the pull passes 90 dp. Up or cancel events animate both views back to a resting offset of 0 or
 * 50 dp. These steps share pulledDown, the timer fields and the two layout-param objects, which
 * are created on the first down event; onActivityCreated must run before any touch, since it finds
 * the scroll view and inflates the panel.
 */
package com.dradetia.mjf.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.SecretPreferencesActivity;
import com.dradetia.mjf.controllers.ExpandableDetailContainer;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.MenuList;
import com.dradetia.mjf.views.ReminderView;
import com.dradetia.mjf.views.SettingsPullDownView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsFragment extends AppBaseFragment {

	/**
	 * Attached to the scroll view in onActivityCreated; it returns true only for move events it
	 * handles as a downward pull, so the scroll view still handles every other event itself.
	 */
	private View.OnTouchListener touchListener;	
	
	private ScrollView scrollView;
	private SettingsPullDownView pullDownView;
	/**
	 * Created on the first ACTION_DOWN from the views' measured sizes and reused afterwards;
	 * dragScroll and animateBack only change their margins.
	 */
	private RelativeLayout.LayoutParams scrollLayoutParams;
	private FrameLayout.LayoutParams pullDownLayoutParams;
	/**
	 * Y of the touch-down minus the current resting offset, so a drag that starts while the panel
	 * rests open continues from that offset instead of jumping back.
	 */
	private float touchStartY;
	private TextView testModeText;
	private ImageView logoImage;
	private LogoImageView logoView;
	
	/**
	 * Path pattern built by setSkin and handed to the pull-down panel in bind; when built from a
	 * bare skin name it ends in a %1$s placeholder.
	 */
	private String skinPath2;
	
	private Timer timer;
	/**
	 * True while a SecretPreferencesTask is pending on timer; it is checked before scheduling so a
	 * pull arms one task, and it is cleared wherever the timer is cancelled.
	 */
	private Boolean timerScheduled = false;
	/**
	 * Set by dragScroll once the top passes 90 dp; picks the 50 dp rather than 0 resting offset on
	 * release and the start offset on the next touch-down. It is a boxed Boolean, given false in
	 * onActivityCreated.
	 */
	private Boolean pulledDown;
	
	public SettingsFragment(){
		setLayoutId(R.layout.settings_fragment);
		
		touchListener = new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;
				
				// When the content is scrolled away from the top, every event returns false and
				// the scroll view scrolls normally.
				if ( scrollView.getScrollY() == 0 ) {
					// view at top
					
					switch ( event.getAction() ) {
					
					case MotionEvent.ACTION_DOWN:
						
						if ( scrollLayoutParams == null ) {
							
							scrollLayoutParams = new RelativeLayout.LayoutParams( scrollView.getWidth(), scrollView.getHeight() );
						}
						
						if ( pullDownLayoutParams == null ) {
							
							pullDownLayoutParams = new FrameLayout.LayoutParams( pullDownView.getWidth(), pullDownView.getHeight() );
						}
				
						
						//Flag is set to true if they pulled down far enough. Keeps the offset where it should be.
						int currentPullDownOffset = 0;
						if ( pulledDown ) {
							currentPullDownOffset = AppHelper.dpToPx( 50, getActivity() );
						}
						
						
						// Hides all but currentPullDownOffset of the panel above the top edge;
						// e.g. a 300 px panel with offset 0 gets top margin -300, fully hidden.
						pullDownLayoutParams.setMargins(
								0,
								-pullDownView.getHeight() + currentPullDownOffset,
								0,
								0 );
						pullDownView.setLayoutParams( pullDownLayoutParams );
						pullDownView.setVisibility( View.VISIBLE );
						pullDownView.invalidate();
						
						// E.g. resting offset 100 px and finger at y=400 gives touchStartY 300, so
						// a finger that has not moved yields pixelDifference -100, matching the
						// offset already shown.
						touchStartY = event.getY() - currentPullDownOffset;
						
						break;
						
					// Release snaps both views to the resting offset chosen by pulledDown and
					// cancels any pending timer, so the hidden screen opens only if the pull is
					// held for the whole delay.
					case MotionEvent.ACTION_UP:
						
						if ( pulledDown ) {
							animateBack( AppHelper.dpToPx( 50, getActivity() ) );
						}
						else {
							animateBack( 0 );
						}
						
						if ( timerScheduled && timer != null ) {
							timerScheduled = false;
							timer.cancel();
						}
						
						break;
						
					// A cancelled gesture is handled exactly like a release.
					case MotionEvent.ACTION_CANCEL:
						
						if ( pulledDown ) {
							animateBack( AppHelper.dpToPx( 50, getActivity() ) );
						}
						else {
							animateBack( 0 );
						}
						
						if ( timerScheduled && timer != null ) {
							timerScheduled = false;
							timer.cancel();
						}
						
						break;
						
					case MotionEvent.ACTION_MOVE:
						float currentY = event.getY();
						float halfPixelDifference = scrollView.getTop();
						// Negative when the finger has moved down from touchStartY, positive when
						// it has moved up.
						int pixelDifference = (int)( touchStartY - event.getY() );

						// E.g. top 0 and finger 80 px below the start gives 0 - (-80) = 80 ≥ 0, so
						// dragScroll runs and the event is consumed; an upward drag past the top
						// instead animates back and leaves the event to the scroll view.
						if ( scrollView.getTop() - pixelDifference >= 0 ) {
							
							// They dragged down
							dragScroll( pixelDifference );
							
							result = true;
						}
						else {
							if ( pulledDown ) {
								animateBack( AppHelper.dpToPx( 50, getActivity() ) );
							}
							else {
								animateBack( 0 );
							}
						}
						
						break;
					}
				}
				
				return result;
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The cast requires the settings_fragment layout's root to be a RelativeLayout.
		RelativeLayout rootView = (RelativeLayout)inflater.inflate(getLayoutId(), container, false);
		setRootView(rootView);
		
		return rootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		
		super.onActivityCreated(savedInstanceState);
		// Runs first because skinPath2 must be set before the pull-down panel's bind call below.
		setSkin( this.getSkinName() );
		
		Resources res = this.getResources();
		
		scrollView = (ScrollView)getRootView().findViewById( R.id.settings_scrollview );
		scrollView.setOnTouchListener(touchListener);
        scrollView.setFillViewport(true);
		
		// Inflated with no parent and then added to refresh_container; it stays INVISIBLE until
		// the first touch-down at the top.
		pullDownView = (SettingsPullDownView)View.inflate(getActivity(), R.layout.settings_pull_down, null);
		pullDownView.bind( getActivity(), getSettings(), skinPath2 );
		logoImage = (ImageView)pullDownView.findViewById(R.id.logo_image);
		testModeText = (TextView)pullDownView.findViewById(R.id.test_mode_text);
		
		FrameLayout refreshContainerFrame = (FrameLayout)getView().findViewById(R.id.refresh_container);
		refreshContainerFrame.addView( pullDownView );
		pullDownView.setVisibility( View.INVISIBLE );
		
		pulledDown = false;
		
		logoView = (LogoImageView)this.getView().findViewById(R.id.dradetia_logo);

		// Hide the logo banner if flag is set
		if ( LowerCasePreferences.hasGeneralFlag( FeatureFlags.HideSettingsBanner ) ) {
			logoView.setVisibility( View.GONE );
		}
		
		// Called last because addSettingsCards reads the app version from pullDownView and adds
		// its cards inside scrollView.
		addSettingsCards();
	}
	
	/**
	 * Builds each card from a MatrixCursor of _id, Name and URL rows wrapped in a MergeCursor,
	 * then appends the cards to settings_scroll_layout in fixed order: reminders, contact capture,
	 * social, privacy and terms, feedback. Privacy and terms is always added; each other card
	 * depends on its flag or, for social, on having rows.
	 */
	@SuppressWarnings("deprecation")
	private void addSettingsCards() {
		
		// The reminder card is told alerts are on only when both alerts_reminders and
		// alerts_calendar are true, each counting as true when unset.
		ReminderView reminderView = new ReminderView( getActivity(), getSettings(), getSkinName(), getSettings().getBoolean( "alerts_reminders", true ) && getSettings().getBoolean( "alerts_calendar", true ) );
		
		MenuList contactView = new MenuList(getActivity(), getSettings(), getSkinName(), SettingsSection.ContactCapture);
		
		MatrixCursor contactCursor = new MatrixCursor( new String[]{"_id","Name","URL"} );
		// %1$s is filled with the EventName setting, or with the literal default when that key is
		// unset.
		contactCursor.addRow(new Object[]{1, String.format("Sign up to receive updates about %1$s in the future",this.getSettings().getString("EventName", "App Name")),""});
		contactView.populate(new MergeCursor(new MatrixCursor[]{contactCursor}));
		
		MenuList socialView = new MenuList(getActivity(), getSettings(), getSkinName(), SettingsSection.SocialLogin);
		
		MatrixCursor socialCursor = new MatrixCursor( new String[]{"_id","Name","URL"} );
		
		if ( LowerCasePreferences.hasGeneralFlag( FeatureFlags.SyncEnabled ) ) {
			socialCursor.addRow(new Object[]{1, "Web Sync", ApiType.DoStuff.toString()});
		}
		
		// Add Foursquare locations
		if ( isFoursquareEnabled() ) {
			socialCursor.addRow(new Object[]{2, "Foursquare", ApiType.Foursquare.toString()});
		}
		
		String socialHeader = null;
		// The row count, at most two, decides the social card: one row shows it without a header,
		// none sets socialView to null so it is skipped below, and two add a header.
		if ( socialCursor.getCount() == 1 ) {
			
			socialView.populate(new MergeCursor(new MatrixCursor[]{socialCursor}));
		}
		else if ( socialCursor.getCount() == 0 ) {
			
			socialView = null;
		}
		else if ( socialCursor.getCount() >= 2 ) {
			
			socialHeader = "Manage social accounts";
			socialView.populate(new MergeCursor(new MatrixCursor[]{socialCursor}));
		}
		
		MenuList privPolView = new MenuList(getActivity(), getSettings(), getSkinName(), SettingsSection.PrivatePolicyTandC);
		
		MatrixCursor privPolCursor = new MatrixCursor( new String[]{"_id","Name","URL"} );
		privPolCursor.addRow(new Object[]{1, "View our privacy policy", getSettings().getString( "PrivacyPolicyURL", "" )});
		privPolCursor.addRow(new Object[]{2, "View our Terms and Conditions", getSettings().getString( "TermsOfUseURL", "" )});
		privPolView.populate(new MergeCursor(new MatrixCursor[]{privPolCursor}));
		
		MenuList feedView = new MenuList(getActivity(), getSettings(), getSkinName(), SettingsSection.SendFeedback);
		
		MatrixCursor feedCursor = new MatrixCursor( new String[]{"_id","Name","URL"} );
		// The URL column of this row carries the app version from the pull-down panel rather than
		// a link.
		feedCursor.addRow(new Object[]{1, "Send us feedback", pullDownView.getAppVersion()});
		feedView.populate(new MergeCursor(new MatrixCursor[]{feedCursor}));
		
		// add the containers to the scroll view
		// reminders
		
		if ( LowerCasePreferences.hasFlagFor( DataType.Event, 0, ListOptions.RemindersEnabled ) ||
				LowerCasePreferences.hasFlagFor( DataType.Event, 0, ListOptions.CalendarItemsEnabled ) ) {
			
			// Built if reminders or calendar items are enabled for Event list 0; this card passes
			// false as the fourth argument where every other card passes true.
			ExpandableDetailContainer settingsContainer = new ExpandableDetailContainer(getActivity(), reminderView, null, false, null, getSettings(), null, 20);
			((LinearLayout)scrollView.findViewById(R.id.settings_scroll_layout)).addView(settingsContainer);
		}
		
		// contact capture
		if ( LowerCasePreferences.hasGeneralFlag( FeatureFlags.ContactCaptureEnabled ) ) {
			
			ExpandableDetailContainer settingsContainer = new ExpandableDetailContainer(getActivity(), contactView, null, true, null, getSettings(), null, 20);
			((LinearLayout)scrollView.findViewById(R.id.settings_scroll_layout)).addView(settingsContainer);
		}
		
		// social
		if ( socialView != null ) {
			
			ExpandableDetailContainer settingsContainer = new ExpandableDetailContainer(getActivity(), socialView, null, true, socialHeader, getSettings(), null, 20);
			((LinearLayout)scrollView.findViewById(R.id.settings_scroll_layout)).addView(settingsContainer);
		}
		
		// privacy policy and tos
		ExpandableDetailContainer settingsContainer = new ExpandableDetailContainer(getActivity(), privPolView, null, true, null, getSettings(), null, 20);
		((LinearLayout)scrollView.findViewById(R.id.settings_scroll_layout)).addView(settingsContainer);
		
		// feedback
		if ( ! LowerCasePreferences.hasGeneralFlag( FeatureFlags.HideSettingsFeedback ) ) {
			
			settingsContainer = new ExpandableDetailContainer(getActivity(), feedView, null, true, null, getSettings(), null, 20);
			((LinearLayout)scrollView.findViewById(R.id.settings_scroll_layout)).addView(settingsContainer);
		}
	}
	
	/**
	 * Animates the scroll view and the panel over 350 ms to a top offset of pixelOffset, then in
	 * each onAnimationEnd sets the matching margins so the views stay there once the translation
	 * ends. E.g. top 200 px and pixelOffset 100: both translate by -100 px, then the scroll view
	 * gets top margin 100 and bottom margin -100.
	 */
	private void animateBack( final int pixelOffset ) {
		
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		// A translation of -(top - pixelOffset) carries the view from its current top to
		// pixelOffset; the panel uses the same distance so both move together.
		TranslateAnimation scrollAnimator = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(scrollView.getTop() - pixelOffset ));
		scrollAnimator.setDuration(350);
		scrollAnimator.setInterpolator( interpolator );
		scrollAnimator.setAnimationListener( new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				scrollView.clearAnimation();
				// Equal and opposite top and bottom margins shift the view down without changing
				// its height.
				scrollLayoutParams.setMargins(0, pixelOffset, 0, -pixelOffset);
				scrollView.setLayoutParams(scrollLayoutParams);
			}
		} );
		
		TranslateAnimation pullDownAnimator = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(scrollView.getTop() - pixelOffset ));
		pullDownAnimator.setDuration(350);
		pullDownAnimator.setInterpolator( interpolator );
		pullDownAnimator.setAnimationListener( new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				pullDownView.clearAnimation();
				// Leaves pixelOffset of the panel showing above the scroll view; e.g. a 300 px
				// panel with offset 100 gets top margin -200.
				pullDownLayoutParams.setMargins(0, -( pullDownView.getHeight() - pixelOffset), 0, pixelOffset);
				pullDownView.setLayoutParams( pullDownLayoutParams );
			}
		} );
		
		scrollView.startAnimation(scrollAnimator);
		pullDownView.startAnimation(pullDownAnimator);
	}
	
	/**
	 * Moves both views with the drag, damped, then updates pulledDown and the timer from topV, the
	 * scroll view's top read before this move is applied.
	 */
	private void dragScroll( int pixelDifference ) {
		
		double topV = scrollView.getTop();
		// Candidate top, the current top plus the downward drag.
		double randomVal = scrollView.getTop() - pixelDifference;
		// Dampens the drag distance the further it is pulled
		double scrollVal = randomVal * Math.pow( randomVal, -.15 );
		
		// Damping works out to randomVal^0.85: 100 px moves about 50 px and 400 px about 163 px.
		// At 0, 0 × Infinity is NaN, and pow of a negative base gives NaN too, so both become 0.
		if ( Double.isNaN( scrollVal ) ) {
			
			scrollVal = 0;
		}
		
		scrollLayoutParams.setMargins(0, (int)scrollVal, 0, (int)-scrollVal);
		scrollView.setLayoutParams(scrollLayoutParams);
		
		// The panel's top follows scrollVal so it slides down with the scroll view; e.g. a 300 px
		// panel with scrollVal 50 gets top margin -250.
		pullDownLayoutParams.setMargins(0, (int)( -pullDownView.getHeight() + scrollVal ), 0, (int)( -pullDownView.getHeight() + ( 2 * scrollVal) ));
		pullDownView.setLayoutParams(pullDownLayoutParams);
		
		// Top at or below 90 dp counts as not pulled and cancels any timer, whether above or below
		// 42 dp; above 90 dp sets pulledDown and arms the timer.
		if ( topV > AppHelper.dpToPx( 42, getActivity() ) &&
				topV <= AppHelper.dpToPx( 90, getActivity() ) ) {
				
			// They have pulled down a bit, but not far enough
			pulledDown = false;
			
			if ( timerScheduled && timer != null ) {
				
				timer.cancel();
				timerScheduled = false;
			}
		}
		else if ( topV <= AppHelper.dpToPx( 42, getActivity() ) ) {
			
			// They haven't pulled down at all
			pulledDown = false;
			
			if ( timerScheduled && timer != null ) {
				
				timer.cancel();
				timerScheduled = false;
			}
		}
		else {
			
			// They've pulled down far enough; holding it opens the secret preferences
			pulledDown = true;
			
			// Further moves while held do not restart a pending task.
			if ( ! timerScheduled ) {
				
				TimerTask secretPrefsTask = new SecretPreferencesTask();
				
				// A new Timer each time, because a cancelled java.util.Timer cannot schedule
				// again.
				timer = new Timer();
				timer.schedule(secretPrefsTask, 10000); //10 seconds
				timerScheduled = true;
			}
		}
	}
	
	@Override
	public void onResume() {
		
		com.analytics.tracking.AnalyticsHelper.trackResume( this.getActivity() );
	
		super.onResume();
		
		// Checked on every resume, so a test_mode change made while the fragment was paused shows
		// on return by swapping the logo for the test-mode label.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean testMode = prefs.getBoolean("test_mode", false);
		
		if ( testMode ) {
			
			testModeText.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.GONE);
		}
		else {
			
			testModeText.setVisibility(View.GONE);
			logoImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Helper method to determine if 4square should be enabled
	 * @return true if 4square should be enabled, false otherwise
	 */
	protected boolean isFoursquareEnabled() {
		
		boolean result = false;
		String listPrefixes[] = new String[]{ "Event"
				, "Item", "SubItem"
				, "Vendor", "VendorItem"
				, "Sponsor", "List1"
				, "List2", "List3"
				, "List4", "List5"
				, "List6" };
		
		// Stops at the first of the twelve list prefixes that has UseFourSquare; returns false if
		// none does.
		for ( String listPrefix : listPrefixes ) {
			
			if ( LowerCasePreferences.hasFlag( listPrefix , ActionFlags.UseFourSquare ) ) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	protected void setSkin(String skinName){
		
		// A name containing a path separator is kept as the full pattern; otherwise the pattern is
		// <skins dir>/<name>/%1$s, e.g. "blue" gives .../skins/blue/%1$s.
		if (skinName.contains(File.separator)){
			skinPath2 = skinName;
		} else{
			skinPath2 = (new StringBuilder(StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath())).append(File.separator).append(skinName).append(File.separator).append("%1$s").toString();
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so it posts to the UI thread before starting
	 * SecretPreferencesActivity.
	 */
	class SecretPreferencesTask extends TimerTask {
		
		public void run() {
			
			getActivity().runOnUiThread( new Runnable() {
				
				public void run() {
					
					Intent secretPrefsIntent = new Intent( getActivity(), SecretPreferencesActivity.class );
					startActivity( secretPrefsIntent );
				}
			} );
		}
	}
	
	/**
	 * Handed to each MenuList to say which section the card shows; each constant stores an integer
	 * from 0 to 3.
	 */
	public enum SettingsSection{
		
		ContactCapture( 0 )
		, SocialLogin( 1 )
		, PrivatePolicyTandC( 2 )
		, SendFeedback( 3 );
	    
		private int value;
		
		private SettingsSection( int value ) {
			
			this.value = value;
	    }
	    
		private static final SettingsSection[] SECTIONS = SettingsSection.values(); 
	}
}
