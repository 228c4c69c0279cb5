/*
 * Copies the styles part's palette into the shared XPOIIndexedColors. After super.init has read
 * the children, the rgbColor children of each indexedColors child become colours, in document
 * order, and replace the first palette entries.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

/**
 * The "colors" element of the styles part. Its indexedColors list (rgbColor children with an
 * "rgb" attribute) becomes the workbook's palette.
 */
public class XPOIColorsContainer extends XPOIStubObject {

    public XPOIColorsContainer(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void init() throws StorageException {
        super.init();
        if (m_children != null) {
            for (XPOIStubObject child : m_children) {
                if (child != null && child.getFullName() != null
                        && child.getFullName().getName().equals("indexedColors") && child.getChildren() != null) {
                    ArrayList<XPOIColor> indexedColors = new ArrayList<XPOIColor>();
                    for (XPOIStubObject rgbColor : child.getChildren()) {
                        // A child without an rgb attribute is skipped, so each colour after it
                        // moves up one palette index instead of leaving a gap.
                        if (rgbColor != null && rgbColor.getAttribute("rgb") != null) {
                            indexedColors.add(new XPOIColor(rgbColor.getAttribute("rgb")));
                        }
                    }
                    // setColors first restores the defaults, so when several indexedColors lists
                    // appear only the last one takes effect.
                    XPOIIndexedColors.getInstance().setColors(indexedColors);
                }
            }
        }
        clear();
    }
}
