package org.apache.poi.hssf.usermodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.Workbook2003Factory;
import com.qo.android.quicksheet.utils.QSPOIFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.poi.hssf.record.formula.function.FunctionMetadataReader;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IPicture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The .xls reader on a workbook made with LibreOffice Calc: sheet First holds "hi" in bold red
 * on yellow with a border, 3, =B1*2, "merged" over D1:E1, a date, 1.25 as "# ?/?", 25% and a
 * picture; sheet Second holds "second".
 */
@RunWith(RobolectricTestRunner.class)
public class HSSFWorkbookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HSSFWorkbook open(File file) throws Exception {
        // the function table, as the spreadsheet hands it in before it reads a workbook
        FunctionMetadataReader.setFunctionMetadataIS(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(ResourceHelper.getRawId("function_metadata")));
        HSSFWorkbook workbook = (HSSFWorkbook) new Workbook2003Factory().createWorkbook(file, null, null);
        workbook.initWorkbook(null);
        return workbook;
    }

    private static HSSFWorkbook open() throws Exception {
        return open(new File(HSSFWorkbookTest.class.getResource("/sheet_book.xls").toURI()));
    }

    @Test
    public void readsSheetsValuesStylesMergesAndPicture() throws Exception {
        HSSFWorkbook workbook = open();
        HSSFDataFormatter formatter = new HSSFDataFormatter();
        assertEquals(2, workbook.getNumberOfSheets());
        assertEquals("First", workbook.getSheetName(0));
        assertEquals("Test Author", workbook.getSummaryInformation().getAuthor());

        HSSFSheet sheet = workbook.getSheetAt(0);
        assertEquals(1, sheet.getLastRowNum());
        assertEquals(5, sheet.getRow(0).getLastCellNum());
        HSSFCell hi = sheet.getRow(0).getCell(0);
        assertEquals(ICell.CELL_TYPE_STRING, hi.getCellType());
        assertEquals("hi", hi.getRichStringCellValue().getString());
        ICellStyle style = hi.getCellStyle();
        IFont font = style.getFont(workbook);
        assertEquals(IFont.BOLDWEIGHT_BOLD, font.getBoldweight());
        assertArrayEquals(new short[] {255, 0, 0}, font.getColorTriplet());
        assertEquals(HSSFCellStyle.SOLID_FOREGROUND, style.getFillPattern());
        assertArrayEquals(new short[] {255, 255, 0}, style.getFillForegroundColorTriplet());
        assertTrue(style.hasLeftBorder() && style.hasBottomBorder());
        assertFalse(sheet.getRow(0).getCell(1).getCellStyle().hasLeftBorder());

        assertEquals("3", formatter.formatCellValue(sheet.getRow(0).getCell(1)));
        HSSFCell formula = sheet.getRow(0).getCell(2);
        assertEquals(ICell.CELL_TYPE_FORMULA, formula.getCellType());
        assertEquals("B1*2", formula.getCellFormula());
        assertEquals(ICell.CELL_TYPE_NUMERIC, formula.getCachedFormulaResultType());
        assertEquals("6", formatter.formatCellValue(formula));
        assertEquals(Arrays.asList("D1:E1"), sheet.getMergeCells());

        HSSFCell date = sheet.getRow(1).getCell(0);
        assertTrue(HSSFDateUtil.isCellDateFormatted(date));
        assertEquals("2024-03-15", formatter.formatCellValue(date));
        assertEquals("3/15/2024", formatter.formatCellText(date));
        HSSFCell fraction = sheet.getRow(1).getCell(1);
        assertEquals("# ?/?", fraction.getCellStyle().getDataFormatString());
        HSSFCell percent = sheet.getRow(1).getCell(2);
        assertEquals("25%", formatter.formatCellValue(percent));
        assertEquals("25%", formatter.formatCellText(percent));

        assertEquals(1, sheet.getPictures().size());
        IPicture picture = sheet.getPictures().get(0);
        byte[] png = picture.getData();
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertTrue(picture.getRow2() > picture.getRow1());
        assertTrue(picture.getDy1() >= 0 && picture.getDy1() < 1000 && picture.getDx2() < 1000);

        assertEquals("second", workbook.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
    }

    /**
     * Values typed into cells: a formula, a number, text; written and read back.
     */
    @Test
    public void editedCellsAreWrittenAndReadBack() throws Exception {
        HSSFWorkbook workbook = open();
        HSSFSheet sheet = workbook.getSheetAt(0);
        sheet.getRow(0).getCell(1).setCellValue("4.5");
        sheet.getRow(0).getCell(2).setCellValue("=B1*3");
        sheet.createRow(5).createCell(2).setCellValue("new text");
        sheet.getRow(5).createCell(3).setCellValue("=NOSUCHFUNCTION(B1)");
        assertEquals(HSSFCell.CELL_TYPE_ERROR, sheet.getRow(5).getCell(3).getCellType());
        File saved = folder.newFile("saved.xls");
        FileOutputStream out = new FileOutputStream(saved);
        workbook.write(out);
        out.close();

        HSSFWorkbook reread = open(saved);
        HSSFSheet first = reread.getSheetAt(0);
        assertEquals(4.5, first.getRow(0).getCell(1).getNumericCellValue(), 0);
        assertEquals("B1*3", first.getRow(0).getCell(2).getCellFormula());
        assertEquals("new text", first.getRow(5).getCell(2).getStringCellValue());
        assertEquals("hi", first.getRow(0).getCell(0).getStringCellValue());
        assertEquals(1, first.getPictures().size());
        assertEquals("Test Author", reread.getSummaryInformation().getAuthor());
        assertEquals("second", reread.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void numberStringsAndFormulaText() {
        assertTrue(HSSFCell.isStringDigit("12"));
        assertTrue(HSSFCell.isStringDigit("-1.5"));
        assertTrue(HSSFCell.isStringDigit("2E3"));
        assertFalse(HSSFCell.isStringDigit("12f"));
        assertFalse(HSSFCell.isStringDigit("abc"));
        assertFalse(HSSFCell.isStringDigit(""));
        assertEquals("B1*2", HSSFCell.trimFormulaFirtsChar("=B1*2"));
        assertEquals("B1", HSSFCell.trimFormulaFirtsChar("B1"));
    }

    /**
     * Fraction formats as the cell formatter shows them.
     */
    @Test
    public void fractionFormats() {
        assertEquals("1 1/4", QSPOIFormatter.correctFractionFormat("# ?/?", "", 1.25));
        assertEquals("1/3", QSPOIFormatter.correctFractionFormat("# ??/??", "", 0.3333));
        assertEquals("2/8", QSPOIFormatter.correctFractionFormat("#\\ ?/8", "", 0.3));
        assertEquals("1 2/10", QSPOIFormatter.correctFractionFormat("#\\ ?/10", "", 1.234));
        assertEquals("2", QSPOIFormatter.correctFractionFormat("# ?/?", "", 2.0));
    }

    /**
     * References as the dependency graph keys them: absolute parts do not count, sheets do.
     */
    @Test
    public void cellReferencesMatchBySheetRowAndColumn() {
        HashSet<CellReference> set = new HashSet<CellReference>();
        set.add(new CellReference("First", 0, 1, true, true));
        assertTrue(set.contains(new CellReference("First", 0, 1, false, false)));
        assertFalse(set.contains(new CellReference("Second", 0, 1, false, false)));
        assertFalse(set.contains(new CellReference("First", 1, 1, false, false)));
    }
}
