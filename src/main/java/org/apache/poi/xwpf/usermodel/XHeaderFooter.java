/*
 * Holds one header or footer as a paragraph collection tied to its document, plus type and
 * relationship id strings that stay null until set.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xwpf.model.XParagraphCollection;
import org.xmlpull.v1.XmlPullParser;

public class XHeaderFooter extends XParagraphCollection
{

    private String type;
    private String rid;
    
    public XHeaderFooter(XWPFDocument document)
    {
        super(document);
    }

    public XHeaderFooter(XmlPullParser xpp, XPOIBlockHelper blockHelper, XWPFDocument document)
    {
        super(xpp, blockHelper, document);
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getType()
    {
        return type;
    }

    public void setRid(String rid)
    {
        this.rid = rid;
    }
    
    public String getRid()
    {
        return rid;
    }
    
    /**
     * Exposes the m_sharedID value inherited from XParagraphCollection; this class never assigns
     * it.
     */
    public int getSharedID()
    {
        return m_sharedID;
    }
}
