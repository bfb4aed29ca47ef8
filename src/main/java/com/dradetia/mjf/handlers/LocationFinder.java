/*
 * Gets one GPS fix and hands it to a callback with the caller's context and event. Work starts in
 * the constructor. If the GPS provider is off, a dialog offers the location settings, no updates
 * are requested and the callback is not called. Otherwise a cancellable progress dialog is shown,
 * updates are requested, and a recent last known fix may answer at once. While the progress dialog
 * is showing, a request is still waiting, and this lets the callback fire at most once per finder.
 */
package com.dradetia.mjf.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dradetia.mjf.dispatch.UriParams;

import java.util.Calendar;

public class LocationFinder implements LocationListener {
	private Context context;
	private UriParams event;
	private LocationCallback callback;
	private double longitude;
	private double latitude;
	private AlertDialog progressDialog;
	/**
	 * Holds this finder so the anonymous dialog listeners, where this means the listener itself,
	 * can stop the updates.
	 */
	LocationListener listener;
	LocationManager locationManager;

	public interface LocationCallback {
		/**
		 * Longitude comes before latitude here, the reverse of the usual order.
		 */
		boolean onLocationFound(Context context, UriParams event, double longitude, double latitude);
	}

	public LocationFinder(Context context, UriParams event, LocationCallback callback) {
		this.context = context;
		this.event = event;
		this.callback = callback;
		this.listener = this;
		startLocating();
	}

	private void startLocating() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

	    	new AlertDialog.Builder(context)
	        .setTitle("GPS disabled!")
	        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) {
	               dialog.cancel();
	            }
	         })
	         .setPositiveButton("Open Settings",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) {
	               Intent myIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					context.startActivity(myIntent);
	            	dialog.cancel();
	            }
	         })
	        .show();
		} else {
			// gps on
			progressDialog = new AlertDialog.Builder(context)
	        .setTitle("Finding location...")
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	               // Cancelling by the back key or a touch outside the dialog also stops the GPS
	               // updates.
	               locationManager.removeUpdates(listener);
	            }
	         })
	        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) {
	               locationManager.removeUpdates(listener);
	               dialog.cancel();
	            }
	         })
	        .show();
			// Asks for updates at most every 10000 ms and only after 5 metres of movement.
			this.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 10000, 5, this);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A fix 30000 ms old gives time plus 60000, which is past now, so it is used; a fix
			// 90000 ms old falls short, so the code waits for updates.
			long now = Calendar.getInstance().getTimeInMillis();
			// a last known fix younger than one minute is used right away
			if (location!=null && location.getTime() + (60*1000) > now) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				progressDialog.cancel();
				this.locationManager.removeUpdates(this.listener);
				callback.onLocationFound(context, event, longitude, latitude);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Coordinates are stored even after the dialog has closed, but only the first fix is
		// passed on.
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		// A showing dialog marks an unanswered request; Cancel also stops the updates.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
			this.locationManager.removeUpdates(this.listener);
			callback.onLocationFound(context, event, longitude, latitude);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
