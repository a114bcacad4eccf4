/*
 * Turns a Location from the intent extras into an address string and sends it back through the
 * ResultReceiver passed in the same intent. The text goes under RESULT_DATA_KEY, with code 0 on
 * success or code 1 and "No address found". The platform Geocoder is tried first. A hit builds a
 * long form from all address lines and a short form from the last two, sends one of them depending
 * on the full-address setting, and stores both through CountryTracker. When the Geocoder yields
 * nothing or throws, fetchAddress looks up that stored place by coordinates rounded to four
 * decimals.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.mitetor.weather.channel.accu.liveradarmaps.util.CountryTracker;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

	/**
	 * Taken from the intent in onHandleIntent; deliverResult sends through it.
	 */
	protected ResultReceiver resultReceiver;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	private void fetchAddress(Location location){
		// Rounds to at most four decimals and drops trailing zeros, for example 21.02781234 gives
		// "21.0278" and 10.5 gives "10.5", matching the form used when saving.
		DecimalFormat df = new DecimalFormat(
				"#.####");
		GeoPlace place = CountryTracker.getGeoPlace(
				this,
				df.format(location.getLatitude()),
				df.format(location
						.getLongitude()));
		if (null != place) {
			String message = place.short_address_name;
			// Sends the full name when the full-address setting is on and the short name
			// otherwise.
			if (AppUtils
					.isFullAddressEnabled(this))
				message = place.full_address_name;
			deliverResult(0, message);
		}else
			deliverResult(1, "No address found");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no location or receiver, so there is nothing to do or answer.
		if (null == intent)
			return;
		
		try {
			Location location = intent
					.getParcelableExtra("com.mitetor.weather.channel.accu.liveradarmaps.LOCATION_DATA_EXTRA");
			try {
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				
				resultReceiver = intent.getParcelableExtra("com.mitetor.weather.channel.accu.liveradarmaps.RECEIVER");

				// Stays null when the Geocoder throws, which sends control to the stored-place
				// fallback below.
				List<android.location.Address> addresses = null;
				try {
					// Using getFromLocation() returns an array of Addresses
					// for the area immediately
					// surrounding the given latitude and longitude. The
					// results are a best guess and are not guaranteed to be
					// accurate.
					addresses = geocoder.getFromLocation(
							location.getLatitude(), location.getLongitude(),
							// Only a single address is needed.
							1);
				} catch (IOException ioException) {
					// Catch network or other I/O problems.
				} catch (IllegalArgumentException illegalArgumentException) {
					// Catch invalid latitude or longitude values.
				}

				DecimalFormat df = new DecimalFormat(
						"#.####");

				// Handle case where no address was found.
				if (addresses == null || addresses.size() == 0) {
					fetchAddress(location);
				} else {
					android.location.Address address = addresses.get(0);
					ArrayList<String> addressFragments = new ArrayList<String>();
					ArrayList<String> addressShort = new ArrayList<String>();

					// Collect the address lines.
					try {
						// getMaxAddressLineIndex is inclusive and is -1 when there are no lines,
						// in which case the loop does not run.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							addressFragments.add(address.getAddressLine(i));
						}
					} catch (Exception e) {
					}
					
					// Needs three or more lines; with one or two, the short form stays empty and
					// joins to "". For example, lines "12 Main St", "Springfield", "USA" give
					// "Springfield, USA".
					if (addressFragments.size() > 2){
						addressShort.add(addressFragments.get(addressFragments
								.size() - 2));
						addressShort.add(addressFragments.get(addressFragments
								.size() - 1));
					}

					String addressLong = TextUtils.join(", ",addressFragments);
					
					String addressShortStr = TextUtils.join(", ",addressShort);
					
					if (!AppUtils
							.isFullAddressEnabled(this))
						deliverResult(0, addressShortStr);
					else
						deliverResult(0, addressLong);

					// Both forms are stored, so a later fallback can serve either setting.
					GeoPlace place = new GeoPlace();
					place.latitude = df.format(location.getLatitude());
					place.longitude = df.format(location
							.getLongitude());
					place.full_address_name = addressLong;
					place.short_address_name = addressShortStr;
					CountryTracker.saveGeoPlace(this,
							place);
				}
			} catch (Exception e) {
				// Any failure on the Geocoder path falls back to the stored place.
				fetchAddress(location);
			}
		} catch (Exception e) {
		}
	}

	private void deliverResult(int resultCode , String message) {
		Bundle bundle = new Bundle();
		bundle.putString("com.mitetor.weather.channel.accu.liveradarmaps.RESULT_DATA_KEY", message);
		resultReceiver.send(resultCode, bundle);
	}
}
