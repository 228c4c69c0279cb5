package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;

/**
 * The inline string (is) of a cell: plain text (t) or rich text runs (r). It is kept with its
 * cell, not in the shared strings.
 */
public class XPOIInlineString extends XPOICachedObject implements IStringProperties {

    private String text = null;
    private ArrayList<XPOIRichTextRun> richTextRuns;

    public XPOIInlineString(XPOIBlockHelper blockHelper) {
        super(blockHelper);
        this.richTextRuns = new ArrayList<XPOIRichTextRun>();
    }

    /**
     * The walker stores the text of a t child in the "text" attribute.
     */
    public void init() throws StorageException {
        super.init();
        String textAttr = this.getAttribute("text");
        if (textAttr != null) {
            setText(textAttr);
        }
        clear();
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text if it is set, else the runs' texts joined.
     */
    public String getStringValue() {
        if (this.text == null) {
            StringBuilder sb = new StringBuilder();
            for (XPOIRichTextRun rtr : this.richTextRuns) {
                sb.append(rtr.toString());
            }
            this.text = sb.toString();
        }
        return this.text;
    }

    public List<XPOIRichTextRun> getRichTextRuns() {
        return richTextRuns;
    }

    public void addRichTextRun(XPOIRichTextRun richTextRun) {
        this.richTextRuns.add(richTextRun);
    }

    public void clearTextRuns() {
        this.richTextRuns.clear();
    }
}
