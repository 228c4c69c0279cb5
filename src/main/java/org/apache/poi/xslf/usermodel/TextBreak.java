/*
 * Represents a line break inside a text run as a run whose text is always a newline. The character
 * properties are one static object shared by every break. The break flags all report false,
 * because the break is carried in the text itself. The picture and break setters do nothing, and
 * setText throws UnsupportedOperationException.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.xmlpull.v1.XmlPullParser;

public class TextBreak extends XPOIStubObject implements ICharacterRun {

    private static final String text = "\n";
    /**
     * Shared by every instance, so any change made through getProps affects all text breaks.
     */
    private static final ICharacterProperties props = new CharacterRunProperties();

    public TextBreak(XmlPullParser xppBlock) {
        super(xppBlock);
    }

    public boolean hasBreak() {
        return false;
    }

    public boolean hasPageBreak() {
        return false;
    }

    public boolean hasRenderedPageBreak() {
        return false;
    }


    public boolean hasTab() {
        return false;
    }

    public IHyperlink getHyperlink(IParagraph paragraph) {
        return null;
    }

    public ICharacterProperties getProps() {
        return props;
    }


    public String getText() {
        return text==null ? "" : text;
    }

    public void setText(String text) {
        throw new UnsupportedOperationException();
    }



    public void setBreak(boolean brk) {
    }

    public void setPageBreak(boolean pgBrk) {
    }

    public void setPicture(IPicture picture) {
    }

    @Override
    public IPicture getPicture() {
        return null;
    }

}
