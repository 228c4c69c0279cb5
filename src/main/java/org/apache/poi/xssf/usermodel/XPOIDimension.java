package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * The used range of a sheet (the "dimension" element), from its top-left to its bottom-right cell.
 */
public class XPOIDimension extends XPOIStubObject {

    private String leftTopValue = "A1";
    private String rightBottomValue = "A1";

    private XPOIDimension() {
        super();
    }

    public XPOIDimension(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * A dimension of the single cell A1, for a sheet whose part gives none.
     */
    public static XPOIDimension createDimension() {
        return new XPOIDimension();
    }

    public void setLeftTopValue(String leftTopValue) {
        this.leftTopValue = leftTopValue;
    }

    public String getLeftTopValue() {
        return leftTopValue;
    }

    public void setRightBottomValue(String rightBottomValue) {
        this.rightBottomValue = rightBottomValue;
    }

    public String getRightBottomValue() {
        return rightBottomValue;
    }

    /**
     * @return the 1-based row of the bottom-right cell
     */
    public int getLastRowNum() {
        return ConvertionHelper.parseRowIndexFromCellReference(rightBottomValue);
    }

    /**
     * @return the 1-based column of the bottom-right cell
     */
    public int getLastColumnNum() {
        return ConvertionHelper.parseColumnIndexFromCellReference(rightBottomValue);
    }
}
