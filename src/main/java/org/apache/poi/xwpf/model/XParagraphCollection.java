/*
 * Ordered list of paragraph block ids for one part of the document. Only the ids are held, not the
 * blocks. Iteration hands the ids and this collection to a ParagraphIterator.
 */
package org.apache.poi.xwpf.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.commonxml.model.XPOITreeObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraphCollection;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XParagraphCollection extends XPOITreeObject<IBlock> implements IParagraphCollection
{
    /**
     * Ids stay in insertion order, and duplicates are not rejected.
     */
    protected ArrayList<Integer> paragraphsID = new ArrayList<Integer>();
    protected transient XWPFDocument m_document;

    public XParagraphCollection(XWPFDocument document)
    {
        super(document.getBlockHelper());
        m_document = document;
    }

    public XParagraphCollection(XmlPullParser xpp, XPOIBlockHelper blockHelper, XWPFDocument document)
    {
        super(xpp, blockHelper);
        m_document = document;
    }

    public Iterator getParagraphs()
    {
        // Each call builds a new ParagraphIterator over this id list.
        return  new ParagraphIterator(paragraphsID, this);
    }

    public void addParagraph(int paragraphID)
    {
        paragraphsID.add(paragraphID);
    }

    public boolean isEmpty()
    {
        return paragraphsID.isEmpty();
    }
}
