package com.mitetor.weather.channel.accu.liveradarmaps.base;

/**
 * Base class that implements the Presenter interface and provides setView() and
 * detachView(). It keeps a reference to the view that can be accessed from the
 * children classes by calling getView().
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private V view;

    public BasePresenter() {
    }

    /**
     * The presenter holds the view until detachView. Callers should detach when the view is
     * destroyed, or getView keeps returning it.
     */
    public void setView(V mvpView) {
        this.view = mvpView;
    }

    public V getView() {
        return view;
    }

    /**
     * After this, getView returns null, so children must check before using it.
     */
    public void detachView() {this.view = null;}



}
