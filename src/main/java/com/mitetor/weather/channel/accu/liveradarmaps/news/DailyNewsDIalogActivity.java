package com.mitetor.weather.channel.accu.liveradarmaps.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

/**
 * Started by ScreenStateReceiver when the daily news alarm fires. It shows nothing itself: it
 * queues GetDataService, which loads the weather and shows the news dialog over other apps, and
 * then finishes.
 */
public class DailyNewsDIalogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // GetDataService reads nothing from the work intent. The job id 103100 must stay the
            // same for every enqueue of that service; the other job services use 104654, 103400
            // and 103230.
            JobIntentService.enqueueWork(this, GetDataService.class, 103100,
                    new Intent(this, GetDataService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
