/*
 * Opens .xls workbooks through a VIEW intent in a Robolectric-driven spreadsheet activity and
 * checks what reaches the screen: the title, the text of the cell bar, colours drawn on the grid,
 * a sheet switch, and the error dialog for a file that cannot be read. Each test builds its own
 * activity with open and then waits on the title or the dialog before asserting, because loading
 * has not finished when setup returns. The colour checks reuse count from QuicksheetXlsxTest,
 * which counts pixels whose red, green and blue each lie within 29 of the requested colour.
 */
package com.qo.android.quicksheet;

import static com.qo.android.quicksheet.QuicksheetXlsxTest.count;
import static com.qo.android.updates.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The spreadsheet opening .xls files from a VIEW intent, as the dispatcher hands them over.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuicksheetXlsTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, for files written at run time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Quicksheet open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        // setup drives the activity through create, start, resume and visible, so its views exist
        // and the intent's file has been handed over before the caller starts polling.
        return Robolectric.buildActivity(Quicksheet.class, intent).setup().get();
    }


    @Test
    public void showsCellsOfXls() throws Exception {
        File file = new File(getClass().getResource("/sheet_book.xls").toURI());
        Quicksheet sheet = open(file);
        // The title gains the sheet name only once the workbook is loaded, so reading the bar
        // before this would see an empty or stale cell.
        waitFor(() -> sheet.getStringTitle().endsWith(" : First"));
        assertEquals("sheet_book.xls : First", sheet.getStringTitle());
        TextView bar = (TextView) sheet.findViewById(ResourceHelper.getViewId("sheet_edit"));
        assertEquals("hi", bar.getText().toString());

        View grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
        // The bitmap matches the grid's laid-out size and uses ARGB_8888, so each pixel keeps its
        // full colour for count.
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // A1's yellow fill and red bold text, the picture's blue
        assertTrue(count(bitmap, 0xffff00) > 100);
        assertTrue(count(bitmap, 0xff0000) > 5);
        assertTrue(count(bitmap, 0x3366cc) > 50);
    }

    @Test
    public void switchesToSecondSheet() throws Exception {
        Quicksheet sheet = open(new File(getClass().getResource("/sheet_book.xls").toURI()));
        waitFor(() -> sheet.getStringTitle().endsWith(" : First"));
        sheet.clickSelectSheet(1);
        // Moves the main looper's clock on so that the delayed work behind the sheet switch can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> sheet.getStringTitle().endsWith(" : Second"));
        TextView bar = (TextView) sheet.findViewById(ResourceHelper.getViewId("sheet_edit"));
        assertEquals("second", bar.getText().toString());
    }

    @Test
    public void damagedXlsEndsInErrorDialog() throws Exception {
        File file = folder.newFile("damaged.xls");
        FileOutputStream out = new FileOutputStream(file);
        // Writes twelve fixed bytes under an .xls name; the test relies on the activity failing to
        // read them and reporting this in a dialog.
        out.write(new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8});
        out.close();
        open(file);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence message into a String, so assertEquals compares
        // text rather than object types.
        assertEquals("The document cannot be opened.", String.valueOf(shadowOf(dialog).getMessage()));
    }
}
