/*
 * Holds the weather of an instance as Forecast objects, one per day, each built from a
 * WeatherItems row whose fifteen columns are passed in table order. Forecast is an inner class, so
 * creating one needs an enclosing WeatherData.
 */
package com.dradetia.mjf.models;

/**
 * Weather of an instance; each Forecast is one day, as a row of the WeatherItems table.
 */
public class WeatherData {

	public class Forecast {
		private final String day;
		private final String location;
		private final String icon;
		private final String tempHigh;
		private final String tempLow;
		private final String precipitation;
		private final String heatIndex;
		private final String windChill;
		private final String summary;

		/**
		 * Takes every column of the row but keeps only nine of them; id, instanceId, imageUrl,
		 * skyIcon, detail and active are dropped. Values stay strings as read, so temperatures and
		 * precipitation are never parsed here.
		 */
		public Forecast(String id, String instanceId, String day, String location, String imageUrl, String icon,
				String skyIcon, String tempHigh, String tempLow, String precipitation, String heatIndex,
				String windChill, String summary, String detail, String active) {
			this.day = day;
			this.location = location;
			this.icon = icon;
			this.tempHigh = tempHigh;
			this.tempLow = tempLow;
			this.precipitation = precipitation;
			this.heatIndex = heatIndex;
			this.windChill = windChill;
			this.summary = summary;
		}

		public String getDay() {
			return day;
		}

		public String getLocation() {
			return location;
		}

		public String getIcon() {
			return icon;
		}

		public String getTempHigh() {
			return tempHigh;
		}

		public String getTempLow() {
			return tempLow;
		}

		public String getPrecipitation() {
			return precipitation;
		}

		public String getHeatIndex() {
			return heatIndex;
		}

		public String getWindChill() {
			return windChill;
		}

		public String getSummary() {
			return summary;
		}
	}
}
