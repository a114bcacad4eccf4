/*
 * Stand-in for com.chanel.lib.RateDialogActivity, the rate screen of the maker's own library
 * (not available). Its constants name the preference file and the int key that count how many
 * times the rate prompt was launched (MainActivity.shouldShowRate reads them; RateHelper and this
 * screen add to the count). The screen itself is a minimal rate prompt: a message, "Rate now"
 * (opens the store page) and "Later"; closing it raises FeedbackMailer's done flag.
 */
package com.chanel.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {

    public static final String PREF_NAME = "com.chanel.lib.RATE_DIALOG_PREF";
    public static final String KEY_LAUNCH_TIMES = "KEY_LAUNCH_TIMES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
        }
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(this);
        message.setText("Enjoying " + getApplicationInfo().loadLabel(getPackageManager())
                + "? Please take a moment to rate it.");
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        Button rate = new Button(this);
        rate.setText("Rate now");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
                finish();
            }
        });
        root.addView(rate);

        Button later = new Button(this);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(later);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) FeedbackMailer.setDone(true);
        super.onDestroy();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
