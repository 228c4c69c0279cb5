/*
 * Exercises the file manager's jobs that talk to servers started once for the class and stopped
 * after all its tests. It covers the first-run welcome and registration, the menu's update check
 * and register item, and the banner at the root. Tests read what the servers recorded from
 * standIns.registrations and choose the version they report through standIns.latestVersion, so
 * that state carries across tests. Tests that must skip the welcome go through startRegistered,
 * which sets the registered preference before the activity starts.
 */
package com.qo.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.stubs.ServerStandIns;
import com.qo.android.updates.StandIns;
import com.qo.android.updates.UpdateManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The file manager's jobs that talk to the servers: first-run welcome and registration, the
 * menu's update check, and the banner at the root, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, which trusts the stand-ins' certificate
public class ServerJobsTest {

    /**
     * Shared by every test; registrations accumulates across tests, so they compare counts or the
     * last entry, never the absolute size.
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
    public void firstStartWelcomesThenRegistersWithTheServer() throws Exception {
        // A first start with no stored preferences shows the welcome dialog, which has a
        // welcome_url view.
        QuickofficeFileManager fm = Robolectric.buildActivity(QuickofficeFileManager.class).setup().get();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        assertTrue(welcome.findViewById(ResourceHelper.getViewId("welcome_url")) != null);

        // Accepting the welcome opens the register form; with all three fields filled, Register is
        // enabled.
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View register = fillRegisterForm("Jane", "Doe", "jane@example.org");
        View ok = register.findViewById(ResourceHelper.getViewId("ok_register"));
        assertTrue(ok.isEnabled());
        ok.performClick();

        // Registration runs in the background, so the wait is for a new alert whose message thanks
        // the user by first name.
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome
                && "Thank you, Jane, you are registered.".equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The server recorded the first and last name with the address in angle brackets, and
        // registerWasClicked is now set.
        assertEquals("Jane Doe <jane@example.org>", standIns.registrations.get(standIns.registrations.size() - 1));
        assertTrue(QuickofficeFileManager.getSharedPreferences(fm).getBoolean("registerWasClicked", false));
    }

    @Test
    public void registerNeedsAnEmailAddress() throws Exception {
        Robolectric.buildActivity(QuickofficeFileManager.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // With no address, Register stays disabled.
        View empty = fillRegisterForm("Jane", "Doe", "");
        assertFalse(empty.findViewById(ResourceHelper.getViewId("ok_register")).isEnabled());

        int asked = standIns.registrations.size();
        // An address without an @ leaves Register clickable but shows an error and sends nothing,
        // so the registration count stays the same.
        View malformed = fillRegisterForm("Jane", "Doe", "jane.example.org");
        malformed.findViewById(ResourceHelper.getViewId("ok_register")).performClick();
        assertEquals("Please enter a valid e-mail address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(asked, standIns.registrations.size());
    }

    @Test
    public void menuUpdateCheckShowsTheUpdateDialog() throws Exception {
        // 3.1.0 is newer than the app's 3.0.0, the version the register and banner URLs carry, so
        // the update dialog names it.
        standIns.latestVersion = "3.1.0";
        QuickofficeFileManager fm = startRegistered();
        shadowOf(fm).clickMenuItem(ResourceHelper.getMenuItemId("check_for_updates"));

        // The check is asynchronous; the dialog is recognised by its update_message view.
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceHelper.getViewId("update_message")) != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("New version 3.1.0", shadowOf(update).getTitle().toString());
        assertEquals("Version 3.1.0 is ready to download.",
                ((TextView) update.findViewById(ResourceHelper.getViewId("update_message"))).getText().toString());
    }

    @Test
    public void updateCheckWithNoFocusedViewShowsTheUpdateDialog() throws Exception {
        standIns.latestVersion = "3.1.0";
        QuickofficeFileManager fm = startRegistered();
        // Starts the check with a null first argument; the dialog must still appear.
        UpdateManager.processUpdate(null, fm, false);

        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceHelper.getViewId("update_message")) != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void menuUpdateCheckSaysWhenThereIsNoNewerVersion() throws Exception {
        // A server version equal to the app's gives the no-newer-version message.
        standIns.latestVersion = "3.0.0";
        QuickofficeFileManager fm = startRegistered();
        shadowOf(fm).clickMenuItem(ResourceHelper.getMenuItemId("check_for_updates"));

        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You have the latest version.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuRegisterOpensTheRegistrationPage() {
        QuickofficeFileManager fm = startRegistered();
        shadowOf(fm).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickoffice_register"));

        Intent browser = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Register from the menu opens a view intent on the register path with the app's name and
        // version as the first parameter.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://127.0.0.1:8444/register?app=qoandroid_3.0.0&"));
    }

    @Test
    public void rootShowsTheBannerPage() throws Exception {
        QuickofficeFileManager fm = startRegistered();
        WebView banner = (WebView) fm.findViewById(ResourceHelper.getViewId("wv1"));
        String url = shadowOf(banner).getLastLoadedUrl();
        // The banner starts loading at the root with the app parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/banner?app=qoandroid_3.0.0&"));

        // The web engine's part: report the page loaded.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
        // The banner is checked for visibility only after the page-finished callback.
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void aTapOnTheBannerOpensItsLinkOnce() throws Exception {
        QuickofficeFileManager fm = startRegistered();
        WebView banner = shownBanner(fm);
        // Down, move and up at one point make one tap; exactly one activity, on the banner's
        // target URL, must start.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }

        Intent browser = shadowOf(fm).getNextStartedActivity();
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(fm.getString(ResourceHelper.getStringId("QO_BANNER_URL_TO_GO")) + "?app="));
        assertNull(shadowOf(fm).getNextStartedActivity());
    }

    @Test
    public void theCenterKeyOnTheBannerOpensItsLinkOnce() throws Exception {
        QuickofficeFileManager fm = startRegistered();
        WebView banner = shownBanner(fm);
        // The web engine's part: it gives the banner its size and the focus, and hands the
        // banner's keys to the view's own dispatch.
        WebView.PrivateAccess engine = banner.new PrivateAccess();
        // A frame from (0, 395) to (320, 445) gives the banner a size of 320 by 50.
        engine.super_setFrame(0, 395, 320, 445);
        assertTrue(engine.super_requestFocus(View.FOCUS_DOWN, null));
        // A center-key down and up count as one press: one browser intent, and none after it.
        assertTrue(engine.super_dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(engine.super_dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));

        Intent browser = shadowOf(fm).getNextStartedActivity();
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(fm.getString(ResourceHelper.getStringId("QO_BANNER_URL_TO_GO")) + "?app="));
        assertNull(shadowOf(fm).getNextStartedActivity());
    }

    /** The banner at the root once the web engine has loaded its page. */
    private static WebView shownBanner(QuickofficeFileManager fm) {
        WebView banner = (WebView) fm.findViewById(ResourceHelper.getViewId("wv1"));
        shadowOf(banner).getWebViewClient().onPageFinished(banner, shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
        return banner;
    }

    /** A user who has registered already: no welcome dialog. */
    private static QuickofficeFileManager startRegistered() {
        // commit writes the value before the activity is built and reads it.
        QuickofficeFileManager.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("registerWasClicked", true).commit();
        QuickofficeFileManager fm = Robolectric.buildActivity(QuickofficeFileManager.class).setup().get();
        // No dialog at all means the welcome was skipped.
        assertEquals(null, ShadowDialog.getLatestDialog());
        return fm;
    }

    /** Types into the register form's fields; moving the focus on re-checks the Register button. */
    private static View fillRegisterForm(String first, String last, String email) {
        // Idles first so the register dialog is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        String[] ids = {"dlg_register_first_name", "dlg_register_last_name", "dlg_register_email"};
        String[] values = {first, last, email};
        for (int i = 0; i < ids.length; i++) {
            EditText field = (EditText) form.findViewById(ResourceHelper.getViewId(ids[i]));
            // Each field is focused before it is typed into, so the next focus change leaves it as
            // a user would.
            field.requestFocus();
            field.setText(values[i]);
        }
        form.findViewById(ResourceHelper.getViewId("dlg_register_first_name")).requestFocus();
        return form;
    }
}
