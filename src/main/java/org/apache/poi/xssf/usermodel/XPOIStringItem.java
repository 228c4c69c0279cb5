/*
 * Holds one shared string item. Its text can come from a "text" attribute in init, from setText,
 * or from joining its rich text runs the first time getStringValue is asked. init caches the item
 * and then registers its cache count with the owning document as a shared string id. The document
 * reference is transient, so it is not serialised with the item.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;

/**
 * XPOIStringItem contains information about a shared string item (si)
 */
public class XPOIStringItem extends XPOICachedObject implements IStringProperties {

    /**
     * Null until set or built. getStringValue uses null to decide whether to join the runs.
     */
    private String text = null;

    private transient XSSFDocument m_doc;


    private ArrayList<XPOIRichTextRun> richTextRuns;

    public XPOIStringItem(XSSFDocument doc, XPOIBlockHelper blockHelper) {
        super(blockHelper);
        m_doc = doc;
        // Marks this object as the SpreadsheetML "si" element.
        this.setFullName(new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "si"));
        this.richTextRuns = new ArrayList<XPOIRichTextRun>();
    }

    /**
     * Caching comes before registration, so the id given to the document is the helper's count
     * after this item is stored.
     */
    public void init() throws StorageException {
        super.init();
        String textAttr = this.getAttribute("text");
        if (textAttr != null) {
            setText(textAttr);
        }
        clear();
        toCache();
        m_doc.addSharedStringId(m_blockHelper.getCount());

    }

    public XSSFDocument getM_doc() {
        return m_doc;
    }

    public void setM_doc(XSSFDocument m_doc) {
        this.m_doc = m_doc;
    }

    public List<XPOIRichTextRun> getRichTextRuns() {
        return richTextRuns;
    }

    public void setRichTextRuns(ArrayList<XPOIRichTextRun> richTextRuns) {
        this.richTextRuns = richTextRuns;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The joined text is stored in the text field, so later calls do not rebuild it. For example,
     * runs "Hel" and "lo" give "Hello", and a run added afterwards leaves that result unchanged.
     */
    public String getStringValue() {
        if (this.text == null) {
            this.text = prepareText();
        }
        return this.text;
    }

    private String prepareText() {
        StringBuilder sb = new StringBuilder();

        for (XPOIRichTextRun rtr : this.richTextRuns) {
            sb.append(rtr.toString());
        }
        return sb.toString();
    }


    public void addRichTextRun(XPOIRichTextRun richTextR) {
        this.richTextRuns.add(richTextR);
    }

    /**
     * Sets the run list to null rather than emptying it.
     */
    public void clearTextRuns() {
        this.richTextRuns = null;
    }


}
