/*
 * Dialog button callback that stores "GET_PRO_APP_VERSION_DISABLE" as true and then opens the pro
 * page, both through the context of the drawer fragment it was built with.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.utility.SharedPreference;

class ProDisableAndOpenListener implements MaterialDialog.SingleButtonCallback {


    /**
     * Read only at click time, so the fragment must still be attached for its context to be
     * available.
     */
    final NavigationDrawerFragment fragment;



    ProDisableAndOpenListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {

        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ProPromptHelper.openProPage(fragment.getContext());
    }
}
