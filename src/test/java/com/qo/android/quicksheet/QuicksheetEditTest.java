/*
 * Each test drives the Quicksheet activity as a viewer would. It copies a workbook resource into a
 * temporary folder, opens the copy with a VIEW intent carrying its MIME type, and waits until the
 * title names the first sheet. Edits go in two ways: through the formula bar with key events, or
 * straight through the DocAdapter, which is read by reflection from the activity. Results are read
 * from the IWorkbook behind that adapter. Save tests parse the written file again with a fresh
 * XSSFDocument or HSSFWorkbook, so they check what reached the disk. Dialogs come from
 * Robolectric's latest-dialog shadow, and the main looper is idled after clicks so that posted
 * work has run before the asserts.
 */
package com.qo.android.quicksheet;

import static com.qo.android.updates.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickoffice.ViewersManager;
import com.qo.android.quicksheet.filesystem.QSSmartStorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a cell, recalculating the cells that depend on it, and saving the book, from the
 * spreadsheet opened as the dispatcher opens it. sheet_book has B1 = 3 and C1 = B1*2 on sheet
 * "First", and D1:E1 merged.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicksheetEditTest {

    /**
     * MIME type for the xlsx reader; the xls tests pass the Excel 97 type instead.
     */
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * A new folder for each test; saving writes into the copy kept here, and the save-as test
     * counts the files in its root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies a classpath resource under the same name, replacing any earlier copy; a missing
     * resource gives a null stream, which makes Files.copy fail.
     */
    private File copy(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * setup() takes the activity through create, start and resume, but loading ends later, so
     * waitFor polls until the title ends with " : First", sheet 0's name in sheet_book.
     */
    private static Quicksheet open(File file, String type) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
        Quicksheet sheet = Robolectric.buildActivity(Quicksheet.class, intent).setup().get();
        waitFor(() -> sheet.getStringTitle().endsWith(" : First"));
        return sheet;
    }


    /**
     * Reads the private docAdapter field; if it is renamed, getDeclaredField throws
     * NoSuchFieldException.
     */
    private static DocAdapter adapter(Quicksheet sheet) throws Exception {
        Field field = Quicksheet.class.getDeclaredField("docAdapter");
        field.setAccessible(true);
        return (DocAdapter) field.get(sheet);
    }

    /**
     * Sheet, row and column are zero-based, so (0, 0, 1) is B1 on First; a null row or cell for an
     * empty position would throw here.
     */
    private static ICell cell(IWorkbook book, int sheet, int row, int column) throws Exception {
        return book.getSheetAt(sheet).getRow(row).getCell(column);
    }

    /** Selects B1 and types the text into the formula bar, ending with Enter. */
    private static void typeIntoB1(Quicksheet sheet, String text) {
        View grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TextView bar = (TextView) sheet.findViewById(ResourceHelper.getViewId("sheet_edit"));
        assertEquals(3.0, Double.parseDouble(bar.getText().toString()), 0);
        bar.setText(text);
        // Only the ACTION_UP of Enter is sent; idling the main looper afterwards lets the commit
        // and any recalculation posted to it finish before the caller reads cells.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingInACellRecalculatesTheCellsThatUseIt() throws Exception {
        Quicksheet sheet = open(copy("sheet_book.xlsx"), XLSX);
        IWorkbook book = adapter(sheet).getWorkbook();
        // a formula on the second sheet using B1 of the first
        ICell other = book.getSheetAt(1).getRow(0).createCell(2);
        other.setCellValue("=First!B1+1");
        book.getDependenciesResolver().addCellDependency(other, "Second");

        typeIntoB1(sheet, "5");

        // With B1 = 5: C1 = B1*2 = 10, Second!C1 = 5 + 1 = 6, and C1 stays a formula cell rather
        // than becoming a plain value.
        assertEquals(5.0, cell(book, 0, 0, 1).getNumericCellValue(), 0);
        assertEquals(10.0, cell(book, 0, 0, 2).getNumericCellValue(), 0);
        assertEquals(6.0, cell(book, 1, 0, 2).getNumericCellValue(), 0);
        assertEquals(ICell.CELL_TYPE_FORMULA, cell(book, 0, 0, 2).getCellType());
    }

    @Test
    public void aCycleOrAnUnknownFunctionGivesError() throws Exception {
        Quicksheet sheet = open(copy("sheet_book.xlsx"), XLSX);
        DocAdapter adapter = adapter(sheet);
        // The adapter's getCell takes row then column: (0,5) is F1, (0,6) is G1, (0,7) is H1. F1
        // and G1 refer to each other, a cycle, and H1 calls a function that is not in the table.
        adapter.getCell(0, 5).updateText("=G1");
        adapter.getCell(0, 6).updateText("=F1");
        adapter.getCell(0, 7).updateText("=NOSUCHFUNCTION(B1)");
        IWorkbook book = adapter.getWorkbook();
        // A failing cell reads as the string "#ERROR", while getCellFormula still returns its
        // formula without the leading '='.
        assertEquals("#ERROR", cell(book, 0, 0, 5).getStringCellValue());
        assertEquals("#ERROR", cell(book, 0, 0, 6).getStringCellValue());
        assertEquals("#ERROR", cell(book, 0, 0, 7).getStringCellValue());
        // each still holds its formula
        assertEquals("G1", cell(book, 0, 0, 5).getCellFormula());
    }

    /** Functions are looked up in the table the spreadsheet reads from its function_metadata. */
    @Test
    public void formulasWithFunctionsEvaluateInBothFormats() throws Exception {
        // The same edits run on both formats; the MIME type is picked from the file extension.
        for (String name : new String[] {"sheet_book.xls", "sheet_book.xlsx"}) {
            DocAdapter adapter = adapter(open(copy(name), name.endsWith(".xls") ? "application/vnd.ms-excel" : XLSX));
            adapter.getCell(0, 5).updateText("=SUM(B1:C1)");
            adapter.getCell(0, 6).updateText("=DATE(2024,3,15)");
            // SUM(B1:C1) = 3 + 6 = 9, using the unedited B1 = 3 and C1 = B1*2.
            assertEquals(9.0, cell(adapter.getWorkbook(), 0, 0, 5).getNumericCellValue(), 0);
            // DATE gives a serial day number, and both formats must produce the same one.
            assertEquals(45366.0, cell(adapter.getWorkbook(), 0, 0, 6).getNumericCellValue(), 0);
        }
    }

    @Test
    public void aFormulaReachedOnTwoPathsGetsNoError() throws Exception {
        // A diamond: G1 reads C1 and F1, and both of those read B1, so a change to B1 reaches G1
        // along two paths. The test expects the second visit not to be reported as an error.
        DocAdapter adapter = adapter(open(copy("sheet_book.xlsx"), XLSX));
        adapter.getCell(0, 5).updateText("=B1+1");
        adapter.getCell(0, 6).updateText("=C1+F1");
        adapter.getCell(0, 1).updateText("5");
        // With B1 = 5: F1 = 6, C1 = 10, so G1 = 10 + 6 = 16.
        assertEquals(16.0, cell(adapter.getWorkbook(), 0, 0, 6).getNumericCellValue(), 0);
    }

    @Test
    public void savedXlsxOpensAgainWithTheNewValues() throws Exception {
        File file = copy("sheet_book.xlsx");
        Quicksheet sheet = open(file, XLSX);
        typeIntoB1(sheet, "7");
        // Save writes back into the opened file itself, which is the temporary copy.
        sheet.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_save"));

        // The reopened document's StoreBlockHelper gets its own subfolder of the temporary root.
        File dir = folder.newFolder("reopen");
        XSSFDocument saved = new XSSFDocument(new FileInputStream(file),
                new StoreBlockHelper(dir.getPath(), QSSmartStorageHelper.getInstance()));
        // The workbook must be initialised before any cell is read.
        saved.initWorkbook(null);
        // Beyond the edited B1, the checks show that the rest survived the write: C1's formula
        // recomputed to 14, A1's text, the merged range, the second sheet's name and A2's font.
        assertEquals(7.0, cell(saved, 0, 0, 1).getNumericCellValue(), 0);
        assertEquals("B1*2", cell(saved, 0, 0, 2).getCellFormula());
        assertEquals(14.0, cell(saved, 0, 0, 2).getNumericCellValue(), 0);
        assertEquals("hello", cell(saved, 0, 0, 0).getStringCellValue());
        assertEquals("D1:E1", saved.getSheetAt(0).getMergeCells().get(0));
        assertEquals("Second", saved.getSheetName(1));
        // the styles written back still give A2 its italic red font
        XPOIFont font = (XPOIFont) ((XPOICell) cell(saved, 0, 1, 0)).getCellStyle().getFont(saved);
        assertTrue(font.getItalic());
        assertNotNull(font.getXPOIColor());
    }

    /** The cell text is written as UTF-8, as the part declares, whatever the platform's charset. */
    @Test
    public void savedXlsxKeepsTextBeyondAscii() throws Exception {
        File file = copy("sheet_book.xlsx");
        Quicksheet sheet = open(file, XLSX);
        // U+00E9 lies outside ASCII, so this round trip exercises the encoding used when saving.
        typeIntoB1(sheet, "caf\u00e9");
        sheet.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_save"));

        File dir = folder.newFolder("reopen");
        XSSFDocument saved = new XSSFDocument(new FileInputStream(file),
                new StoreBlockHelper(dir.getPath(), QSSmartStorageHelper.getInstance()));
        saved.initWorkbook(null);
        assertEquals("caf\u00e9", cell(saved, 0, 0, 1).getStringCellValue());
    }

    @Test
    public void savedXlsOpensAgainWithTheNewValues() throws Exception {
        File file = copy("sheet_book.xls");
        Quicksheet sheet = open(file, "application/vnd.ms-excel");
        typeIntoB1(sheet, "7");
        // text typed into F6, where no cell was, shows at once in the new cell's default format
        QSCell2003 typed = adapter(sheet).getCell(5, 5);
        typed.updateText("abc");
        assertEquals("abc", typed.getText());
        // A drawable must be available straight after typing, before any save, at the 60 by 20
        // size asked for.
        assertNotNull(typed.getDrawable(60, 20));
        sheet.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_save"));

        // The whole xls file is read into a ByteBuffer for HSSFWorkbook.
        HSSFWorkbook saved = new HSSFWorkbook(
                java.nio.ByteBuffer.wrap(Files.readAllBytes(file.toPath())), null);
        saved.initWorkbook(null);
        assertEquals(7.0, cell(saved, 0, 0, 1).getNumericCellValue(), 0);
        assertEquals("B1*2", cell(saved, 0, 0, 2).getCellFormula());
        assertEquals(14.0, cell(saved, 0, 0, 2).getNumericCellValue(), 0);
        // Row 5, column 5 is the new F6, which must be written out as text.
        assertEquals("abc", cell(saved, 0, 5, 5).getStringCellValue());
    }

    @Test
    public void saveAsRefusesAnEmptyNameAndSavesUnderANewOne() throws Exception {
        File file = copy("sheet_book.xlsx");
        Quicksheet sheet = open(file, XLSX);
        typeIntoB1(sheet, "7");
        // Save-as opens a dialog; android.R.id.button1 is its positive button.
        sheet.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_save_as"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = (TextView) dialog.findViewById(ResourceHelper.getViewId("file_name"));
        View save = dialog.findViewById(android.R.id.button1);

        // A name made only of spaces is refused: the dialog stays open and the root still holds
        // just the copied book.
        name.setText("  ");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(1, folder.getRoot().list().length);

        // Given "copy", the file gets the book's .xlsx extension beside the original, and the
        // title moves to the new name.
        name.setText("copy");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File copy = new File(folder.getRoot(), "copy.xlsx");
        assertTrue(copy.exists());
        assertEquals("copy.xlsx : First", sheet.getStringTitle());
    }

    @Test
    public void leavingWithChangesAsksToDiscardOrSave() throws Exception {
        Quicksheet sheet = open(copy("sheet_book.xlsx"), XLSX);
        typeIntoB1(sheet, "7");
        // finish() with unsaved edits does not finish; a dialog that offers discard and save is
        // shown instead.
        sheet.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(ResourceHelper.getViewId("discard_discard")));

        // Save: the book is saved, and the viewer closes with the feedback for the dispatcher.
        dialog.findViewById(ResourceHelper.getViewId("save_discard")).performClick();
        // Saving completes asynchronously, so waitFor polls until the activity finishes. The
        // result code and the exitFeedback extra are what the dispatcher receives.
        waitFor(sheet::isFinishing);
        assertEquals(ViewersManager.RESULT_EXIT_FEEDBACK_MESSAGE_FROM_VIEWER, shadowOf(sheet).getResultCode());
        String feedback = shadowOf(sheet).getResultIntent().getStringExtra("exitFeedback");
        assertTrue(feedback, feedback.startsWith("File saved to"));
    }

    /** The first clickable view under root that matches. */
    private static View find(View root, java.util.function.Predicate<View> match) {
        // Depth-first, parent before children, returning the first match; a view that is not
        // clickable is skipped, but its children are still searched.
        if (root.isClickable() && match.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the colour in the colour picker last shown. */
    private static void pick(int color) {
        // Swatches are matched by the colour of their ColorDrawable background; with no match,
        // find returns null and performClick throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color)
                .performClick();
    }

    @Test
    public void formatDialogPicksStylesAndColoursAndOkOnlyCloses() throws Exception {
        Quicksheet sheet = open(copy("sheet_book.xlsx"), XLSX);
        View grid = sheet.findViewById(ResourceHelper.getViewId("sheet"));
        // Only ACTION_DOWN is sent here, which is enough to select B1 before the format menu
        // opens.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ICell b1 = cell(adapter(sheet).getWorkbook(), 0, 0, 1);
        // Keeps the style object so that identity can be checked after OK.
        Object style = b1.getCellStyle();
        sheet.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_format"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CheckBox bold = (CheckBox) dialog.findViewById(ResourceHelper.getViewId("bold_cb"));
        // The dialog starts from B1's font, so the fixture's B1 must be bold, size 12 and Calibri.
        assertTrue(bold.isChecked());
        assertEquals("12", ((Spinner) dialog.findViewById(ResourceHelper.getViewId("font_spinner")))
                .getSelectedItem());
        assertEquals("Calibri", ((Spinner) dialog.findViewById(
                ResourceHelper.getViewId("font_face_spinner"))).getSelectedItem());
        bold.performClick();
        assertFalse(bold.isChecked());

        // the font colour takes the red picked; the highlight ignores "no color" and keeps its label
        View fontColor = dialog.findViewById(ResourceHelper.getViewId("font_color_view"));
        fontColor.performClick();
        pick(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) fontColor.getBackground()).getColor());
        TextView highlight = (TextView) dialog.findViewById(ResourceHelper.getViewId("highlight_color_view"));
        // The label the highlight shows when it has no colour. Choosing the "no color" entry keeps
        // that label, while choosing green clears the text.
        String noColor = highlight.getText().toString();
        highlight.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(noColor)).performClick();
        assertEquals(noColor, highlight.getText().toString());
        highlight.performClick();
        pick(Color.GREEN);
        assertEquals("", highlight.getText().toString());

        // OK only closes it: the dialog is given no cell, so B1 keeps its style
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Reference equality: OK must leave the very same style object on B1.
        assertTrue(style == b1.getCellStyle());
    }
}
