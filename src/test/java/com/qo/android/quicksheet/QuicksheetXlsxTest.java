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
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The spreadsheet showing an .xlsx from a VIEW intent, as the dispatcher hands it over.
 * sheet_book.xlsx (LibreOffice Calc): First has A1 "hello", B1 3, C1 =B1*2, D1:E1 merged with a
 * bold yellow-filled "merged", A2 "red" in red italic with borders and a blue picture over
 * A1:A3; Second has A1 "second sheet".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuicksheetXlsxTest {

    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private static Quicksheet open() throws Exception {
        return open("/sheet_book.xlsx");
    }

    private static Quicksheet open(String name) throws Exception {
        File file = new File(QuicksheetXlsxTest.class.getResource(name).toURI());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), XLSX);
        Quicksheet sheet = Robolectric.buildActivity(Quicksheet.class, intent).setup().get();
        waitFor(() -> sheet.getStringTitle().endsWith(" : First"));
        return sheet;
    }

    private static String bar(Quicksheet sheet) {
        return ((TextView) sheet.findViewById(ResourceHelper.getViewId("sheet_edit"))).getText().toString();
    }

    private static void press(Quicksheet sheet, int keyCode) {
        View grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pixels of the bitmap near the colour rgb. */
    static int count(Bitmap bitmap, int rgb) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs((p >> 16 & 0xff) - (rgb >> 16 & 0xff)) < 30 && Math.abs((p >> 8 & 0xff) - (rgb >> 8 & 0xff)) < 30
                        && Math.abs((p & 0xff) - (rgb & 0xff)) < 30) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void showsCellsOfXlsx() throws Exception {
        Quicksheet sheet = open();
        assertEquals("sheet_book.xlsx : First", sheet.getStringTitle());
        assertEquals("hello", bar(sheet));

        View grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // A2's red text, the picture's blue (the merged cell is right of the small screen)
        assertTrue(count(bitmap, 0xff0000) > 5);
        assertTrue(count(bitmap, 0x3366cc) > 50);
    }

    @Test
    public void keysMoveTheSelectionAndTheBarFollows() throws Exception {
        Quicksheet sheet = open();
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("=B1*2", bar(sheet));
        // D1:E1 is one block: one step right reaches it, the next leaves it
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("merged", bar(sheet));
        press(sheet, KeyEvent.KEYCODE_DPAD_DOWN);
        press(sheet, KeyEvent.KEYCODE_DPAD_LEFT);
        press(sheet, KeyEvent.KEYCODE_DPAD_LEFT);
        press(sheet, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("red", bar(sheet));
    }

    @Test
    public void choosingTheSecondSheetShowsIt() throws Exception {
        Quicksheet sheet = open();
        sheet.clickSelectSheet(1);
        // the switch starts 200 ms later, once the progress dialog shows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        waitFor(() -> sheet.getStringTitle().endsWith(" : Second"));
        assertEquals("second sheet", bar(sheet));
    }

    /** sheet_one_cell_anchor.xlsx: sheet_book.xlsx with its picture in a oneCellAnchor (from and ext, no to). */
    @Test
    public void aPictureInAOneCellAnchorLeavesTheWorkbookOpen() throws Exception {
        Quicksheet sheet = open("/sheet_one_cell_anchor.xlsx");
        assertEquals("hello", bar(sheet));
    }

    /** shared_formula.xlsx, made by hand from sheet_book.xlsx: First!B1:B3 share the formula "Second!A1+Second!$B$1". */
    @Test
    public void aSharedFormulaKeepsItsSheetAndAnchorsInEachCell() throws Exception {
        Quicksheet sheet = open("/shared_formula.xlsx");
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("=Second!A2+Second!$B$1", bar(sheet));
    }

    /** shared_formula_function.xlsx: shared_formula.xlsx whose First!B1:B3 share "LOG10(A1)*2". */
    @Test
    public void aSharedFormulaShiftsNoFunctionName() throws Exception {
        Quicksheet sheet = open("/shared_formula_function.xlsx");
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("=LOG10(A2)*2", bar(sheet));
    }

    /** shared_formula_two_sheets.xlsx: shared_formula.xlsx whose Second!C1:C2 share "A1*2" under the same si 0. */
    @Test
    public void sheetsSharingAFormulaIndexEachKeepTheirFormula() throws Exception {
        Quicksheet sheet = open("/shared_formula_two_sheets.xlsx");
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("=Second!A2+Second!$B$1", bar(sheet));
        sheet.clickSelectSheet(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        waitFor(() -> sheet.getStringTitle().endsWith(" : Second"));
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(sheet, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("=A2*2", bar(sheet));
    }
}
