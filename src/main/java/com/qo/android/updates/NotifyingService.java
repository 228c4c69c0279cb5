/*
 * Checks for an update each time it starts, working on a background thread so the network work
 * stays off the main thread. UpdateManager supplies the server data. When updates exist and
 * VersionHelper.isNewer accepts the offered version over the one stored by
 * MyStartupIntentReceiver, the service posts a notification that opens NotifyingDialogActivity
 * with the data. The service then stops itself whatever the outcome.
 */
package com.qo.android.updates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

public class NotifyingService extends Service {

    /**
     * The notification id comes from the "quickoffice" layout resource, and
     * MyStartupIntentReceiver cancels the same id.
     */
    public static final int MOOD_NOTIFICATIONS = ResourceHelper.getLayoutId("quickoffice");
   
    private ConditionVariable mCondition;
    private NotificationManager mNM;

    @Override
    public void onCreate() {
        Log.log("starting NotifyingService intent");
        VersionHelper.init(this);

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Thread notifyingThread = new Thread(null, mTask, "NotifyingService");
        
        mCondition = new ConditionVariable(false); 
        notifyingThread.start();
    }

    @Override
    public void onDestroy() {
    	mCondition.open();
    }

    private Runnable mTask = new Runnable() {

        public void run() {
            Log.log("starting mTask");
            UpdateXMLWrapper updatesLiveXMLData = new UpdateXMLWrapper();

            Log.log("starting showNotification"); 
            updatesLiveXMLData = UpdateManager.urlForUpdates(NotifyingService.this, true);
            if (updatesLiveXMLData != null
                    && UpdateManager.updatesAreOnServer(updatesLiveXMLData)) {
                // The stored version comes first and the server's version second, and
                // getPreviousServerVersion reloads it from preferences while it is still the
                // default.
                if (VersionHelper.isNewer(MyStartupIntentReceiver.getInstance().getPreviousServerVersion(NotifyingService.this),
                        updatesLiveXMLData.updateVersion)) {
                    showNotification(ResourceHelper.getDrawableId("qo"), updatesLiveXMLData);
                }
            }
            // Stopping here ends the service after every check, whether or not a notification was
            // shown.
            stopSelf();
            Log.debug("mNotifyingService stop");
        }
    };

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new Binder() {
		
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
			Log.log("receives interactions from clients");
			// Transactions are only logged, and then the default Binder handling applies.
			return super.onTransact(code, data, reply, flags);
		}
	};

    private void showNotification(int moodId, UpdateXMLWrapper urlForUpdates) {
        CharSequence text = getString(ResourceHelper.getStringId("Update_available"));
        CharSequence title = getString(ResourceHelper.getStringId("Update_Now"));
        if (urlForUpdates.updateTitle != null)
            text = urlForUpdates.updateTitle;
        if (urlForUpdates.updateMessage != null)
            title = urlForUpdates.updateMessage;
        Notification notification = new Notification(moodId, text, System
                .currentTimeMillis());
        Intent intent = new Intent(this, NotifyingDialogActivity.class);

        intent.putExtra("url", urlForUpdates);
        // FLAG_UPDATE_CURRENT makes a pending intent that already exists take the newest wrapper
        // in its extras instead of keeping stale data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, text, title, contentIntent);
        mNM.notify(MOOD_NOTIFICATIONS, notification);
    }
}
