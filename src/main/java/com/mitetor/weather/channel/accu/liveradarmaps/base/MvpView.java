package com.mitetor.weather.channel.accu.liveradarmaps.base;

/**
 * Base interface for views in the MVP (Model View Presenter) pattern.
 */
public interface MvpView {

}
