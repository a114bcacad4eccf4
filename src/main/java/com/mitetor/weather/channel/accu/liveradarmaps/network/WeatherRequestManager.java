/*
 * Fetches forecast data for a coordinate pair over two independent channels: a main request, which
 * can be throttled by the age of the last update, and an hourly request for a given time. Each
 * channel marks itself pending with a flag and tags its request "GET_WEATHER_DATA" plus its
 * RequestType. Each also posts a 10,000 ms timeout on its own Handler. A reply succeeds only when
 * its text contains both "timezone" and "hourly". A bad reply, a busy channel or a throttled call
 * all end in onError with code -101, and the main channel is refused while an hourly request is
 * pending.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WeatherRequestManager {

    private Handler timeoutHandler;
    private RequestCallback listener;
    /**
     * Replaced by the two-argument constructor. It also forms part of the request tag, so managers
     * of different types cancel only their own requests.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private Handler hourlyTimeoutHandler;
    /**
     * Fixed type under which every hourly result and error is reported.
     */
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean isRequesting = false;
    /**
     * While true it blocks new main requests as well as new hourly ones.
     */
    private boolean isHourlyRequesting = false;
    /**
     * Handed to the success callback of the next main request; it stays empty unless setExtraData
     * is called first.
     */
    private String extraData = "";

    public WeatherRequestManager(RequestCallback listener) {
        this.listener = listener;
    }

    public WeatherRequestManager(RequestType type, RequestCallback listener) {
        this.listener = listener;
        this.requestType = type;
    }

    public void setExtraData(String data) {
        this.extraData = data;
    }

    /**
     * Fires 10,000 ms after a main request is sent. If isRequesting is still true, it cancels the
     * tagged request and reports -101 for requestType.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRequesting) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };

    /**
     * Does the same for the hourly channel, using the hourly tag and hourlyRequestType.
     */
    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isHourlyRequesting) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    /**
     * Fails with -101 when a positive updatedTime is less than 1,800,000 ms (30 minutes) old. For
     * example, a stamp 10 minutes old gives 600,000, so the call fails, while a stamp of 0 always
     * goes on to requestWeather.
     */
    public void requestWeatherThrottled30Min(final double lat, final double lng, long updatedTime) {
        if (updatedTime > 0
                && (System.currentTimeMillis() - updatedTime < 1800000L)) {
            Log.e(WeatherRequestManager.class.getSimpleName(),
                    "\nRETURN WHEN request lower 30 minutes::" + " \nCurrent Time: "
                            + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                            + "\nUpdated Time: " + UtilsLib.getDateTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    /**
     * Uses the same check with a 900,000 ms (15 minute) window. For example, a positive stamp 20
     * minutes old gives 1,200,000, which is not below the limit, so the request is sent.
     */
    public void requestWeatherThrottled15Min(final double lat, final double lng, long updatedTime) {
        DebugLog.loge("getWeatherData");
        if (updatedTime > 0) {
            if (System.currentTimeMillis() - updatedTime < 900000L) {
                Log.d(WeatherRequestManager.class.getSimpleName(),
                        "\nRETURN WHEN request lower 15 minutes::" + " \nCurrent Time: "
                                + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                                + "\nUpdated Time: " + UtilsLib.getDateTime(updatedTime, "HH:mm:ss"));
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
                return;
            }
        }
        requestWeather(lat, lng);
    }

    /**
     * requestWeather sets this so the timeout knows a request is pending; callers clear it.
     */
    public void setRequesting(boolean requesting){
        this.isRequesting = requesting;
    }

    /**
     * Sends the main forecast request unless an hourly request is pending; in that case it reports
     * -101 at once and leaves isRequesting unchanged.
     */
    private void requestWeather(double lat, double lng) {
        if (isHourlyRequesting) {
            // getHourlyWeather is running
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }

        isHourlyRequesting = false;
        // Set before sending, so timeoutRunnable treats the request as pending; the reply clears
        // it.
        isRequesting = true;
        HttpRequestHelper requestHelper = new HttpRequestHelper();
        String url = WeatherApiUrls.buildForecastUrl(lat, lng);
        // The extra data of this request, kept for its answer even when another request sets new.
        final String requestExtra = extraData;
        requestHelper.sendGetRequest(url, "GET_WEATHER_DATA" + requestType.toString(), true,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object response) {
                        isRequesting = false;
                        if (isSuccess) {
                            String weatherData = String.valueOf(response);
                            // A failed reply, or one missing "timezone" or "hourly", falls through
                            // to the onError below.
                            if (weatherData != null && !weatherData.isEmpty() && weatherData.contains("timezone") && weatherData.contains("hourly")) {
                                if (listener != null) {
                                    listener.onSuccess(requestType, weatherData, requestExtra);
                                }
                                // Returning here keeps the onError below from firing for a good
                                // reply.
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onError(requestType, -101, "");
                        }
                    }
                });

        // Created on the first request and bound to the calling thread's Looper, so that first
        // call must come from a thread that has one.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Only one main timeout is pending at a time, so a new request restarts the 10,000 ms
        // window.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10000L);
    }

    /**
     * Requests hourly data for lat and lng at updatedTime. The time goes into
     * WeatherApiUrls.buildForecastAtTimeUrl rather than into a throttle check, and a call made
     * while one is pending gets -101.
     */
    public void requestHourlyWeather(double lat, double lng, long updatedTime) {
        if (isHourlyRequesting) {
            // getHourlyWeather is running
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }

        // Set before sending and cleared by the reply, so until then requestWeather and further
        // hourly calls are refused.
        isHourlyRequesting = true;
        HttpRequestHelper requestHelper = new HttpRequestHelper();
        String url = WeatherApiUrls.buildForecastAtTimeUrl(lat, lng, updatedTime);
        requestHelper.sendGetRequest(url, "GET_WEATHER_DATA" + hourlyRequestType.toString(), true,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object response) {
                        isHourlyRequesting = false;
                        if (isSuccess) {
                            String weatherData = String.valueOf(response);
                            if (weatherData != null && !weatherData.isEmpty() && weatherData.contains("timezone") && weatherData.contains("hourly")) {
                                if (listener != null) {
                                    // "lat,lng,time" is passed back as the extra string so the caller
                                    // can match the result to its request place and time.
                                    listener.onSuccess(hourlyRequestType, weatherData, lat + "," + lng + "," + updatedTime);
                                }
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onError(hourlyRequestType, -101, "");
                        }
                    }
                });

        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        // The hourly timeout runs on its own Handler, separate from the main channel's timeout.
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutRunnable);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutRunnable, 10000L);
    }
}
