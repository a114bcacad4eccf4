/*
 * Handles the declining action of the pro-version prompt by setting the flag that makes
 * scheduleProPrompt stop counting and prompting.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;

class ProPromptCancelListener implements MaterialDialog.SingleButtonCallback {
    final MainActivity activity;

    ProPromptCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        SharedPreference.setBoolean(activity.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
