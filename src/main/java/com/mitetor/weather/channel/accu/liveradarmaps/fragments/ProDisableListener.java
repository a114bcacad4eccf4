package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import c.a.a.b_2;

import com.utility.SharedPreference;

/**
 * Dialog action that permanently stops offers of the pro version.
 */
class ProDisableListener implements c.a.a.f_2.m {


    final NavigationDrawerFragment fragment;



    ProDisableListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void a(c.a.a.f_2 dialog, b_2 action) {

        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);

    }
}
