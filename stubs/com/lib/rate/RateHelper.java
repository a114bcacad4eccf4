/*
 * Stand-in for com.lib.rate.RateHelper, the rate prompt of the maker's own library (not
 * available). showRateDialog shows an AlertDialog asking the user to rate the app: "Rate now"
 * opens the app's store page with an ACTION_VIEW intent, "Later" (or back) just closes it. Each
 * prompt shown adds one to the launch count kept under RateDialogActivity.PREF_NAME /
 * KEY_LAUNCH_TIMES, and when the prompt closes FeedbackMailer is set done, which MainActivity
 * waits for before it finishes.
 */
package com.lib.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.chanel.lib.FeedbackMailer;
import com.chanel.lib.RateDialogActivity;

public class RateHelper {

    /**
     * Shows the prompt and returns true, or returns false when the activity is already finishing.
     * When to ask is decided by the caller (MainActivity.shouldShowRate on the launch count); the
     * four int arguments are taken as the only caller passes them (2, -1, 5, -1) and do not change
     * what the stand-in does.
     */
    public static boolean showRateDialog(final Activity activity, int arg1, int arg2, int arg3, int arg4) {
        if (activity == null || activity.isFinishing()) return false;
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences(RateDialogActivity.PREF_NAME, Context.MODE_PRIVATE);
        int launches = prefs.getInt(RateDialogActivity.KEY_LAUNCH_TIMES, 0);
        prefs.edit().putInt(RateDialogActivity.KEY_LAUNCH_TIMES, launches + 1).apply();

        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton("Later", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FeedbackMailer.setDone(true);
            }
        });
        dialog.show();
        return true;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
