/*
 * Shows a weather dialog with today's forecast in the header labels and up to two later days as
 * inflated rows. Forecasts come either from the list given to the constructor, when instanceId is
 * -1, or from a CursorLoader query. loadForecasts turns the query's rows into Forecast objects
 * before populateForecast draws them. The view fields are set in onCreateView, so both routes
 * start there, after the labels exist. onSaveInstanceState stores an instance id and time zone,
 * which onCreate reads back for a popup re-created through the no-argument constructor.
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.models.WeatherData;
import com.dradetia.mjf.models.WeatherData.Forecast;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class WeatherPopupFragment extends BaseDialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private LinearLayout container;
	private TextView cityLabel;
	private TextView temperatureLabel;
	private TextView chillLabel;
	private TextView chillValueLabel;
	private TextView precipitationLabel;
	private TextView detailLabel;
	/**
	 * The list being shown; index 0 is treated as today.
	 */
	private Vector<Forecast> forecasts;
	/**
	 * Rows added by the last populateForecast call, kept so a later call can remove them before
	 * adding new ones.
	 */
	private Vector<View> forecastRows = new Vector<View>();
	/**
	 * Zone used to turn each later day's timestamp into a weekday name.
	 */
	private String timeZoneId;
	private String packageName;
	/**
	 * -1 means "draw the given list"; any other value makes onCreateView start a loader for that
	 * instance.
	 */
	private long instanceId;

	/**
	 * Sets instanceId to -1, so the popup draws the passed list directly and never queries.
	 */
	public WeatherPopupFragment(Context context, Vector<Forecast> forecasts,
			LowerCasePreferences settings, String skinPathPattern, String timeZoneId) {
		super(context, DataType.Event, settings, skinPathPattern, "Weather");
		this.forecasts = forecasts;
		this.timeZoneId = timeZoneId;
		packageName = context.getPackageName();
		instanceId = -1;
	}

	/**
	 * forecasts stays null here until the loader's cursor is read in loadForecasts.
	 */
	public WeatherPopupFragment(Context context, long instanceId,
			LowerCasePreferences settings, String skinPathPattern, String timeZoneId) {
		super(context, DataType.Event, settings, skinPathPattern, "Weather");
		this.instanceId = instanceId;
		this.timeZoneId = timeZoneId;
		packageName = context.getPackageName();
	}

	/**
	 * For the system, which re-creates a shown popup after a rotation. A popup given a ready list,
	 * the selected instance's rows, comes back loading them for that instance.
	 */
	public WeatherPopupFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both other constructors set packageName, so null means the no-argument constructor was
		// used; savedInstanceState must then hold the values written by onSaveInstanceState.
		if (packageName == null) {
			instanceId = savedInstanceState.getLong("instanceId");
			timeZoneId = savedInstanceState.getString("timeZoneId");
			packageName = context.getPackageName();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A popup built from a list has instanceId -1, so the selected instance from settings is
		// saved instead. For example, Selected_InstanceID 7 makes the re-created popup load
		// instance 7. If that setting is absent, -1 is saved, and the re-created popup has no
		// list, so no forecast is drawn.
		outState.putLong("instanceId", instanceId != -1 ? instanceId : settings.getLong("Selected_InstanceID", -1L));
		outState.putString("timeZoneId", timeZoneId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout body = (RelativeLayout) root.findViewById(R.id.body);
		body.setPadding(0, 0, 0, 0);
		// With attachToRoot true, inflate returns body itself, so the lookups below search body,
		// which now holds the weather layout.
		RelativeLayout weatherPopup = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.weather_popup, body, true);
		cityLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_city_label);
		temperatureLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_temperature_label);
		chillLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_index_chill_label);
		chillValueLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_index_chill_value_label);
		precipitationLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_precipitation_value_label);
		detailLabel = (TextView) weatherPopup
				.findViewById(R.id.weather_popup_detail_label);
		this.container = (LinearLayout) weatherPopup
				.findViewById(R.id.weather_popup_container);
		
		// Loader id 0; results arrive later in onLoadFinished, which fills the labels found above.
		if (instanceId != -1) {
			getLoaderManager().initLoader(0, null, this);
		} else {
			populateForecast();
		}
		
		return root;
	}

	/**
	 * Does nothing for a null or empty list. A null today entry skips the header, but later days
	 * are still drawn.
	 */
	private void populateForecast() {
		if (forecasts != null && !forecasts.isEmpty()) {
			// Build today's weather.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Index 0 is today. Indexes 1 and 2 are read below when the list holds them.
			Forecast dayOneForecast = forecasts.get(0);
			String day;
			if (dayOneForecast != null) {
				cityLabel.setText(dayOneForecast.getLocation());
				
				String bigImagePath = String.format(
						"%1$s/weather/%2$s_big.png", StorageUtils.getDirectory(context, true).getPath(),
						dayOneForecast.getIcon());
				
			    Bitmap backgroundImage = BitmapFactory.decodeFile(bigImagePath);   
			    container.setBackgroundDrawable(new BitmapDrawable(getResources(),
						backgroundImage));
			    
				// Only the high drops a " F" suffix. For example, high "75 F" gives "75", and the
				// label reads "75/" followed by the low value unchanged.
				String highTemp = dayOneForecast.getTempHigh().replace(" F", ""); //without " F"
				String lowTemp = dayOneForecast.getTempLow();
				temperatureLabel.setText(highTemp + "/" + lowTemp);

				// Heat index wins over wind chill; an empty value or "NA" in any case counts as
				// missing. If both are missing, the pair is hidden with INVISIBLE, so they still
				// take up layout space.
				if (!StringUtils.isEmpty(dayOneForecast.getHeatIndex()) && !dayOneForecast.getHeatIndex().equalsIgnoreCase("NA")) {
					chillLabel.setText("Heat Index");
					chillValueLabel.setText(dayOneForecast.getHeatIndex());
				} else if (!StringUtils.isEmpty(dayOneForecast.getWindChill()) && !dayOneForecast.getWindChill().equalsIgnoreCase("NA")) {
					chillLabel.setText("Wind Chill");
					chillValueLabel.setText(dayOneForecast.getWindChill());
				} else {
					chillLabel.setVisibility(View.INVISIBLE);
					chillValueLabel.setVisibility(View.INVISIBLE);
				}

				// The stored value has no percent sign, so one is appended; for example, "40" is
				// shown as "40%".
				String precip = dayOneForecast.getPrecipitation() + "%";
				precipitationLabel.setText(precip);

				detailLabel.setText(dayOneForecast.getSummary());
			}
			float scale = context.getResources().getDisplayMetrics().density;
			// Build the next two days' forecasts.
			for (View oldRow : forecastRows) {
				container.removeView(oldRow);
			}
			forecastRows.clear();
			// Draws at most indexes 1 and 2, fewer when the list is shorter; null entries leave no
			// row.
			for (int d = 1; d < 3 && d < forecasts.size(); d++) {
				Forecast dayForecast = forecasts.get(d);
				if (dayForecast != null) {
					// The day is stored in seconds since the epoch.
					long milisec = Integer.valueOf(dayForecast.getDay()) * 1000L;
					// Multiplying by the long 1000L keeps the product in long range, since seconds
					// near 1,700,000,000 times 1000 exceed int. The weekday is taken in the
					// popup's zone, so an instant just after midnight UTC can name the previous
					// day in a western zone.
					TimeZone timezone = TimeZone.getTimeZone(timeZoneId);
					Calendar calendar = new GregorianCalendar(timezone);
					calendar.setTimeInMillis(milisec);
					switch (calendar.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SUNDAY:
						day = "Sunday";
						break;
					case Calendar.MONDAY:
						day = "Monday";
						break;
					case Calendar.TUESDAY:
						day = "Tuesday";
						break;
					case Calendar.WEDNESDAY:
						day = "Wednesday";
						break;
					case Calendar.THURSDAY:
						day = "Thursday";
						break;
					case Calendar.FRIDAY:
						day = "Friday";
						break;
					case Calendar.SATURDAY:
						day = "Saturday";
						break;
					default:
						// Not reached for a GregorianCalendar. A null day leaves the label with
						// whatever text the row layout gives it.
						day = null;
						break;
					}

					View forecastView = inflater.inflate(R.layout.weather_row,
							null);
					TextView forecastLabel = (TextView) forecastView
							.findViewById(R.id.weather_popup_row_day_label);
					forecastLabel.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(day)) {
						forecastLabel.setText(day);
					}
					
					RelativeLayout forecastRow = (RelativeLayout) forecastView
							.findViewById(R.id.weather_popup_row);
					String rowImagePath = String.format(
							"%1$s/weather/%2$s.png", StorageUtils.getDirectory(context, true).getPath(),
							dayForecast.getIcon());
					
				    Bitmap rowImage = BitmapFactory.decodeFile(rowImagePath);   
				    forecastRow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				    		rowImage));
					
					String highTemp = dayForecast.getTempHigh().replace(" F", ""); //without " F"
					String lowTemp = dayForecast.getTempLow();
					String temperature = highTemp + "/" + lowTemp;
					TextView forecastTemp = (TextView) forecastView.findViewById(R.id.weather_popup_row_high_low_label);
					forecastTemp.setText(temperature);

					TextView summaryLabel = (TextView) forecastView.findViewById(R.id.weather_popup_row_summary_label);
					summaryLabel.setText(dayForecast.getSummary());
	
					// Inserts at child index d, so day 1 goes to index 1 and day 2 to index 2,
					// keeping date order within the container.
					container.addView(forecastView, d);
					forecastRows.add(forecastView);
				}
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The URI pattern in weather_uri is filled with the package name and the instance id.
		// Projection and sort order also come from resources, and no selection is used, so every
		// row at that URI is read.
		Resources resources = context.getResources();
		Uri weatherUri = Uri
				.parse(String.format(resources.getString(R.string.weather_uri),
						packageName, instanceId));
		CursorLoader loader = new CursorLoader(context, weatherUri,
				resources.getStringArray(R.array.weather_projection), null,
				null, resources.getString(R.string.weather_sort));
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Delegates so the same handling can be called without a loader callback.
		onCursorLoaded(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Also records the instance id when the loader is reset.
		settings.edit().putInt("WeatherInstance", (int) instanceId).commit();
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		loadForecasts(cursor);
		// Store the current instance to persist to the next refresh.
		settings.edit().putInt("WeatherInstance", (int) instanceId).commit();
	}

	/**
	 * Replaces forecasts with a new list built from every cursor row, with integer columns
	 * converted to strings. The first row is treated as today, so the weather_sort order decides
	 * which day fills the header. An empty cursor leaves the list empty and skips
	 * populateForecast, so the previous view remains.
	 */
	public void loadForecasts(Cursor cursor) {
		WeatherData weatherData;
		Forecast forecast;

		forecasts = new Vector<Forecast>();
		if (cursor.moveToFirst()) {
			weatherData = new WeatherData();
			do {
				forecast = weatherData.new Forecast(
						Integer.toString(cursor.getInt(cursor
								.getColumnIndex("ID"))), Integer
								.toString(cursor.getInt(cursor
										.getColumnIndex("InstanceID"))),
						Integer.toString(cursor.getInt(cursor
								.getColumnIndex("Day"))),
						cursor.getString(cursor
								.getColumnIndex("Location")),
						cursor.getString(cursor
								.getColumnIndex("ImageURL")),
						cursor.getString(cursor.getColumnIndex("Icon")),
						cursor.getString(cursor.getColumnIndex("SkyIcon")),
						cursor.getString(cursor
								.getColumnIndex("TempHigh")),
						cursor.getString(cursor.getColumnIndex("TempLow")),
						cursor.getString(cursor
								.getColumnIndex("Precipitation")),
						cursor.getString(cursor
								.getColumnIndex("HeatIndex")),
						cursor.getString(cursor.getColumnIndex("WindChill")),
						cursor.getString(cursor.getColumnIndex("Summary")),
						cursor.getString(cursor.getColumnIndex("Detail")),
						Integer.toString(cursor.getInt(cursor
								.getColumnIndex("Active"))));
				forecasts.addElement(forecast);
			} while (cursor.moveToNext());

			// Load today's weather.
			forecast = forecasts.get(0);
			populateForecast();

		}
	}
}
