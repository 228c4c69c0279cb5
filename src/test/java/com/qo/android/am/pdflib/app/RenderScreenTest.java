/*
 * Opens sample PDF files in the viewer activity through a VIEW intent under Robolectric with
 * native graphics, then checks page navigation, links, dialogs, zooming, search and how content is
 * drawn. Each test calls open first; it builds the activity and a bitmap the size of the laid-out
 * view. drawUntil then repaints that bitmap while the main looper and the viewer's background work
 * advance. Assertions mostly count pixels of a colour with count, so they read whatever frame
 * drawUntil drew last. The shared fields are replaced by each open call, so a test that opens a
 * second file works on that file's view afterwards.
 */
package com.qo.android.am.pdflib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The viewer opening PDF files from a VIEW intent, as the launcher hands them over.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderScreenTest {
    /**
     * The activity built by the latest open call; tests reach menu items, dialogs and started
     * intents through it.
     */
    private RenderScreen screen;
    private RenderView view;
    /**
     * Offscreen target with the view's size. drawUntil draws into it and count reads it back, so
     * pixel counts reflect the last drawn frame.
     */
    private Bitmap bitmap;

    /**
     * Loads the file from the test classpath under /pdf/ and hands it over as a file URI with the
     * PDF MIME type. setup() takes the activity through creation to resume before the view is
     * looked up.
     */
    private void open(String name) throws Exception {
        File file = new File(getClass().getResource("/pdf/" + name).toURI());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        screen = Robolectric.buildActivity(RenderScreen.class, intent).setup().get();
        view = (RenderView) screen.findViewById(ResourceHelper.getViewId("cer_render_view"));
        // Runs pending main-looper tasks so the view has its size; Bitmap.createBitmap rejects a
        // zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Draws the view, running the main looper while the viewer's loader threads work, until the
     * condition holds (at most ten seconds).
     */
    private void drawUntil(Condition condition) throws InterruptedException {
        // Ten-second deadline. On timeout the loop just returns, and the test's own assertions
        // then report the failure.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each pass repaints the same bitmap, so the condition always sees the newest frame,
            // not a blend of earlier ones.
            view.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // Short pause so background loader threads can progress between repaints.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Pixels of the drawn view with the colour rgb (give or take antialiasing).
     */
    private int count(int rgb) {
        // Reads every pixel in row order, with the stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            // Compares red, green and blue separately with a tolerance below 40 and ignores alpha;
            // >> binds tighter than &. For target 0x0000ff, pixel 0x2020e0 counts (differences 32,
            // 32, 31), but 0x3030ff does not (48 on red). A black target also counts very dark
            // greys.
            if (Math.abs((p >> 16 & 0xff) - (rgb >> 16 & 0xff)) < 40 && Math.abs((p >> 8 & 0xff) - (rgb >> 8 & 0xff)) < 40
                    && Math.abs((p & 0xff) - (rgb & 0xff)) < 40) {
                n++;
            }
        }
        return n;
    }

    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet, so conditions comparing it with expected.equals
        // simply stay false until the dialog appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void opensAndDrawsFirstPage() throws Exception {
        open("two-pages.pdf");
        // Waits for all three colours at once, so the assertions below check a fully drawn first
        // page.
        drawUntil(() -> count(0x0000ff) > 500 && count(0xff0000) > 50 && count(0x000000) > 100);
        assertEquals("two-pages.pdf", String.valueOf(screen.getTitle()));
        assertEquals(1, view.getPageNum());
        // The two-page sample gives a navigation maximum of 2.
        assertEquals(2, screen.getMaxNavigationNumber());
        // the blue rectangle, the red rule and the black text of page 1
        assertTrue(count(0x0000ff) > 500);
        assertTrue(count(0xff0000) > 50);
        assertTrue(count(0x000000) > 100);
    }

    @Test
    public void goesToSecondPage() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        screen.goTo(2);
        // Page 2 has text but no blue, so zero blue pixels shows that page 1 is no longer on
        // screen.
        drawUntil(() -> view.getPageNum() == 2 && count(0x0000ff) == 0 && count(0x000000) > 0);
        assertEquals(2, view.getPageNum());
        assertEquals(0, count(0x0000ff));
        assertTrue(count(0x000000) > 0);
    }

    /**
     * D-pad presses: links on the page are visited first, then the page scrolls and, at its edge,
     * turns.
     */
    private void pressUntilPage(int keyCode, int pageNum) throws InterruptedException {
        // Presses at most ten times and stops as soon as the page is reached. If the page is never
        // reached, the loop ends quietly and the caller's assertion fails.
        for (int i = 0; i < 10 && view.getPageNum() != pageNum; i++) {
            view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            // Lets main-looper work posted by the key handling run before the page number is
            // checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageDownTurnsToNextPage() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        pressUntilPage(KeyEvent.KEYCODE_DPAD_DOWN, 2);
        drawUntil(() -> count(0x0000ff) == 0 && count(0x000000) > 0);
        assertEquals(2, view.getPageNum());
        assertEquals(0, count(0x0000ff));
    }

    @Test
    public void pageUpTurnsToPreviousPage() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        screen.goTo(2);
        drawUntil(() -> view.getPageNum() == 2 && count(0x0000ff) == 0);
        pressUntilPage(KeyEvent.KEYCODE_DPAD_UP, 1);
        drawUntil(() -> count(0x0000ff) > 0);
        assertEquals(1, view.getPageNum());
        assertTrue(count(0x0000ff) > 0);
    }

    /**
     * Each call moves to the next link with a down key and activates it with a centre key-up.
     * getNextStartedActivity consumes the intent it returns, so successive calls yield successive
     * links.
     */
    private Intent openActiveLink() {
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        view.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void addressesInThePageTextOpen() throws Exception {
        open("two-pages.pdf");
        // The link test also waits for the render state's pageBlocked flag before moving through
        // links.
        drawUntil(() -> count(0x0000ff) > 0 && view.getRenderState().pageBlocked);
        Intent web = openActiveLink();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com", web.getDataString());
        // A second call advances past the web address to the mail address.
        Intent mail = openActiveLink();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:mail@example.com", mail.getDataString());
    }

    @Test
    public void goToPageDialogClampsTheNumber() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        // Menu id 8 is expected to raise the go-to-page dialog, fetched as the most recent dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(8));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getViewId("dlg_goto_field"))).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drawUntil(() -> view.getPageNum() == 2 && count(0x0000ff) == 0);
        assertEquals(2, view.getPageNum());
    }

    /**
     * Walks the view tree depth first and appends every TextView's text, buttons and edit fields
     * included, each followed by '|'.
     */
    private static void collectText(View v, StringBuffer text) {
        if (v instanceof TextView) {
            text.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    @Test
    public void propertiesShowNameAndAuthor() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        screen.onOptionsItemSelected(new RoboMenuItem(16));
        StringBuffer text = new StringBuffer();
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The collected text is the failure message, so a failing run shows what the dialog held.
        assertTrue(text.toString(), text.indexOf("two-pages.pdf") >= 0);
        assertTrue(text.toString(), text.indexOf("Test Author") >= 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void fitWidthZoomsIn() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        // in a landscape view the whole page is narrower than the view
        int fitPage = count(0x0000ff);
        // Level 1 is expected to enlarge the page, which shows as more blue pixels.
        view.performZoom(1);
        drawUntil(() -> count(0x0000ff) > fitPage);
        assertTrue(count(0x0000ff) > fitPage);
    }

    /** Two fingers on a line through the view's centre go from 100 to 200 pixels apart; the first stays. */
    private void spread() {
        // Pointer index 1 is shifted into the action bits so that the second-finger down and up
        // events name that pointer.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        // Distance of the second finger from the first for each event. With width 800, the first
        // finger sits at x 350 and the second moves from 450 through 490 and 530 to 550.
        float[] spans = {100, 100, 140, 180, 200, 200, 200};
        for (int k = 0; k < actions.length; k++) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                properties[i].id = i;
                properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = view.getWidth() / 2 - 50 + (i == 0 ? 0 : spans[k]);
                coords[i].y = view.getHeight() / 2;
            }
            // Only the single-finger down and up events carry one pointer; those events use just
            // the first entry of the arrays.
            int count = actions[k] == MotionEvent.ACTION_DOWN || actions[k] == MotionEvent.ACTION_UP ? 1 : 2;
            // Events are spaced 20 ms apart, and each one uses its own time as both down time and
            // event time.
            long t = SystemClock.uptimeMillis() + 20 * k;
            // The trailing arguments are meta state, button state, x and y precision, device id,
            // edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[k], count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void eachPinchStartsFromTheLevelShown() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0);
        RenderState rs = view.getRenderState();
        // Read before pinching so that both pinches can be compared with the same fit-width level.
        int fitWidth = rs.rc.calcFitWidthZoomLevel();
        spread();
        // The first pinch must end somewhere between level 1 and fit width, so the second pinch
        // has a different starting level.
        drawUntil(() -> rs.zoomLevel > 1 && rs.zoomLevel < fitWidth);
        screen.onOptionsItemSelected(new RoboMenuItem(7));   // Fit width
        drawUntil(() -> rs.zoomLevel == fitWidth);
        // spreading two fingers zooms in from fit width, not from where the first pinch ended
        spread();
        // Waits for any change, then the assertion requires that the change went above fit width.
        drawUntil(() -> rs.zoomLevel != fitWidth);
        assertTrue(rs.zoomLevel > fitWidth);
    }

    @Test
    public void encryptedFileGivesItsMessage() throws Exception {
        open("encrypted-password.pdf");
        // The expected text comes from the app's own string resources, so the check does not
        // depend on the locale.
        String expected = screen.getString(ResourceHelper.getStringId("cer_err_password_not_supported"));
        drawUntil(() -> expected.equals(alertMessage()));
        assertEquals(expected, alertMessage());
    }

    @Test
    public void damagedFileGivesItsMessage() throws Exception {
        open("not-a-pdf.pdf");
        String expected = screen.getString(ResourceHelper.getStringId("cer_err_damaged_file"));
        drawUntil(() -> expected.equals(alertMessage()));
        assertEquals(expected, alertMessage());
    }

    /**
     * Files made by real programs (a PostScript interpreter's PDF output, an office suite's export),
     * each drawing one kind of content.
     */
    @Test
    public void axialShadingAndCffFonts() throws Exception {
        open("gradient-cff.pdf");
        drawUntil(() -> count(0xff0000) > 100 && count(0x0000ff) > 100
                && count(0x800080) > 100 && count(0x000000) > 100);
        assertTrue(count(0xff0000) > 100);
        assertTrue(count(0x0000ff) > 100);
        assertTrue(count(0x800080) > 100);
        assertTrue(count(0x000000) > 100);
    }

    @Test
    public void type1Fonts() throws Exception {
        open("type1-fonts.pdf");
        drawUntil(() -> count(0x000000) > 200);
        assertTrue(count(0x000000) > 200);
    }

    @Test
    public void inlineIndexedAndCcittImages() throws Exception {
        open("inline-images.pdf");
        drawUntil(() -> count(0x008000) > 100 && count(0x00ffff) > 100 && count(0x000000) > 100);
        assertTrue(count(0x008000) > 100);
        assertTrue(count(0x00ffff) > 100);
        assertTrue(count(0x000000) > 100);
    }

    @Test
    public void tilingPatternFillsInSavedState() throws Exception {
        open("pattern-saved-state.pdf");
        drawUntil(() -> count(0xff0000) > 1000);
        assertTrue(count(0xff0000) > 1000);
    }

    @Test
    public void textBeforeTransparencyGroupStays() throws Exception {
        open("text-group.pdf");
        drawUntil(() -> count(0x0000ff) > 100 && count(0xff0000) > 100);
        assertTrue(count(0x0000ff) > 100);
        assertTrue(count(0xff0000) > 100);
    }

    @Test
    public void jpegAndFlateImages() throws Exception {
        open("jpeg-image.pdf");
        drawUntil(() -> count(0xff0000) > 20 && count(0x0000ff) > 20);
        assertTrue(count(0xff0000) > 20);
        assertTrue(count(0x0000ff) > 20);
        // Opening again replaces the screen, the view and the bitmap, so later counts refer to the
        // second file only.
        open("flate-image.pdf");
        drawUntil(() -> count(0x008000) > 100 && count(0xffff00) > 20);
        assertTrue(count(0x008000) > 100);
        assertTrue(count(0xffff00) > 20);
    }

    @Test
    public void embeddedTrueTypeFont() throws Exception {
        open("truetype-images.pdf");
        // Waits until both pages are known before jumping, so goTo(2) has a second page to go to.
        drawUntil(() -> view.getNumPages() == 2);
        screen.goTo(2);
        drawUntil(() -> view.getPageNum() == 2 && count(0x000000) > 100);
        assertTrue(count(0x000000) > 100);
    }

    /**
     * Annotations: the normal appearance is drawn, a link without one gets its border, a hidden one
     * is left out.
     */
    @Test
    public void annotationsShowTheirAppearance() throws Exception {
        open("annotations.pdf");
        drawUntil(() -> count(0x008000) > 100 && count(0xff0000) > 20);
        assertTrue(count(0x008000) > 100);
        assertTrue(count(0xff0000) > 20);
        // No blue at all, which the doc comment ties to the hidden annotation being left out.
        assertEquals(0, count(0x0000ff));
    }

    /**
     * Find matches the typed text as it is: a dot or a bracket is no pattern.
     */
    @Test
    public void findMatchesTheTextLiterally() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> view.getRenderState().pageBlocked);
        RenderState rs = view.getRenderState();
        // Two hits are expected for "EXAMPLE.com" in the two-page sample, the lower-case address
        // text being found from upper-case input. A trailing dot or a lone bracket matches
        // nothing, because neither is read as a pattern.
        assertEquals(2, rs.pdfRender.makeSearchRects("EXAMPLE.com", false, false, false, 1).size());
        assertEquals(0, rs.pdfRender.makeSearchRects("example.co.", false, false, false, 1).size());
        assertEquals(0, rs.pdfRender.makeSearchRects("(", false, false, false, 1).size());
    }

    /**
     * A Type 0 font with Identity-H codes, an embedded TrueType subset and a ToUnicode map.
     */
    @Test
    public void cidFontWithIdentityEncoding() throws Exception {
        open("cid-font.pdf");
        drawUntil(() -> view.getRenderState().pageBlocked && count(0x000000) > 100);
        assertTrue(count(0x000000) > 100);
        RenderState rs = view.getRenderState();
        // The search text is Greek, which the page only provides through its ToUnicode map;
        // exactly one match is expected.
        assertEquals(1, rs.pdfRender.makeSearchRects("\u03a9\u03ad\u03b1", false, false, false, 1).size());
    }

    /**
     * Taps the middle of the first rectangle of link i (page units mapped as the view maps them).
     */
    private Intent tapLink(int i) {
        RenderState rs = view.getRenderState();
        // The link rectangle is in page units; index i follows the order getLinkRects returns for
        // the current page.
        XYRect r = (XYRect) ((PageRect) rs.pdfRender.getLinkRects(false, rs.pageNum).elementAt(i)).rects.elementAt(0);
        XYRect page = rs.rc.getDevRect(rs.pageNum);
        // Scales by the device-to-user DPI ratio, then offsets by the page origin minus the
        // scroll. For r.x 100 and width 50, the centre is 125; at 160/72 DPI that is about 277.8,
        // and with page.x 20 and scroll 0 it is 297.8.
        float x = (r.x + r.width / 2f) * rs.rc.hDevDPI / rs.rc.hUserDPI + page.x - rs.scroll.x;
        float y = (r.y + r.height / 2f) * rs.rc.vDevDPI / rs.rc.vUserDPI + page.y - rs.scroll.y;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock 200 ms between down and up, so the press is delivered as a tap
        // at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Another 500 ms of looper time lets delayed tap handling run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tappingAddressesOpensThem() throws Exception {
        open("two-pages.pdf");
        drawUntil(() -> count(0x0000ff) > 0 && view.getRenderState().pageBlocked);
        // Link 0 is expected to be the web address and link 1 the mail address, the same order as
        // keyboard navigation.
        assertEquals("http://example.com", tapLink(0).getDataString());
        assertEquals("mailto:mail@example.com", tapLink(1).getDataString());
    }

    /**
     * A radial shading the engine fills itself: red at the centre, blue at the rim.
     */
    @Test
    public void radialShading() throws Exception {
        open("radial.pdf");
        drawUntil(() -> count(0xff0000) > 500 && count(0x0000ff) > 5000);
        assertTrue(count(0xff0000) > 500);
        assertTrue(count(0x0000ff) > 5000);
    }

    /**
     * A function shading whose Domain [x-min x-max y-min y-max] the Matrix maps onto the whole
     * page: no white is left.
     */
    @Test
    public void functionShadingFillsItsDomain() throws Exception {
        open("function-shading.pdf");
        // Fewer than 1000 white pixels means the shading covered the page.
        drawUntil(() -> count(0xff0000) > 5000 && count(0x0000ff) > 5000 && count(0xffffff) < 1000);
        assertTrue(count(0xff0000) > 5000);
        assertTrue(count(0x0000ff) > 5000);
        assertTrue(count(0xffffff) < 1000);
    }

    /**
     * A function shading mapped onto a square in the middle of the page: red on its left, blue on
     * its right, and white around it.
     */
    @Test
    public void functionShadingRunsAcrossItsSquare() throws Exception {
        open("function-shading-square.pdf");
        // Over 60000 white pixels is what stays blank around the square.
        drawUntil(() -> count(0xff0000) > 500 && count(0x0000ff) > 500 && count(0xffffff) > 60000);
        assertTrue(count(0xff0000) > 500);
        assertTrue(count(0x0000ff) > 500);
        assertTrue(count(0xffffff) > 60000);
    }

    /**
     * Without a Domain the shading spans [0 1 0 1], which the Matrix maps onto the whole page.
     */
    @Test
    public void functionShadingWithoutDomain() throws Exception {
        open("function-shading-no-domain.pdf");
        drawUntil(() -> count(0xff0000) > 5000 && count(0x0000ff) > 5000 && count(0xffffff) < 1000);
        assertTrue(count(0xff0000) > 5000);
        assertTrue(count(0x0000ff) > 5000);
        assertTrue(count(0xffffff) < 1000);
    }

    /**
     * A blue square painted through a soft mask whose left half is white: that half stays blue.
     */
    @Test
    public void softMaskedFillShows() throws Exception {
        open("soft-mask.pdf");
        drawUntil(() -> count(0x0000ff) > 1000);
        assertTrue(count(0x0000ff) > 1000);
    }
}
