package org.apache.poi.hssf.usermodel;

import com.qo.android.quicksheet.recalc.CellsRecalculationStrategy;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.POIDocument;
import org.apache.poi.common.RSProgress;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.model.RecordStream;
import org.apache.poi.hssf.model.Sheet;
import org.apache.poi.hssf.model.Workbook;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.DrawingGroupRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.aggregates.RecordAggregate.RecordVisitor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ssf.ICellDependenciesResolver;
import org.apache.poi.ssf.IWorkbook;

/**
 * An .xls (BIFF8) workbook: the "Workbook" stream of an OLE2 file read into POI's record model,
 * with a sheet object for each sheet.
 */
public final class HSSFWorkbook extends POIDocument implements IWorkbook {

    private static final String WORKBOOK_ENTRY = "Workbook";

    /** The name some programs give the workbook stream. */
    private static final String WORKBOOK_ENTRY_UPPER = "WORKBOOK";

    private static boolean release2Behaviour;

    private Workbook workbook;
    private final List<HSSFSheet> sheets = new ArrayList<HSSFSheet>();
    private HSSFPalette palette;
    private HSSFDataFormat dataFormat;
    private List<EscherBSERecord> pictureStore;
    private String documentPath;
    private CellsRecalculationStrategy cellsRecalculationStrategy;
    private ICellDependenciesResolver dependenciesResolver;

    /**
     * Switches the viewer builds' behaviour on for the workbooks opened from now on.
     */
    public static void enableRelease2Behaviour() {
        release2Behaviour = true;
    }

    /**
     * Reads the OLE2 file held in the buffer; the sheets are read by initWorkbook.
     */
    public HSSFWorkbook(ByteBuffer buffer, RSProgress progress) throws IOException {
        super(new POIFSFileSystem(toStream(buffer)));
    }

    private static InputStream toStream(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Reads the workbook records, then each sheet, counting the sheets as the progress items.
     */
    public void initWorkbook(RSProgress progress) throws Exception {
        InputStream stream;
        try {
            stream = directory.createDocumentInputStream(WORKBOOK_ENTRY);
        } catch (FileNotFoundException e) {
            stream = directory.createDocumentInputStream(WORKBOOK_ENTRY_UPPER);
        }
        List<Record> records = RecordFactory.createRecords(stream);
        workbook = Workbook.createWorkbook(records);
        int offset = workbook.getNumRecords();
        if (progress != null) {
            progress.setTotalItems(workbook.getNumSheets());
        }
        RecordStream sheetRecords = new RecordStream(records, offset);
        while (sheetRecords.hasNext()) {
            Record bof = records.get(offset + sheetRecords.getCountRead());
            HSSFSheet sheet = new HSSFSheet(this, Sheet.createSheet(sheetRecords));
            sheet.setChartSheet(bof instanceof BOFRecord && ((BOFRecord) bof).getType() == BOFRecord.TYPE_CHART);
            sheets.add(sheet);
            if (progress != null) {
                progress.nextItemCallback();
            }
        }
        // after the sheets: a workbook without a palette record gets one added to its records
        palette = new HSSFPalette(workbook.getCustomPalette());
        dataFormat = new HSSFDataFormat(workbook);
    }

    public void setDocumentPath(String filePath) {
        documentPath = filePath;
    }

    /** @return the record model of the workbook */
    public Workbook getWorkbook() {
        return workbook;
    }

    public HSSFSheet getSheetAt(int index) {
        return sheets.get(index);
    }

    public int getNumberOfSheets() {
        return sheets.size();
    }

    public String getSheetName(int index) {
        return workbook.getSheetName(index);
    }

    public int getSheetIndex(String name) {
        return workbook.getSheetIndex(name);
    }

    public int getSheetIndex(HSSFSheet sheet) {
        return sheets.indexOf(sheet);
    }

    public int getActiveSheetIndex() {
        return workbook.getWindowOne().getActiveSheetIndex();
    }

    public void setActiveSheet(int index) {
        workbook.getWindowOne().setActiveSheetIndex(index);
    }

    /**
     * @return a sheet without cells, shown in place of the sheet at that index (a chart sheet)
     */
    public HSSFSheet createEmptySheet(int index) {
        return new HSSFSheet(this, Sheet.createSheet());
    }

    public HSSFFont getFontAt(short index) {
        return new HSSFFont(index, workbook.getFontRecordAt(index), this);
    }

    public HSSFCellStyle getCellStyleAt(short index) {
        return new HSSFCellStyle(index, workbook.getExFormatAt(index), this);
    }

    public HSSFPalette getCustomPalette() {
        return palette;
    }

    /**
     * @return the picture store entry (1-based, as shapes refer to it) of the workbook's drawing
     *         group, or null
     */
    EscherBSERecord getBSERecord(int index) {
        if (pictureStore == null) {
            pictureStore = new ArrayList<EscherBSERecord>();
            for (Record r : workbook.getRecords()) {
                if (r instanceof DrawingGroupRecord) {
                    ((DrawingGroupRecord) r).decode();
                    for (Object escher : ((DrawingGroupRecord) r).getEscherRecords()) {
                        addPictureStore((EscherRecord) escher);
                    }
                }
            }
        }
        return index > 0 && index <= pictureStore.size() ? pictureStore.get(index - 1) : null;
    }

    private void addPictureStore(EscherRecord escher) {
        if (escher instanceof EscherBSERecord) {
            pictureStore.add((EscherBSERecord) escher);
        } else {
            for (EscherRecord child : escher.getChildRecords()) {
                addPictureStore(child);
            }
        }
    }

    /** @return the format string of a built-in or workbook-defined number format */
    String getFormatString(short formatIndex) {
        return dataFormat.getFormat(formatIndex);
    }

    public void setCellsRecalculationStrategy(CellsRecalculationStrategy strategy) {
        cellsRecalculationStrategy = strategy;
    }

    public CellsRecalculationStrategy getCellsRecalculationStrategy() {
        return cellsRecalculationStrategy;
    }

    public ICellDependenciesResolver getDependenciesResolver() {
        return dependenciesResolver;
    }

    public void createCellDependenciesResolver() {
        dependenciesResolver = new HSSFCellDependenciesResolver(this);
    }

    /**
     * Writes the workbook as an OLE2 file: the records of the workbook and its sheets as the
     * "Workbook" stream, the document properties, and the file's other entries as they were.
     */
    public void write(OutputStream stream) throws IOException {
        SummaryInformation summary = getSummaryInformation();
        DocumentSummaryInformation documentSummary = getDocumentSummaryInformation();
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(getBytes()), WORKBOOK_ENTRY);
        List<String> written = new ArrayList<String>(Arrays.asList(WORKBOOK_ENTRY, WORKBOOK_ENTRY_UPPER));
        if (summary != null || documentSummary != null) {
            writeProperties(fs, written);
        }
        copyNodes(filesystem, fs, written);
        fs.writeFilesystem(stream);
    }

    private byte[] getBytes() {
        int size = workbook.getSize();
        List<List<Record>> sheetRecords = new ArrayList<List<Record>>();
        for (int i = 0; i < sheets.size(); i++) {
            Sheet sheet = sheets.get(i).getSheet();
            sheet.preSerialize();
            workbook.setSheetBof(i, size);
            final List<Record> records = new ArrayList<Record>();
            final int[] sheetSize = new int[1];
            sheet.visitContainedRecords(new RecordVisitor() {
                public void visitRecord(Record r) {
                    records.add(r);
                    sheetSize[0] += r.getRecordSize();
                }
            }, size);
            sheetRecords.add(records);
            size += sheetSize[0];
        }
        byte[] data = new byte[size];
        int pos = workbook.serialize(0, data);
        for (List<Record> records : sheetRecords) {
            for (Record r : records) {
                pos += r.serialize(pos, data);
            }
        }
        return data;
    }
}
