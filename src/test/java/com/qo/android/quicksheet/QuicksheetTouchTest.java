/*
 * Tests send gestures to the spreadsheet grid of sheet_book.xlsx and check the DocAdapter state
 * that results: selection, scroll position, zoom and column widths. open() fills the fields that
 * every helper reads: the activity, its grid control (taken by reflection) and the grid view.
 * touch() builds events in grid coordinates that share the start time of the last ACTION_DOWN, so
 * each gesture must begin with a down event; the main looper is idled after each event. Native
 * graphics mode lets yellow() count pixels that were really rendered.
 */
package com.qo.android.quicksheet;

import static com.qo.android.updates.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.zoom.Zoomable;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Touch jobs of the spreadsheet on sheet_book.xlsx (see QuicksheetXlsxTest): tapping a cell,
 * dragging the grid, the zoom buttons, pinch zoom and dragging a column header edge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuicksheetTouchTest {

    /**
     * MIME type that makes the activity use the xlsx reader.
     */
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private Quicksheet sheet;
    private QSSheetGridControl control;
    private View grid;
    /**
     * Set by each ACTION_DOWN and reused by every later event of the same gesture, as MotionEvent
     * needs the gesture's start time.
     */
    private long downTime;

    private void open() throws Exception {
        // Opens the resource file directly rather than a temporary copy.
        File file = new File(QuicksheetTouchTest.class.getResource("/sheet_book.xlsx").toURI());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), XLSX);
        sheet = Robolectric.buildActivity(Quicksheet.class, intent).setup().get();
        waitFor(() -> sheet.getStringTitle().endsWith(" : First"));
        Field field = Quicksheet.class.getDeclaredField("sheetGridControl");
        field.setAccessible(true);
        control = (QSSheetGridControl) field.get(sheet);
        grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
    }


    private String bar() {
        return ((TextView) sheet.findViewById(ResourceHelper.getViewId("sheet_edit"))).getText().toString();
    }

    /** One event on the grid view, at grid coordinates, t ms into the gesture. */
    private void touch(int action, float x, float y, long t) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Event time is downTime + t, so the callers' t values set the spacing; recycle returns
        // the event to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + t, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A slow drag from (x0,y0) to (x1,y1) in ten steps. */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0, 0);
        for (int i = 1; i <= 10; i++) {
            // Step i lands i tenths of the way at i × 50 ms; for example, from x 250 to 50 the
            // fifth step is at 150 and 250 ms. The up follows at 600 ms.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, i * 50);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, 600);
    }

    /** Pixels of the drawn grid that are yellow. */
    private int yellow() {
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Yellow means red and green both above 220 and blue below 60 in the packed ARGB
                // pixel; alpha is not looked at.
                if ((p >> 16 & 0xff) > 220 && (p >> 8 & 0xff) > 220 && (p & 0xff) < 60) {
                    n++;
                }
            }
        }
        return n;
    }

    private DocAdapter doc() {
        return control.getDocAdapter();
    }

    @Test
    public void tappingACellSelectsItAndTheBarShowsItsFormula() throws Exception {
        open();
        // The row header width plus column C's start, plus 5 px into the cell, and 5 px below the
        // column header, lands inside C1.
        int x = control.getRowHeaderWidth() + doc().getCellStartX(2) + 5;
        int y = control.getColumnHeaderHeight() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        touch(MotionEvent.ACTION_UP, x, y, 50);
        assertEquals(0, doc().getSelectedRow());
        assertEquals(2, doc().getSelectedColumn());
        // For a formula cell the bar shows the formula with its '='.
        assertEquals("=B1*2", bar());
    }

    @Test
    public void draggingTheGridScrollsIt() throws Exception {
        open();
        int y = control.getColumnHeaderHeight() + 30;
        // No yellow is visible at first; D1:E1's fill is off screen to the right.
        assertEquals(0, yellow());
        // A 200 px drag from right to left along one row, which should scroll to the right.
        drag(250, y, 50, y);
        assertTrue(doc().getScrollX() > 0);
        // the drag was level, so the rows stay
        assertEquals(0, doc().getScrollY());
        // D1:E1's yellow fill has come into view
        assertTrue(yellow() > 100);
    }

    @Test
    public void zoomButtonsZoomInAndOut() throws Exception {
        open();
        ZoomControls zoom = (ZoomControls) sheet.findViewById(ResourceHelper.getViewId("qs_zoom_controls"));
        float before = ((Zoomable) grid).getZoom();
        int width = doc().getCellStartX(1);
        // the control holds the minus button, then the plus button
        zoom.getChildAt(1).performClick();
        // Idling 200 ms of main-looper time lets delayed zoom work run before the zoom is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((Zoomable) grid).getZoom() > before);
        assertTrue(doc().getCellStartX(1) > width);
        zoom.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Zooming out after zooming in must return to the starting zoom within 0.001 and to column
        // B's start within 1 px.
        assertEquals(before, ((Zoomable) grid).getZoom(), 0.001f);
        assertEquals(width, doc().getCellStartX(1), 1);
    }

    /** Two fingers on the activity's window moving from span 60 to span 300: zoom stops at the largest. */
    @Test
    public void pinchingZoomsFreely() throws Exception {
        open();
        float before = ((Zoomable) grid).getZoom();
        int width = doc().getCellStartX(1);
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // These events go to the activity rather than the grid. The span between fingers grows
        // from 60 to 300: half goes from 30 up by 10 on each of the 12 moves, to 150.
        sheet.dispatchTouchEvent(pinch(down, 0, MotionEvent.ACTION_DOWN, 1, props, 30));
        sheet.dispatchTouchEvent(pinch(down, 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, props, 30));
        for (int i = 1; i <= 12; i++) {
            sheet.dispatchTouchEvent(pinch(down, 10 + i * 30, MotionEvent.ACTION_MOVE, 2, props, 30 + i * 10));
        }
        sheet.dispatchTouchEvent(pinch(down, 400, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, props, 150));
        sheet.dispatchTouchEvent(pinch(down, 410, MotionEvent.ACTION_UP, 1, props, 150));
        shadowOf(Looper.getMainLooper()).idle();
        float after = ((Zoomable) grid).getZoom();
        // The pinch asks for more than the maximum, so the zoom stops there. Column B's start
        // scales by the after/before zoom ratio, within 2 px.
        assertEquals(((Zoomable) grid).getMaximumZoom(), after, 0.001f);
        assertEquals(width * after / before, doc().getCellStartX(1), 2);
    }

    /** Fingers at 150 -/+ half, on row 200 of the window. */
    private static MotionEvent pinch(long down, long t, int action, int count, MotionEvent.PointerProperties[] props, float half) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of x 150 and pointer 1 right of it, each half the span away.
            coords[i].x = 150 + (i == 0 ? -half : half);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates: meta state 0, button state 0, x and y precision 1, then device,
        // edge flags, source and flags all 0.
        return MotionEvent.obtain(down, down + t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void draggingAColumnHeaderEdgeResizesTheColumn() throws Exception {
        open();
        // The edge between columns A and B in grid coordinates; the drag starts 2 px right of it,
        // halfway down the header, and moves 40 px to the right.
        int edge = control.getRowHeaderWidth() + doc().getCellStartX(1);
        int width = doc().getCellStartX(1);
        int stored = doc().getActiveSheet().getColumnWidth(0);
        int y = control.getColumnHeaderHeight() / 2;
        drag(edge + 2, y, edge + 42, y);
        // Column B now starts 40 px later, within 3 px, and the width stored for column 0 in the
        // sheet grows.
        assertEquals(width + 40, doc().getCellStartX(1), 3);
        assertTrue(doc().getActiveSheet().getColumnWidth(0) > stored);
    }
}
