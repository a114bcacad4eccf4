package com.mitetor.weather.channel.accu.liveradarmaps.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.e_2;

import b.j.a.d_2;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.WeatherEvents;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.callback.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.callback.daily.DailyWeatherListener;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public abstract class BaseActivity extends e_2 implements BaseMvpView, ActivityListener, CurrentWeatherListener, DailyWeatherListener {


    /**
     * Created in onCreate and released in onDestroy.
     */
    private c.a.a.f_2 loadingDialog;

    private ProgressDialog progressDialog;


    private void initDialog() {
        loadingDialog = AppUtils.createLoadingDialog(BaseActivity.this);
    }

    /**
     * The super dispatch runs first, so the focused view is re-read afterwards, since focus may
     * have moved during dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen coordinates into the same frame as the view's left and top,
            // so the bounds test below compares like with like.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Hide the keyboard when a tap ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm1;
                    imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null here; the catch keeps that from crashing the
                    // touch dispatch.
                    imm1.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {

                }
            }
        }
        return ret;

    }


    public void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to every attached fragment before the activity's own handling.
        List<d_2> fragments = f().c();
        for (d_2 fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Registration here must stay paired with the unregister calls in onDestroy, or listeners
        // outlive the activity.
        WeatherEvents.hourlyWeatherCache.register(this);
        WeatherEvents.connectivityTracker.register(this);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are cleared, so no window is left attached
        // to a destroyed activity.
        dismissProgressDialog();
        dismissDialog();
        loadingDialog = null;
        progressDialog = null;
        WeatherEvents.hourlyWeatherCache.unregister(this);
        WeatherEvents.connectivityTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    public void onCustomViewAttached() {

    }

    /**
     * Dismisses an active progress dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @return The current {@link Context} of the activity.
     */
    public Context asContext() {
        return BaseActivity.this;
    }

}
