/*
 * A text run created through a block helper. init copies the text attribute, if present, into text
 * and then calls the inherited clear. The run properties are attached separately by the setter.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;

public class XPOIRichTextRun extends XPOICachedObject {

    private String text = "";
    private XPOIRunProperties runProperties;

    public XPOIRichTextRun(XPOIBlockHelper blockHelper) {
        super(blockHelper);
    }

    @Override
    public void init() {
        String textAttr = getAttribute("text");
        if (textAttr != null) {
            setText(textAttr);
        }
        clear();
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        // Null becomes an empty string, so getText and toString never return null.
        this.text = text == null ? "" : text;
    }

    public XPOIRunProperties getRunProperties() {
        return runProperties;
    }

    public void setRunProperties(XPOIRunProperties runProperties) {
        this.runProperties = runProperties;
    }

    @Override
    public String toString() {
        return this.text == null ? "" : this.text;
    }
}
