/*
 * Dialog button callback that only stores "GET_PRO_APP_VERSION_DISABLE" as true through the drawer
 * fragment's context; unlike ProDisableAndOpenListener, it opens no page.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.utility.SharedPreference;

class ProDisableListener implements MaterialDialog.SingleButtonCallback {


    final NavigationDrawerFragment fragment;



    ProDisableListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {

        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);

    }
}
