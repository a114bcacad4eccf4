/*
 * Serializable weather record for one place. It holds a formatted address, coordinates kept as
 * strings, an offset and timezone, an update stamp, and the Currently, Hourly, Daily and Flags
 * parts, each behind a plain getter and setter. Latitude and longitude start as empty strings and
 * updatedTime starts at 0, while every other reference field starts null.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {

    private String addressFormatted;
    private String latitude = "";
    private String longitude = "";
    private String offset;
    private String timezone;
    /**
     * If passed to a throttled request in WeatherRequestManager, the default of 0 sends the
     * request at once, because those methods compare times only when the stamp is above 0.
     */
    private long updatedTime = 0;

    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private Flags flags;

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(Hourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
