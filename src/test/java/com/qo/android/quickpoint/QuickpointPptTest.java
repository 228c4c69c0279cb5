/*
 * Opens .ppt decks from test resources in the Quickpoint activity and checks what it draws and how
 * it reacts, reusing idle and draw from QuickpointTest. open copies the resource to a temp file
 * and starts the activity with a VIEW intent. It then idles until the adapter is fully initialised
 * or a dialog appears. Colour checks count exact pixels in the drawn bitmap. Taps turn page
 * coordinates into view coordinates by finding the slide's edges against the grey background.
 */
package com.qo.android.quickpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The presentation viewer on a .ppt made with LibreOffice Impress: slide 1 a title, two bullets,
 * a text hyperlink and a date; slide 2 hidden; slide 3 a filled rectangle with a dashed outline,
 * a filled ellipse, a dashed line with an arrow and a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickpointPptTest {
    /**
     * The colour drawn around the slide; tap scans past it to find where the slide starts.
     */
    private static final int BACKGROUND = 0xFFA0A0A0;

    private Quickpoint viewer;
    private QuickpointView view;

    private void open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        viewer = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        view = (QuickpointView) viewer.findViewById(ResourceHelper.getViewId("quickpointview"));
        // A dialog also ends the wait, so a file that fails to load does not use up all 100
        // rounds.
        for (int i = 0; i < 100 && !viewer.getAdapter().isCompletelyInited() && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
    }

    private void openDeck() throws Exception {
        open("deck.ppt");
    }

    private void open(String name) throws Exception {
        File file = Files.createTempFile("qp", ".ppt").toFile();
        // The viewer is given a file Uri, so the resource is first copied out of the classpath.
        Files.copy(getClass().getResourceAsStream("/point/" + name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        open(file);
    }

    private static void idle() throws InterruptedException {
        QuickpointTest.idle();
    }

    private Bitmap draw() throws Exception {
        return QuickpointTest.draw(view);
    }

    private static int count(Bitmap b, java.util.function.IntPredicate colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (colour.test(b.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static int countDark(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // Dark means the blue, green and red bytes are each below 128, whatever the alpha.
                if ((c & 0xFF) < 128 && ((c >> 8) & 0xFF) < 128 && ((c >> 16) & 0xFF) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    private String label() {
        return ((TextView) viewer.findViewById(ResourceHelper.getViewId("slide_number"))).getText().toString();
    }

    private void key(int code) throws Exception {
        // Drawing after the key lets the newly chosen slide be prepared before the next check.
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        draw();
    }

    @Test
    public void opensOnTheFirstSlideAndDrawsShapesTextAndPicture() throws Exception {
        openDeck();
        draw();
        // The first draw lets the first slide finish preparing; this second one is measured.
        Bitmap first = draw();
        assertEquals("1/3", label());
        assertTrue(countDark(first) > 50);   // the title and bullet text
        // One step down from slide 1 lands on slide 3, because slide 2 is hidden.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        Bitmap shapes = draw();
        assertTrue(count(shapes, c -> c == 0xFFFF0000) > 100);   // the rectangle's fill
        assertTrue(count(shapes, c -> c == 0xFF00C000) > 100);   // the ellipse
        assertTrue(count(shapes, c -> c == 0xFFCC6600) > 100);   // the picture
        // Counts pixels whose blue byte is above 100 while red and green stay below 100.
        assertTrue(count(shapes, c -> (c & 0xFF) > 100 && ((c >> 16) & 0xFF) < 100 && ((c >> 8) & 0xFF) < 100) > 10);    // the rectangle's outline
    }

    @Test
    public void nextAndPreviousSkipTheHiddenSlide() throws Exception {
        openDeck();
        draw();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // getCurrentSlide is zero-based: 2 is the third slide, shown as "3/3".
        assertEquals(2, viewer.getAdapter().getCurrentSlide());
        assertEquals("3/3", label());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, viewer.getAdapter().getCurrentSlide());
    }

    @Test
    public void goToTheHiddenSlideShowsTheNextShownOne() throws Exception {
        openDeck();
        draw();
        shadowOf(viewer).clickMenuItem(ResourceHelper.getMenuItemId("menu_goto"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getViewId("dlg_goto_field"))).setText("2");
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        draw();
        // Asking for slide 2, the hidden one, leaves the adapter on index 2, the next shown slide.
        assertEquals(2, viewer.getAdapter().getCurrentSlide());
    }

    /** Taps the point (x, y) of the 720 x 540 page on the drawn slide b. */
    private void tap(Bitmap b, float x, float y) throws Exception {
        // the slide is the white area
        int left = 0;
        // Walks right along the middle row until the first pixel that is not background, the
        // slide's left edge; the next loop walks down the middle column the same way.
        while (b.getPixel(left, b.getHeight() / 2) == BACKGROUND) {
            left++;
        }
        int top = 0;
        while (b.getPixel(b.getWidth() / 2, top) == BACKGROUND) {
            top++;
        }
        // Slide width in pixels over the page's 720 points, taking the margins as equal on both
        // sides. For a 480 px bitmap with left 0 the scale is 480 / 720 = 0.667, so x = 70 becomes
        // 46.7 px.
        float scale = (b.getWidth() - 2 * left) / 720f;
        // PPTAdapter.onTouch moves the touch 48.7 px down
        float viewY = top + y * scale - 48.7f;
        long t = SystemClock.uptimeMillis();
        // Press and release at one point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + x * scale, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, left + x * scale, viewY, 0));
        idle();
    }

    private Intent nextStarted() throws Exception {
        Intent sent = null;
        // a link is highlighted for 1.5 s before it is followed
        for (int i = 0; i < 150 && sent == null; i++) {
            idle();
            sent = shadowOf(viewer).getNextStartedActivity();
        }
        return sent;
    }

    @Test
    public void tappingTheHyperlinkOpensItsAddress() throws Exception {
        openDeck();
        // the link text starts at (50, 384) of the page
        tap(draw(), 70, 384);
        Intent sent = nextStarted();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("http://example.com/", sent.getDataString());
    }

    /**
     * styled-links.ppt (LibreOffice Impress): "BLUE" 48 pt bold #0033cc, two items 32 pt bold
     * #007a33 with #cc00cc bullets, a link to https://example.org/web and one to slide 2.
     */
    @Test
    public void textRunsAndBulletsKeepTheirColours() throws Exception {
        open("styled-links.ppt");
        Bitmap b = draw();
        assertTrue(count(b, c -> c == 0xFF0033CC) > 100);
        assertTrue(count(b, c -> c == 0xFF007A33) > 100);
        assertTrue(count(b, c -> c == 0xFFCC00CC) > 20);
    }

    @Test
    public void aLinkToAnotherSlideAsksNoApp() throws Exception {
        open("styled-links.ppt");
        Bitmap b = draw();
        tap(b, 70, 450);   // "Jump to slide two"
        // The two taps are at different places; spacing them keeps the second from being taken as
        // a double tap.
        Thread.sleep(500);   // more than a double tap's 400 ms apart
        tap(b, 70, 365);   // "Web page link"
        // If the slide link had started an activity, that activity would be returned first;
        // getting the web address shows it started none.
        assertEquals("https://example.org/web", nextStarted().getDataString());
    }

    @Test
    public void propertiesReadTheSummaryInformation() throws Exception {
        openDeck();
        draw();
        shadowOf(viewer).clickMenuItem(ResourceHelper.getMenuItemId("menu_properties"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDamagedFileEndsInTheErrorDialog() throws Exception {
        File file = Files.createTempFile("qp", ".ppt").toFile();
        // Writing only the first 2048 bytes cuts the deck short, so loading fails.
        byte[] deck = getClass().getResourceAsStream("/point/deck.ppt").readAllBytes();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(deck, 0, 2048);
        }
        open(file);
        // Extra rounds so that the error dialog is showing even if it comes after the loop in open
        // has ended.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the error dialog closes the viewer with it
        dialog.dismiss();
        idle();
        // Dismissing the error dialog must finish the activity.
        assertTrue(viewer.isFinishing());
    }
}
