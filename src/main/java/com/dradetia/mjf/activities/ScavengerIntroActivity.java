/*
 * Shows the scavenger hunt's intro menu. onCreate skins the root view, action bar and buttons from
 * the current skin and the settings colors, reads the score and threshold from settings, and shows
 * a "score/target" progress label. Step placeholders are shown once the stored
 * "ScavengerRegisterStatus" reaches 1 and 2; onResume repeats these checks and re-reads the score
 * so the screen refreshes on return. The public View-taking handlers open the info activity with a
 * numeric info type, or the register and list activities, each gated on the register status, with
 * a message dialog when a step is not yet done.
 */
package com.dradetia.mjf.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.ButtonBackgroundDrawable;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class ScavengerIntroActivity extends BaseFragmentActivity {
	
	/**
	 * Score read once in onCreate; onResume reads the setting into a local instead, so this field
	 * keeps the value from creation.
	 */
	private int score = 0;
	private TextView progressLabel;
	/**
	 * Parsed from the string setting "ScavengerThreshold" (Integer.parseInt throws on non-numeric
	 * text). Zero means no fixed target: the progress total then falls back to
	 * AppHelper.getScavengerPointSum(), and submitGame uses the message without a number.
	 */
	private int threshold;
	private TextView signupLabel1;
	private TextView signupLabel2;
	private TextView signupLabel3;
	private TextView signupLabel4;
	private TextView bottomLabel;
	private TextView step1Label;
	private TextView step2Label;
	private TextView step3Label;
	private TextView step4Label;
	private int textColor;
	private int buttonTextColor;
	/**
	 * Step marks are hidden by a transparent text color rather than by changing visibility, so
	 * they keep their space in the layout.
	 */
	private TextView step1Placeholder;
	private TextView step2Placeholder;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsHelper.trackCreate(this);
		setFlurryEventName("Scavenger Menu");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_intro);
		Resources res = getResources();
		View v = findViewById(R.id.scavenger_signup_layout_root);
		// The background path comes from the skin path format; the view is then registered as root
		// so onDestroy can release it.
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_detail.png")));
		setRootView(v);
		
		// Setup actionbar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Scavenger Hunt");
		setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		
		// skin folder
		StringBuilder skinPath = new StringBuilder(StorageUtils.getDirectory(this, "skins", false, true).getPath()).append("/").append(getSkinName()).append("/%1$s");
		
		// button skin
		ButtonBackgroundDrawable dw1 = new ButtonBackgroundDrawable(this, skinPath.toString());
		
		// Text color
		this.textColor = ColorUtils.parseColor(getSettings().getString("TextColor", "FF40FF00"));
		
		// Button Text color
		this.buttonTextColor = ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "FF40FF00"));
		
		// get threshold
		this.threshold = Integer.parseInt(getSettings().getString("ScavengerThreshold", "0"));
		
		// get current score
		score = getSettings().getInt("ScavengerScore", 0);

		// Set texts
		signupLabel1 = (TextView)findViewById(R.id.scavenger_signup_label1);
		signupLabel1.setTextColor(textColor);
		
		signupLabel2 = (TextView)findViewById(R.id.scavenger_signup_label2);
		signupLabel2.setTextColor(textColor);
		
		signupLabel3 = (TextView)findViewById(R.id.scavenger_signup_label3);
		signupLabel3.setTextColor(textColor);
		
		signupLabel4 = (TextView)findViewById(R.id.scavenger_signup_label4);
		signupLabel4.setTextColor(textColor);
		
		bottomLabel = (TextView)findViewById(R.id.scavenger_signup_label_bottom);
		bottomLabel.setTextColor(textColor);
		
		step1Label = (TextView) findViewById(R.id.step1_label);
		step1Label.setTextColor(textColor);
		
		step2Label = (TextView) findViewById(R.id.step2_label);
		step2Label.setTextColor(textColor);
		
		step3Label = (TextView) findViewById(R.id.step3_label);
		step3Label.setTextColor(textColor);
		
		step4Label = (TextView) findViewById(R.id.step4_label);
		step4Label.setTextColor(textColor);
		
		
		// Only the first label and the bottom label get text here; the bottom one comes from the
		// "ScavDisclaimer" preference lookup.
		signupLabel1.setText((R.string.scavenger_intro_text));
		bottomLabel.setText(LowerCasePreferences.lookupValue("ScavDisclaimer"));
		
		
		
		

		// prizes button skin
		Button prizesBtn = (Button)findViewById(R.id.scavenger_signup_prizes);
		// Each button gets its own ButtonBackgroundDrawable instance; one Drawable shared by
		// several views would also share its bounds and state between them.
		prizesBtn.setBackgroundDrawable(dw1);
		prizesBtn.setTextColor(buttonTextColor);
		prizesBtn.setText(getSettings().getString("ScavPrizesBtnText", "Prizes"));
		
		
		// rules button skin
		ButtonBackgroundDrawable dw3 = new ButtonBackgroundDrawable(this, skinPath.toString());
		Button rulesBtn = (Button)findViewById(R.id.scavenger_signup_rules);
		rulesBtn.setBackgroundDrawable(dw3);
		rulesBtn.setTextColor(buttonTextColor);
		rulesBtn.setText(getSettings().getString("ScavRulesBtnText", "Rules"));
		
		
		// privacy button skin
		ButtonBackgroundDrawable dw4 = new ButtonBackgroundDrawable(this, skinPath.toString());
		Button privBtn = (Button)findViewById(R.id.scavenger_signup_privacy);
		privBtn.setBackgroundDrawable(dw4);
		privBtn.setTextColor(buttonTextColor);
		privBtn.setText(getSettings().getString("ScavPrivacyBtnText", "Privacy"));
		
		
		// instructions button skin
		ButtonBackgroundDrawable dw7 = new ButtonBackgroundDrawable(this, skinPath.toString());
		// The instructions, register, start and submit buttons keep their layout text; only skin
		// and text color are set.
		Button hbtn = (Button)findViewById(R.id.scavenger_instructions);
		hbtn.setBackgroundDrawable(dw7);
		hbtn.setTextColor(buttonTextColor);
		
		
		// register button skin
		ButtonBackgroundDrawable dw5 = new ButtonBackgroundDrawable(this, skinPath.toString());
		Button regBtn = (Button)findViewById(R.id.scavenger_signup_register);
		regBtn.setBackgroundDrawable(dw5);
		regBtn.setTextColor(buttonTextColor);
		
		// start button skin
		ButtonBackgroundDrawable dw6 = new ButtonBackgroundDrawable(this, skinPath.toString());
		Button subBtn = (Button)findViewById(R.id.scavenger_signup_start);
		subBtn.setBackgroundDrawable(dw6);
		subBtn.setTextColor(buttonTextColor);
		
		// Submit button skin
		ButtonBackgroundDrawable dw8 = new ButtonBackgroundDrawable(this, skinPath.toString());
		Button submitBtn = (Button)findViewById(R.id.scavenger_submit);
		submitBtn.setBackgroundDrawable(dw8);
		submitBtn.setTextColor(buttonTextColor);
		
		step1Placeholder = (TextView) findViewById(R.id.step1_placehold);
		step2Placeholder = (TextView) findViewById(R.id.step2_placehold);
		
		
		
		// progress bar
		progressLabel = (TextView)findViewById(R.id.progress_bar_label);
		progressLabel.setTextColor(textColor);
		
		
		// Register status is a progress level: 1 or more shows the step 1 mark, 2 or more also
		// shows step 2. For example, status 1 shows step 1 and leaves step 2 transparent.
		if(getSettings().getInt("ScavengerRegisterStatus", 0) >= 1) {
			step1Placeholder.setTextColor(textColor);
		} else {
			step1Placeholder.setTextColor(Color.TRANSPARENT);
		}
		
		if(getSettings().getInt("ScavengerRegisterStatus", 0) >= 2) {
			step2Placeholder.setTextColor(textColor);
		} else {
			step2Placeholder.setTextColor(Color.TRANSPARENT);
		}
		
		
		int s = score;
		int t = threshold;
		// With threshold 0 the target is the sum of all scavenger points. If the target is still
		// 0, the label keeps its layout text. For example, score 3 with threshold 10 shows "3/10".
		if(threshold == 0) {
			t = AppHelper.getScavengerPointSum();
		}
		if(t != 0) {
			progressLabel.setText(s +"/" + t);
		}
	}
	
	@Override
	public void onResume() {
		AnalyticsHelper.trackResume(this);
		super.onResume();
		
		// Same status checks as onCreate, run again so changes to the stored status made while
		// this screen was paused show on return.
		if(getSettings().getInt("ScavengerRegisterStatus", 0) >= 1) {
			step1Placeholder.setTextColor(textColor);
		} else {
			step1Placeholder.setTextColor(Color.TRANSPARENT);
		}
		
		if(getSettings().getInt("ScavengerRegisterStatus", 0) >= 2) {
			step2Placeholder.setTextColor(textColor);
		} else {
			step2Placeholder.setTextColor(Color.TRANSPARENT);
		}
		
		// get current score
		int s = getSettings().getInt("ScavengerScore", 0);

		// get threshold
		int t = this.threshold;
		// Uses the freshly read score but the threshold cached at creation, so a changed
		// "ScavengerThreshold" setting shows only after the activity is recreated.
		if(this.threshold == 0) {
			t = AppHelper.getScavengerPointSum();
		}
		if(t != 0) {
			progressLabel.setText(s + "/" + t);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.trackPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsHelper.trackStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the root view and clears its reference before super.onDestroy, then asks SQLite
		// to free spare memory.
		AppHelper.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		AnalyticsHelper.trackDestroy(this);
	}
	
	@Override
	protected boolean hasOptionsMenu() {
		return true;
	}
	
	@Override
	protected boolean showsScheduleAction() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity; every other item is handled by the base class, whose result
		// is returned.
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * The four info handlers differ only in "com.dradetia.info_type": 1 prizes, 2 rules, 3
	 * privacy, 4 instructions. Each builds the target class name from getActivityNameFormat.
	 */
	public void getPrizes(View v) {
		Intent i = new Intent();
		i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
		i.putExtra("com.dradetia.info_type", 1);
		startActivity(i);
	}
	
	public void getRules(View v) {
		Intent i = new Intent();
		i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
		i.putExtra("com.dradetia.info_type", 2);
		startActivity(i);
	}
	
	public void getPrivacy(View v) {
		Intent i = new Intent();
		i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
		i.putExtra("com.dradetia.info_type", 3);
		startActivity(i);
	}
	
	public void getInstructions(View v) {
		Intent i = new Intent();
		i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
		i.putExtra("com.dradetia.info_type", 4);
		startActivity(i);
	}
	
	public void registerInfo(View v) {
		// Opening the register form needs status 1 or more; it is sent with register_type 0 and
		// the page title "Register".
		int status = getSettings().getInt("ScavengerRegisterStatus", 0);
		if(status >= 1) {
			Intent i = new Intent();
			i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerRegisterActivity"));
			i.putExtra("com.dradetia.pagetitle", "Register");
			i.putExtra("com.dradetia.register_type", 0);
			startActivity(i);
		} else {
			MessageDialogFragment.createWithResourceIds(R.string.scav_not_complete_title, R.string.scav_step1_not_complete, 
					R.string.dialog_default_positive, false).show(this.getSupportFragmentManager(), "dialog");
		}
	}
	
	public void startGame(View v) {
		// Two gates in order: the "ScavHuntEnabled" setting must be nonzero, then the register
		// status must be 2 or more before the hunt list opens.
		if(getSettings().getInt("ScavHuntEnabled", 0) == 0) {
			MessageDialogFragment.createWithResourceIds(R.string.scavenger_title, R.string.scavenger_not_enabled, 
					R.string.dialog_default_positive, false).show(this.getSupportFragmentManager(), "dialog");
		} else {
			int status = getSettings().getInt("ScavengerRegisterStatus", 0);
			if(status >= 2) {
				Intent i = new Intent();
				i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerListActivity"));
				startActivity(i);
			} else {
				MessageDialogFragment.createWithResourceIds(R.string.scav_not_complete_title, R.string.scav_step2_not_complete, 
						R.string.dialog_default_positive, false).show(this.getSupportFragmentManager(), "dialog");
			}
		}
	}
	
	public void submitGame(View v) {
		int status = getSettings().getInt("ScavengerRegisterStatus", 0);
		// Submitting needs status 3 or more and reuses the register activity with register_type 1
		// and the title "Submit".
		if(status >= 3) {
			Intent i = new Intent();
			i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerRegisterActivity"));
			i.putExtra("com.dradetia.pagetitle", "Submit");
			i.putExtra("com.dradetia.register_type", 1);
			startActivity(i);
		} else {
			Resources res = getResources();
			String msg;
			// The threshold is put in with a plain replace of "%d", not String.format. For
			// example, threshold 50 turns "%d" into "50". With threshold 0 the message has no
			// number.
			if(threshold != 0) {
				msg = res.getString(R.string.scav_step3_not_complete_w_threshold).replace("%d", Integer.toString(threshold));
			} else {
				msg = res.getString(R.string.scav_step3_not_complete);
			}
			MessageDialogFragment.createWithTexts(res.getString(R.string.scav_not_complete_title), msg, 
					res.getString(R.string.dialog_default_positive), false).show(this.getSupportFragmentManager(), "dialog");
		}
	}
}
