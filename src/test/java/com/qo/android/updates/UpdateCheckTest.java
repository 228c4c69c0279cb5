/*
 * Follows the daily update check from the boot broadcast to the notification and its tap. The
 * server run by StandIns.start is shared by all tests of the class; each test sets the version it
 * reports, then calls bootAndFireAlarm. That method plays the system's part and returns the posted
 * notifications. The first test also round-trips the notification's intent through a Parcel and
 * checks which URL the activity opens.
 */
package com.qo.android.updates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.qo.android.stubs.ServerStandIns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The daily update check: boot broadcast, alarm, NotifyingService asking the update stand-in,
 * notification, and its tap opening the update URL.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, which trusts the stand-ins' certificate
public class UpdateCheckTest {

    /**
     * Started once for the class and stopped after all tests. latestVersion is changed in place,
     * so every test sets it first.
     */
    private static ServerStandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = StandIns.start("3.1.0");
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.stop();
    }

    @Test
    public void bootAlarmPostsNotificationWhoseTapOpensTheUpdate() throws Exception {
        // The second test names 3.0.0 as the same version, so 3.1.0 counts as newer and one
        // notification is expected.
        standIns.latestVersion = "3.1.0";
        List<Notification> notifications = bootAndFireAlarm();

        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New version 3.1.0", shadowOf(notification).getContentTitle());
        assertEquals("Version 3.1.0 is ready to download.", shadowOf(notification).getContentText());

        // The tap: the intent crosses to the activity as a parcel.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        // Writing, rewinding to position 0 and reading back gives an intent that has crossed a
        // parcel as a real delivery does. Without the rewind, reading would start past the data.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // setup() runs the activity, which starts the VIEW intent read back below.
        NotifyingDialogActivity activity = Robolectric.buildActivity(NotifyingDialogActivity.class, delivered).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/download/3.1.0", view.getDataString());
    }

    @Test
    public void noNotificationWhenTheServerHasTheSameVersion() throws Exception {
        standIns.latestVersion = "3.0.0";
        assertEquals(0, bootAndFireAlarm().size());
    }

    /** The system's part: delivers BOOT_COMPLETED, fires the alarm, starts the service it asks for. */
    private static List<Notification> bootAndFireAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling runs the boot receiver, which schedules the alarm checked next.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A daily alarm on elapsed time that wakes the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent and idling leaves the service start request to be
        // read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyingService.class.getName(), started.getComponent().getClassName());

        // Only create() is called. The service works on its own thread, so the test waits until it
        // stops itself before reading notifications.
        NotifyingService service = Robolectric.buildService(NotifyingService.class, started).create().get();
        StandIns.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
