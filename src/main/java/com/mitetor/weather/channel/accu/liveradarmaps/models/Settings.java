/*
 * Serializable user preferences: switches for 12-hour time, Fahrenheit, kilometres, lock screen
 * and two notification kinds, plus three int unit choices that default to 0, 0 and 1.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import java.io.Serializable;

public class Settings implements Serializable {

    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    public int pressureUnit = 1;
}
