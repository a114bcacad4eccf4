package com.mitetor.weather.channel.accu.liveradarmaps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.utility.DebugLog;

/**
 * Receives clock broadcasts and passes each one to AppUtils.refreshWidgets with the receiving
 * context.
 */
public class ClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logd("ON_TICKK");

		AppUtils.refreshWidgets(context);
	}
	
}
