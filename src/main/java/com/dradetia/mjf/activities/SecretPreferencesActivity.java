/*
 * Builds a hidden maintenance screen from R.xml.secret_preferences. One item exports the database
 * to the SD card, and another deletes it and zeroes the stored database version settings. The
 * remaining items show the package version name and code, app and database versions, the device id
 * and, when available, a value read through the imported d and g classes. Lifecycle callbacks only
 * add analytics tracking around the base behaviour.
 */
package com.dradetia.mjf.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.util.DeviceIds;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.urbanairship.push.d;
import com.urbanairship.push.g;

import java.io.IOException;

public class SecretPreferencesActivity extends TrackedPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		AnalyticsHelper.trackCreate(this);
		// Skin settings are installed before super.onCreate; every getSettings call below reads
		// from them.
		this.setSettings(LowerCasePreferences.forSkin(this.getApplicationContext()));

		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.secret_preferences);		
        
        
        // An IOException is rethrown as an Error, which ends the app instead of showing a message.
        // The helper is closed and the toast shown only when the export succeeds.
        findPreference("copy_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				RawDatabaseHelper dbHelper = new RawDatabaseHelper(SecretPreferencesActivity.this, EventApplication.getTrackingId());
				try {
					dbHelper.exportToSdCard();
				} catch (IOException e) {
					throw new Error("Unable to create file");
				}
				dbHelper.close();
				
				Toast.makeText(SecretPreferencesActivity.this, "Database successfully copied", Toast.LENGTH_SHORT).show();
				
				return true;
			}
		});
        
        // Both version settings are set to 0 only after removeDatabase returns. An IOException
        // throws an Error and leaves them unchanged.
        findPreference("reset_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				RawDatabaseHelper dbHelper = new RawDatabaseHelper(SecretPreferencesActivity.this, EventApplication.getTrackingId());
				try {
					dbHelper.removeDatabase();

					LowerCasePreferences.LowerCaseEditor editor = getSettings().edit();
				    editor.putInt("DynamicDBVersion", 0);
				    editor.putInt("StaticDBVersion", 0);
				    editor.commit();
				    
				} catch (IOException e) {
					throw new Error("Unable to reset database");
				}
				
				return true;
			}
		});
        
        String packageName = this.getPackageName();
        Preference preference = findPreference("version");
        Preference version_code = findPreference("version_code");
        PackageManager pm = this.getPackageManager();
        // Any failure looking up package info is printed and leaves both summaries as the XML
        // defines them.
        try {
            preference.setSummary(pm.getPackageInfo(packageName, 0).versionName);
            version_code.setSummary(String.valueOf(pm.getPackageInfo(packageName, 0).versionCode));
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        preference = findPreference("internal_version");
        preference.setSummary(String.format("", getSettings().getString("AppVersion", ""), getSettings().getString("DBVersion", "")));
        
        preference = findPreference("userid");
        preference.setSummary(DeviceIds.getDeviceId(this));
        
        preference = findPreference("apid");
        g pushPreferences = null;

        // The summary is set only when d.b() and its h() result are both non-null. An
        // ExceptionInInitializerError here is printed and leaves the summary unset.
        try {
        	if (d.b() != null) {
        		pushPreferences = d.b().h();
        	}
        } catch (ExceptionInInitializerError e) {
        	e.printStackTrace();
        }
        if (pushPreferences != null) {
        	preference.setSummary(pushPreferences.e());
        }
    }
    
	@Override
	protected void onResume() {
		AnalyticsHelper.trackResume(this);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsHelper.trackStop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.trackPause(this);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		AnalyticsHelper.trackDestroy(this);
    }
}
