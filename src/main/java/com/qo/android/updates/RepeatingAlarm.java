/*
 * Receives the daily alarm set by MyStartupIntentReceiver, logs the time since boot and starts
 * NotifyingService, which does the update check itself.
 */
package com.qo.android.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.qo.logger.Log;

public class RepeatingAlarm extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.log("R.string.repeating_received " + SystemClock.elapsedRealtime());
		Intent myStarterIntent = new Intent(context, NotifyingService.class);
		myStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(myStarterIntent);
	}
}
