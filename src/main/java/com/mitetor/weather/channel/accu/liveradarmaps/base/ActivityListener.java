/*
 * Declares no methods; BaseActivity implements it as a marker type.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.base;

public interface ActivityListener {


}
