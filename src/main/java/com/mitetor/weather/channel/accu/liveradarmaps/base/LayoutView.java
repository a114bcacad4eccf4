package com.mitetor.weather.channel.accu.liveradarmaps.base;

/**
 * Interface representing any View in an Android Layout.
 */
public interface LayoutView extends BaseMvpView {

}
