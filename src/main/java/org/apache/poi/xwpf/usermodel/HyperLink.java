package org.apache.poi.xwpf.usermodel;

import com.qo.logger.Log;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.IHyperlink;
import org.xmlpull.v1.XmlPullParser;

/**
 * A w:hyperlink of a paragraph. Its runs go to the paragraph and point back at the link by its
 * index in the paragraph's link list. An external target (r:id) is resolved to its URL through the
 * main part's relationships.
 */
public class HyperLink extends XPOIStubObject implements IHyperlink
{
    private String url;
    private String id;
    private String anchor;
    private String docLocation;
    private String history;
    private String tgtFrame;
    private String toolTip;

    public HyperLink(XmlPullParser xpp, XWPFDocument document)
    {
        super(xpp);
        id = getAttribute("id");
        anchor = getAttribute("anchor");
        docLocation = getAttribute("docLocation");
        history = getAttribute("history");
        tgtFrame = getAttribute("tgtFrame");
        toolTip = getAttribute("tooltip");
        if (id != null)
        {
            try
            {
                url = document.getMainPart().getRelationshipManager().getTargetById(id);
            }
            catch (Exception e)
            {
                Log.error("HyperLink: ", e);
            }
        }
    }

    /**
     * Adds the run to the paragraph that holds this link and marks the run with the link.
     */
    public void addCharacterRun(XCharacterRun run)
    {
        if (parent instanceof XParagraph)
        {
            XParagraph paragraph = (XParagraph) parent;
            paragraph.addCharacterRun(run);
            run.setHyperlinkIndex(paragraph.addHyperLink(this));
        }
    }

    @Override
    public void init()
    {
        clear();
    }

    public String getUrl()
    {
        return url;
    }

    public String getId()
    {
        return id;
    }

    public String getAnchor()
    {
        return anchor;
    }

    public String getDocLocation()
    {
        return docLocation;
    }

    public String getHistory()
    {
        return history;
    }

    public String getTgtFrame()
    {
        return tgtFrame;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }

    public void setDocLocation(String docLocation)
    {
        this.docLocation = docLocation;
    }

    public void setHistory(String history)
    {
        this.history = history;
    }

    public void setTgtFrame(String tgtFrame)
    {
        this.tgtFrame = tgtFrame;
    }

    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }
}
