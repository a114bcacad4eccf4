package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.Currently;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherRequestManager;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.utility.DebugLog;

import java.util.List;

/**
 * Posts the ongoing weather notification (id 1122) for the address the daily notification uses.
 * The app starts it directly and through a repeating 30-minute alarm (request code 0). Stored data
 * older than 30 minutes is requested again and the notification is posted once more.
 */
public class NotificationService extends IntentService implements RequestCallback {

	/**
	 * The channel of AlarmService, which deletes every other channel of the app; deleting a
	 * channel also removes its notifications.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "com.mitetor.weather.channel.accu.liveradarmaps_Notification_weather_1.63.245";

	private Address address;
	private PreferenceHelper preferenceHelper = new PreferenceHelper();

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With the setting off, the notification is removed and nothing is requested.
		if (!preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
			NotificationManagerCompat.from(this).cancel(1122);
			return;
		}

		// The same address as AlarmService: the current location when that setting is on,
		// otherwise the first saved address.
		List<Address> addresses = ApplicationModules.getAddressList(this);
		address = addresses.isEmpty() ? null : addresses.get(0);

		if (address == null || address.getGeometry() == null
				|| address.getGeometry().getLocation() == null) {
			NotificationManagerCompat.from(this).cancel(1122);
			return;
		}

		double latitude = address.getGeometry().getLocation().getLat();
		double longitude = address.getGeometry().getLocation().getLng();
		WeatherEntity weatherData = ApplicationModules.getInstants()
				.getWeatherData(this, ApplicationModules.getAddressId(address));
		if (weatherData != null) {
			showNotification(weatherData);
			// Data younger than 30 minutes, the alarm period, is shown as it is.
			if (System.currentTimeMillis() - weatherData.getUpdatedTime() < 60 * 1000 * 30L) {
				return;
			}
		} else {
			NotificationManagerCompat.from(this).cancel(1122);
		}

		WeatherRequestManager weather = new WeatherRequestManager(
				RequestType.NOTIFI_WEATHER, this);
		weather.requestWeatherThrottled30Min(latitude, longitude, 0L);
	}

	/**
	 * Posts or replaces notification 1122. The temperature is held in Fahrenheit and shown in the
	 * unit chosen in the settings, e.g. "20°C (Clear)" or "68°F (Clear)".
	 */
	private void showNotification(WeatherEntity weatherEntity) {
		if (weatherEntity.getCurrently() == null) {
			return;
		}
		Currently current = weatherEntity.getCurrently();
		String temperature = Math.round(AppUtils
				.convertTemperature(current.getTemperature())) + "°C";
		if (Boolean.parseBoolean(PreferenceHelper.getStringKey(
				"KEY_FAHRENHEIT_TEMPERATURE", this))) {
			temperature = Math.round(current.getTemperature()) + "°F";
		}
		temperature += " (" + AppUtils.translateSummary(current.getSummary(), this) + ")";

		String formattedAddress = address.getFormatted_address();

		NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Created the same way as in AlarmService, so whichever runs first makes the channel.
			android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(
					NOTIFICATION_CHANNEL_ID, formattedAddress,
					NotificationManager.IMPORTANCE_LOW);
			notifManager.createNotificationChannel(notificationChannel);
		}

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1122, not AlarmService's 0: the same code and intent would replace the
		// daily notification's PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1122, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
				NOTIFICATION_CHANNEL_ID)
				.setContentIntent(contentIntent)
				.setContentTitle(formattedAddress)
				.setContentText(temperature)
				.setSmallIcon(AppUtils.getWeatherIcon(current.getIcon()))
				.setOnlyAlertOnce(true)
				.setOngoing(true);
		notifManager.notify(1122, builder.build());
	}

	/**
	 * The response arrives on the main thread, after this service has finished its intent. The
	 * setting is read again, since it may have been turned off meanwhile.
	 */
	@Override
	public void onSuccess(RequestType type, String response, String extra) {
		if (type.equals(RequestType.NOTIFI_WEATHER) && address != null) {
			WeatherEntity weatherEntity = AppUtils.parseWeatherEntity(response);
			if (weatherEntity == null) {
				return;
			}
			weatherEntity.setUpdatedTime(System.currentTimeMillis());
			weatherEntity.setAddressFormatted(address.getFormatted_address());
			ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
			if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
				showNotification(weatherEntity);
			}
		}
	}

	@Override
	public void onError(RequestType type, int errorCode, String errorMsg) {
		DebugLog.loge("NotificationService: " + errorCode + " " + errorMsg);
	}
}
