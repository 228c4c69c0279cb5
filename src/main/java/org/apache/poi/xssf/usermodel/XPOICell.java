/*
 * Represents one spreadsheet cell, either read from a sheet's XML or created inside a row; it
 * holds its raw value text, a type code and links to a formula, an inline string or a shared
 * string item. init() reads the cell attributes, takes the column from the reference and the type
 * from the "t" attribute, then stores the cell through the block helper and registers it with its
 * row; default cells are skipped. Getters convert the raw text according to the type, and setters
 * pick a type and reset the cached string. Type codes follow the "t" mapping: 0 number, 1 string,
 * 2 formula, 3 untyped text or blank, 4 boolean, 5 error.
 */
package org.apache.poi.xssf.usermodel;

import com.qo.logger.Log;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.apache.poi.util.UnsupportedCharactersConverter;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOICell extends XPOICachedObject
        implements ICell {
    /**
     * Memo of getStringCellValue; the value setters reset it to null so the next read recomputes
     * it.
     */
    private String cachedCellValue;
    /**
     * Raw value text; for string cells it holds the shared string table index read from the XML,
     * which init maps to sharedStringIndex.
     */
    private String cellValue;
    /**
     * Key passed to the block helper to load the shared string item.
     */
    private int sharedStringIndex;
    private XPOIInlineString inlineRTS;
    private XPOIStringItem xpoiStringItem;
    private XPOICellFormula formula;
    private int styleIndex;
    private int metadataIndex;
    private boolean showPhonetic;
    private int valueMetadata;
    /**
     * Type code; see the mapping in setCellType(String).
     */
    private int cellType;
    /**
     * Column number; init derives it from the reference letters, with A as 1.
     */
    private int columnIndex;
    String cellReference;
    /**
     * Transient, so it is left out of Java serialization, like the document below.
     */
    private transient XPOICellStyle cachedStyle;
    private transient XSSFDocument m_document;

    /**
     * Creates an empty cell in a row with type 3, an empty value and the row's style, and builds
     * its reference from the address and column. It is cached at once through toCacheAlternate, so
     * unlike toCache it is stored even when it is a default cell.
     */
    public XPOICell(XPOIRow parent, int address, XPOIBlockHelper blockHelper, int column) {
        super(blockHelper);
        this.columnIndex = column;
        setParent(parent);
        this.cellType = 3;
        this.cellValue = "";

        this.styleIndex = parent.getRowStyleIndex();

        this.cellReference = ConvertionHelper.convertCellIndexToString(address, column);
        toCacheAlternate();
    }

    /**
     * Creates a detached empty cell with no parent, reference or style lookup; it is not cached.
     */
    public XPOICell(XPOIBlockHelper blockHelper, int column) {
        super(blockHelper);
        this.columnIndex = column;
        this.cellType = 3;
        this.cellValue = "";
    }


    /**
     * Cell built from the XML element under the parser; its fields are filled in by init.
     */
    public XPOICell(XmlPullParser xpp, XPOIBlockHelper blockHelper) {
        super(xpp, blockHelper);
    }

    public void setDocument(XSSFDocument document) {
        this.m_document = document;
    }

    /**
     * Stores the cell through the block helper and records the helper's count as this column's
     * cell id in the parent row. Default cells are neither stored nor recorded, so the row has no
     * entry for them.
     */
    public void toCache() throws StorageException {
        if (!isDefaultCell()) {
            super.toCache();
            ((XPOIRow) this.parent).addCellId(getColumnIndex(), this.m_blockHelper.getCount());
        }
    }

    /**
     * Same storage as toCache, but with no default-cell check.
     */
    protected void toCacheAlternate() throws StorageException {
        super.toCache();
        ((XPOIRow) this.parent).addCellId(getColumnIndex(), this.m_blockHelper.getCount());
    }

    /**
     * A cell is default when its style has border, fill and font id 0 and its string value is
     * empty. Calling getStringCellValue here fills cachedCellValue, and for string cells it also
     * loads the shared string item.
     */
    private boolean isDefaultCell() {
        XPOICellStyle style = XPOICellFormatsContainer.getByIndex(this.styleIndex);
        return (style.getBorderId() == 0) && (style.getFillId() == 0) && (style.getFontId() == 0) && ("".equals(getStringCellValue()));
    }

    public void init()
            throws StorageException {
        super.init();

        // Unsupported character codes in the text attribute are replaced before the text is kept.
        String textAttrib = getAttribute("text");
        if (textAttrib != null) {
            this.cellValue = UnsupportedCharactersConverter.replaceUnsupportedCharCodes2007(textAttrib);
        }
        this.cellReference = getAttribute("r");
        // Column index from the leading letters of the cell reference
        int col = 0;
        // Base 26 with A as 1, letters read left to right: "AB12" gives 1, then 1*26+2 = 28. Only
        // uppercase letters give these values, since 'A' is 65, and the reference must be present
        // and have a non-letter after the letters.
        for (int offset = 0; Character.isLetter(this.cellReference.charAt(offset)); offset++) {
            col = col * 26 + (this.cellReference.charAt(offset) - 65 + 1);
        }
        setColumnIndex(col);
        // The cm, s and vm attributes go through Integer.parseInt, so non-numeric text throws
        // NumberFormatException.
        String cellMetadataAttr = getAttribute("cm");
        if (cellMetadataAttr != null) {
            setMetadataIndex(Integer.parseInt(cellMetadataAttr));
        }

        // Only the exact text "true" turns phonetic display on.
        String phonAttr = getAttribute("ph");
        if ((phonAttr != null) && (phonAttr.equals("true"))) {
            setShowPhonetic(true);
        }

        String styleAttr = getAttribute("s");
        if (styleAttr != null) {
            setStyleIndex(Integer.parseInt(styleAttr));
        }

        String valMetaAttr = getAttribute("vm");
        if (valMetaAttr != null) {
            setValueMetadata(Integer.parseInt(valMetaAttr));
        }

        // With no "t" attribute the generic handler guesses the type. A formula with no type or the
        // default numeric type "n" then forces type 2.
        String typeAttr = getAttribute("t");
        // The formula and inline string must already be set when this runs, because the guess for
        // a missing type reads them.
        setCellType(typeAttr);
        if ((typeAttr == null || typeAttr.equals("n")) && (this.formula != null)) {
            setCellType(2);
        }
        // For string cells the raw value is the XML index, which the document maps to the key of
        // the shared string item. A string cell with no value, such as an inline string, uses key
        // 0. m_document must be set before init whenever the value is present.
        if (this.cellType == 1) {
            String value = getCellValue();
            if (value != null) {
                this.sharedStringIndex = this.m_document.getStringItemIndex(Integer.parseInt(value));
            } else {
                this.sharedStringIndex = 0;
            }
        }
        clear();
        toCache();
    }

    public int getMetadataIndex() {
        return this.metadataIndex;
    }

    public void setMetadataIndex(int metadataIndex) {
        this.metadataIndex = metadataIndex;
    }

    public boolean isShowPhonetic() {
        return this.showPhonetic;
    }

    public void setShowPhonetic(boolean showPhonetic) {
        this.showPhonetic = showPhonetic;
    }

    public int getStyleIndex() {
        return this.styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int getValueMetadata() {
        return this.valueMetadata;
    }

    public void setValueMetadata(int valueMetadata) {
        this.valueMetadata = valueMetadata;
    }

    public int getCellType() {
        return this.cellType;
    }

    /**
     * Reports 0 when the raw value is a digit string and 1 otherwise, the same codes as number and
     * string cell types.
     */
    public int getCachedFormulaResultType() {
        return HSSFCell.isStringDigit(this.cellValue) ? 0 : 1;
    }

    /**
     * Type 3 gives 0.0 whatever its text, and a number cell with no value also gives 0.0, while a
     * formula cell needs a value. Text that Double.valueOf cannot parse throws
     * NumberFormatException. String and other types throw IllegalStateException.
     */
    public double getNumericCellValue() {
        double result = 0.0D;
        switch (this.cellType) {
            case 3:
                result = 0.0D;
                break;
            case 0:
                if (this.cellValue != null) {
                    result = Double.valueOf(this.cellValue).doubleValue();
                }
                break;
            case 2:
                if (this.cellValue == null) {
                    throw new IllegalStateException("Cannot get a NumericCellValue");
                }
                result = Double.valueOf(this.cellValue).doubleValue();
                break;
            case 1:
            default:
                throw new IllegalStateException("Cannot get a NumericCellValue");
        }

        return result;
    }

    /**
     * Uses the formula object, rendered for this cell's row and column, and rewrites external
     * workbook references when there are any. With no formula object, the raw value is returned.
     */
    public String getCellFormula() {
        String formulaStr;
        if (this.formula != null) {
            formulaStr = this.formula.getStringFormula(getRowIndex(), getColumnIndex());
            if (XPOICellFormula.hasExternalLink(formulaStr)) {
                formulaStr = resolveExternalReferences(formulaStr);
            }
        } else {
            formulaStr = this.cellValue;
        }
        return formulaStr;
    }

    /**
     * Each "[n]" in the formula is replaced by the document path followed by the n-th external
     * reference in brackets. For example, with reference 1 being "b.xlsx", "[1]S!A1" becomes path
     * + "[b.xlsx]S!A1". The matcher scans the original text, and replaceAll swaps every copy of
     * the same index at once. An empty "[]" fails to parse as a number and is left as it is.
     */
    private String resolveExternalReferences(String formulaStr) {
        Pattern pattern = Pattern.compile("\\[[0-9]*\\]");
        Matcher matcher = pattern.matcher(formulaStr);
        int end = 0;
        while (matcher.find()) {
            int start = matcher.start();
            end = matcher.end();
            // group() includes the brackets, and its length is end - start; the substring drops
            // the first and last character.
            String externalWorkbookRef = matcher.group().substring(1, end - start - 1);
            try {
                Integer externalRefIndex = Integer.parseInt(externalWorkbookRef);
                String externalReferenceString = this.m_document.getExternalReferenceByIndex(externalRefIndex);
                String replaceRegexp = "\\[" + externalRefIndex + "\\]";
                String replaceStr = this.m_document.getDocumentPath() + "[" + externalReferenceString + "]";
                formulaStr = formulaStr.replaceAll(replaceRegexp, Matcher.quoteReplacement(replaceStr));
            } catch (NumberFormatException e) {
            }
        }
        return formulaStr;
    }

    public XPOICellFormula getXPOIFormula() {
        return this.formula;
    }

    /**
     * A blank cell gives false. A boolean cell gives true for "1" or "true" in any case and false
     * for anything else. A formula cell gives a result only for "1"/"true" or "0"/"false"; other
     * values, including null, fall through to the exception, as do number and string cells.
     */
    public boolean getBooleanCellValue() {
        boolean result;
        switch (this.cellType) {
            case 3:
                result = false;
                break;
            case 4:
                result = false;
                if ((this.cellValue != null) && ((this.cellValue.equals("1")) || (this.cellValue.equalsIgnoreCase("true")))) {
                    result = true;
                }
                break;
            case 2:
                if ((this.cellValue != null) && ((this.cellValue.equals("1")) || (this.cellValue.equalsIgnoreCase("true")))) {
                    result = true;
                    break;
                }
                if ((this.cellValue != null) && ((this.cellValue.equals("0")) || (this.cellValue.equalsIgnoreCase("false")))) {
                    result = false;
                    break;
                }
            case 0:
            case 1:
            default:
                String msg = "Cannot get a BooleanCellValue";
                throw new IllegalStateException(msg);
        }

        return result;
    }

    public byte getErrorCellValue() {
        return 0;
    }

    /**
     * A blank cell gives null. Otherwise the numeric value is read as a date serial in the 1900
     * date system (use1904 false), so types that getNumericCellValue rejects throw here.
     */
    public Date getDateCellValue() {
        return this.cellType == 3 ? null : HSSFDateUtil.getJavaDate(getNumericCellValue(), false);
    }

    /**
     * The parent chain is cell, then row, then sheet.
     */
    public ISheet getSheet() {
        return (XPOISheet) ((XPOIRow) getParent()).getParent();
    }

    /**
     * A cell without a row parent reports row 0.
     */
    public int getRowIndex() {
        XPOIRow xpoiRow = (XPOIRow) getParent();
        return xpoiRow != null ? xpoiRow.getRowIndex() : 0;
    }

    public short getCellNum() {
        return 0;
    }

    /**
     * The style is looked up in the shared formats container on the first call and reused
     * afterwards.
     */
    public ICellStyle getCellStyle() {
        if (this.cachedStyle == null) {
            this.cachedStyle = XPOICellFormatsContainer.getByIndex(this.styleIndex);
        }
        return this.cachedStyle;
    }

    public int getCellStyleIndex() {
        return this.styleIndex;
    }

    /**
     * The result is cached until a new value is set. Numeric cells may return null.
     */
    public String getStringCellValue()
            throws InvalidFormatException {
        if (this.cachedCellValue == null) {
            String result;
            switch (this.cellType) {
                case 1:
                    // The inline string comes first, then the shared string item; if neither
                    // exists the result is "".
                    if (this.inlineRTS != null) {
                        result = this.inlineRTS.getStringValue();
                    } else {
                        XPOIStringItem si = getXPOIStringItem();
                        if (si != null) {
                            result = si.getStringValue();
                        } else {
                            result = "";
                        }
                    }
                    break;
                case 3:
                    if (this.cellValue != null) {
                        result = this.cellValue;
                    } else {
                        result = "";
                    }
                    break;
                case 4:
                    // Boolean text becomes "true" for "1" or "true" and "false" otherwise; the
                    // comparison is case-sensitive here, unlike in getBooleanCellValue.
                    if (this.cellValue != null) {
                        if ((this.cellValue.equals("1")) || (this.cellValue.equals("true"))) {
                            result = "true";
                        } else {
                            result = "false";
                        }
                    } else {
                        result = "";
                    }
                    break;
                case 0:
                    // A null raw value leaves the memo null, so it is recomputed on every call.
                    result = this.cellValue;
                    break;
                case 5:
                    if (this.cellValue != null) {
                        result = this.cellValue;
                    } else {
                        result = "";
                    }
                    break;
                case 2:
                    if (this.cellValue != null) {
                        result = this.cellValue;
                    } else {
                        result = "";
                    }
                    break;
                default:
                    result = "";
            }
            this.cachedCellValue = result;
        }
        return this.cachedCellValue;
    }

    /**
     * Loads the shared string item by sharedStringIndex from the block helper on first use and
     * keeps it. A failed load returns null and is not kept, so the next call tries again.
     */
    public XPOIStringItem getXPOIStringItem()
            throws InvalidFormatException {
        XPOIStringItem object;
        if (this.xpoiStringItem == null) {
            try {
                object = getObject(this.sharedStringIndex);
                this.xpoiStringItem = object;
            } catch (Exception e) {
                object = null;
            }
        } else {
            object = this.xpoiStringItem;
        }
        return object;
    }

    public XPOIInlineString getXPOIInlineString() {
        return this.inlineRTS;
    }

    public XSSFDocument getDocument() {
        return this.m_document;
    }

    /**
     * True when the raw value is null.
     */
    public boolean isCellWithoutData() {
        return this.cellValue == null;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    /**
     * Maps the XML "t" attribute: "b" to 4, "e" to 5, "inlineStr" and "s" to 1, "n" to 0 and "str"
     * to 2; null makes the type be guessed from the content. Any other text is logged and throws
     * RuntimeException.
     */
    public void setCellType(String stringType) {
        if (stringType == null) {
            handleGenericCellFormat();
        } else if (stringType.equals("b")) {
            setCellType(4);
        } else if (stringType.equals("e")) {
            setCellType(5);
        } else if (stringType.equals("inlineStr")) {
            setCellType(1);
        } else if (stringType.equals("n")) {
            setCellType(0);
        } else if (stringType.equals("s")) {
            setCellType(1);
        } else if (stringType.equals("str")) {
            setCellType(2);
        } else {
            Log.error("XPOICell.setCellType() = I have no idea what type that is!");
            throw new RuntimeException("I have no idea what type that is!");
        }
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public String getCellValue() {
        return this.cellValue;
    }

    /**
     * Formula and number cells keep their type, and every other type becomes number. The value is
     * stored as Java's double text, so 3 becomes "3.0".
     */
    public void setCellValue(double cellV) {
        switch (this.cellType) {
            case 2:
            case 0:
                break;
            case 3:
            default:
                this.cellType = 0;
        }

        this.cachedCellValue = null;
        this.cellValue = ("" + cellV);
    }

    /**
     * The type comes from the value: a digit string after trimming becomes number, text starting
     * with "=" becomes formula and anything else becomes type 3. setText then stores the trimmed
     * text according to that type.
     */
    public void setCellValue(String cellV) {
        String trimmedValue = HSSFCell.trimFormulaFirtsChar(cellV);
        // A null raw value is turned into "" first, because setText for type 3 keeps the new text
        // only when the raw value is non-null.
        if (this.cellValue == null) {
            this.cellValue = "";
        }
        if (HSSFCell.isStringDigit(trimmedValue)) {
            this.cellType = 0;
        } else if ((cellV != null) && (cellV.startsWith("="))) {
            this.cellType = 2;
        } else {
            this.cellType = 3;
        }
        setText(trimmedValue);
    }

    /**
     * Guesses the type for a cell with no "t" attribute, checking the inline string, then the raw
     * value, then the formula. Digit text gives number and other text gives type 3; a formula
     * alone gives number, and nothing at all gives type 3.
     */
    private void handleGenericCellFormat() {
        String inlineStr;
        if ((this.inlineRTS != null) && (this.inlineRTS.getStringValue() != null)) {
            inlineStr = this.inlineRTS.getStringValue();
            if (HSSFCell.isStringDigit(inlineStr)) {
                setCellType(0);
            } else {
                setCellType(3);
            }
        } else if (this.cellValue != null) {
            if (HSSFCell.isStringDigit(this.cellValue)) {
                setCellType(0);
            } else {
                setCellType(3);
            }
        } else if (this.formula != null) {
            setCellType(0);
        } else {
            setCellType(3);
        }
    }

    public void setFormula(XPOICellFormula form) {
        this.formula = form;
    }

    public void setInlineString(XPOIInlineString inlineS) {
        this.inlineRTS = inlineS;
    }

    /**
     * Loads the object stored under the key and casts it, so a stored object of another class
     * throws ClassCastException.
     */
    public XPOIStringItem getObject(Integer index)
            throws IOException, ClassNotFoundException {
        return (XPOIStringItem) this.m_blockHelper.loadDataByKey(index);
    }

    /**
     * Writes the text where the current type keeps it. String cells write into the inline string
     * or shared string item and fall back to the raw value; formula cells write into the formula
     * object, created if absent, and leave the raw value untouched.
     */
    public void setText(String newText) {
        this.cachedCellValue = null;
        switch (this.cellType) {
            case 1:
                if (this.inlineRTS != null) {
                    this.inlineRTS.setText(newText);
                } else if (getXPOIStringItem() != null) {
                    XPOIStringItem si = getXPOIStringItem();
                    si.setText(newText);
                } else {
                    this.cellValue = newText;
                }
                break;
            case 0:
                this.cellValue = newText;
                break;
            // Type 3 stores the text only when a raw value already exists; otherwise it stores "".
            case 3:
                if (this.cellValue != null)
                    this.cellValue = newText;
                else {
                    this.cellValue = "";
                }
                break;
            case 4:
                // Boolean text is normalized: "1" or "true" is stored as "true", anything else as
                // "false", and null as "".
                if (newText != null) {
                    if ((newText.equals("1")) || (newText.equals("true")))
                        this.cellValue = "true";
                    else
                        this.cellValue = "false";
                } else {
                    this.cellValue = "";
                }
                break;
            case 5:
                if (newText != null)
                    this.cellValue = newText;
                else
                    this.cellValue = "";
                break;
            case 2:
                if (this.formula == null)
                    this.formula = new XPOICellFormula();
                this.formula.setStringFormula(newText);
                break;
            default:
                this.cellValue = "";
        }
    }

    /**
     * Stores the text result of the formula; the cell keeps its type.
     */
    public void setCachedFormulaValue(String value) {
        this.cachedCellValue = null;
        this.cellValue = value;
    }

    public String getCellReference() {
        return this.cellReference;
    }

    /**
     * The error code is not kept; the value becomes the fixed text "#ERROR" and the type stays the
     * same.
     */
    public void setCellErrorValue(byte errorCode) {
        this.cachedCellValue = null;
        this.cellValue = "#ERROR";
    }

    public IStringProperties getIString() {
        // Returns the inline string when present, else the shared string item, which may be null.
        return this.inlineRTS != null ? this.inlineRTS : getXPOIStringItem();
    }

    public int getParentRowStyleIndex() {
        // Gives 0 when the cell has no parent row.
        return (this.parent != null) && ((this.parent instanceof XPOIRow)) ? ((XPOIRow) this.parent).getRowStyleIndex() : 0;
    }
}
