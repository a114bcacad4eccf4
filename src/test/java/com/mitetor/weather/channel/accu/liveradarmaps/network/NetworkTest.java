/*
 * Checks the weather request and the IP location lookup against the rule's local server. One
 * shared RequestCallback records the request type and either the body or the error code into
 * fields. waitForAnswer polls the main looper until a type appears, and the tests then parse the
 * body or compare the code.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocationNetwork;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    /**
     * Null until a callback runs; waitForAnswer takes a non-null value as the sign that an answer
     * came.
     */
    private RequestType type;
    private String response;
    private int errorCode;

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(RequestType requestType, String result, String extra) {
            type = requestType;
            response = result;
        }

        @Override
        public void onError(RequestType requestType, int code, String message) {
            type = requestType;
            errorCode = code;
        }
    };

    private void waitForAnswer() throws InterruptedException {
        // At most 250 rounds of idle plus 20 ms, about five seconds; it returns silently on
        // timeout, so a missing answer shows up as a failed type assertion.
        for (int i = 0; i < 250 && type == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void forecastParsesIntoCurrentHourlyAndDaily() throws Exception {
        new WeatherRequestManager(RequestType.WEATHER_REQUEST, callback)
                .requestWeatherThrottled30Min(48.8566, 2.3522, 0);
        waitForAnswer();
        assertEquals(RequestType.WEATHER_REQUEST, type);
        WeatherEntity entity = AppUtils.parseWeatherEntity(response);
        assertNotNull(entity.getCurrently());
        assertFalse(entity.getHourly().getData().isEmpty());
        assertFalse(entity.getDaily().getData().isEmpty());
    }

    @Test
    public void ipLookupGivesCountryCode() throws Exception {
        new LocationDetector(callback).detectLocation(RuntimeEnvironment.getApplication());
        waitForAnswer();
        assertEquals(RequestType.CURRENT_LOCATION_IP, type);
        assertFalse(new Gson().fromJson(response, LocationNetwork.class).country_code.isEmpty());
    }

    @Test
    public void serverDownReportsMinus101() throws Exception {
        // With the server stopped, both clients must report through onError instead of onSuccess.
        server.stop();
        new WeatherRequestManager(RequestType.WEATHER_REQUEST, callback)
                .requestWeatherThrottled30Min(48.8566, 2.3522, 0);
        waitForAnswer();
        assertEquals(RequestType.WEATHER_REQUEST, type);
        assertEquals(-101, errorCode);

        // Cleared so the next wait lasts until the lookup answers instead of returning at once on
        // the weather request's type, and so a leftover -101 can't pass the last check.
        type = null;
        errorCode = 0;
        new LocationDetector(callback).detectLocation(RuntimeEnvironment.getApplication());
        waitForAnswer();
        assertEquals(RequestType.CURRENT_LOCATION_IP, type);
        assertEquals(-101, errorCode);
    }
}
