/*
 * Represents one text field run inside slide text, such as a date, built from parsed XML children.
 * init reads the "type" attribute, then scans the children: the drawingml "t" child supplies the
 * text through its "text" attribute, and character or paragraph property children replace the
 * default property objects. For types beginning with "datetime", the text is replaced by a date
 * from DateFormatter. The children are read before clear() is called. After that, the run answers
 * the ICharacterRun queries with no breaks, tabs, picture or hyperlink.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.hslf.usermodel.DateFormatter;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.IPicture;
import org.xmlpull.v1.XmlPullParser;

/**
 * Class that represents text field, i.e. one used to auto post text values. for ex date, slide number, footer text
 */
public class TextField extends XPOIStubObject implements ICharacterRun
{
    /**
     * Equals the length of "datetime", so substring(8) leaves just the number that follows the
     * prefix.
     */
    private static final int DATETYPE_INDEX = 8;

    //text value of the field
    private String text;
    
    //field type
    private String type;

    /**
     * These defaults stay in use unless init finds a matching property child.
     */
    private ICharacterProperties props = new CharacterRunProperties();
    private IParagraphProperties paraProps = new ParagraphProperties();

    public TextField(XmlPullParser xpp)
    {
        super(xpp);
    }

    @Override
    public void init() throws StorageException {
        super.init();
        if (this.hasAttribute("type")) {
            type = this.getAttribute("type");
        }
        if (m_children != null) {
            for (XPOIStubObject o : m_children) {
                // The match is on both namespace and local name "t", so a "t" element from another
                // namespace is not taken as the text.
                if(o.getFullName().equals(
                        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "t"))) {
                    text = o.getAttribute("text");
                } else if (o instanceof ICharacterProperties) {
                    props = (ICharacterProperties)o;
                } else if (o instanceof IParagraphProperties) {
                    paraProps = (IParagraphProperties)o;
                }
            }
        }
        // Example: "datetime3" gives substring "3", and 3 - 1 = 2 is passed to DateFormatter. A
        // bare "datetime" gives "", which fails to parse, so 0 is used. The local int shadows the
        // field, and the field keeps the full string.
        if(type!=null && type.startsWith("datetime")){
            String typeString = type.substring(DATETYPE_INDEX);
            int type = 0;
            try{
                type = Integer.parseInt(typeString) - 1;
            } catch(NumberFormatException e){}
            text = DateFormatter.getFormattedDate(type);
        }
        this.clear();
    }

    public boolean hasRenderedPageBreak() {
        return false;
    }

    public boolean hasPageBreak() {
        return false;
    }

    public void setPageBreak(boolean pgBreak) {

    }

    public void setBreak(boolean br) {

    }

    public boolean hasBreak() {
        return false;
    }

    public boolean hasTab() {
        return false;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPicture(IPicture picture) {
    }

    public ICharacterProperties getProps() {
        return props;
    }

    /**
     * Never returns null; it returns an empty string when no text child was found and the type is
     * not a date.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    public IPicture getPicture() {
        return null;
    }

    public IParagraphProperties getParagraphProps() {
        return paraProps;
    }

    public IHyperlink getHyperlink(IParagraph p) {
        return null;
    }

    public String getType() {
        return type;
    }
}
