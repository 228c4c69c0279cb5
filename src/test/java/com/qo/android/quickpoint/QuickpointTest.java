/*
 * Opens .pptx decks from test resources through a VIEW intent in the Quickpoint activity and
 * checks navigation, zoom, fling, properties and saving. idle and draw are static and
 * package-visible, shared with QuickpointPptTest. idle sleeps so that the loader threads make
 * progress, then runs the main looper. draw renders twice with idles between, so the slide
 * prepared after the first draw shows in the second. Gestures are built from MotionEvents sent to
 * the view, and Robolectric's clock is moved ahead where the view measures time.
 */
package com.qo.android.quickpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The presentation viewer as a VIEW intent starts it, on .pptx decks made with LibreOffice Impress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// QuickpointView times its double tap with System.currentTimeMillis; instrumenting its package makes
// that read Robolectric's clock, which swipe() advances, instead of the wall clock.
@Config(instrumentedPackages = "com.qo.android.quickpoint")
public class QuickpointTest {

    /**
     * Set by open or by a test that starts the activity itself; the helpers below read it.
     */
    private Quickpoint viewer;
    private QuickpointView view;

    private void open(String name) throws Exception {
        File file = Files.createTempFile("qp", ".pptx").toFile();
        Files.copy(getClass().getResourceAsStream(name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        viewer = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        view = (QuickpointView) viewer.findViewById(ResourceHelper.getViewId("quickpointview"));
        // Up to 100 rounds, at least two seconds; the test goes on even if loading has not
        // finished by then.
        for (int i = 0; i < 100 && !viewer.getAdapter().isCompletelyInited(); i++) {
            idle();
        }
    }

    /** Runs the main looper while the loader and slide preparation threads work. */
    static void idle() throws InterruptedException {
        // The sleep is real time, letting the background threads run; idle then runs what they
        // posted to the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap draw() throws Exception {
        return draw(view);
    }

    /** Draws the view twice: the first draw starts the slide's preparation, the second shows it. */
    static Bitmap draw(QuickpointView view) throws Exception {
        // Sized to the laid-out view; ARGB_8888 keeps exact colours for the pixel checks.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Ten idles, at least 200 ms, give the preparation started by the first draw time to post
        // its result.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private String label() {
        return ((TextView) viewer.findViewById(ResourceHelper.getViewId("slide_number"))).getText().toString();
    }

    private void key(int code) throws Exception {
        // The key goes straight to the view, without focus handling.
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        draw();
    }

    /** A vertical finger movement over the view, from y0 to y1. */
    private void swipe(float y0, float y1) throws Exception {
        // A second apart, as a user's swipes are: a press within 400 ms of the last release is
        // taken for (or swallowed as) a double tap.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        long t = android.os.SystemClock.uptimeMillis();
        // The same x throughout, so the swipe is purely vertical.
        float x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // One move halfway makes the gesture a drag rather than a still press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y1, 0));
        draw();
    }

    @Test
    public void opensOnTheFirstSlideFitted() throws Exception {
        open("/point/deck.pptx");
        Bitmap b = draw();
        assertEquals("1/3", label());
        int w = view.getWidth();
        int h = view.getHeight();
        // Two pixels below the top, at mid-width, lies above the fitted slide.
        assertEquals(0xFFA0A0A0, b.getPixel(w / 2, 2));             // QP_background above the slide
        // Near the right edge at mid-height the pixel is white, so the slide spans the view's
        // width.
        assertEquals(0xFFFFFFFF, b.getPixel(w - 10, h / 2 + 20));   // the slide, fitted to the width
    }

    @Test
    public void nextAndPreviousSlideByTheKeys() throws Exception {
        open("/point/deck.pptx");
        draw();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, viewer.getAdapter().getCurrentSlide());
        assertEquals("2/3", label());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, viewer.getAdapter().getCurrentSlide());
    }

    @Test
    public void nextAndPreviousSlideBySwipe() throws Exception {
        open("/point/deck.pptx");
        draw();
        // Moving the finger up by 200 px goes to the next slide; moving it down goes back.
        swipe(300, 100);   // finger up: next slide
        assertEquals(1, viewer.getAdapter().getCurrentSlide());
        swipe(150, 350);   // finger down: previous slide
        assertEquals(0, viewer.getAdapter().getCurrentSlide());
    }

    @Test
    public void goToSlideThroughTheDialogClampsTheNumber() throws Exception {
        open("/point/deck.pptx");
        draw();
        shadowOf(viewer).clickMenuItem(ResourceHelper.getMenuItemId("menu_goto"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getViewId("dlg_goto_field"))).setText("9");
        dialog.findViewById(android.R.id.button1).performClick();
        draw();
        // The typed 9 is beyond the 3 slides and is clamped to the last one, index 2.
        assertEquals(2, viewer.getAdapter().getCurrentSlide());   // 9 of 3 slides: the last one
        assertEquals("3/3", label());
    }

    @Test
    public void zoomInAndPan() throws Exception {
        open("/point/deck.pptx");
        draw();
        // The zoom the deck opens with, the base for the expected 1.5 times.
        float fit = view.getZoom();
        Message m = Message.obtain();
        // Sent straight to the view's handler: what 9 with arg1 1 is expected to give 1.5 times
        // the fitted zoom.
        m.what = 9;
        m.arg1 = 1;
        view.getHandler().sendMessage(m);
        draw();
        assertEquals(fit * 1.5f, view.getZoom(), 0.001f);
        // a drag pans the zoomed slide
        int before = viewer.getAdapter().getScrollX();
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 150, 205, 0));
        assertNotEquals(before, viewer.getAdapter().getScrollX());
    }

    @Test
    public void aFlingLeftOfTheCentreGoesOnInItsDirection() throws Exception {
        open("/point/deck.pptx");
        draw();
        Message m = Message.obtain();
        m.what = 9;
        m.arg1 = 3;   // x4: the slide is taller than the view
        view.getHandler().sendMessage(m);
        draw();
        // a quick drag to the right scrolls the zoomed slide to a negative x, and flings on
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        // The clock was moved a second ahead first, so this press is not taken as part of a double
        // tap.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // 100 px to the right within 80 ms, fast enough to start a fling on release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 300, 200, 0));
        // The release comes at the same time and place as the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 200, 0));
        int released = viewer.getAdapter().getScrollX();
        // Dragging right moves the slide right, which shows as a negative scrollX.
        assertTrue(released < 0);
        // till the fling ends, so its timer stops here
        for (int i = 0; i < 20; i++) {
            // Each round sleeps 110 ms of real time for the fling's timer and moves Robolectric's
            // clock 500 ms, so 20 rounds cover 10 s of fling.
            Thread.sleep(110);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(500));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fling carried on past where the finger let go, further into negative x.
        assertTrue(viewer.getAdapter().getScrollX() < released);
    }

    @Test
    public void aSlideShowTypeItCannotShowClosesTheViewer() throws Exception {
        // The same bytes as deck.pptx; only the .ppsx name and the slideshow type differ.
        File file = Files.createTempFile("qp", ".ppsx").toFile();
        Files.copy(getClass().getResourceAsStream("/point/deck.pptx"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        viewer = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        // The viewer is finishing already at the end of setup.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void propertiesShowsItsDialog() throws Exception {
        open("/point/deck.pptx");
        draw();
        shadowOf(viewer).clickMenuItem(ResourceHelper.getMenuItemId("menu_properties"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeckFromAContentUriIsSavedAsACopyInTheAttachmentsFolder() throws Exception {
        // Saving a deck opened from a content Uri writes under external storage, so a mounted card
        // is needed.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri uri = Uri.parse("content://com.android.email.attachmentprovider/1/7/RAW");
        // The supplier runs on each open, so every read gets a fresh stream of the deck.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> getClass().getResourceAsStream("/point/deck.pptx"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        // Gives the document its name; the save dialog's field then shows "deck", without the
        // extension.
        intent.putExtra("VIEW_REQUEST", "deck.pptx");
        viewer = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        for (int i = 0; i < 100 && !viewer.getAdapter().isCompletelyInited(); i++) {
            idle();
        }
        // Where the copy is expected: the folder from the string resource, plus the typed name and
        // .pptx.
        File copy = new File(viewer.getString(ResourceHelper.getStringId("sdcard_path_to_store")), "copy.pptx");
        try {
            saveAs("copy");
            assertEquals(viewer.getString(ResourceHelper.getStringId("File_saved")), ShadowToast.getTextOfLatestToast());
            byte[] deck = getClass().getResourceAsStream("/point/deck.pptx").readAllBytes();
            // The saved copy matches the opened deck byte for byte.
            assertArrayEquals(deck, Files.readAllBytes(copy.toPath()));

            // The same name again asks whether to replace it.
            copy.delete();
            // An empty file takes the name without holding the deck's bytes, so the comparison
            // below shows that it was overwritten.
            copy.createNewFile();
            saveAs("copy");
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(viewer.getString(ResourceHelper.getStringId("Do_you_want_to_replace")),
                    shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Up to 50 rounds while the replacement is still shorter than the deck, because the
            // write can finish after the click returns.
            for (int i = 0; i < 50 && copy.length() < deck.length; i++) {
                idle();
            }
            idle();
            assertArrayEquals(deck, Files.readAllBytes(copy.toPath()));
        } finally {
            copy.delete();
            // The folder is removed only if it is empty.
            copy.getParentFile().delete();
        }
    }

    @Test
    public void anAttachmentWhoseProviderHasNoRowStillOpens() throws Exception {
        Uri uri = Uri.parse("content://gmail-ls/messages/me/1/attachments/0.1/BEST/false");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> getClass().getResourceAsStream("/point/deck.pptx"));
        // The provider's cursor for this Uri has the display name column but no rows, so no name
        // can be read from it; the deck must still open.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Collections.singletonList("_display_name"));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, noRow);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        viewer = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        view = (QuickpointView) viewer.findViewById(ResourceHelper.getViewId("quickpointview"));
        for (int i = 0; i < 100 && !viewer.getAdapter().isCompletelyInited(); i++) {
            idle();
        }
        draw();
        // "1/3" shows that the deck loaded and its first slide was drawn.
        assertEquals("1/3", label());
    }

    /** Save from the menu: the name typed into the dialog's field, then OK. */
    private void saveAs(String name) throws Exception {
        // Opens the save dialog from the options menu.
        shadowOf(viewer).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickpoint_save"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(ResourceHelper.getViewId("new_name"));
        // This build restricts renaming: the field holds the name alone, OK adds its extension.
        assertEquals("deck", field.getText().toString());
        field.setText(name);
        // ok_rename confirms the dialog; the idles after it let the save run and post its toast or
        // question.
        dialog.findViewById(ResourceHelper.getViewId("ok_rename")).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }
}
