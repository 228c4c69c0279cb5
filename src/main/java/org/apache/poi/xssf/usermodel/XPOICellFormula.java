package org.apache.poi.xssf.usermodel;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.utils.ConvertionHelper;

/**
 * Formula of a cell, read from an &lt;f&gt; element.<br />
 * <code>&lt;f  ca="true" bx="true" del1="true" del2="true" dtr="true" aca="true" dt2D="true" r1="dd" r2="ee" ref="bb" si="cc" t="dd"&gt;text&lt;/f&gt;</code><br /><br />
 *  ca: (Calculate Cell)<br />
 *  bx<br />
 *  del1: (Deleted1)<br />
 *  del2: (Deleted2)<br />
 *  dtr: (Data Table Row)<br />
 *  aca: (Always Calculate Array)<br />
 *  dt2D: (Two-Dimensional Data Table)<br />
 *  r1  : (First data table cell reference)<br />
 *  r2  : (Second data table cell reference)<br />
 *  ref : (Range of Cells) range of cells over which the formula applies<br />
 *  si  : (Shared Group Index) the index of the shared formula<br />
 *  t   : (Formula Type) the formula type, e.g. "shared"<br/>
 *
 * Note: a formula with "ref", "si" and type "shared" is registered as the definition of its shared group.
 */
public class XPOICellFormula extends XPOIStubObject {

    public static final String SHARED_FORMULA = "shared"; //shared formula type

    // A name followed by "(" is a function (LOG10), not a cell reference.
    public static final Pattern CELL_REF_PATTERN = Pattern.compile("((\\'?[A-Za-z0-9 -!~!@#$%^&*,]*\\'?\\!{1}){1})?\\$?([A-Za-z]+)\\$?([0-9]+)(?![0-9(])");

    /**
     * Shared group definitions are keyed by the numeric si. This map is static, so entries persist
     * across all formulas and are never removed by this class.
     */
    private static HashMap<Integer, XPOICellFormula> sharedFormulas = new HashMap<Integer, XPOICellFormula>();

    private boolean alwaysCalculateArray;

    private boolean bx;

    private boolean calculateCell;

    private boolean dataTableRow;

    private boolean del1;

    private boolean del2;

    private boolean dt2D;

    /**
     * first data table cell reference
     */
    private String r1;

    /**
     * second data table cell reference
     */
    private String r2;

    /**
     * range of cells over which this formula applies (left-top to right-bottom)
     */
    private String rangeOfCells;

    /**
     * index of the shared formula group whose definition this formula uses
     */
    private String sharedGroupIndexString;

    /**
     * These flags tell an absent attribute apart from one that was present with a false value.
     */
    private boolean alwaysCalculateArrayAttrFound = false;
    private boolean bxAttrFound = false;
    private boolean calculateCellAttrFound = false;
    private boolean del1AttrFound = false;
    private boolean del2AttrFound = false;
    private boolean dt2DAttrFound = false;
    private boolean dataTableRowAttrFound = false;

    /**
     * true if this formula is the definition of a shared group.<br>
     * Other formulas of the group find this definition and shift it according to their cellRef relative
     * to the shared range itself
     */
    private boolean isShared = false;

    /**
     * definition of this formula's shared group, as registered when this formula was read
     * (si is unique only within one sheet)
     */
    private XPOICellFormula sharedDefinition;

    /**
     * Formula (some may refer external link)<br>
     * In other words, the text of the formula.
     */
    private String stringFormula;

    /**
     * Formula type, e.g. "shared"
     */
    private String type;

    @Override
    public void init() {
        String attr = getAttribute( "text" );
        if (attr != null) this.setStringFormula( attr );
        attr = getAttribute( "aca" );
        if (attr != null) {
            this.setAlwaysCalculateArray( isTrueVal( attr ) );
            alwaysCalculateArrayAttrFound = true;
        }
        attr = getAttribute( "t" );
        if (attr != null) this.setType( attr );
        attr = getAttribute( "bx" );
        if (attr != null) {
            this.setBx( isTrueVal( attr ) );
            bxAttrFound = true;
        }
        attr = getAttribute( "ca" );
        if (attr != null) {
            this.setCalculateCell( isTrueVal( attr ) );
            calculateCellAttrFound = true;
        }
        attr = getAttribute( "del1" );
        if (attr != null) {
            this.setDel1( isTrueVal( attr ) );
            del1AttrFound = true;
        }
        attr = getAttribute( "del2" );
        if (attr != null) {
            this.setDel2( isTrueVal( attr ) );
            del2AttrFound = true;
        }
        attr = getAttribute( "dt2D" );
        if (attr != null) {
            this.setDt2D( isTrueVal( attr ) );
            dt2DAttrFound = true;
        }
        attr = getAttribute( "dtr" );
        if (attr != null) {
            this.setDataTableRow( isTrueVal( attr ) );
            dataTableRowAttrFound = true;
        }
        attr = getAttribute( "r1" );
        if (attr != null) this.setR1( attr );
        attr = getAttribute( "r2" );
        if (attr != null) this.setR2( attr );
        String refAttr = getAttribute( "ref" );
        if (refAttr != null) this.setRangeOfCells( refAttr );
        String siAttr = getAttribute( "si" );
        if (siAttr != null) this.setSharedGroupIndex( siAttr );
        // A formula becomes the definition of its group only when ref, si and the type "shared"
        // are all present. A later definition with the same si replaces the earlier one in the
        // map, so the other formulas of a group keep the definition read before them.
        if (refAttr != null && siAttr != null && this.type.equals( SHARED_FORMULA )) {
            this.isShared = true;
            sharedFormulas.put( Integer.parseInt( siAttr ), this );
        } else if (siAttr != null) {
            this.sharedDefinition = sharedFormulas.get( Integer.parseInt( siAttr ) );
        }
        clear();
    }

    /**
     * Only the exact strings "true" and "1" count as true. "TRUE" gives false.
     */
    private boolean isTrueVal(String attr) {
        return attr.equals( "true" ) || attr.equals( "1" );
    }

    public boolean isAlwaysCalculateArray() {
        return alwaysCalculateArray;
    }

    public void setAlwaysCalculateArray(boolean alwaysCalculateArray) {
        this.alwaysCalculateArray = alwaysCalculateArray;
    }

    public boolean isBx() {
        return bx;
    }

    public void setBx(boolean bx) {
        this.bx = bx;
    }

    public boolean isCalculateCell() {
        return calculateCell;
    }

    public void setCalculateCell(boolean calculateCell) {
        this.calculateCell = calculateCell;
    }

    public boolean isDataTableRow() {
        return dataTableRow;
    }

    public void setDataTableRow(boolean dataTableRow) {
        this.dataTableRow = dataTableRow;
    }

    public boolean isDel1() {
        return del1;
    }

    public void setDel1(boolean del1) {
        this.del1 = del1;
    }

    public boolean isDel2() {
        return del2;
    }

    public void setDel2(boolean del2) {
        this.del2 = del2;
    }

    public boolean isDt2D() {
        return dt2D;
    }

    public void setDt2D(boolean dt2D) {
        this.dt2D = dt2D;
    }

    public String getR1() {
        return r1;
    }

    public void setR1(String r1) {
        this.r1 = r1;
    }

    public String getR2() {
        return r2;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public String getRangeOfCells() {
        return rangeOfCells;
    }

    public void setRangeOfCells(String rangeOfCells) {
        this.rangeOfCells = rangeOfCells;
    }

    /**
     * A missing or non-numeric si yields 0, which cannot be told apart from group 0.
     */
    public int getSharedGroupIndex() {
        int result = 0;
        try {
            result = Integer.parseInt( this.sharedGroupIndexString );
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSharedGroupIndexString() {
        return this.sharedGroupIndexString;
    }

    public void setSharedGroupIndex(String sharedGroupIndex) {
        this.sharedGroupIndexString = sharedGroupIndex;
    }

    /**
     * A formula with its own text returns that text unchanged and ignores the indices. Otherwise
     * the group definition's text is shifted by this cell's distance from the top-left of the
     * definition's range. For example, a cell three rows below the top of range "B2:B10", with
     * definition "A2*2", gets "A5*2".
     */
    public String getStringFormula(int rowIndex,int columnIndex) {
        String newFormula;
        if (this.stringFormula != null) {
            newFormula = this.stringFormula;
        } else {
            // The definition returns its own text here, so the 0, 0 arguments have no effect.
            String pivotFormulaString = this.sharedDefinition.getStringFormula( 0, 0 );
            String pivotFormulaRange = this.sharedDefinition.getRangeOfCells();
            String sharedFormulaStartRef = ConvertionHelper.parseTopLeftValueFromRange( pivotFormulaRange );
            final int sharedFormulaStartColumn = ConvertionHelper.parseColumnIndexFromCellReference( sharedFormulaStartRef );
            final int sharedFormulaStartRow = ConvertionHelper.parseRowIndexFromCellReference( sharedFormulaStartRef );
            final int columnOffset = columnIndex - sharedFormulaStartColumn;
            final int rowOffset = rowIndex - sharedFormulaStartRow;

            newFormula = shiftFormula( pivotFormulaString, rowOffset, columnOffset );
        }
        return newFormula;
    }

    public void setStringFormula(String stringFormula) {
        this.stringFormula = stringFormula;
    }

    /**
     * The result is true whenever both '[' and ']' appear anywhere in the text, in any order.
     */
    public static boolean hasExternalLink(String stringFormula) {
        return stringFormula.indexOf( "[" ) != -1 && stringFormula.indexOf( "]" ) != -1;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "XPOICellFormula{" +
                "alwaysCalculateArray=" + alwaysCalculateArray + "\n" +
                ", bx=" + bx + "\n" +
                ", calculateCell=" + calculateCell + "\n" +
                ", del1=" + del1 + "\n" +
                ", del2=" + del2 + "\n" +
                ", dt2D=" + dt2D + "\n" +
                ", dataTableRow=" + dataTableRow + "\n" +
                ", r1='" + r1 + "'\n" +
                ", r2='" + r2 + "'\n" +
                ", rangeOfCells='" + rangeOfCells + "'\n" +
                ", sharedGroupIndex=" + sharedGroupIndexString + "\n" +
                ", type='" + type + "'\n" +
                ", stringFormula='" + stringFormula + "'\n" +
                '}';
    }

    /**
     * go through all cell references and shift them according to an offset
     *
     * @param pivotFormulaString Pivot formula of the group
     * @param rowOffset          row offset added to relative references
     * @param columnOffset       column offset added to relative references
     * @return The offsetted formula
     */
    private String shiftFormula(String pivotFormulaString, int rowOffset, int columnOffset) {
        // Split removes every cell reference and keeps the text between them. For example, "A1+B5"
        // gives ["", "+"]. If the whole formula is a single reference, only empty pieces remain,
        // and split drops trailing empty strings, so the array is empty. That case takes the else
        // branch.
        String[] strings = CELL_REF_PATTERN.split( pivotFormulaString );
        String newFormula;
        StringBuilder resultFormula = new StringBuilder();
        if (strings.length > 0) {
            //the formula has text around its cell references (A1+B5+2)
            int endIndex = 0;
            for (int i = 0; i < strings.length; i++) {
                boolean anchorF = false, anchorC = false;
                int colIndex, rowIndex;
                String refString = strings[i];
                String cellRef;
                // The search starts from the end of the previous reference, so repeated text
                // pieces resolve in order. For an empty piece, indexOf returns endIndex itself. In
                // the example, pass 0 yields "A1" and pass 1 yields "B5".
                int beginIndex = pivotFormulaString.indexOf( refString, endIndex ) + refString.length();
                if (i != (strings.length - 1)) {
                    //next text part tells us where the cell ref string ends
                    endIndex = pivotFormulaString.indexOf( strings[i + 1], beginIndex );
                } else {
                    endIndex = pivotFormulaString.length();
                    //we're at the end of the formula
                }
                //extract the cell reference
                cellRef = pivotFormulaString.substring( beginIndex, endIndex );

                //we only take the actual cellRef substring
                int exclamIndex = cellRef.lastIndexOf( "!" ); //find last '!' so sheet names with '!' in them will work fine
                String sheetRef = "";
                if (exclamIndex != -1) {
                    sheetRef = cellRef.substring( 0, exclamIndex + 1 );
                    cellRef = cellRef.substring( exclamIndex + 1, cellRef.length() );
                    beginIndex += exclamIndex + 1;
                }

                // The reference is empty when the formula ends with text. For example, "A1+2"
                // splits to ["", "+2"], and the last pass appends "+2" with no reference.
                if (!cellRef.equals( "" )) {
                    colIndex = ConvertionHelper.parseColumnIndexFromCellReference( cellRef );
                    //we check anchor prior to change given indexes
                    if (pivotFormulaString.charAt( beginIndex ) != '$') {
                        colIndex += columnOffset;
                    } else {
                        anchorC = true;
                    }

                    //column can be a multi-char value, so we find the first digit of the row to find its location in the string
                    int indexOfRowInCellRef = 0;
                    // The pattern requires at least one row digit, so this loop stops inside
                    // cellRef.
                    while (!Character.isDigit( cellRef.charAt( indexOfRowInCellRef ) )) {
                        ++indexOfRowInCellRef;
                    }

                    rowIndex = ConvertionHelper.parseRowIndexFromCellReference( cellRef );
                    // A '$' right before the first row digit anchors the row, so the row offset is
                    // skipped.
                    if ((beginIndex + indexOfRowInCellRef - 1) >= 0 && (beginIndex + indexOfRowInCellRef - 1) < pivotFormulaString.length() && pivotFormulaString.charAt( beginIndex + indexOfRowInCellRef - 1 ) == '$') {
                        anchorF = true;
                    } else {
                        rowIndex += rowOffset;
                    }

                    // The reference is rebuilt with its anchors kept. With column offset 0 and row
                    // offset 3, "A2" becomes "A5" and "$A$2" stays unchanged.
                    cellRef = ConvertionHelper.convertCellIndexToStringAbsolute( rowIndex, colIndex, anchorF, anchorC );
                }
                resultFormula.append( strings[i] );
                resultFormula.append( sheetRef );
                resultFormula.append( cellRef );
            }
            newFormula = resultFormula.toString();
        } else {
            //the formula is just a simple cell reference
            boolean anchorF = false, anchorC = false;
            int colIndex, rowIndex;
            String sheetRef = pivotFormulaString.substring( 0, pivotFormulaString.lastIndexOf( "!" ) + 1 );
            pivotFormulaString = pivotFormulaString.substring( sheetRef.length() );
            String cellRef = pivotFormulaString;

            if (!cellRef.equals( "" )) {
                colIndex = ConvertionHelper.parseColumnIndexFromCellReference( cellRef );
                //we check anchor prior to change given indexes
                if (pivotFormulaString.charAt( 0 ) != '$') {
                    colIndex += columnOffset;
                } else {
                    anchorC = true;
                }

                //column can be a multi-char value, so we find the first digit of the row to find its location in the string
                int indexOfRowInCellRef = 0;
                // This is the same anchor logic as above, applied with positions inside the whole
                // formula.
                while (!Character.isDigit( pivotFormulaString.charAt( indexOfRowInCellRef ) )) {
                    ++indexOfRowInCellRef;
                }

                rowIndex = ConvertionHelper.parseRowIndexFromCellReference( pivotFormulaString );
                if (((indexOfRowInCellRef - 1) >= 0) && (indexOfRowInCellRef < pivotFormulaString.length()) && pivotFormulaString.charAt( indexOfRowInCellRef - 1 ) == '$') {
                    anchorF = true;
                } else {
                    rowIndex += rowOffset;
                }
                cellRef = ConvertionHelper.convertCellIndexToStringAbsolute( rowIndex, colIndex, anchorF, anchorC );
            }
            resultFormula.append( sheetRef );
            resultFormula.append( cellRef );
            newFormula = resultFormula.toString();
        }
        return newFormula;
    }

    public boolean isAlwaysCalculateArrayAttrFound() {
        return alwaysCalculateArrayAttrFound;
    }

    public boolean isBxAttrFound() {
        return bxAttrFound;
    }

    public boolean isCalculateCellAttrFound() {
        return calculateCellAttrFound;
    }

    public boolean isDel1AttrFound() {
        return del1AttrFound;
    }

    public boolean isDel2AttrFound() {
        return del2AttrFound;
    }

    public boolean isDt2DAttrFound() {
        return dt2DAttrFound;
    }

    public boolean isDataTableRowAttrFound() {
        return dataTableRowAttrFound;
    }

    public boolean isShared() {
        return isShared;
    }

}
