/*
 * Handles each externalReference element by finding the part its id points to in the main part's
 * relationships and running an external link walker over that part's stream. Each walker gets the
 * document, the relationship id and the current reference index. IO and parser errors are printed,
 * and parse returns null either way.
 */
package org.apache.poi.xssf.processors;

import java.io.IOException;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.XSSFExternalLinkWalker;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @class XPOIExternalReferenceProcessor
 * 
 */
public class XPOIExternalReferenceProcessor extends XPOIProcessor {

    private static final XPOIFullName FULL_NAME = new XPOIFullName(
            "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
            "externalReference");

    private XSSFDocument m_document;

    // starts from 1
    private int referenceIndex = 1;

    public XPOIExternalReferenceProcessor(XSSFDocument document) {
        m_document = document;
    }

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    /**
     * synopsis <externalReference r:id="rId1" />
     */
    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject externalReferenceObject = super.parse(xpp, parent);
        final String rId = externalReferenceObject.getAttribute("id");
        // Elements without an id neither start a walk nor use up an index.
        if (rId != null) {
            try {
                XPOIPart TargetRefPart = 
                    m_document.getMainPart().getRelationshipManager().getPartByID(rId);

                // Example: ids rId1 and rId2 in that order give walkers index 1 and index 2.
                XSSFExternalLinkWalker externalLinkWalker =
                        new XSSFExternalLinkWalker(m_document, rId, referenceIndex);
                        
                // The walk runs to completion inside this call, so anything it adds to the
                // document is there before the next externalReference element is handled.
                externalLinkWalker.parseStream(TargetRefPart.getInputStream());
                // The index belongs to this processor, so each document counts from 1. It
                // advances after every walk, so a failed reference keeps its own index.
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                referenceIndex++;
            }
        }

        return null;
    }
}
