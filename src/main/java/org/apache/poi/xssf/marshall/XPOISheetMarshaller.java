/*
 * Writes an XPOISheet as a worksheet XML part, emitting strings straight to the stream. marshall
 * calls one private writer per section in the fixed child order the SpreadsheetML worksheet schema
 * requires: dimension, sheetViews, sheetFormatPr, cols, sheetData, mergeCells, drawing. Each
 * cell's XML is delegated to XPOICellMarshaller, and the stream is closed once the root element
 * ends.
 */
package org.apache.poi.xssf.marshall;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOIRow;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * Writes a worksheet part from the model: dimension, selection, default sizes, column widths, the
 * rows with their cells, merged cells and the sheet's drawing.
 */
public class XPOISheetMarshaller extends XPOIBaseMarshaller<XPOISheet> {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    /** Columns a sheet can have. */
    private static final int MAX_COLUMNS = 16384;

    @Override
    public void marshall(XPOISheet sheet, OutputStream os) throws IOException {
        os.write(XML_HEAD.getBytes());
        os.write(("<worksheet xmlns=\"" + MAIN_NS + "\" xmlns:r=\"" + R_NS + "\">").getBytes());
        // The range is built from the sheet's computed top-left and bottom-right corners, for
        // example "A1:C5".
        os.write(("<dimension ref=\"" + sheet.getSheetDimension().getLeftTopValue() + ":"
                + sheet.getSheetDimension().getRightBottomValue() + "\"/>").getBytes());
        writeSheetViews(sheet, os);
        // The height is held in twentieths of a point, so 300 is written as 15.0.
        os.write(("<sheetFormatPr defaultRowHeight=\"" + (sheet.getDefaultRowHeight() / 20.0) + "\"").getBytes());
        // Omitted when the width equals XPOISheet.DEFAULT_COLUMN_WIDTH.
        if (sheet.getDefaultColumnWidth() != XPOISheet.DEFAULT_COLUMN_WIDTH) {
            os.write((" defaultColWidth=\"" + sheet.getDefaultColumnWidth() + "\"").getBytes());
        }
        os.write("/>".getBytes());
        writeColumns(sheet, os);
        writeSheetData(sheet, os);
        writeMergeCells(sheet, os);
        writeDrawing(sheet, os);
        os.write("</worksheet>".getBytes());
        // The caller's stream is closed here, so nothing can be appended after the sheet.
        os.close();
    }

    private void writeSheetViews(XPOISheet sheet, OutputStream os) throws IOException {
        // The active cell is stored 0-based; 1 is added to the row and column before conversion.
        // The same reference also serves as the selection range.
        String activeCell = ConvertionHelper.convertCellIndexToString(sheet.getActiveCellRow() + 1,
                sheet.getActiveCellCol() + 1);
        os.write("<sheetViews><sheetView workbookViewId=\"0\">".getBytes());
        os.write(("<selection activeCell=\"" + activeCell + "\" sqref=\"" + activeCell + "\"/>").getBytes());
        os.write("</sheetView></sheetViews>".getBytes());
    }

    /**
     * Each column takes the width the sheet gives it; neighbouring columns of the same width share
     * one element, so the elements are ordered and do not overlap.
     */
    private void writeColumns(XPOISheet sheet, OutputStream os) throws IOException {
        List<XPOISheet.ColumnRangeWidth> ranges = sheet.getColumnsRangeWidth();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        // The set merges overlapping ranges and orders columns ascending, which lets neighbouring
        // columns be joined in one pass. Columns are clamped to 0..MAX_COLUMNS-1.
        TreeSet<Integer> columns = new TreeSet<Integer>();
        for (XPOISheet.ColumnRangeWidth range : ranges) {
            for (int col = Math.max(0, range.getStartCol()); col <= Math.min(range.getEndCol(), MAX_COLUMNS - 1); col++) {
                columns.add(col);
            }
        }
        os.write("<cols>".getBytes());
        int start = -1;
        int end = -1;
        int width = 0;
        for (Integer col : columns) {
            int colWidth = sheet.getColumnWidth(col);
            // Extends the current run while columns are consecutive and equal in width. Columns 0,
            // 1, 2 with widths 2560, 2560, 3072 give one element for 1..2 at width 10.0 and one
            // for 3..3 at width 12.0.
            if (start >= 0 && col == end + 1 && colWidth == width) {
                end = col;
                continue;
            }
            if (start >= 0) {
                writeColumn(start, end, width, os);
            }
            start = col;
            end = col;
            width = colWidth;
        }
        // The loop only writes a run when a new one starts, so the last run is written here.
        writeColumn(start, end, width, os);
        os.write("</cols>".getBytes());
    }

    private void writeColumn(int start, int end, int width, OutputStream os) throws IOException {
        // min and max are 1-based, hence +1. The width is stored in 1/256 of a character and
        // written in characters.
        os.write(("<col min=\"" + (start + 1) + "\" max=\"" + (end + 1) + "\" width=\"" + (width / 256.0)
                + "\" customWidth=\"1\"/>").getBytes());
    }

    private void writeSheetData(XPOISheet sheet, OutputStream os) throws IOException {
        // Rows are sorted on a copy, so the sheet's own list keeps its order while sheetData gets
        // ascending row indexes.
        List<XPOIRow> rows = new ArrayList<XPOIRow>(sheet.getRows());
        Collections.sort(rows, new Comparator<XPOIRow>() {
            public int compare(XPOIRow r1, XPOIRow r2) {
                return r1.getRowIndex() - r2.getRowIndex();
            }
        });
        XPOICellMarshaller cellMarshaller = new XPOICellMarshaller();
        os.write("<sheetData>".getBytes());
        for (XPOIRow row : rows) {
            os.write(("<row r=\"" + row.getRowIndex() + "\"").getBytes());
            if (row.getRowStyleIndex() != 0) {
                os.write((" s=\"" + row.getRowStyleIndex() + "\"").getBytes());
            }
            if (row.isFormatted()) {
                os.write(" customFormat=\"1\"".getBytes());
            }
            // A negative custom height means the row has none, and the attributes are left out.
            if (row.getCustomHeight() >= 0) {
                os.write((" ht=\"" + row.getCustomHeight() + "\" customHeight=\"1\"").getBytes());
            }
            os.write(">".getBytes());
            // Same cell range as forEachCell: the first cell number is clamped to 0 and the loop
            // stops before getLastCellNum.
            for (int c = Math.max(0, row.getFirstCellNum()); c < row.getLastCellNum(); c++) {
                XPOICell cell = (XPOICell) row.getCell(c);
                if (cell != null) {
                    try {
                        cellMarshaller.marshall(cell, os);
                    } catch (ClassNotFoundException e) {
                        // Rethrown as an IOException carrying the message, so marshall can keep
                        // its declared exception.
                        throw new IOException(e.getMessage());
                    }
                }
            }
            os.write("</row>".getBytes());
        }
        os.write("</sheetData>".getBytes());
    }

    private void writeMergeCells(XPOISheet sheet, OutputStream os) throws IOException {
        List<String> merged = sheet.getMergeCells();
        if (merged == null || merged.isEmpty()) {
            return;
        }
        // count is the number of regions, which equals the number of mergeCell elements that
        // follow.
        os.write(("<mergeCells count=\"" + merged.size() + "\">").getBytes());
        for (String region : merged) {
            os.write(("<mergeCell ref=\"" + region + "\"/>").getBytes());
        }
        os.write("</mergeCells>".getBytes());
    }

    /**
     * The drawing keeps its relationship in the sheet's part; only the reference to it is written.
     */
    private void writeDrawing(XPOISheet sheet, OutputStream os) throws IOException {
        XSSFDocument document = sheet.getDocument();
        if (document == null || sheet.getSheetId() == null) {
            return;
        }
        List<String> drawingIds;
        try {
            // Finds the sheet's own part by its relationship id and lists the drawing
            // relationships it holds.
            drawingIds = document.getMainPart().getPartById(sheet.getSheetId().getId())
                    .getAllPartIdsByType(XSSFDocument.DRAWING_PART_TYPE);
        } catch (Exception e) {
            // Any failure in this lookup leaves the drawing element out instead of failing the
            // whole sheet.
            return;
        }
        if (drawingIds != null && !drawingIds.isEmpty()) {
            // Only the first drawing id is written, since a worksheet refers to a single drawing.
            os.write(("<drawing r:id=\"" + drawingIds.get(0) + "\"/>").getBytes());
        }
    }
}
