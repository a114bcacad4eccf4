/*
 * Fixed build switches. MyLocationActivity reads isBannerEnabled, which is set to true, to decide
 * whether to load its banner.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

public final class BuildFlags {

    public static final boolean isDebugMode = Boolean.parseBoolean("false");

    public static final boolean isTestAds = Boolean.parseBoolean("false");

    public static final boolean isBannerEnabled = Boolean.parseBoolean("true");

    public static final boolean isPremium = Boolean.parseBoolean("false");
}
