package com.mitetor.weather.channel.accu.liveradarmaps.base;

/**
 * Base interface that any class that wants to act as a presenter in the MVP (Model View
 * Presenter) pattern must implement. Generally this interface will be extended by a more
 * specific interface that then usually will be implemented by a presenter class.
 *
 * @param <V> MvpView that is being managed by this presenter.
 */
public interface  MvpPresenter<V extends MvpView> {

}
