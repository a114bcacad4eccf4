/*
 * Handles the declining action of the pro-version prompt by setting the flag that makes
 * scheduleProPrompt stop counting and prompting.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import com.utility.SharedPreference;

class ProPromptCancelListener implements c.a.a.f_2.m {
    final MainActivity activity;

    ProPromptCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.f_2 dialog, c.a.a.b_2 action) {
        SharedPreference.setBoolean(activity.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
