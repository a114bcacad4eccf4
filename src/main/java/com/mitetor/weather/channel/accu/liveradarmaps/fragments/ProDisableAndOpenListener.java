package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import c.a.a.b_2;

import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.utility.SharedPreference;

/**
 * Dialog action that stops further pro offers and then shows the pro prompt one last time.
 */
class ProDisableAndOpenListener implements c.a.a.f_2.m {


    final NavigationDrawerFragment fragment;



    ProDisableAndOpenListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void a(c.a.a.f_2 dialog, b_2 action) {

        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ProPromptHelper.showProPrompt(fragment.getContext());
    }
}
