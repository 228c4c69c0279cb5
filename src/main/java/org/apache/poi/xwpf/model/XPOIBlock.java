/*
 * Base for document blocks, such as paragraphs and tables, that are written to and restored from a
 * cache through a block helper. The cache slot number, m_sharedID, is set by toCache. The document
 * uses that id as the key both to register the block and to look up its position. After a restore,
 * restoreFromCache reattaches the helper and reloads the section description.
 */
package org.apache.poi.xwpf.model;

import java.io.IOException;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * Abstract class for XPOI document elements
 */
public abstract class XPOIBlock extends XPOICachedObject implements IBlock
{

    /**
     * Transient, so it is left out when the block is serialized and is null afterwards until
     * setPreviousBlock is called.
     */
    private transient IBlock previousBlock;

    private SectionDescription m_sdi = null;

    protected transient XWPFDocument m_document;

    public XPOIBlock(XPOIBlockHelper blockHelper, XWPFDocument document)
    {
        super(blockHelper);
        m_document = document;
    }

    public XPOIBlock(XPOIBlockHelper blockHelper, XWPFDocument document, SectionDescription sdi)
    {
        super(blockHelper);
        m_document = document;
        m_sdi = sdi;
    }

    public XPOIBlock(XmlPullParser xpp, XPOIBlockHelper blockHelper, XWPFDocument document, SectionDescription sdi)
    {
        super(xpp, blockHelper);
        m_document = document;
        m_sdi = sdi;
    }

    @Override
    public IParagraph getAsParagraph()
    {
        // Lets callers choose a view without instanceof checks; null means the block is not a
        // paragraph.
        return this instanceof IParagraph ? (IParagraph) this : null;
    }

    @Override
    public ITable getAsTable()
    {
        return this instanceof ITable ? (ITable) this : null;
    }

    public void setSharedID(int idx)
    {
        m_sharedID = idx;
    }

    public int getSharedID()
    {
        return m_sharedID;
    }

    @Override
    public void toCache(int index) throws StorageException
    {
        super.toCache(index);
        // The cache slot is stored as the block's id after the parent has written the block, so
        // getIndex and addToDocument both use that slot.
        m_sharedID = index; // set owner index
    }

    public int getIndex()
    {
        // Turns the shared id into the block's position through the document.
        return m_document.restoreIndex(m_sharedID);
    }

    public void addToDocument()
    {
        m_document.addBlockId(m_sharedID);
    }

    @Override
    public SectionDescription getSectionDescription()
    {
        return m_sdi;
    }

    public void setSectionDescription(SectionDescription sectionDescription)
    {
        m_sdi = sectionDescription;
    }

    public void restoreFromCache(XPOIBlockHelper blockHelper) throws StorageException, IOException, ClassNotFoundException
    {
        // The helper is replaced first because the section description is reloaded through it;
        // m_document is not touched here.
        m_blockHelper = blockHelper;
        if (m_sdi != null)
            m_sdi = m_sdi.fromCache(blockHelper);
    }

    @Override
    public IBlock getPreviousBlock()
    {
        return previousBlock;
    }

    @Override
    public void setPreviousBlock(IBlock previousBlock)
    {
        this.previousBlock = previousBlock;
    }
}
