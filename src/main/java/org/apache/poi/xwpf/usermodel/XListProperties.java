/*
 * Resolves a paragraph's list numbering while the document is read. init takes the current list id
 * and level from the document's counter manager, then looks up the concrete numbering and the
 * abstract numbering it references. It merges their level settings into this object, advances the
 * counter, builds the numbering text and registers this object with the parent paragraph
 * properties. The counter and document must be set before init, either by the parser constructor
 * or by setCounter and setDocument. Any exception during init is logged and swallowed, leaving
 * whatever state had been set by then.
 */
package org.apache.poi.xwpf.usermodel;

import com.qo.logger.Log;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.NumberingFormatHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.model.Numbering;
import org.apache.poi.xwpf.model.XListLevel;
import org.apache.poi.xwpf.model.XListLevelProperties;
import org.xmlpull.v1.XmlPullParser;

public class XListProperties extends XListLevelProperties implements IListProperties 
{
    /**
     * Shared with the document, so each init both reads the current list position from it and
     * advances it; the order in which list paragraphs are initialised decides their numbers.
     */
    private transient XPOICounterManager m_counter = null;
    protected transient XWPFDocument m_document = null;
    
    public XListProperties()
    {
    }
    
    public XListProperties(XmlPullParser xpp, XWPFDocument document)
    {
        super(xpp);
        m_counter = document.getCounter();
        m_document = document;
    }

    public void setCounter(XPOICounterManager counter)
    {
        m_counter = counter;
    }
    
    public void setDocument(XWPFDocument document)
    {
        this.m_document = document;
    }
    
    public void init() throws StorageException
    {       
        try
        {
	        // After the no-argument constructor with no setCounter call, this line throws
	        // NullPointerException, which the catch below only logs.
	        m_level = m_counter.getCurrentLevelId();
	        m_numId = m_counter.getCurrentListId();
	        
	        Numbering numbering = m_document.getNumbering(m_numId);
	        if(numbering != null)
	        {
	            // lvl comes from the concrete numbering instance, and lvl_parent from the abstract
	            // numbering that it points to, at the same level.
	            XListLevel lvl = numbering.getLevel(m_level);
	            XListLevel lvl_parent = numbering==null ? null :
	                m_document.getAbstractNumbering(
	                        numbering.getAbstractNumId()).getLevel(m_level);
	            
	            IndentationProperties ind = lvl!=null ? lvl.getIndentation() : null;
	            IndentationProperties ind_parent = lvl_parent!=null ? lvl_parent.getIndentation() : null;
	
	            // Each indentation value comes from the level itself when non-zero, otherwise from the abstract level.
	            if(ind_parent != null || ind != null){
	                IndentationProperties new_ind = new IndentationProperties();
	                new_ind.setFirstLine((ind != null) && (ind.getFirstLine() != 0) ? ind.getFirstLine() : (ind_parent != null) ? ind_parent.getFirstLine() : 0);
	                new_ind.setFirstLineChars((ind != null) && (ind.getFirstLineChars() != 0) ? ind.getFirstLineChars() : (ind_parent != null) ? ind_parent.getFirstLineChars() : 0);
	                new_ind.setHanging((ind != null) && (ind.getHanging() != 0) ? ind.getHanging() : (ind_parent != null) ? ind_parent.getHanging() : 0);
	                new_ind.setHangingChars((ind != null) && (ind.getHangingChars() != 0) ? ind.getHangingChars() : (ind_parent != null) ? ind_parent.getHangingChars() : 0);
	                new_ind.setLeft((ind != null) && (ind.getLeft() != 0) ? ind.getLeft() : (ind_parent != null) ? ind_parent.getLeft() : 0);
	                new_ind.setLeftChars((ind != null) && (ind.getLeftChars() != 0) ? ind.getLeftChars() : (ind_parent != null) ? ind_parent.getLeftChars() : 0);
	                new_ind.setRight((ind != null) && (ind.getRight() != 0) ? ind.getRight() : (ind_parent != null) ? ind_parent.getRight() : 0);
	                new_ind.setRightChars((ind != null) && (ind.getRightChars() != 0) ? ind.getRightChars() : (ind_parent != null) ? ind_parent.getRightChars() : 0);
	                setIndentation(new_ind);
	            }
	    
	            // Here precedence is the reverse of indentation: the abstract level's value is
	            // used whenever it is set, and the concrete level only fills gaps; size treats -1
	            // as unset.
	            setJustification((lvl_parent != null) && (lvl_parent.getJustification() != null) ? lvl_parent.getJustification() : (lvl != null) ? lvl.getJustification() : null);
	            setSize((lvl_parent != null) && (lvl_parent.getSize() != -1) ? lvl_parent.getSize() : (lvl != null) ? lvl.getSize() : -1);
	            setColor((lvl_parent != null) && (lvl_parent.getColor() != null) ? lvl_parent.getColor() : (lvl != null) ? lvl.getColor() : null);
	            setStringAlignment((lvl_parent != null) && (lvl_parent.getStringAlignment() != null) ? lvl_parent.getStringAlignment() : (lvl != null) ? lvl.getStringAlignment() : null);
	            setTabs((lvl_parent != null) && (lvl_parent.getTabs() != null) ? lvl_parent.getTabs() : (lvl != null) ? lvl.getTabs() : null);
	            setASCIIFont((lvl_parent != null) && (lvl_parent.getASCIIFont() != null) ? lvl_parent.getASCIIFont() : (lvl != null) ? lvl.getASCIIFont() : null);
	            setCSFont((lvl_parent != null) && (lvl_parent.getCSFont() != null) ? lvl_parent.getCSFont() : (lvl != null) ? lvl.getCSFont() : null);
	    
	            // The restart flag comes from the abstract level when one exists, otherwise from
	            // the concrete level; the second argument is always 0 here.
	            m_counter.next((lvl_parent != null) ? lvl_parent.isRestarted() : lvl.isRestarted(), 0);
	            // Runs after m_counter.next, so the text reflects the counter values after this
	            // paragraph's advance.
	            setNumberingText(lvl, lvl_parent);
	            
	            ((XParagraphProperties)parent).setListProps(this);
	        }
	        else
	        {
	            ((XParagraphProperties)parent).setNonExistentList(true);
	        }
	        
	        clear();
	    }
	    catch(Throwable t)
	    {
	        // Catching Throwable also covers errors such as a missing abstract numbering; the
	        // failure is only logged, so the parent paragraph may never receive list properties.
	        Log.error("Error in ListProperties.init: ", t);
	    }
    }

    /**
     * Bullet levels use the level text as it stands; every other format has its placeholders
     * replaced by counter values.
     */
    private void setNumberingText(XListLevel lvl, XListLevel lvl_parent)
    {
        setText(("bullet".equals(getFormat(lvl, lvl_parent)) ? 
                getText(lvl, lvl_parent) : getString(m_counter.getCounterCollection(), getText(lvl, lvl_parent))));
    }

    // Replaces each "%N" placeholder with the formatted counter value of level N.
    private String getString(ArrayList<Integer> counterCollection, String numericFormat)
    {
        String result = "";
        // Example with "%1.%2.", counters [3, 1], start values of 1 and a format that renders
        // plain numbers: the first pass finds %1 at position 0, adds no prefix, appends 3 + 1 - 1
        // = 3 and leaves ".%2."; the second pass appends "." then 1 and leaves "."; the third
        // finds no digits at the scan point, appends "." and stops, giving "3.1.".
        while (numericFormat.length() > 0)
        {
            int from = numericFormat.indexOf('%');
            String indexString = "";
            int offset = from + 1;
            while (offset < numericFormat.length() && Character.isDigit(numericFormat.charAt(offset)))
            {
                indexString += numericFormat.charAt(offset++); 
            }
            // Text before the percent sign is kept here only when digits follow it; when no digits
            // follow, the else branch appends the whole remainder instead.
            if (from > 0 && indexString.length() > 0)
            {
                result += numericFormat.substring(0, from);
            }
            if (indexString.length() > 0)
            {
                // Placeholder numbers are 1-based, so %1 reads counter slot 0 and level 0.
                int index = Integer.parseInt(indexString);
                numericFormat = numericFormat.substring(offset);
                Numbering numbering = m_document.getNumbering(m_numId);
                XListLevel lvl = numbering.getLevel(index - 1);
                XListLevel lvl_parent =  m_document.getAbstractNumbering(
                        numbering.getAbstractNumId()).getLevel(index - 1);
                // A bullet level's placeholder is dropped from the result with nothing put in its
                // place.
                if (!"bullet".equals(lvl_parent.getFormat()))
                {
                    // Shifts the raw counter by the level's start value: a counter of 2 with a
                    // start of 5 gives 2 + 5 - 1 = 6.
                    result += NumberingFormatHelper.getString(
                            counterCollection.get(index - 1) + getStartWith(lvl, lvl_parent) - 1,
                            getFormat(lvl, lvl_parent));
                }
            }
            else
            {
                result += numericFormat;
                numericFormat = "";
            }
        }
        return result;
    }

    /**
     * The abstract level's start value wins unless it is -1, which counts as unset.
     */
    private int getStartWith(XListLevel lvl, XListLevel lvl_parent)
    {
        return (lvl_parent != null) && (lvl_parent.getStartWith() != -1) ?
            lvl_parent.getStartWith() : lvl.getStartWith();
    }

    /**
     * Format and text use the same precedence: the abstract level wins unless its value is null.
     */
    private String getFormat(XListLevel lvl, XListLevel lvl_parent)
    {
        return (lvl_parent != null) && (lvl_parent.getFormat() != null) ?
                lvl_parent.getFormat() : lvl.getFormat();
    }
    
    private String getText(XListLevel lvl, XListLevel lvl_parent)
    {
        return (lvl_parent != null) && (lvl_parent.getText() != null) ?
                lvl_parent.getText() : lvl.getText();
    }
}
