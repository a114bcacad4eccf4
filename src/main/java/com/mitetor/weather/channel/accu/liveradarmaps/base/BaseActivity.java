/*
 * Shared base for activities. It creates a loading dialog on create, hides the soft keyboard when
 * a tap lands outside a focused text field, passes activity results to attached fragments, and
 * stays registered with the AdConfig current and daily weather observer lists until it is
 * destroyed. The unit-change callbacks and the view-attached hook do nothing here.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily.DailyWeatherListener;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public abstract class BaseActivity extends AppCompatActivity implements BaseMvpView, ActivityListener, CurrentWeatherListener, DailyWeatherListener {


    /**
     * Created in onCreate through initDialog; dismissed and cleared in onDestroy.
     */
    private MaterialDialog loadingDialog;

    private ProgressDialog progressDialog;


    private void initDialog() {
        loadingDialog = AppUtils.createLoadingDialog(BaseActivity.this);
    }

    /**
     * The super dispatch runs first, so the focused view is re-read afterwards, since focus may
     * have moved during dispatch or been cleared, leaving no focused view to test.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is recorded before dispatch, and the keyboard check runs only if an EditText held
        // focus when the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText && getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            int screenCoords[] = new int[2];
            focused.getLocationOnScreen(screenCoords);
            // Raw screen coordinates are moved into the focused view's parent frame, the frame of
            // getLeft and getRight. For a field at screen x 100 with left 20, a tap at raw x 50
            // gives -30, which is left of 20, so the tap is outside.
            float x = ev.getRawX() + focused.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focused.getTop() - screenCoords[1];
            // Hide the keyboard when a tap ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < focused.getLeft() || x >= focused.getRight() || y < focused.getTop() || y > focused.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Any exception here, such as the window having no focused view, is swallowed
                    // and the keyboard stays as it was.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {

                }
            }
        }
        return ret;

    }


    /**
     * Does nothing when the dialog was never created, was already cleared or is not showing; a
     * failing dismiss is ignored.
     */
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
        // Each non-null fragment held by the support fragment manager receives the result before
        // the activity's own handling.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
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
        // Pairs with the unregistering in onDestroy, so the observer lists drop the activity once
        // it is destroyed.
        AdConfig.currentWeatherObservers.register(this);
        AdConfig.dailyWeatherObservers.register(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissDialog();
        // The dialogs are dismissed before their references are cleared, because both dismiss
        // methods skip null references.
        loadingDialog = null;
        progressDialog = null;
        AdConfig.currentWeatherObservers.unregister(this);
        AdConfig.dailyWeatherObservers.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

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
