/*
 * Resolves an externalBook element to the name of an external workbook part and records it on the
 * document under the reference index given at construction. The lookup takes two steps. First,
 * refId selects a part from the main part's relationships. Then the element's own id is resolved
 * among that part's relationships. IO and parser errors are printed and ignored, so parse still
 * returns null.
 */
package org.apache.poi.xssf.processors;

import java.io.IOException;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @class XPOIExternalBookProcessor
 * 
 */
public class XPOIExternalBookProcessor extends XPOIProcessor {

    private static final XPOIFullName FULL_NAME = new XPOIFullName(
            "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "externalBook");

    private XSSFDocument document;

    /**
     * This relationship id belongs to the main part, not to the externalBook element.
     */
    private String refId;

    /**
     * This is the slot in the document where the resolved part name is stored, fixed for the life
     * of this processor.
     */
    private int referenceIndex;

    public XPOIExternalBookProcessor(XSSFDocument doc, String rId, int refIndex) {
        document = doc;
        refId = rId;
        referenceIndex = refIndex;
    }

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    /**
     * synopsis <externalBook xmlns:r="..." r:id="rId1" />
     */
    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        try {
            // The target part is looked up before the element is parsed, so an IOException here
            // means no reference is recorded for this element.
            XPOIPart TargetRefPart = 
                document.getMainPart().getRelationshipManager().getPartByID(refId);
            XPOIStubObject externalBook = super.parse(xpp, parent);
            final String rId = externalBook.getAttribute("id");
            // Without an id attribute, nothing is recorded.
            if (rId != null) {
                String externalsRefPartName = 
                    TargetRefPart.getRelationshipManager().getPartNameByID(rId);
                document.addExternalReference(referenceIndex, externalsRefPartName);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }
}
