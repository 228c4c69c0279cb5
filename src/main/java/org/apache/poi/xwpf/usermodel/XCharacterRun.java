/*
 * Represents one run of document text together with its character properties, an optional picture,
 * a hyperlink index and page-break, break and tab flags. When the object is built from a parser,
 * init walks the parsed child elements. A t or delText element supplies the text from its text
 * attribute, and any child that implements ICharacterProperties replaces the default property
 * object. The hyperlink itself is not stored; getHyperlink resolves the index against the
 * paragraph it is given.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.xmlpull.v1.XmlPullParser;

/**
 * A run of text with its character properties.
 * Every run might be connected to the corresponding Picture object.
 */
public class XCharacterRun extends XPOIStubObject implements ICharacterRun
{
    /**
     * Stays null after the parser constructor until init finds a t or delText child.
     */
    private String text;
    /**
     * Starts as an empty property object, so getProps returns non-null unless setProps stores
     * null; init swaps it for a parsed properties child when one exists.
     */
    private ICharacterProperties props = new XCharacterProperties();
    /**
     * -1 marks a run with no hyperlink; any other value is a position in the owning paragraph's
     * hyperlink list.
     */
    private int hyperlinkIndex = -1;
    private boolean pageBreak = false;
    private boolean br = false;
    private boolean tab = false;
    private boolean lastRenderedPageBreak = false;

    private IPicture m_picture;

    public XCharacterRun(String s)
    {
        text = s;
    }

    public XCharacterRun(XmlPullParser xpp)
    {
        super(xpp);
    }

    public void setRenderedPageBreak(boolean rpb)
    {
        lastRenderedPageBreak = rpb;
    }

    public boolean hasRenderedPageBreak()
    {
        return lastRenderedPageBreak;
    }

    public ICharacterProperties getProps()
    {
        return props;
    }

    public void setProps(ICharacterProperties props)
    {
        this.props = props;
    }
    
    public String getText()
    {
        return text;
    }

    public void setText(String string)
    {
        text = string;
    }

    public void init() throws StorageException
    {
        super.init();
        // Children are visited in list order, so when several t or delText children exist the last
        // one's text wins, and likewise the last properties child wins.
        if(m_children != null)
        {
            for(XPOIStubObject o: m_children)
            {
                // Elements are matched by namespace and local name in the WordprocessingML main
                // namespace, and deleted text is taken into the run the same way as normal text.
                if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "t")))
                    setText(o.getAttribute("text"));
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "delText")))
                    setText(o.getAttribute("text"));
                else if(o instanceof ICharacterProperties)
                    props = (ICharacterProperties) o;    
            }
        }
        clear();
    }
    
    public void setPicture(IPicture picture)
    {
        this.m_picture = picture;
    }

    public int getHyperlinkIndex()
    {
        return hyperlinkIndex;
    }
        
    public void setHyperlinkIndex(int hyperlinkIndex)
    {
        this.hyperlinkIndex = hyperlinkIndex;
    }
    
    public IHyperlink getHyperlink(IParagraph p)
    {
        // The index only has meaning for the paragraph that owns this run; passing any other
        // paragraph looks up an unrelated entry.
        return hyperlinkIndex != -1 ? p.getHyperlinks().get(hyperlinkIndex) : null;
    }
    
    public boolean hasPageBreak()
    {
        return pageBreak;
    }
    
    public void setPageBreak(boolean pgBreak)
    {
        this.pageBreak = pgBreak;
    }

    public IPicture getPicture()
    {
        return m_picture;
    }

    public boolean hasBreak()
    {
        return br;
    }
    
    public void setBreak(boolean br)
    {
        this.br = br;
    }

    public boolean hasTab()
    {
        return tab;
    }
    
    public void setTab(boolean tab)
    {
        this.tab = tab;
    }
}
