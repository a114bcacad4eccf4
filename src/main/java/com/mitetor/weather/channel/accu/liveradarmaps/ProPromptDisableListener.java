/*
 * Handles the accepting action of the pro-version prompt: it disables future prompts through the
 * flag scheduleProPrompt checks, then opens the pro version through ProPromptHelper.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.utility.SharedPreference;

class ProPromptDisableListener implements c.a.a.f_2.m {
    final MainActivity activity;

    ProPromptDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.f_2 dialog, c.a.a.b_2 action) {
        // The flag is set before the pro version opens, so future launches stop prompting.
        SharedPreference.setBoolean(activity.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ProPromptHelper.openProVersion(activity.getContext());
    }
}
