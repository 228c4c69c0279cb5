/*
 * Builds the workbook part straight as bytes: the active tab, one sheet element per sheet id in
 * the model's order, any external references, and a calc setting. Sheet names are escaped and
 * encoded as UTF-8, while ids and indices are written as they stand. External link ids come from
 * the relationships of the main part, and a failed lookup only drops that section instead of
 * failing the save. Unlike the styles and theme writers, this one leaves the stream open.
 */
package org.apache.poi.xssf.marshall;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.xssf.model.XPOISheetID;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * Writes the workbook part (xl/workbook.xml) from the model: the active tab, the sheets with
 * their ids and relationships, and the references to external workbooks. The calc chain is not
 * saved, so a program opening the file recalculates on load.
 */
public class XSSFDocumentMarshaller extends XPOIBaseMarshaller<XSSFDocument> {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String EXTERNAL_LINK_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink";

    @Override
    public void marshall(XSSFDocument document, OutputStream os) throws IOException {
        os.write(XML_HEAD.getBytes());
        os.write(("<workbook xmlns=\"" + MAIN_NS + "\" xmlns:r=\"" + R_NS + "\">").getBytes());
        // A single workbookView is written, carrying only the active tab.
        os.write(("<bookViews><workbookView activeTab=\"" + document.getActiveSheetIndex() + "\"/></bookViews>").getBytes());
        os.write("<sheets>".getBytes());
        for (XPOISheetID sheetID : document.getSheetIDs()) {
            // name, sheetId and r:id are copied from each XPOISheetID; only the name is escaped.
            os.write(("<sheet name=\"" + XMLSpecialCharsFilter.filter(sheetID.getName()) + "\" sheetId=\""
                    + sheetID.getSheetId() + "\" r:id=\"" + sheetID.getId() + "\"/>").getBytes("UTF-8"));
        }
        os.write("</sheets>".getBytes());
        List<String> externalLinkIds;
        try {
            // Any exception from the lookup is caught and treated like having no links, so the
            // workbook is still written, just without externalReferences.
            externalLinkIds = document.getMainPart().getAllPartIdsByType(EXTERNAL_LINK_TYPE);
        } catch (Exception e) {
            externalLinkIds = null;
        }
        if (externalLinkIds != null && !externalLinkIds.isEmpty()) {
            os.write("<externalReferences>".getBytes());
            for (String id : externalLinkIds) {
                os.write(("<externalReference r:id=\"" + id + "\"/>").getBytes());
            }
            os.write("</externalReferences>".getBytes());
        }
        os.write("<calcPr fullCalcOnLoad=\"1\"/>".getBytes());
        os.write("</workbook>".getBytes());
    }
}
