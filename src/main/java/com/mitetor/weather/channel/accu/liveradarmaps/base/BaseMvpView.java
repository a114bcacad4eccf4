package com.mitetor.weather.channel.accu.liveradarmaps.base;

/**
 * Common interface for MVP Views. This interface extends {@link MvpView}.
 */
public interface BaseMvpView extends MvpView {

}
