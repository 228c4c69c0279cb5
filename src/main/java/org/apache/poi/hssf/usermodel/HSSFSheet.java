/*
 * Wraps the record model of one .xls sheet. The constructor builds a row object for each ROW
 * record, then attaches each cell value record to its row, creating a ROW record when a cell's row
 * has none. Rows are kept by row number, so iteration and the first and last row come out in
 * ascending order. Active cell, widths and merged regions pass straight through to the record
 * model. Pictures are gathered once, on the first request, by walking the sheet's drawing records
 * and looking up each shape's blip in the workbook's picture store.
 */
package org.apache.poi.hssf.usermodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hssf.model.Sheet;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.aggregates.RowRecordsAggregate;
import org.apache.poi.ssf.IPicture;
import org.apache.poi.ssf.ISheet;

/**
 * A sheet of an .xls workbook over its record model: rows and cells, column widths, the active
 * cell, merged regions and the pictures of its drawing.
 */
public final class HSSFSheet implements ISheet {

    private final HSSFWorkbook workbook;
    private final Sheet sheet;
    /**
     * Keyed by zero-based row number, so rowIterator yields rows in ascending order whatever order
     * they were read or created in.
     */
    private final TreeMap<Integer, HSSFRow> rows = new TreeMap<Integer, HSSFRow>();
    /**
     * Set by the workbook from the type of the sheet's BOF record; it changes nothing in the
     * record model.
     */
    private boolean chartSheet;
    /**
     * Stays null until the first getPictures call; after that the same list is returned, so
     * drawing records that change later are not reflected.
     */
    private List<IPicture> pictures;

    HSSFSheet(HSSFWorkbook workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
        // Rows are read before the value records so each cell can find its row by number.
        Iterator<?> rowRecords = sheet.getRowsAggregate().getIterator();
        while (rowRecords.hasNext()) {
            RowRecord row = (RowRecord) rowRecords.next();
            rows.put(row.getRowNumber(), new HSSFRow(this, row));
        }
        for (CellValueRecordInterface cell : sheet.getValueRecords()) {
            HSSFRow row = getRow(cell.getRow());
            // A value record whose row has no ROW record gets one, which is also added to the
            // sheet's record model.
            if (row == null) {
                row = createRow(cell.getRow());
            }
            row.addCell(new HSSFCell(this, cell));
        }
    }

    /** @return the record model of this sheet */
    public Sheet getSheet() {
        return sheet;
    }

    public HSSFWorkbook getWorkbook() {
        return workbook;
    }

    public HSSFRow createRow(int rowNum) {
        RowRecord record = RowRecordsAggregate.createRow(rowNum);
        // The new ROW record goes into the record model as well as the map, so it is written out
        // with the sheet.
        sheet.addRow(record);
        HSSFRow row = new HSSFRow(this, record);
        rows.put(rowNum, row);
        return row;
    }

    public HSSFRow getRow(int rowNum) {
        return rows.get(rowNum);
    }

    public Iterator<HSSFRow> rowIterator() {
        return rows.values().iterator();
    }

    public int getPhysicalNumberOfRows() {
        return rows.size();
    }

    public int getFirstRowNum() {
        // An empty sheet gives 0 here and in getLastRowNum, the same as a sheet whose only row is
        // row 0; getPhysicalNumberOfRows tells the two apart.
        return rows.isEmpty() ? 0 : rows.firstKey();
    }

    public int getLastRowNum() {
        return rows.isEmpty() ? 0 : rows.lastKey();
    }

    public boolean isChartSheet() {
        return chartSheet;
    }

    public void setChartSheet(boolean isChartSheet) {
        chartSheet = isChartSheet;
    }

    public int getActiveCellRow() {
        return sheet.getActiveCellRow();
    }

    public void setActiveCellRow(int activeCellRow) {
        sheet.setActiveCellRow(activeCellRow);
    }

    public short getActiveCellCol() {
        return sheet.getActiveCellCol();
    }

    public void setActiveCellCol(short cell) {
        sheet.setActiveCellCol(cell);
    }

    /** @return the default row height in twips */
    public short getDefaultRowHeight() {
        return sheet.getDefaultRowHeight();
    }

    /** @return the default column width in characters */
    public int getDefaultColumnWidth() {
        return sheet.getDefaultColumnWidth();
    }

    public void setColumnWidth(int columnIndex, int width) {
        sheet.setColumnWidth(columnIndex, width);
    }

    public int getColumnWidth(int columnIndex) {
        return sheet.getColumnWidth(columnIndex);
    }

    /** @return the merged regions as "A1:B2" */
    public List<String> getMergeCells() {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            // Regions are listed in the order of the record model's merged-region index.
            result.add(sheet.getMergedRegionAt(i).formatAsString());
        }
        return result;
    }

    /**
     * @return the pictures of the sheet's drawing: each shape with a client anchor and a blip
     *         of the workbook's picture store
     */
    public List<IPicture> getPictures() {
        if (pictures == null) {
            pictures = new ArrayList<IPicture>();
            // Runs before the drawing manager is read; when getDrawingManager still gives null, or
            // aggregation returns -1, the list stays empty.
            workbook.getWorkbook().findDrawingGroup();
            if (workbook.getWorkbook().getDrawingManager() != null
                    && sheet.aggregateDrawingRecords(workbook.getWorkbook().getDrawingManager(), false) != -1) {
                // After aggregation the sheet's drawing records are held in one EscherAggregate
                // record, whose Escher tree is walked from its top records.
                EscherAggregate drawing = (EscherAggregate) sheet.findFirstRecordBySid(EscherAggregate.sid);
                for (Object record : drawing.getEscherRecords()) {
                    addPictures((EscherRecord) record);
                }
            }
        }
        return pictures;
    }

    private void addPictures(EscherRecord record) {
        // A shape container is handled as one picture candidate and not searched further; every
        // other record is searched through its children.
        if (record.getRecordId() == EscherContainerRecord.SP_CONTAINER) {
            EscherClientAnchorRecord anchor = null;
            // Zero means no blip reference was found; the picture store is 1-based, so zero never
            // selects an entry.
            int blipIndex = 0;
            for (EscherRecord child : record.getChildRecords()) {
                if (child instanceof EscherClientAnchorRecord) {
                    anchor = (EscherClientAnchorRecord) child;
                } else if (child instanceof EscherOptRecord) {
                    for (Object property : ((EscherOptRecord) child).getEscherProperties()) {
                        // Only a simple property can carry the blip index; if several appear, the
                        // last one wins.
                        if (((EscherProperty) property).getPropertyNumber() == EscherProperties.BLIP__BLIPTODISPLAY
                                && property instanceof EscherSimpleProperty) {
                            blipIndex = ((EscherSimpleProperty) property).getPropertyValue();
                        }
                    }
                }
            }
            // Shapes lacking a client anchor or a blip reference are skipped.
            if (anchor != null && blipIndex > 0) {
                // The reference is 1-based: a blip index of 3 gives the third store entry.
                EscherBSERecord bse = workbook.getBSERecord(blipIndex);
                if (bse != null && bse.getBlipRecord() != null) {
                    pictures.add(new HSSFSheetPicture(anchor, bse.getBlipRecord().getPicturedata()));
                }
            }
        } else {
            for (EscherRecord child : record.getChildRecords()) {
                addPictures(child);
            }
        }
    }
}
