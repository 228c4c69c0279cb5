/*
 * Loads an XLSX workbook from its package parts into sheet objects and writes it back out, serving
 * as the workbook the spreadsheet model reads through IWorkbook. init parses the main workbook
 * part first, which supplies the sheet id list every later step iterates. It then parses styles,
 * themes and shared strings, then the active sheet, the other sheets, and finally the drawings
 * whose pictures are attached to each sheet. Without editing functionality the sheet stages chain
 * through nested Runnables that notify DocumentLoadingEventsListener after each stage; with it
 * they run in the same order without notifications. Saving marshals the main part, each sheet,
 * styles and themes into their parts, strips calc chain, pivot and comments data, and zips the
 * block helper's directory to a path or stream.
 */
package org.apache.poi.xssf.usermodel;

import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quicksheet.DocAdapter;
import com.qo.android.quicksheet.recalc.CellsRecalculationStrategy;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.ForceCloseException;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.poi.common.RSProgress;
import org.apache.poi.commonxml.container.XPOIDocument;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.container.XPOIZIPManager;
import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hssf.usermodel.HSSFCellDependenciesResolver;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IPalette;
import org.apache.poi.ssf.IPicture;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xssf.XSSFImageWalker;
import org.apache.poi.xssf.XSSFSharedStringsWalker;
import org.apache.poi.xssf.XSSFSheetWalker;
import org.apache.poi.xssf.XSSFStylesWalker;
import org.apache.poi.xssf.XSSFThemesWalker;
import org.apache.poi.xssf.XSSFWalker;
import org.apache.poi.xssf.marshall.XPOISheetMarshaller;
import org.apache.poi.xssf.marshall.XPOIStylesMarshaller;
import org.apache.poi.xssf.marshall.XPOIThemesMarshaller;
import org.apache.poi.xssf.marshall.XSSFDocumentMarshaller;
import org.apache.poi.xssf.model.XPOISheetID;
import org.xmlpull.v1.XmlPullParserException;

public class XSSFDocument extends XPOIDocument<ICell>
        implements ISSFDocument, IWorkbook {

    /**
     * Relationship type URIs passed to getPartByType on the main part, or matched in the worksheet
     * relationship files when pivot and comments data are stripped.
     */
    public final static String COMMENTS_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments";
    public final static String SHARED_STRINGS_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
    public final static String PIVOT_TABLE_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable";
    public final static String DRAWING_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";
    public final static String THEME_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    public final static String CALC_CHAIN_PART_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/calcChain";
    /**
     * Added to the sheet count to form the progress total; with 3 sheets, setTotalItems receives
     * 9.
     */
    public static final int POIPARTS_ALWAYS_EXIST_NUMBER = 6;

    /**
     * Held per instance, so setActiveSheet on one XSSFDocument does not change which sheet
     * another one treats as active.
     */
    private int m_activeSheetIndex = 0;
    /**
     * Sheet ids in workbook order, filled through addSheetID; a list position is the sheet index
     * used by getSheetAt, getSheetName and m_activeSheetIndex, and parseMainPart counts it right
     * after its walker returns.
     */
    private ArrayList<XPOISheetID> m_sheetIds = new ArrayList<XPOISheetID>();
    /**
     * Shared string ids in the order addSharedStringId appended them; getStringItemIndex maps a
     * position to its id.
     */
    private ArrayList<Integer> m_sharedStringsIds = new ArrayList<Integer>();
    /**
     * Null until createCellDependenciesResolver is called; getDependenciesResolver returns it as
     * is.
     */
    XSSFCellDependenciesResolver dependenciesResolver;
    private String pathToFile;

    /**
     * External references
     */
    private HashMap<Integer, String> externalReferences;
    /**
     * Set by initWorkbook; null when init is called directly, in which case no stage reports
     * progress.
     */
    private RSProgress progressCallback;
    /**
     * Receives the active sheet before that sheet is parsed, and only when editing functionality
     * is absent.
     */
    private DocAdapter docAdapter;

    public XSSFDocument(File file, XPOIBlockHelper blockHelper)
            throws StorageException, InvalidFormatException, IOException {
        super(file, blockHelper);
    }

    public XSSFDocument(InputStream is, XPOIBlockHelper blockHelper) throws StorageException, InvalidFormatException {
        super(is, blockHelper);
    }

    /**
     * Stores the callback before init so every parse stage reports progress.
     */
    public void initWorkbook(RSProgress callback) throws Exception {
        this.progressCallback = callback;
        init();
    }

    public void init() throws StorageException, InvalidFormatException {

        // One walker serves every sheet parse; setSheet retargets it before each stream.
        XSSFSheetWalker sheetWalker = new XSSFSheetWalker(m_blockHelper, this);

        // Must run first: the remaining stages iterate m_sheetIds, and the progress total is
        // counted from it.
        parseMainPart();
        parseStylesPart();
        parseThemesPart();
        parseSharedStringsPart();
        // Without editing functionality, loading runs as a chain of Runnables that notify
        // listeners after the active sheet, after the other sheets and after the pictures.
        if (!FeatureHelper.hasExcelEditingFunctionality()) {
            ActiveSheetLoaderThread activeSheetLoader = new ActiveSheetLoaderThread(sheetWalker);
            // run is called directly, so the whole chain completes on this thread before init
            // continues.
            activeSheetLoader.run();
        } else {
            // Same stages as the chain, but without listener notifications.
            parseActiveSheet(sheetWalker);
            parseNotActiveSheets(sheetWalker);
            Map<XPOISheetID, List<XPOIStubObject>> picsMap = parseDrawingsPart();
            setPicturesForSheets(picsMap);
        }
        // Set only after every stage returns; an exception from any stage leaves it unset.
        done = true;
    }

    /**
     * Skips the active sheet, already parsed by parseActiveSheet, by comparing sheet ids rather
     * than list positions. Each parsed sheet ticks progress once. An I/O failure becomes
     * StorageException and a parse failure InvalidFormatException, and either stops the loop.
     */
    private void parseNotActiveSheets(XSSFSheetWalker sheetWalker) {
        for (XPOISheetID sheetID : m_sheetIds) {
            if (sheetID.getSheetId() != m_sheetIds.get(m_activeSheetIndex).getSheetId()) {
                XPOISheet sheet = null;
                try {
                    // A fresh sheet is built for each id and filled by the walker from that id's
                    // part; init then completes it.
                    sheet = new XPOISheet(m_blockHelper, sheetID, this);
                    sheetWalker.setSheet(sheet);
                    sheetWalker.parseStream(getMainPart().getPartById(sheetID.getId()).getInputStream(), sheet);
                    sheet.init();
                    if (progressCallback != null) {
                        progressCallback.nextItemCallback();
                    }
                } catch (IOException e) {
                    throw new StorageException("Can't save stream, sdcard might be full", e);
                } catch (XmlPullParserException e) {
                    throw new InvalidFormatException("Invalid format", e);
                }
            }
        }
    }

    /**
     * Parses the sheet at m_activeSheetIndex; needs at least one sheet id and that index in range,
     * or get throws IndexOutOfBoundsException.
     */
    private void parseActiveSheet(XSSFSheetWalker sheetWalker) {
        XPOISheet sheet;
        XPOISheetID activeSheetID = m_sheetIds.get(m_activeSheetIndex);
        try {
            sheet = new XPOISheet(m_blockHelper, activeSheetID, this);
            // The adapter gets the sheet before parsing, so it already holds the sheet while rows
            // are still being read.
            if (!FeatureHelper.hasExcelEditingFunctionality()) {
                if (docAdapter != null) {
                    docAdapter.setActiveSheet(sheet);
                }
            }
            sheetWalker.setSheet(sheet);
            sheetWalker.parseStream(getMainPart().getPartById(activeSheetID.getId()).getInputStream(), sheet);
            sheet.init();
            if (progressCallback != null) {
                progressCallback.nextItemCallback();
            }
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be full", e);
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        }
    }

    /**
     * Turns each sheet's parsed drawings into pictures and stores them on the sheet; sheets absent
     * from picsMap get an empty list. Only drawings that carry a picture become an XSSFPicture,
     * with anchor columns, rows and offsets parsed from the from and to markers' text attributes;
     * text that is not an integer throws NumberFormatException, which is not caught here.
     */
    private void setPicturesForSheets(Map<XPOISheetID, List<XPOIStubObject>> picsMap) {
        for (int curSheetIndex = 0; curSheetIndex < m_sheetIds.size(); curSheetIndex++) {
            XPOISheetID sheetID = m_sheetIds.get(curSheetIndex);
            // Keys are the same XPOISheetID objects that parseDrawingsPart took from m_sheetIds,
            // so the lookup matches even by identity.
            List<XPOIStubObject> poiPics = picsMap.get(sheetID);
            List<IPicture> pics = new ArrayList<IPicture>();
            if (poiPics != null) {
                for (XPOIStubObject poiPic : poiPics) {
                    if (((XPOIDrawing) poiPic).getPicture() != null) {
                        byte[] pictureData = ((XPOIDrawing) poiPic).getPicture().getBlip().getData();
                        int col1 = Integer.parseInt(((XPOIDrawing) poiPic).getFrom().getCol().getAttribute("text"));
                        int col2 = Integer.parseInt(((XPOIDrawing) poiPic).getTo().getCol().getAttribute("text"));
                        int row1 = Integer.parseInt(((XPOIDrawing) poiPic).getFrom().getRow().getAttribute("text"));
                        int row2 = Integer.parseInt(((XPOIDrawing) poiPic).getTo().getRow().getAttribute("text"));
                        int dx1 = Integer.parseInt(((XPOIDrawing) poiPic).getFrom().getColOff().getAttribute("text"));
                        int dx2 = Integer.parseInt(((XPOIDrawing) poiPic).getTo().getColOff().getAttribute("text"));
                        int dy1 = Integer.parseInt(((XPOIDrawing) poiPic).getFrom().getRowOff().getAttribute("text"));
                        int dy2 = Integer.parseInt(((XPOIDrawing) poiPic).getTo().getRowOff().getAttribute("text"));
                        if (!isPictureHeightWidthZero(col1, col2, row1, row2, dx1, dx2, dy1, dy2)) {
                            XSSFPicture picture = new XSSFPicture(pictureData, col1, col2, row1, row2, dx1, dx2, dy1,
                                    dy2);
                            pics.add(picture);
                        }
                    }
                }
            }
            try {
                // An IOException while fetching or caching a sheet only prints its trace, and the
                // loop moves on to the next sheet.
                XPOISheet sheet = (XPOISheet) getSheetAt(curSheetIndex);
                if (sheet != null) {
                    sheet.setPics(pics);
                    // Stored again, so a sheet the block store had already written out keeps them.
                    sheet.toCache(sheetID.getShareID());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the drawing objects of each sheet that has a drawing relationship; sheets without
     * one get no entry. A failure for one sheet only prints its trace, and all drawings together
     * tick progress once.
     */
    private Map<XPOISheetID, List<XPOIStubObject>> parseDrawingsPart() {
        Map<XPOISheetID, List<XPOIStubObject>> picsMap = new HashMap<XPOISheetID, List<XPOIStubObject>>();
        for (XPOISheetID sheetID : m_sheetIds) {
            try {
                XPOIPart drawingXML = getMainPart().getPartById(sheetID.getId()).getPartByType(DRAWING_PART_TYPE);
                XSSFImageWalker imageWalker = new XSSFImageWalker(drawingXML);
                if (drawingXML != null) {
                    List<XPOIStubObject> drawings = imageWalker.parseStream(drawingXML.getInputStream());
                    picsMap.put(sheetID, drawings);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        if (progressCallback != null) {
            progressCallback.nextItemCallback();
        }
        return picsMap;
    }

    /**
     * Shared strings are optional: with no such part nothing is parsed, but progress still ticks.
     * Read or parse errors become InvalidFormatException.
     */
    private void parseSharedStringsPart() {
        XPOIPart sharedStringsPart;
        XSSFSharedStringsWalker sharedStringsWalker;
        try {
            sharedStringsPart = getMainPart().getPartByType(SHARED_STRINGS_PART_TYPE);
            if (sharedStringsPart != null) {
                sharedStringsWalker = new XSSFSharedStringsWalker(this, m_blockHelper);
                sharedStringsWalker.parseStream(sharedStringsPart.getInputStream());
            }
        } catch (IOException e) {
            throw new InvalidFormatException("Invalid format", e);
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        }

        if (progressCallback != null) {
            progressCallback.nextItemCallback();
        }
    }

    /**
     * The theme part is optional. Unlike styles, a failure here only prints its trace, and loading
     * continues.
     */
    private void parseThemesPart() {
        XPOIPart themesPart;
        XSSFThemesWalker themesWalker;
        try {
            themesPart = getMainPart().getPartByType(THEME_PART_TYPE);
            themesWalker = new XSSFThemesWalker(this, m_blockHelper);
            if (themesPart != null) {
                themesWalker.parseStream(themesPart.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        if (progressCallback != null) {
            progressCallback.nextItemCallback();
        }
    }

    /**
     * Unlike themes, any read or parse error in the styles part aborts loading with
     * InvalidFormatException.
     */
    private void parseStylesPart() {
        XPOIPart stylesPart;
        XSSFStylesWalker stylesWalker;
        try {
            stylesPart = getMainPart()
                    .getPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
            stylesWalker = new XSSFStylesWalker(this, m_blockHelper);
            stylesWalker.parseStream(stylesPart.getInputStream());
        } catch (IOException e) {
            throw new InvalidFormatException("Invalid format", e);
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        }

        if (progressCallback != null) {
            progressCallback.nextItemCallback();
        }
    }

    /**
     * Parses the workbook part with a walker given this document, then sets the progress total
     * from the sheet count plus POIPARTS_ALWAYS_EXIST_NUMBER and ticks once. Any exception from
     * the walker, checked or not, becomes InvalidFormatException.
     */
    private void parseMainPart() {
        XSSFWalker mainWalker;
        try {
            mainWalker = new XSSFWalker(this);
            mainWalker.parseStream(getMainPart().getInputStream());
        } catch (Exception e) {
            throw new InvalidFormatException("Invalid format", e);
        }
        int totalPartsCount = m_sheetIds.size() + POIPARTS_ALWAYS_EXIST_NUMBER;
        if (progressCallback != null) {
            progressCallback.setTotalItems(totalPartsCount);
        }
        if (progressCallback != null) {
            progressCallback.nextItemCallback();
        }
    }

    /**
     * True when the anchor has no width (same column and column offset) or no height (same row and
     * row offset); e.g. col1 = col2 = 2 with dx1 = dx2 = 0 gives true whatever the rows, so the
     * picture is dropped.
     */
    private boolean isPictureHeightWidthZero(int col1, int col2, int row1, int row2, int dx1, int dx2, int dy1, int dy2) {
        return ((col1 == col2) && (dx1 == dx2)) || ((row1 == row2) && (dy1 == dy2));
    }

    /**
     * Saves to a file path with the default workbook marshaller.
     */
    public void save(String path) throws StorageException, InvalidFormatException {
        save(new XSSFDocumentMarshaller(), path);
    }

    /**
     * Appends in call order, so the n-th call fills position n - 1.
     */
    public void addSharedStringId(int id) {
        m_sharedStringsIds.add(id);
    }

    public int getSharedStringCount() {
        return m_sharedStringsIds.size();
    }

    /**
     * An index out of range is logged and yields 0 instead of throwing.
     */
    public int getStringItemIndex(int index) {
        int id;
        try {
            id = m_sharedStringsIds.get(index);
        } catch (Exception e) {
            Log.error(e);
            id = 0;
        }
        return id;
    }

    public void addSheetID(XPOISheetID id) {
        m_sheetIds.add(id);
    }

    public int getActiveSheetIndex() {
        return m_activeSheetIndex;
    }

    /**
     * Stores the index unchecked; parseActiveSheet reads it, so a value outside the sheet list
     * fails there.
     */
    public void setActiveSheet(int sheetIndex) throws IOException {
        m_activeSheetIndex = sheetIndex;
    }

    public int getNumberOfSheets() {
        return m_sheetIds.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the sheet list.
     */
    public String getSheetName(int i) {
        return m_sheetIds.get(i).getName();
    }

    /**
     * Fonts come from a class-level container, not from this document.
     */
    public IFont getFontAt(short id) {
        return XPOIFontsContainer.getByIndex(id);
    }

    /**
     * Fetches the sheet stored under its share id and reattaches this document's block helper.
     * Returns null when getObject returns null or the stored object's class cannot be loaded.
     */
    public ISheet getSheetAt(int index) throws IOException {
        XPOISheet res;
        try {
            res = (XPOISheet) getObject(m_sheetIds.get(index).getShareID());
            if (res != null) {
                res.setBlockHelper(m_blockHelper);
            }
        } catch (ClassNotFoundException e) {
            res = null;
        }
        return res;
    }

    /**
     * The palette is a shared singleton, the same for every document.
     */
    public IPalette getCustomPalette() {
        return XPOIIndexedColors.getInstance();
    }

    public ISheet createEmptySheet(int index) {
        return null;
    }

    /**
     * Same save sequence as the path variant, with the zip written to the stream.
     */
    public void write(OutputStream stream) throws IOException {
        save(new XSSFDocumentMarshaller(), stream);
    }

    /**
     * Case-insensitive match returning the first matching position, or -1 when no name matches.
     */
    public int getSheetIndex(String sheetName) {
        int num = getNumberOfSheets();
        for (int i = 0; i < num; i++) {
            if (getSheetName(i).equalsIgnoreCase(sheetName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Derives the index from the sheet's own id minus one, e.g. sheet id 3 gives index 2; this
     * agrees with list positions only when ids run 1, 2, 3 in list order.
     */
    public int getSheetIndex(XPOISheet sheet) {
        return sheet.getSheetId().getSheetId() - 1;
    }

    /**
     * Returns the live list, so a caller's changes alter this document's sheets.
     */
    public ArrayList<XPOISheetID> getSheetIDs() {
        return m_sheetIds;
    }

    /**
     * Writes each model back to its part in the block helper's directory, removes calc chain,
     * pivot and comments data, then zips that directory to the path. ForceCloseException only
     * prints its trace, so save returns normally and every step after the throw is skipped.
     */
    public void save(XPOIBaseMarshaller m, String path) throws StorageException, InvalidFormatException {
        try {
            marshall(m, getMainPart().getOutputStream());
            marshallSheets();
            marshallStyles();
            marshallThemes();
            tempDeleteCalcChain();
            tempDeletePivotAndCommentsData();
            XPOIZIPManager zipManager = new XPOIZIPManager(m_blockHelper.getPath());
            zipManager.save(path);
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format");
        } catch (ClassNotFoundException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream counterpart of the path save: same steps, with the zip written to os instead of a
     * file.
     */
    @Override
    public void save(XPOIBaseMarshaller m, OutputStream os) throws StorageException, InvalidFormatException {
        try {
            marshall(m, getMainPart().getOutputStream());
            marshallSheets();
            marshallStyles();
            marshallThemes();
            tempDeleteCalcChain();
            tempDeletePivotAndCommentsData();
            XPOIZIPManager zipManager = new XPOIZIPManager(m_blockHelper.getPath());
            zipManager.saveToStream(os);
        } catch (IOException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format");
        } catch (ClassNotFoundException e) {
            throw new StorageException("Can't save stream, sdcard might be corrupted");
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    /**
     * i advances alongside the loop so getSheetAt(i) fetches the sheet of the same id. A failure
     * here throws, unlike in styles and themes.
     */
    private void marshallSheets() {
        XPOISheetMarshaller sheetMarshaller;
        int i = 0;
        for (XPOISheetID sheetID : m_sheetIds) {
            sheetMarshaller = new XPOISheetMarshaller();
            try {
                sheetMarshaller.marshall((XPOISheet) getSheetAt(i),
                        getMainPart().getPartById(sheetID.getId()).getOutputStream());
            } catch (IOException e) {
                throw new StorageException("Can't save stream, sdcard might be corrupted", e);
            } catch (XmlPullParserException e) {
                throw new InvalidFormatException("Invalid format", e);
            }
            i++;
        }
    }

    /**
     * Writes the class-level cell format container into the styles part; failures only print their
     * trace.
     */
    private void marshallStyles() {
        XPOIStylesMarshaller cellStylesMarshaller = new XPOIStylesMarshaller();
        XPOIPart stylesPart;
        try {
            stylesPart = getMainPart()
                    .getPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
            cellStylesMarshaller.marshall(XPOICellFormatsContainer.getInstance(), stylesPart.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the color scheme singleton into the theme part when one exists; failures only print
     * their trace.
     */
    private void marshallThemes() {
        XPOIThemesMarshaller themesMarshaller = new XPOIThemesMarshaller();
        XPOIPart stylesPart;
        try {
            stylesPart = getMainPart().getPartByType(THEME_PART_TYPE);
            // The theme part is optional, as in parseThemesPart.
            if (stylesPart != null) {
                themesMarshaller.marshall(XPOIColorScheme.getInstance(), stylesPart.getOutputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ForceCloseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the calc chain part if present, so the saved package carries none; failures only
     * print their trace.
     */
    private void tempDeleteCalcChain() {
        try {
            XPOIPart calcChainPart = getMainPart().getPartByType(CALC_CHAIN_PART_TYPE);
            if (calcChainPart != null) {
                calcChainPart.deletePart();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the extracted package under the temp dir: deletes the pivot cache and pivot table
     * folders, then rewrites each worksheet relationship file with its pivot table and comments
     * Relationship elements removed.
     */
    private void tempDeletePivotAndCommentsData() {
        // Pivot
        String pivotCache = StorageHelper.getTempDir() + File.separator + "tmpooxml" + File.separator + "xl"
                + File.separator + "pivotCache";
        String pivotTables = StorageHelper.getTempDir() + File.separator + "tmpooxml" + File.separator + "xl"
                + File.separator + "pivotTables";
        deleteTree(new File(pivotCache));
        deleteTree(new File(pivotTables));

        // Comments
        String sheetRels = StorageHelper.getTempDir() + File.separator + "tmpooxml" + File.separator + "xl"
                + File.separator + "worksheets" + File.separator + "_rels";
        File relsDir = new File(sheetRels);
        if (relsDir.exists()) {
            try {
                File[] rels = relsDir.listFiles();
                for (int k = 0; k < rels.length; k++) {
                    File f = rels[k];
                    FileReader fr = new FileReader(f);
                    char[] c = new char[(int) f.length()];
                    StringBuffer sbuf = new StringBuffer();
                    int n;
                    // Appends only the n chars each read returns, so a short read still yields the
                    // whole file.
                    while ((n = fr.read(c, 0, c.length)) > 0) {
                        sbuf.append(c, 0, n);
                    }
                    fr.close();
                    // Each regex removes a whole Relationship element whose Type attribute equals
                    // the URI, whatever attributes sit before or after it; the match ends at the
                    // first '>'.
                    String result = sbuf
                            .toString()
                            .replaceAll(
                                    "<Relationship([^>]*)Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable\"([^>]*)>",
                                    "")
                            .replaceAll(
                                    "<Relationship([^>]*)Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\"([^>]*)>",
                                    "");
                    FileWriter fw = new FileWriter(f);
                    fw.write(result);
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes files and subfolders depth first, then the folder itself. Returns whether that final
     * delete succeeded, which is false when path did not exist.
     */
    private static boolean deleteTree(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteTree(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }

    public HSSFCellDependenciesResolver getDependenciesResolver() {
        return dependenciesResolver;
    }

    public void createCellDependenciesResolver() {
        dependenciesResolver = new XSSFCellDependenciesResolver(this);
    }

    /**
     * Creates the map lazily; the first reference stored for an index wins and later ones are
     * ignored.
     */
    public void addExternalReference(int index, String ref) {
        if (externalReferences == null) {
            externalReferences = new HashMap<Integer, String>();
        }
        if (externalReferences.get(index) == null) {
            externalReferences.put(index, ref);
        }
    }

    /**
     * A missing map or index yields an empty string, never null.
     */
    public String getExternalReferenceByIndex(int index) {
        String externalRef = externalReferences != null ? externalReferences.get(index) : null;
        return externalRef != null ? externalRef : "";
    }

    /**
     * Keeps the directory part with its trailing separator, e.g. "dir/book.xlsx" becomes "dir/"
     * when the separator is "/"; a path without a separator is kept whole.
     */
    public void setDocumentPath(String path) {
        this.pathToFile = path;
        int indexOfLastSlash = pathToFile.lastIndexOf(File.separator);
        if (indexOfLastSlash != -1) {
            pathToFile = pathToFile.substring(0, indexOfLastSlash + 1);
        }
    }

    /**
     * Empty string until setDocumentPath is called.
     */
    public String getDocumentPath() {
        return pathToFile != null ? pathToFile : "";
    }

    private CellsRecalculationStrategy recalculationStrategy;

    public void setCellsRecalculationStrategy(CellsRecalculationStrategy recalculationStrategy) {
        this.recalculationStrategy = recalculationStrategy;
    }

    public CellsRecalculationStrategy getCellsRecalculationStrategy() {
        return recalculationStrategy;
    }

    private LinkedList<DocumentLoadingEventsListener> documentLoadingEventsListeners;

    /**
     * Fires onRowAdded only when editing functionality is absent, the same mode in which init uses
     * the listener chain.
     */
    public void notifyRowsLoadingListeners(int rowNum) {
        if (!FeatureHelper.hasExcelEditingFunctionality()) {
            if (documentLoadingEventsListeners != null) {
                for (DocumentLoadingEventsListener rowsLoadingLister : documentLoadingEventsListeners) {
                    rowsLoadingLister.onRowAdded(rowNum);
                }
            }
        }
    }

    public void setDocAdapter(DocAdapter docAdapter) {
        this.docAdapter = docAdapter;
    }


    /**
     * Callbacks of the non-editing load, fired in the order active sheet, other sheets, pictures;
     * onRowAdded arrives through notifyRowsLoadingListeners.
     */
    public interface DocumentLoadingEventsListener {
        void onRowAdded(int rowNum);

        void onActiveSheetLoadingComplete();

        void onNotActiveSheetLoadingComplete();

        void onDocumentPicturesLoaded();
    }

    /**
     * Listeners are kept and notified in the order they were added; a listener added twice is
     * notified twice.
     */
    public void addDocumentActionListener(DocumentLoadingEventsListener eventsListener) {
        if (documentLoadingEventsListeners == null) {
            documentLoadingEventsListeners = new LinkedList<DocumentLoadingEventsListener>();
        }
        documentLoadingEventsListeners.add(eventsListener);
    }

    /**
     * Second stage: parses the other sheets, notifies listeners, then runs the picture stage on
     * the same thread.
     */
    private class NotActiveSheetsLoader implements Runnable {
        private XSSFSheetWalker sheetWalker;

        private NotActiveSheetsLoader(XSSFSheetWalker sheetWalker) {
            this.sheetWalker = sheetWalker;
        }

        @Override
        public void run() {
            parseNotActiveSheets(sheetWalker);
            notifyNotActiveSheetLoadingListeners();
            PicturesLoader picturesLoader = new PicturesLoader();
            picturesLoader.run();
        }
    }

    /**
     * First stage, run on whatever thread calls run: parses the active sheet, notifies listeners,
     * then runs the second stage.
     */
    private class ActiveSheetLoaderThread implements Runnable {
        private XSSFSheetWalker sheetWalker;

        private ActiveSheetLoaderThread(XSSFSheetWalker sheetWalker) {
            this.sheetWalker = sheetWalker;
        }

        @Override
        public void run() {
            parseActiveSheet(sheetWalker);
            notifyActiveSheetLoadingListeners();
            NotActiveSheetsLoader notActiveSheetsLoader = new NotActiveSheetsLoader(sheetWalker);
            notActiveSheetsLoader.run();
        }
    }

    /**
     * Last stage: attaches pictures to every sheet, then notifies listeners.
     */
    private class PicturesLoader implements Runnable {
        @Override
        public void run() {
            Map<XPOISheetID, List<XPOIStubObject>> picsMap = parseDrawingsPart();
            setPicturesForSheets(picsMap);
            notifyPicturesLoadingCompleteListeners();
        }
    }

    /**
     * Unlike notifyRowsLoadingListeners, this and the next two notifiers do not check the editing
     * mode.
     */
    public void notifyActiveSheetLoadingListeners() {
        if (documentLoadingEventsListeners != null) {
            for (DocumentLoadingEventsListener documentLoadingEventsListener : documentLoadingEventsListeners) {
                documentLoadingEventsListener.onActiveSheetLoadingComplete();
            }
        }
    }

    public void notifyNotActiveSheetLoadingListeners() {
        if (documentLoadingEventsListeners != null) {
            for (DocumentLoadingEventsListener notActiveSheetLoadingListener : documentLoadingEventsListeners) {
                notActiveSheetLoadingListener.onNotActiveSheetLoadingComplete();
            }
        }
    }

    public void notifyPicturesLoadingCompleteListeners() {
        if (documentLoadingEventsListeners != null) {
            for (DocumentLoadingEventsListener notActiveSheetLoadingListener : documentLoadingEventsListeners) {
                notActiveSheetLoadingListener.onDocumentPicturesLoaded();
            }
        }
    }
}
