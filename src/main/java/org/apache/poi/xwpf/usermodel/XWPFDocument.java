/*
 * Holds the body as an ordered list of shared ids and maps a body position to a block's shared id
 * and back. It also carries the side tables filled while the document is built: styles,
 * numberings, abstract numberings, font names and a picture flag. init runs the filter given at
 * construction over this document, then marks it done. Table depth is a counter, so paired
 * setInTable calls nest.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.poi.commonxml.container.XPOIDocument;
import org.apache.poi.commonxml.container.XPOIRelationshipManager;
import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.model.AbstractNumbering;
import org.apache.poi.xwpf.model.Numbering;
import org.apache.poi.xwpf.model.StyleManager;

/**
 * Word processing document. The body is a list of block shared ids in document order; an index
 * is a position in that list. The blocks themselves live in the block helper's store.
 */
public class XWPFDocument extends XPOIDocument<IBlock> implements IWPFDocument
{
    /**
     * Default ascii, far east and other font numbers of a .doc style sheet.
     */
    public int[] defaultFont = new int[3];

    /**
     * Position i holds the shared id of the i-th body block. insertIn and delete shift later
     * positions, so an index held elsewhere goes stale after an edit.
     */
    private ArrayList<Integer> m_blockIds = new ArrayList<Integer>();

    /**
     * Depth of the tables being parsed, so a nested table does not end the outer one.
     */
    private int m_tableDepth = 0;

    private StyleManager m_styleManager = new StyleManager();
    private XPOICounterManager m_counter = new XPOICounterManager();
    private Hashtable<Integer, Numbering> m_numberings = new Hashtable<Integer, Numbering>();
    private Hashtable<Integer, AbstractNumbering> m_abstractNumberings = new Hashtable<Integer, AbstractNumbering>();
    private ArrayList<String> m_fontNames = new ArrayList<String>();
    private boolean m_hasPicture = false;

    /**
     * Opens an OOXML package; the body is read by the filter in init().
     */
    public XWPFDocument(InputStream is, XPOIBlockHelper blockHelper) throws StorageException, InvalidFormatException
    {
        super(is, blockHelper);
    }

    /**
     * A document built by a converter (.doc, .txt) in init().
     */
    public XWPFDocument(BaseConverter filter, XPOIBlockHelper blockHelper)
    {
        super(filter, blockHelper);
    }

    public void init() throws StorageException, InvalidFormatException
    {
        try
        {
            // done is set only when convert returns. On either exception it is left as it was,
            // wrapped as StorageException for I/O and InvalidFormatException for a missing class.
            m_filter.convert(this);
        }
        catch (IOException e)
        {
            throw new StorageException("Can't save stream, sdcard might be full", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new InvalidFormatException("Invalid format", e);
        }
        done = true;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }

    public void setBlockHelper(XPOIBlockHelper blockHelper)
    {
        m_blockHelper = blockHelper;
    }

    @Override
    public int resolveIndex(final int index)
    {
        // Throws IndexOutOfBoundsException outside 0..getLength()-1. With ids [7, 3, 9], index 1
        // resolves to 3.
        return m_blockIds.get(index);
    }

    public int restoreIndex(int sharedId)
    {
        // Linear search. Returns -1 when the id is absent, and the first position if the same id
        // was added twice. With [7, 3, 9], id 9 gives 2.
        return m_blockIds.indexOf(sharedId);
    }

    public void addBlockId(int sharedId)
    {
        m_blockIds.add(sharedId);
    }

    public void insertIn(int index, XParagraph p) throws StorageException
    {
        // toCache runs before the id is read, and if it throws, the list stays unchanged. The
        // index may be 0..getLength(), where getLength() appends.
        p.toCache();
        m_blockIds.add(index, p.getSharedID());
    }

    public void delete(int index)
    {
        // Removes by position, not by shared id, because the argument is a primitive int.
        m_blockIds.remove(index);
    }

    public int getLength()
    {
        return m_blockIds.size();
    }

    public boolean isInTable()
    {
        return m_tableDepth > 0;
    }

    public void setInTable(boolean inTable)
    {
        // Each true adds a level and each false removes one, never below zero. The sequence true,
        // true, false leaves depth 1, so isInTable stays true until the outer table ends.
        if (inTable)
            m_tableDepth++;
        else if (m_tableDepth > 0)
            m_tableDepth--;
    }

    public StyleManager getStyleManager()
    {
        return m_styleManager;
    }

    public XPOICounterManager getCounter()
    {
        return m_counter;
    }

    public void addNumbering(int numId, Numbering numbering)
    {
        m_numberings.put(numId, numbering);
    }

    public Numbering getNumbering(int numId)
    {
        return m_numberings.get(numId);
    }

    public void addAbstractNumbering(int abstractNumId, AbstractNumbering numbering)
    {
        m_abstractNumberings.put(abstractNumId, numbering);
    }

    public AbstractNumbering getAbstractNumbering(int abstractNumId)
    {
        return m_abstractNumberings.get(abstractNumId);
    }

    public void addFontName(String fontName)
    {
        // A linear scan keeps the list free of duplicates in first-seen order.
        if (!m_fontNames.contains(fontName))
            m_fontNames.add(fontName);
    }

    public ArrayList<String> getFontNames()
    {
        return m_fontNames;
    }

    public boolean hasPicture()
    {
        return m_hasPicture;
    }

    public void setHasJpeg(boolean hasJpeg)
    {
        // Sets the same flag that hasPicture reads.
        m_hasPicture = hasJpeg;
    }

    public void makeRelationshipManager()
    {
        // Replaces any existing manager with an empty one, dropping the relationships it held.
        m_relationshipManager = new XPOIRelationshipManager();
    }
}
