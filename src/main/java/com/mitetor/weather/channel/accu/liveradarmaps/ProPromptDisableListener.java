/*
 * Handles the accepting action of the pro-version prompt: it disables future prompts through the
 * flag scheduleProPrompt checks, then opens the pro version through ProPromptHelper.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;

class ProPromptDisableListener implements MaterialDialog.SingleButtonCallback {
    final MainActivity activity;

    ProPromptDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The flag is set before the pro version opens, so future launches stop prompting.
        SharedPreference.setBoolean(activity.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ProPromptHelper.openProPage(activity.getContext());
    }
}
