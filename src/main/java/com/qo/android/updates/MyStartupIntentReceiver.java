/*
 * Schedules a daily update check and keeps the last offered server version and the check time,
 * stored in shared preferences. When a broadcast arrives, onReceive first loads both values and
 * then schedules an alarm that goes to RepeatingAlarm. One shared instance, from getInstance or
 * from the newest constructor call, holds this state for NotifyingService and
 * NotifyingDialogActivity. setNeedUpdateCurrent saves a version and cancels the update
 * notification, and oneDayLeft tests whether a day has passed since the stored time.
 */
package com.qo.android.updates;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

import java.util.Date;

public class MyStartupIntentReceiver extends BroadcastReceiver {
	public static final String DEFAULT_SERVER_VERSION = "0.0.0";
	private static final String PREVIOUS_CHECKED_VERSION = "need_update";
	private static final String PREVIOUS_CHECKED_TIME = "time_update";
	/**
	 * One day in milliseconds, used both as the alarm interval and as the gap that oneDayLeft
	 * requires.
	 */
	private static final long ONE_DAY = 86400000;

	private static MyStartupIntentReceiver instance = null;
	private String previousCheckedVersionForUpdate = DEFAULT_SERVER_VERSION;
	private long previousCheckedTimeOnStart = 0;

	public static synchronized MyStartupIntentReceiver getInstance() {
		if (instance == null) {
			instance = new MyStartupIntentReceiver();
		}
		return instance;
	}

	public MyStartupIntentReceiver() {
		// The most recently constructed receiver becomes the shared instance, so one the system
		// creates for a broadcast replaces any earlier one.
		instance = this;
		Log.debug("starting MyStartupIntentReceiver");
	}

	public void onReceive(Context context, Intent intent) {
		Log.debug("starting update intent");
		restoreSettings(context);
		onClick(context);
	}

	public void onClick(Context context) {
		// first alarm one minute from now
		long firstTime = SystemClock.elapsedRealtime() + 1000 * 60;
		// creates an intent for repeating alarm (need to be set in manifest)
		Intent intent = new Intent(context, RepeatingAlarm.class);
		// Request code 0 and an identical intent yield the same PendingIntent each time, so
		// AlarmManager replaces any earlier alarm rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// repeat every 24 hours (1000 * 60 * 60 * 24)
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, ONE_DAY, sender);
		Log.debug("AlarmManager update start");
	}

	public void storeInitialSettings(Context context) {
		try {
			SharedPreferences settings = QuickofficeFileManager.getSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREVIOUS_CHECKED_VERSION, previousCheckedVersionForUpdate);
			editor.putLong(PREVIOUS_CHECKED_TIME, previousCheckedTimeOnStart);
			editor.commit();
			Log.debug("put needUpdate =" + previousCheckedVersionForUpdate);
		} catch (Throwable e) {
			Log.error(e);
		}
	}

	public void stopServiceIfNeeded(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the update notification that NotifyingService posts under the same id.
		nm.cancel(NotifyingService.MOOD_NOTIFICATIONS);
	}

	private void restoreSettings(Context context) {
		SharedPreferences settings = QuickofficeFileManager.getSharedPreferences(context);
		// When the keys are absent, the defaults "0.0.0" and 0 are used.
		previousCheckedVersionForUpdate = settings.getString(PREVIOUS_CHECKED_VERSION, DEFAULT_SERVER_VERSION);
		previousCheckedTimeOnStart = settings.getLong(PREVIOUS_CHECKED_TIME, 0);
		Log.debug("get needUpdate =" + previousCheckedVersionForUpdate);
	}

	public boolean isNeedUpdate(String serverVersion) {
		return VersionHelper.isNewer(previousCheckedVersionForUpdate, serverVersion);
	}

	public void setNeedUpdateCurrent(boolean needUpdateCurrent, String previousCheckedVersionForUpdate, Context context) {
		this.previousCheckedVersionForUpdate = previousCheckedVersionForUpdate;
		storeInitialSettings(context);
		stopServiceIfNeeded(context);
	}

	public String getPreviousServerVersion(Context context) {
		// Preferences are reread only while the in-memory value is still the default, so a version
		// already set in memory is not replaced.
		if (DEFAULT_SERVER_VERSION.equals(previousCheckedVersionForUpdate)) {
			restoreSettings(context);
		}
		Log.debug("get previousCheckedVersionForUpdate =" + previousCheckedVersionForUpdate);
		return previousCheckedVersionForUpdate;
	}

	public void setPreviousCheckedTimeOnStart(long previousCheckedTimeOnStart) {
		this.previousCheckedTimeOnStart = previousCheckedTimeOnStart;
	}

	public boolean oneDayLeft(Context context) {
		Date d = new Date();
		long currentTime = d.getTime();
		// Zero means no time is known, so preferences are tried first; if they are still zero, the
		// check counts as due. Example: a stored time of 1000 makes this true once the clock
		// reaches 86401000.
		if (previousCheckedTimeOnStart == 0) {
			restoreSettings(context);
			if (previousCheckedTimeOnStart == 0) {// means no initial check
				return true;
			}
		}
		Log.debug("previousCheckedTimeOnStart =" + previousCheckedTimeOnStart + " cur = " + currentTime);

		return (previousCheckedTimeOnStart + ONE_DAY <= currentTime);
	}

}
