/*
 * FrameLayout base that, when built with a BaseActivity context, keeps that activity and calls its
 * onCustomViewAttached hook; subclasses must supply setUpRecycler.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout implements LayoutView {

    private BaseActivity baseActivity;

    public BaseLayout(Context context) {
        super(context);
        attachToActivity(context);
    }

    private void attachToActivity(Context context) {
        // With any other context, baseActivity stays null and getBaseActivity returns null.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onCustomViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void setUpRecycler();
}
