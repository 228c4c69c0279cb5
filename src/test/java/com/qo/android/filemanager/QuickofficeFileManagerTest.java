/*
 * Checks that the file manager leaves a card folder when the card is unmounted. The test opens a
 * folder on a mounted card, flips the storage state, sends the unmount broadcast, and expects the
 * root path and title again.
 */
package com.qo.android.filemanager;

import static org.junit.Assert.assertEquals;
import static com.qo.android.updates.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The card taken out while browsing (FMBroadcastReceiver → onSdOut). */
@RunWith(RobolectricTestRunner.class)
public class QuickofficeFileManagerTest
{
    /**
     * The title is set off the main thread, so it is polled before the assert.
     */
    private static void waitForTitle(QuickofficeFileManager fm, String title) throws InterruptedException
    {
        waitFor(() -> title.equals(String.valueOf(fm.getTitle())));
        assertEquals(title, String.valueOf(fm.getTitle()));
    }

    @Test
    public void cardUnmountedWhileBrowsingGoesBackToTheRoot() throws Exception
    {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.createDirectories(new File("/sdcard/unmount-test").toPath());
        QuickofficeFileManager fm = Robolectric.buildActivity(QuickofficeFileManager.class, new Intent()).setup().get();
        fm.setCurrentPath("Memory card/unmount-test", 0);
        waitForTitle(fm, "Memory card/unmount-test");

        // The state changes before the broadcast, so the receiver sees the card as gone when it
        // runs; idling the looper delivers the broadcast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();

        // An empty currentPath is the root, whose title is app_name1.
        assertEquals("", fm.currentPath);
        waitForTitle(fm, fm.getString(ResourceHelper.getStringId("app_name1")));
        // Only the test's empty folder is removed; delete succeeds only on an empty folder.
        new File("/sdcard/unmount-test").delete();
    }
}
