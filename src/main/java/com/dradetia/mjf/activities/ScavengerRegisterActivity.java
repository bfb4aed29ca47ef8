/*
 * Collects a scavenger hunt player's name, email and phone, saves them to the settings and, in
 * submit mode, sends the score on. onCreate reads the register type from the launching intent,
 * skins the screen and prefills the three fields from saved settings. submitRegistration checks
 * and saves the fields, then either finishes (register mode) or shows a confirm dialog. That
 * dialog's listener uses the ScavEmailResults setting to choose between the submit task, an
 * emailed confirmation code, or both. The code is the pipe-delimited string from
 * buildSubmissionString, XOR'd with a key and hex-encoded.
 */
package com.dradetia.mjf.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.AlertListener;
import com.dradetia.mjf.tasks.ScavengerSubmitTask;
import com.dradetia.mjf.drawables.ButtonBackgroundDrawable;
import com.dradetia.mjf.fragments.dialogs.ConfirmDialogFragment;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.DeviceIds;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ScavengerRegisterActivity extends BaseFragmentActivity {
	/**
	 * Lowercase lookup table indexed by a 4-bit nibble value from 0 to 15, used only by
	 * bytesToHex.
	 */
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	
	private EditText nameInput, emailInput, phoneInput;
	private TextView titleLabel, messageLabel;
	
	/**
	 * Set once in onCreate from the intent extra. A value of 1 means submit mode: the title and
	 * button are relabelled and submitting opens the confirm dialog. Any other value means
	 * register-only, which records a status and finishes.
	 */
	private int registerType;

	/**
	 * Attached to the confirm dialog in submitRegistration; only the positive button does
	 * anything. The activity finishes after any setting value, including values other than 1 to 3,
	 * where nothing is sent.
	 */
	private AlertListener resultListener = new AlertListener() {
		@Override
		public void onNegativeClick() {}
		@Override
		public void onPositiveClick() {
			// The default here is 1, so a missing setting submits online. submitRegistration reads
			// the same key with default 0 when it picks the dialog text.
			int submitType = getSettings().getInt("ScavEmailResults", 1);
			if (submitType == 1) {
				submitScore();
			} else if (submitType == 2) {
				// The if has no braces, so it guards only the email attempt; submitScore below
				// runs whether or not a network is up.
				if (!isNetworkAvailable()) 
					try {
						sendConfirmationEmail();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				submitScore(); 
			} else if (submitType == 3) {
				try {
					sendConfirmationEmail();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				submitScore(); 
			}
			finish();
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

		AnalyticsHelper.trackCreate(this);
		Resources resources = getResources();
	    setFlurryEventName("Scavenger Register");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scavenger_register);
        View container = findViewById(R.id.scavenger_register_layout_root);
        // The background bitmap is loaded from the current skin folder via the skin path format.
        container.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_detail.png")));
        setRootView(container);
        
        // Skin directory path (the storage "skins" folder plus the skin name) that both button
        // background drawables load from.
        StringBuilder path = new StringBuilder(StorageUtils.getDirectory(this, "skins", false, true).getPath());
        path.append("/");
        path.append(getSkinName());
        path.append("");
        
	    int textColor =  ColorUtils.parseColor(getSettings().getString("TextColor", ""));
	    int buttonTextColor =  ColorUtils.parseColor(getSettings().getString("ButtonTextColor", ""));
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras must be non-null here; an intent without extras would throw
        // NullPointerException on the bundle.
        registerType = bundle.getInt("com.dradetia.register_type");
        
        titleLabel = (TextView) findViewById(R.id.scavenger_submit_label1);
        messageLabel = (TextView) findViewById(R.id.scavenger_submit_label2);
        titleLabel.setTextColor(textColor);
        messageLabel.setTextColor(textColor);
    	// The register texts are set first and only the title is overridden in submit mode, so the
    	// message stays the register message in both modes.
    	titleLabel.setText(R.string.scav_register_title);
    	messageLabel.setText(R.string.scav_register_message);
        if (registerType == 1) {

        	titleLabel.setText(R.string.scav_submit_title);
        }
        nameInput = (EditText) findViewById(R.id.scavenger_submit_name);
        emailInput = (EditText) findViewById(R.id.scavenger_submit_email);
        phoneInput = (EditText) findViewById(R.id.scavenger_submit_phone); 
        
        // Prefills from saved values. These same keys are written by submitRegistration and read
        // by buildSubmissionString and submitScore.
        nameInput.setText(getSettings().getString("ScavengerName", ""));
        emailInput.setText(getSettings().getString("ScavengerEmail", ""));
        phoneInput.setText(getSettings().getString("ScavengerPhone", "")); 
        
        ButtonBackgroundDrawable submitButtonBackground = new ButtonBackgroundDrawable(this, path.toString());
        Button submitButton = (Button) findViewById(R.id.scavenger_submit_button);
        submitButton.setBackgroundDrawable(submitButtonBackground);
        submitButton.setTextColor(buttonTextColor);
        // The submit button is relabelled only in submit mode; otherwise it keeps its layout text.
        if (registerType == 1)
        	submitButton.setText("Submit");

        ButtonBackgroundDrawable cancelButtonBackground = new ButtonBackgroundDrawable(this, path.toString());
        Button cancelButton = (Button) findViewById(R.id.scavenger_close_button);
        cancelButton.setBackgroundDrawable(cancelButtonBackground);
        cancelButton.setTextColor(buttonTextColor);
        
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
	public void onResume() {
		AnalyticsHelper.trackResume(this);
		super.onResume();
	}
	
    @Override
    protected void onDestroy(){
        // The root view is released and the stored reference cleared before the base teardown
        // runs.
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
    
	/**
	 * Up/home closes the screen; every other item goes to the base class, and its answer is
	 * returned.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:  
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;

    }
    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected or connecting. A null service or no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null
                    && networkInfo.isConnectedOrConnecting()) {
              return true;
          }
      }
      return false;
    }
	
    /**
     * Joins app id, device id, stored name, email, phone and score with '|', with a '|' at both
     * ends. Example: app A, device D, name Ann, email e, phone 5, score 12 gives |A|D|Ann|e|5|12|.
     * Values come from the settings, not the text fields, so they reflect the last commit.
     */
    public String buildSubmissionString() {
    	StringBuilder bldr = new StringBuilder();
    	bldr.append("|");
    	bldr.append(getSettings().getString("AppID", ""));
    	bldr.append("|");
    	bldr.append(DeviceIds.getDeviceId(this));
    	bldr.append("|");
    	bldr.append(getSettings().getString("ScavengerName", ""));
    	bldr.append("|");
    	bldr.append(getSettings().getString("ScavengerEmail", ""));
    	bldr.append("|");
    	bldr.append(getSettings().getString("ScavengerPhone", ""));
    	bldr.append("|");
    	// A score that was never stored is sent as 0.
    	bldr.append(Integer.toString(getSettings().getInt("ScavengerScore", 0)));
    	bldr.append("|");
    	return bldr.toString();
    	
    }
    
	/**
	 * Builds an email addressed to the ScavSubmitEmail setting with the confirmation code in the
	 * body, and opens a chooser so the user picks the mail app. The same body is also written to
	 * submission.txt in external storage.
	 */
	private void sendConfirmationEmail() throws UnsupportedEncodingException {
		StringBuilder str = new StringBuilder();
		str.append("Below is your confirmation code, do not modify anything between the dashed lines.\n");
		str.append("-----\n");
		// The submission string is XOR'd with the key and then hex-encoded, giving two hex
		// characters per byte of the result.
		str.append(encodeHex(xorWithKey(buildSubmissionString(), "")));
		str.append("");
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getSettings().getString("ScavSubmitEmail", "") });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Scavenger Hunt Submission");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, str.toString());
		
        // writeTextFile prints and swallows write errors, so the chooser still opens if the file
        // can't be written.
        final File txtFile = writeTextFile("submission.txt", str.toString());
        Uri.fromFile(txtFile);

        startActivity(Intent.createChooser(emailIntent, "Send email submission"));
		
	}
	
	/**
	 * getBytes uses the platform default charset, which on Android is UTF-8. Characters above 0x7F
	 * therefore become several bytes and more than two hex digits each.
	 */
	public String encodeHex(String text) {
		if (text == null) {
			throw new NullPointerException();
		}
		return bytesToHex(text.getBytes());
	}

	/**
	 * Each byte fills two slots, high nibble first. Masking with 0xF0 before the unsigned shift
	 * keeps negative bytes in range: byte -1 (0xFF) gives indices 15 and 15, "ff", and byte 10
	 * gives 0 and 10, "0a". An empty array gives an empty string.
	 */
	private String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			hexChars[j * 2] = HEX_DIGITS[(bytes[j] & 0xF0) >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[bytes[j] & 0x0F];
		}
		return new String(hexChars);
	}
	/**
	 * Writes data to fileName in the external storage root, creating that directory if missing,
	 * and returns the File. On IOException the error is printed and the target File is still
	 * returned, because it is assigned before the writer opens; the file may then be missing or
	 * partial.
	 */
	public File writeTextFile(String fileName, String data) {
		 File fileToWrite = new File("new");
		
		 try {
			 File file = Environment.getExternalStorageDirectory();
			 if (!file.exists()) {
				 file.mkdirs();
			 }
			 
	        fileToWrite = new File(file, fileName);
	        FileWriter fileWriter = new FileWriter(fileToWrite);
	        
	        fileWriter.append(data);
	        fileWriter.flush();
	        fileWriter.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } 
        return fileToWrite;
	}
	
	/**
	 * Passes eight strings to ScavengerSubmitTask.execute in a fixed order: server URL, key, event
	 * name, device id, name, email, phone, score. Changing the order changes what the task
	 * receives.
	 */
	private void submitScore() {

       	String key = "key";
        String serverURL = getSettings().getString("ScavGDocURL","");
       	if (StringUtils.isEmpty(serverURL))
       		serverURL = "";
       	String userID = DeviceIds.getDeviceId(this);
    	new ScavengerSubmitTask().execute(serverURL, key, getSettings().getString("EventName", ""), userID, getSettings().getString("ScavengerName", ""),
    			getSettings().getString("ScavengerEmail", ""), getSettings().getString("ScavengerPhone", ""), Integer.toString(getSettings().getInt("ScavengerScore", 0)));
		
	}
	/**
	 * XORs each char with the key char at i mod key length, cycling the key. For example, a 5-char
	 * input with a 2-char key uses key indices 0,1,0,1,0. The output has the input's length, and
	 * applying the same key again restores the input.
	 */
	public static String xorWithKey(String input, String key) {
		// an empty key leaves the input unchanged
		if (key.length() == 0) {
			return input;
		}
		StringBuilder source = new StringBuilder(input);
		StringBuilder sb = new StringBuilder(input.length());
		
		for (int i = 0; i < input.length(); i++) {
			sb.append((char) (source.charAt(i) ^ key.charAt(i % key.length())));
		}
          return sb.toString();
	}
	
	/**
	 * All three fields must be non-empty; otherwise a message dialog is shown and nothing is
	 * saved. Valid values are committed before the mode branch, so both modes keep them.
	 */
	public void submitRegistration(View v) {
		Resources res = getResources();
		if (StringUtils.isEmpty(nameInput.getText().toString()) ||
				StringUtils.isEmpty(emailInput.getText().toString()) ||
				StringUtils.isEmpty(phoneInput.getText().toString())) {
			FragmentManager manager = getSupportFragmentManager();
			MessageDialogFragment dialog = MessageDialogFragment.createWithTexts(getSettings().getString("ScavHuntGameName", ""), 
					"Please fill in all information to register successfully.", res.getString(R.string.dialog_default_positive), false);
			dialog.show(manager, "dialog");
			return;
		}
		LowerCasePreferences.LowerCaseEditor editor = getSettings().edit();
		editor.putString("ScavengerName", nameInput.getText().toString());
		editor.putString("ScavengerEmail", emailInput.getText().toString());
		editor.putString("ScavengerPhone", phoneInput.getText().toString());
		editor.commit();
		if (registerType == 1) {
		 	// Submit mode needs a network according to AppHelper. Without one, only a
		 	// non-cancelable no-network message is shown and the activity stays open.
		 	if (AppHelper.isNetworkAvailable(this)) {
			 	
		    	
		    	FragmentManager manager = getSupportFragmentManager();
		    	String checkSubmitResults = "Your score and information will now be submitted.";
		    	// Switches the text to the email alert, with %@ replaced by the submission
		    	// address, in the cases where resultListener emails: mode 2 with no network, or
		    	// mode 3. The default here is 0, so a missing setting keeps the plain text.
		    	if ((!isNetworkAvailable() &&getSettings().getInt("ScavEmailResults", 0) == 2) || getSettings().getInt("ScavEmailResults", 0) == 3) {
		    		checkSubmitResults = res.getString(R.string.scavenger_email_alert);
		    		checkSubmitResults = checkSubmitResults.replace("%@", getSettings().getString("ScavSubmitEmail", ""));
		    	}
			 	ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getSettings().getString("ScavHuntGameName", ""), 
			 			checkSubmitResults, res.getString(R.string.dialog_default_positive), 
			 			res.getString(R.string.dialog_default_negative));
				
				dialog.setAlertListener(resultListener);
				// Not cancelable, so the user must press a button; only the positive one sends
				// anything.
				dialog.setCancelable(false);
				dialog.show(manager, "dialog");
            } else {
				    	FragmentManager manager = getSupportFragmentManager();
						MessageDialogFragment dialog = MessageDialogFragment.createWithTexts(getSettings().getString("ScavHuntGameName", ""), 
								    	 res.getString(R.string.no_network_dialog_message), 
								    	 res.getString(R.string.dialog_default_positive), false);
						dialog.setCancelable(false);
						dialog.show(manager, "dialog");
            	
            }
	      } else {
	    	  // Register mode records status 2 and finishes without any network call or dialog.
	    	  editor.putInt("ScavengerRegisterStatus", 2);
	    	  editor.commit();
	    	  finish();
	      }
	}
	/**
	 * Closes without saving; edits in the fields are discarded.
	 */
	public void cancelRegistration(View v) {
		finish();
	}
}
