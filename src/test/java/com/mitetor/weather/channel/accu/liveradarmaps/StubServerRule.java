package com.mitetor.weather.channel.accu.liveradarmaps;

import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.stub.StubWeatherServer;

import org.junit.rules.ExternalResource;

/** Starts the stub weather server before each test, points the app at it, and stops it after. */
public class StubServerRule extends ExternalResource {
    private StubWeatherServer server;

    public void start() throws Exception {
        server = StubWeatherServer.start(0);
        WeatherApiUrls.setBaseUrl(server.getBaseUrl());
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }
}
