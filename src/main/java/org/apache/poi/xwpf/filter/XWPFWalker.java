/*
 * Sets up the processors that turn elements of the main document part into model objects, and
 * reads the header and footer parts with this same walker. Some processors return a new object for
 * their element (hyperlink, ins, del, pgSz, pgMar, numPr). Others return null and only change
 * their parent or shared state (br, gridCol, gridSpan, ilvl, numId and the two references). List
 * items share the document's counter, which numPr, ilvl and numId point at the item's list and
 * level. A header or footer reference parses its part while the document's in-table flag is set,
 * caches the result and gives its shared id to the enclosing section.
 */
package org.apache.poi.xwpf.filter;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIPProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIPageBreakProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIPictureProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIRProcessor;
import org.apache.poi.xwpf.filter.processors.XPOISectPrProcessor;
import org.apache.poi.xwpf.filter.processors.XPOISectionTypeProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITBLProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITCPRProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITCProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITRHeightProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITRPRProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITRProcessor;
import org.apache.poi.xwpf.filter.processors.XPOITabProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIVAlignProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIVMergeProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIWProcessor;
import org.apache.poi.xwpf.model.DeletedCharacterRun;
import org.apache.poi.xwpf.model.InsertedCharacterRun;
import org.apache.poi.xwpf.usermodel.HyperLink;
import org.apache.poi.xwpf.usermodel.PageMarginsInfo;
import org.apache.poi.xwpf.usermodel.PageSizeInfo;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XListProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * Walker of the main document part (and of the header and footer parts it refers to): paragraphs,
 * runs, tables, pictures, hyperlinks, lists and sections.
 */
public class XWPFWalker extends XWPFPropertiesWalker {

    /**
     * W is the namespace of the element names and also of the attributes read below, so an
     * attribute such as val is found by its namespace and not by its prefix.
     */
    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String WP = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";

    /**
     * The block helper shared by the processors and by each header or footer object;
     * parseHeaderFooter needs it after construction.
     */
    private XPOIBlockHelper m_blockHelper;
    private XWPFDocument m_document;

    public XWPFWalker(XPOIBlockHelper blockHelper, XWPFDocument document) {
        m_blockHelper = blockHelper;
        m_document = document;
        // The first section; each sectPr closes the current one and starts the next.
        setSectionDescription(new SectionDescription(blockHelper));
        // The base walker registers the processors for the properties elements first, then the
        // ones below are added.
        registerPropertiesProcessors(document);

        registerProcessor(new XPOIPProcessor(blockHelper, document, this));
        registerProcessor(new XPOIRProcessor());
        registerProcessor(new XPOIPictureProcessor(blockHelper, document, this));
        registerProcessor(new XPOIPageBreakProcessor());
        registerProcessor(new XPOISectPrProcessor(blockHelper, this));
        registerProcessor(new XPOISectionTypeProcessor());
        registerProcessor(new XPOITBLProcessor(blockHelper, document, this));
        registerProcessor(new XPOITRProcessor(blockHelper, document));
        registerProcessor(new XPOITRPRProcessor(blockHelper, document));
        registerProcessor(new XPOITRHeightProcessor());
        registerProcessor(new XPOITCProcessor(blockHelper, document));
        registerProcessor(new XPOITCPRProcessor(blockHelper, document));
        registerProcessor(new XPOIVAlignProcessor());
        registerProcessor(new XPOIVMergeProcessor());
        registerProcessor(new XPOIWProcessor());
        registerProcessor(new XPOITabProcessor());

        // Run text: the walker stores the element's text as its "text" attribute.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "t")));
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "delText")));
        // Picture parts read by XPicture.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(A, "blip")));
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(A, "ext")));
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(WP, "extent")));

        // A break gives no object of its own but marks its run: type "page" sets a page break, and
        // any other or missing type sets a plain break. A br whose parent is not a run is dropped.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "br")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                if (parent instanceof XCharacterRun) {
                    if ("page".equals(xpp.getAttributeValue(W, "type")))
                        ((XCharacterRun) parent).setPageBreak(true);
                    else
                        ((XCharacterRun) parent).setBreak(true);
                }
                return null;
            }
        });
        // A hyperlink gets a HyperLink built from the element and tied to the document.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "hyperlink")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                return new HyperLink(xpp, m_document);
            }
        });
        // Tracked insertions and deletions each become an object of their own; the delText inside
        // a deletion is read by the default processor registered above.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "ins")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                return new InsertedCharacterRun(xpp);
            }
        });
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "del")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                return new DeletedCharacterRun(xpp);
            }
        });
        // Page size and page margins each give a new object built from the element's attributes.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "pgSz")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                return new PageSizeInfo(xpp);
            }
        });
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "pgMar")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                return new PageMarginsInfo(xpp);
            }
        });
        // Each gridCol adds its width to its table in the order the columns appear, so the n-th
        // gridCol is the n-th column; one without w, or outside a table, is skipped.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "gridCol")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                String w = xpp.getAttributeValue(W, "w");
                if (parent instanceof XTable && w != null)
                    ((XTable) parent).addGridColWidth(Integer.parseInt(w));
                return null;
            }
        });
        // Sets how many grid columns the cell spans: val 3 makes it cover three gridCol widths. It
        // applies only inside cell properties.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "gridSpan")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                String val = xpp.getAttributeValue(W, "val");
                if (parent instanceof TableCellProperties && val != null)
                    ((TableCellProperties) parent).setGridSpan(Integer.parseInt(val));
                return null;
            }
        });

        // Lists: ilvl and numId point the document's counter at the item's list and level before
        // the list properties are built at the end of numPr.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "numPr")) {
            // numPr resets the level to 0 first, so an item whose numPr has no ilvl sits on level
            // 0. The list id is not reset, so an item without numId keeps the list of the item
            // before it.
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                m_document.getCounter().setCurrentLevelId(0);
                return new XListProperties(xpp, m_document);
            }
        });
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "ilvl")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                // Sets the level the next counted item goes to: val 2 with numId 5 counts on the
                // third level of list 5, since levels start at 0.
                m_document.getCounter().setCurrentLevelId(Integer.parseInt(xpp.getAttributeValue(W, "val")));
                return null;
            }
        });
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "numId")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                m_document.getCounter().setCurrentListId(Integer.parseInt(xpp.getAttributeValue(W, "val")));
                return null;
            }
        });

        // Header and footer references are read in place when met and give no object;
        // parseHeaderFooter records their ids on the section.
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "headerReference")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                parseHeaderFooter(xpp, parent, true);
                return null;
            }
        });
        registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(W, "footerReference")) {
            @Override
            public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
                parseHeaderFooter(xpp, parent, false);
                return null;
            }
        });
    }

    /**
     * Reads the header or footer part named by the reference, caches it with the ids of its
     * paragraphs, and gives its id to the section by its type (first, even, or default = odd).
     * Its paragraphs are kept out of the body the way table paragraphs are.
     */
    private void parseHeaderFooter(XmlPullParser xpp, XPOIStubObject parent, boolean header) {
        // A reference outside a section description is ignored.
        if (!(parent instanceof SectionDescription))
            return;
        SectionDescription sd = (SectionDescription) parent;
        XHeaderFooter hf = new XHeaderFooter(xpp, m_blockHelper, m_document);
        // The reference's type attribute picks the slot, and its id attribute picks the part.
        hf.setType(hf.getAttribute("type"));
        hf.setRid(hf.getAttribute("id"));
        try {
            // The id is looked up among the main part's parts; with no such part, the section
            // keeps no id for this slot.
            XPOIPart part = m_document.getMainPart().getPartById(hf.getRid());
            if (part == null)
                return;
            // The in-table flag is set while the part is parsed and cleared in finally, so the
            // body paragraphs read after this are not treated as table ones, even if parsing
            // throws.
            m_document.setInTable(true);
            try {
                // The header or footer object is the parent of the part's top-level elements.
                parseStream(part.getInputStream(), hf);
            } finally {
                m_document.setInTable(false);
            }
            // Only direct children that are paragraphs are recorded; other elements, such as a
            // table, add no id here.
            if (hf.getChildren() != null) {
                for (XPOIStubObject o : hf.getChildren()) {
                    if (o instanceof XParagraph)
                        hf.addParagraph(((XParagraph) o).getSharedID());
                }
            }
            hf.clear();
            hf.toCache();
            int id = hf.getSharedID();
            // A reference of type first sets the first header or footer id, and even sets the even
            // one; default, or no type at all, sets the odd one.
            if ("first".equals(hf.getType())) {
                if (header) sd.setFirstHeaderSharedId(id); else sd.setFirstFooterSharedId(id);
            } else if ("even".equals(hf.getType())) {
                if (header) sd.setEvenHeaderSharedId(id); else sd.setEvenFooterSharedId(id);
            } else {
                if (header) sd.setOddHeaderSharedId(id); else sd.setOddFooterSharedId(id);
            }
        } catch (Exception e) {
            // Any failure, including a part that does not parse, is logged with the id and leaves
            // this slot of the section as it was.
            Log.error("XWPFWalker: header/footer " + hf.getRid(), e);
        }
    }
}
