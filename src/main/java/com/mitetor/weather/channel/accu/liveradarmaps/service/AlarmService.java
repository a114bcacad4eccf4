/*
 * Runs when an alarm intent carrying HOUR_OF_DAY arrives, and only acts if that hour is the
 * current hour. It then picks an address (the stored current-location object, or the first saved
 * address) and loads the stored weather for its "lat,lng" key. That stored weather is shown in
 * notification 1100. If it is 15 minutes old or more and AccuWeather is the chosen source, a fresh
 * request is sent. onSuccess hands the response to WeatherFetchTask, which parses it, stamps and
 * saves it under the same key, then shows the notification again. The address, formattedAddress
 * and weatherEntity fields carry state between these steps, so showNotification always reads
 * whatever was assigned last.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.Currently;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherRequestManager;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements
		Response.ErrorListener, RequestCallback {

	/**
	 * Holds the parse task that is running; onSuccess cancels any earlier one before it starts a
	 * new one.
	 */
	private WeatherFetchTask weatherTask;
	/**
	 * Written by refreshWeather and read by WeatherFetchTask to build the save key, so the fresh
	 * data is stored for the address that was requested; it can be null.
	 */
	private Address address = new Address();
	private PreferenceHelper preferenceHelper = new PreferenceHelper();
	/**
	 * Written by refreshWeather from storage and by WeatherFetchTask after parsing;
	 * showNotification shows nothing while it is null.
	 */
	private WeatherEntity weatherEntity;

	/**
	 * Used as both the notification title and the channel name; it is set only when the address
	 * has a location.
	 */
	private String formattedAddress;

	public AlarmService() {
		super("AlarmService");
	}

	/**
	 * Acts only when the HOUR_OF_DAY extra matches the current hour. For example, an extra of 7
	 * handled at 07:04 or 07:36 refreshes, while at 08:00 nothing happens.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			if(intent.getExtras().containsKey("HOUR_OF_DAY")){
				int hour = intent.getExtras().getInt("HOUR_OF_DAY");
				// Hour and minute come from formatting the current time as text and parsing it
				// back; the minutes are only logged.
				int currentHour = Integer.parseInt(UtilsLib.getDateTime(
						System.currentTimeMillis(), "HH"));
				int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(
						System.currentTimeMillis(), "mm"));
				DebugLog.loge("hour: " + hour);
				DebugLog.loge("currentHour: " + currentHour);
				DebugLog.loge("currentMinutes: " + currentMinutes);
				if (hour == currentHour) {
					refreshWeather();
				}
			}
			
		}
	}
	
	/**
	 * The function update weather and notification 
	 */
	private void refreshWeather(){
		// When true, the single stored address object is used; otherwise the first entry of the
		// saved list is used, and an empty or null list leaves no address.
		boolean useLocation = preferenceHelper.getBooleanSPR(
				"KEY_CURRENT_LOCATION", this);
		Type typeOf_Address = new TypeToken<Address>() {
		}.getType();
		
		// Reset so that a failed lookup leaves null instead of the address from an earlier run.
		address = null;
		if (useLocation) {
			address = (Address) PreferenceHelper.getObjectSPR(
					"KEY_OBJECT_ADDRESS", typeOf_Address, this);
		} else {
			List<Address> addressList = Preference.getAddressList(this);
			if (addressList != null && addressList.size() != 0)
				address = addressList.get(0);
		}
		
		if (null == address) {
			// Uses the same id that showNotification posts under, so a device with no address
			// loses the old weather notification.
			NotificationManagerCompat.from(this).cancel(1100);
		}

		if (address != null && address.getGeometry() != null
				&& address.getGeometry().getLocation() != null) {
			formattedAddress = address.getFormatted_address();
			double latitude = address.getGeometry().getLocation()
					.getLat();
			double longitude = address.getGeometry().getLocation()
					.getLng();

			// For example, 21.0278 and 105.8342 give "21.0278,105.8342"; doInBackground builds the
			// key the same way, so the refreshed entity replaces this stored one.
			String location = latitude + "," + longitude;

			WeatherEntity weatherData = ApplicationModules.getInstants()
					.getWeatherData(this, location);
			
			// Shows the stored entity at once; a fresh one, if requested below, is shown again.
			weatherEntity = weatherData;
			showNotification();
			if (weatherData != null) {
				// Age in milliseconds. Data updated 10 minutes ago gives 600000, which is below
				// 900000, so no request is made; at exactly 15 minutes the request goes out.
				long timeUpdatedDB = System.currentTimeMillis()
						- weatherData.getUpdatedTime();
				// Stored data younger than 15 minutes is reused
				if (timeUpdatedDB < 60 * 1000 * 15L) {
					DebugLog.loge("\nUse data in DB - Data updated: "
							+ UtilsLib.getDateTime(
							weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
					return;
				}
			}

			boolean isAccuWeather = AppUtils.isAccuWeather(this);

			// Only this source triggers a network request; otherwise the stored entity shown above
			// stays.
			if (isAccuWeather) {
				// This service is the callback, so the reply arrives in onSuccess tagged
				// NOTIFI_WEATHER.
				WeatherRequestManager weather = new WeatherRequestManager(
						RequestType.NOTIFI_WEATHER, this);
				weather.requestWeatherThrottled15Min(latitude, longitude,
						0L);
			}
		}
	}

	private void showNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Reads the field once so that every use in this call sees the same entity.
		WeatherEntity weatherEntity = this.weatherEntity;

		if (weatherEntity != null) {
			Currently current = weatherEntity.getCurrently();
			// Celsius is the default. When the Fahrenheit preference string parses as "true", the
			// raw value is only rounded instead, for example 68.4 gives "68°F".
			String temperature = Math.round(AppUtils
					.convertTemperature(current.getTemperature())) + "°C";
			if (Boolean.parseBoolean(PreferenceHelper.getStringKey(
					"KEY_FAHRENHEIT_TEMPERATURE", this))) {
				temperature = Math.round(current.getTemperature()) + "°F";
			}

			String summary = AppUtils.translateSummary(current.getSummary(),
					this);
			// For example "21°C (Cloudy)".
			temperature += " ("+summary+")";

			int icon = AppUtils.getWeatherIcon(current
					.getIcon());

			Notification notification = null;

			NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// From Android 8.0 a notification must name a channel, so one is created before
			// building.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String NOTIFICATION_CHANNEL_ID = "com.mitetor.weather.channel.accu.liveradarmaps_Notification_weather_1.63.245";
				CharSequence name = formattedAddress;
				try {
					// Remove every channel except the current one
					for (android.app.NotificationChannel channel : notifManager
							.getNotificationChannels()) {
						// Deletes every channel whose id differs from this one, so only the
						// current channel remains.
						if (!NOTIFICATION_CHANNEL_ID.equals(channel.getId()))
							notifManager.deleteNotificationChannel(channel
									.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(
						NOTIFICATION_CHANNEL_ID, name,
						android.app.NotificationManager.IMPORTANCE_LOW);

				Notification.Builder builder = new Notification.Builder(this,
						NOTIFICATION_CHANNEL_ID);

				notifManager.createNotificationChannel(notificationChannel);

				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a
				// tap opens MainActivity with this intent.
				notification = builder
						.setContentIntent(
								PendingIntent
										.getActivity(this, 0, notificationIntent,
												PendingIntent.FLAG_CANCEL_CURRENT))
						.setContentTitle(formattedAddress)
						.setContentText(temperature)
						.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon).build();

			} else {

				Notification.Builder builder = new Notification.Builder(this);

				notification = builder
						.setContentIntent(
								PendingIntent
										.getActivity(this, 0, notificationIntent,
												PendingIntent.FLAG_CANCEL_CURRENT))
						.setContentTitle(formattedAddress)
						.setContentText(temperature)
						.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon).build();

			}

			// Posting under the fixed id 1100 replaces the previous weather notification instead
			// of adding another one.
			notifManager.notify(1100, notification);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onSuccess(RequestType type, String response, String extra) {
		// Only the notification weather request is handled here; other types are ignored.
		if (type.equals(RequestType.NOTIFI_WEATHER)) {
			// Cancels a parse that is still running, so the latest response is the one that gets
			// saved and shown.
			if (weatherTask != null) {
				weatherTask.cancel(true);
				weatherTask = null;
			}

			weatherTask = new WeatherFetchTask(this,response);
			weatherTask.execute("");
		}
	}

	@Override
	public void onError(RequestType type, int errorCode, String errorMsg) {

	}

	/**
	 * Parses the response off the main thread, then shows the result on it through onPostExecute;
	 * it writes to the service's fields directly.
	 */
	private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
		String response;
		Context context;

		WeatherFetchTask(Context context,String response) {
			this.response = response;
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A failed parse stores null, and then onPostExecute shows nothing.
			weatherEntity = AppUtils.parseWeatherEntity(response);
			if (weatherEntity != null) {
                //save time updated to DB
				weatherEntity.setUpdatedTime(System.currentTimeMillis());
				// The entity is saved only when an address is known; a missing geometry throws
				// inside the try and is logged, and the notification is still shown.
				if(address != null){
					weatherEntity.setAddressFormatted(address.getFormatted_address());
					try {
						String loc = address.getGeometry().getLocation().getLat()
								+","+address.getGeometry().getLocation().getLng();
						ApplicationModules.getInstants().saveWeatherData(context,loc, weatherEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground parsed into the service's weatherEntity field, which this shows.
			showNotification();
		}
	}
	
}
