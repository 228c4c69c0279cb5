/*
 * Opens documents in the word processor through QuickwordTest.open and works them as a user would,
 * through menu items, dialog buttons, key events and touch events. It then reads back PageControl
 * state: the zoom scale, the current page, the search highlight, launched intents and dialog text.
 * Each action is followed by idle, which runs the main looper in small steps and sleeps briefly
 * between them so the program's other threads can finish. The link tests first draw a frame, then
 * find the text in drawArray, work out its screen position from the item's static layout, tap
 * there and read the VIEW intent that results.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ZoomControls;

import com.qo.android.gep.R;
import com.qo.android.text.QOStaticLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The word processor's jobs on an opened document, driven as a user does: zoom buttons and menu,
 * the go-to dialog, the search bar, taps on links, and the properties dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickwordJobsTest
{
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    @Test
    public void zoomButtonsStepTheScaleAndFitToWidthFitsThePage() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        PageControl pc = qw.getPageControl();
        // Remembered so the test can check that zoom in followed by zoom out lands back on the
        // exact starting scale.
        float start = pc.getZoomLevelsManager().getZoomScale();
        ZoomControls zoom = (ZoomControls) qw.findViewById(R.id.qword_zoom_control);
        ((ViewGroup) zoom).getChildAt(1).performClick(); // zoom in
        idle(300);
        assertTrue(pc.getZoomLevelsManager().getZoomScale() > start);
        ((ViewGroup) zoom).getChildAt(0).performClick(); // zoom out
        idle(300);
        assertEquals(start, pc.getZoomLevelsManager().getZoomScale(), 0.001f);

        QuickwordTest.changeLayout(qw);
        shadowOf(qw).clickMenuItem(R.id.menu_fit_to_width);
        idle(300);
        AbstractDrawItem first = pc.drawArray.elementAt(0);
        // The page width is stored in twips and converted to pixels. Fit to width is expected to
        // set scale = available width / page width; for example, 600 px over an 800 px page gives
        // 0.75, checked within 0.01.
        float page = com.qo.android.utils.FontHelper.getPixelsFromTwips(first.getSectionDescription().getPageW());
        assertEquals(qw.getAvailableWidth() / page, pc.getZoomLevelsManager().getZoomScale(), 0.01f);
    }

    @Test
    public void goToAPageBeyondTheLastShowsTheLastPage() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        QuickwordTest.changeLayout(qw);
        shadowOf(qw).clickMenuItem(R.id.menu_goto);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_goto_field)).setText("9");
        dialog.findViewById(android.R.id.button1).performClick();
        idle(0);
        PageControl pc = qw.getPageControl();
        // The jump is expected to leave the current logical page at 1.
        assertEquals(1, pc.currentLogicalPageNumber);
    }

    @Test
    public void findHighlightsAWordMovesBetweenHitsAndTellsOfAMissingOne() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        PageControl pc = qw.getPageControl();
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_find);
        idle(0);
        Dialog bar = ShadowDialog.getLatestDialog();
        EditText field = (EditText) bar.findViewById(R.id.dlg_search_edit_field);
        field.setText("bullet");
        bar.findViewById(R.id.dlg_search_ok_button).performClick();
        idle(300);
        assertTrue(pc.isSearchHighlighted());
        int first = highlighted(pc);
        assertTrue(pc.drawArray.elementAt(first).getSb().toString().startsWith("First bullet"));
        // The first search must highlight the block that starts with "First bullet", on span 0,
        // which is the first match inside that block.
        assertEquals(0, ((IHighlightable) pc.drawArray.elementAt(first)).getCurrentHighlightedSpan());

        bar.findViewById(R.id.dlg_search_next).performClick();
        idle(300);
        int second = highlighted(pc);
        assertTrue(pc.drawArray.elementAt(second).getSb().toString().startsWith("Second bullet"));
        // Next followed by previous must land on the same draw index as the first hit.
        bar.findViewById(R.id.dlg_search_prev).performClick();
        idle(300);
        assertEquals(first, highlighted(pc));

        // A word that does not occur in the text ends in a toast rather than a highlight.
        field.setText("zebra");
        bar.findViewById(R.id.dlg_search_ok_button).performClick();
        idle(300);
        assertEquals(qw.getString(R.string.dlg_no_occurrence_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileASearchRunsClosesTheSearchBar() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_find);
        idle(0);
        Dialog bar = ShadowDialog.getLatestDialog();
        ((EditText) bar.findViewById(R.id.dlg_search_edit_field)).setText("bullet");
        bar.findViewById(R.id.dlg_search_ok_button).performClick();
        // Back is sent straight after OK, with no idle in between, so it arrives while the search
        // is still under way.
        qw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertFalse(bar.isShowing());
    }

    @Test
    public void tappingTheHyperlinkOpensItsAddress() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        assertEquals("http://example.com/page", tapLink(qw, "the example site"));
    }

    @Test
    public void tappingAWebAddressInPlainTextOpensIt() throws Exception
    {
        Quickword qw = QuickwordTest.open("utf8.txt", "text/plain");
        assertEquals("http://www.example.org", tapLink(qw, "www.example.org"));
    }

    @Test
    public void theDocxPropertiesShowItsSizeAuthorAndSubject() throws Exception
    {
        Quickword qw = QuickwordTest.open("sample.docx", DOCX);
        shadowOf(qw).clickMenuItem(R.id.menu_properties);
        idle(0);
        // Collects every text shown in the properties dialog's view tree so the checks can match
        // by substring; 6793 / 1024 ≈ 6.6, which is expected to show as 7KB.
        String text = QuickwordTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("Ann Author"));
        assertTrue(text, text.contains("Test subject"));
        // 6793 bytes.
        assertTrue(text, text.contains("Size: 7KB"));
    }

    /** The draw index of the block whose match is the current one. */
    private static int highlighted(PageControl pc)
    {
        // getBlockWithSearchedText maps each match's index to the draw index of its block, and
        // getCurrentlyHighlightedItem picks the current match.
        return pc.getBlockWithSearchedText().get(pc.getCurrentlyHighlightedItem());
    }

    /** Taps the middle of the given text shown in reflow, and returns the address it sends. */
    private static String tapLink(Quickword qw, String text) throws Exception
    {
        PageControl pc = qw.getPageControl();
        // The screen shows a frame first, as on a device.
        pc.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pc.getWidth(), pc.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // y tracks the top of the current item on screen: it starts below the toolbar by the fixed
        // 5 + 15 and grows by each item's last drawn height as the loop passes it.
        int y = qw.getToolbarHeight() + 5 + 15;
        for (int i = 0; i < pc.drawArray.size(); i++)
        {
            AbstractDrawItem item = pc.drawArray.elementAt(i);
            // Items with no text are skipped, and only the first item that contains the text is
            // tapped.
            int at = item.getSb() == null ? -1 : item.getSb().toString().indexOf(text);
            if (at >= 0)
            {
                QOStaticLayout sl = item.getStaticLayout();
                int off = at + text.length() / 2;
                int line = sl.getLineForOffset(off);
                // x adds the view's left padding, the item's left indent scaled by the zoom, and
                // the character's horizontal position within its line.
                float x = pc.getPaddingLeft() + item.getLeftIndent() * pc.getZoomLevelsManager().getZoomScale() + sl.getPrimaryHorizontal(off);
                // The tap lands halfway between the line's top and bottom, measured from the
                // item's top.
                tap(qw, x, y + (sl.getLineTop(line) + sl.getLineBottom(line)) / 2);
                Intent sent = shadowOf(qw).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, sent.getAction());
                // One trailing slash is removed so that an address sent with or without it
                // compares equal.
                return sent.getData().toString().replaceAll("/$", "");
            }
            y += item.getLastHeight();
        }
        // Reached when no draw item contains the text.
        throw new AssertionError(text + " not shown");
    }

    private static void tap(Quickword qw, float x, float y) throws Exception
    {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart by their event times, form a tap; idle
        // then lets the activity act on it.
        qw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        qw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Runs the main looper while the program's threads work, its clock moving on by about millis. */
    private static void idle(long millis) throws Exception
    {
        for (int i = 0; i < 50; i++)
        {
            // Each of the 50 steps moves the looper clock by millis / 50 + 1 ms, so idle(300)
            // advances it 350 ms and idle(0) still 50 ms; the 2 ms sleeps give real threads time
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 50 + 1));
            Thread.sleep(2);
        }
    }
}
