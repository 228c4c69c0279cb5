/*
 * Converts one Word 97-2003 paragraph into an XParagraph. The base conversion and section
 * description come first, then POIParagraphPropertiesFilter fills the paragraph properties. A list
 * entry also gets list text and indentation from its list level. For numbered levels, the shared
 * counter manager is advanced and getString builds the label from four inputs: the counter
 * collection, the %N pattern that getNumberFormat makes from the level's number text, and the
 * per-level format names and start values. The paragraph is cached only after all of this is set.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.android.quickword.ListManager;
import com.qo.logger.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.commonxml.model.NumberingFormatHelper;
import org.apache.poi.hwpf.model.HwpfModelCompat;
import org.apache.poi.hwpf.usermodel.HwpfUsermodelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.sprm.ParagraphSprmUncompressor;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.apache.poi.xwpf.usermodel.XListProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;

public class POIParagraphFilter extends POICustomParagraphFilter
{
    private XStubSectionDescriptoinConverter m_sectionDescriptionConverter;
    
    public POIParagraphFilter(IWPFDocument xdocument, HWPFDocument hdocument, Paragraph paragraphHWPF, XPOICounterManager listCounter, XStubSectionDescriptoinConverter sectionDescriptionConverter)
    {
        super(xdocument, hdocument, listCounter, paragraphHWPF, sectionDescriptionConverter);
        m_sectionDescriptionConverter = sectionDescriptionConverter;
    }
    
    @Override
    public void convert(XParagraph xparagraph) throws IOException, ClassNotFoundException
    {
        // The base conversion runs first; the section description and properties are set on the
        // paragraph after it.
        super.convert(xparagraph); 
        xparagraph.setSectionDescription(parseSectionDescription());
        
        XParagraphProperties xParaProps = new XParagraphProperties();
        xParaProps.convert(new POIParagraphPropertiesFilter(m_xdocument, m_hdocument, m_paragraphHWPF, xParaProps));
        xparagraph.setProps(xParaProps);
        
        // Only list entries get list properties; other paragraphs carry none.
        if(m_paragraphHWPF instanceof ListEntry) 
        {
            XListProperties lprops = new XListProperties();
            ListLevel llevel = HwpfUsermodelCompat.getListLevel((ListEntry)m_paragraphHWPF);
            // A missing level leaves the paragraph without list properties, so it gets neither
            // label nor list indent.
            if (llevel != null)
            {
                if (llevel.getNumberFormat() == 0x17) //bullets
                {
                    // Bullet levels get fixed symbol text and never touch the list counter.
                    lprops.setText("\uf0b7");
                } 
                else 
                {
                    // The order matters: the level and list ids are set on the counter first, then
                    // next() advances it, using the override's start value when a level override
                    // exists. Only after that is the counter collection read to build the text.
                    m_listCounter.setCurrentLevelId(m_paragraphHWPF.getIlvl());
                    m_listCounter.setCurrentListId(ListManager.getListId(m_paragraphHWPF, m_hdocument.getListTables()));
                    ListFormatOverrideLevel overrideLevel = HwpfUsermodelCompat.getOverrideLevel((ListEntry)m_paragraphHWPF);
                    if(overrideLevel!=null)
                    {
                        m_listCounter.next(true, HwpfModelCompat.getStartAt(overrideLevel));
                    } 
                    else 
                    {
                        m_listCounter.next(false, 0);
                    }
                    // The collection size decides which number-text characters count as level
                    // placeholders. Names and start values are gathered for levels 0 up to this
                    // paragraph's level, so placeholder %N reads index N-1 from each list.
                    lprops.setText(getString(m_listCounter.getCounterCollection(), getNumberFormat(HwpfModelCompat.getNumberText(llevel), m_listCounter.getCounterCollection().size()), 
                            getFormatNames(ListManager.getListId(m_paragraphHWPF, m_hdocument.getListTables()), m_paragraphHWPF.getIlvl()),
                            getStartAtList(ListManager.getListId(m_paragraphHWPF, m_hdocument.getListTables()), m_paragraphHWPF.getIlvl())));
                }
                
                // The level's property bytes are applied to a clone of the paragraph's properties,
                // so the paragraph's own properties stay unchanged while the level's settings are
                // layered on top.
                ParagraphProperties parentPAP = m_paragraphHWPF.cloneProperties();
                byte[] levelProperties = llevel.getLevelProperties();
                ParagraphProperties pap = ParagraphSprmUncompressor.uncompressPAP(parentPAP, levelProperties, 0);
                
                IndentationProperties indprops = new IndentationProperties();
                int left = pap.getIndentFromLeft();
                indprops.setLeft(left); 
                
                int firstLine = pap.getFirstLineIndent();
                indprops.setFirstLine(firstLine); 
                lprops.setIndentation(indprops);
                xparagraph.setListProps(lprops);
            }
        } 
        
        xparagraph.toCache();
    }
    
    /**
     * returns list of start at number for each level up to listLvl
     */
    private ArrayList<Integer> getStartAtList(int listId, int listLvl) 
    {
        // There is one entry per level from 0 to listLvl, so level 2 yields three start values;
        // getString pairs each with the counter at the same index.
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i <= listLvl; i++) 
        {
            ListLevel l = m_hdocument.getListTables().getLevel(listId, i);
            result.add((Integer)l.getStartAt());
        }
        return result;
    }
    
    /**
     * returns list of number format names for each level up to listLvl
     */
    private ArrayList<String> getFormatNames(int listId, int listLvl) 
    {
        ArrayList<String> result = new ArrayList<String>();
        
        for (int i = 0; i <= listLvl; i++) 
        {
            // Codes not listed below, including 0, fall back to "decimal".
            int numberFormat = m_hdocument.getListTables().getLevel(listId, i).getNumberFormat();
            switch(numberFormat)
            {
                case 1: //TLVL_ROMAN_UPPER
                    result.add("upperRoman");
                    break;
                case 2: //TLVL_ROMAN_LOWER
                    result.add("lowerRoman");
                    break;
                case 3: //TLVL_LETTER_UPPER
                    result.add("upperLetter");
                    break;
                case 4: //TLVL_LETTER_LOWER
                    result.add("lowerLetter");
                    break;
                case 5: //TLVL_ORDINAL
                    result.add("ordinal");
                    break;
                case 6: //TLVL_CARDINAL_TEXT
                    result.add("cardinalText");
                    break;
                case 23: //TLVL_BULLET
                    result.add("bullet");
                    break;
                case 59: //TLVL_RUSSIAN
                    result.add("russianUpper");
                    break;
                default:
                    result.add("decimal");
                    break;
            }
        }
        return result;
    }
    
    /**
     * converts the level number text into a format string with %N placeholders
     */
    private String getNumberFormat(String numberText, int arraySize) 
    {
        String result = "";
        try 
        {
            // A character whose value is at least arraySize is copied as literal prefix text, and
            // a lower value is a level placeholder. Example: with arraySize 2 and number text of
            // char 0, '.', char 1, '.', there is no prefix, then "%1." and "%2." are added, giving
            // "%1.%2.".
            while (numberText.charAt(0) >= arraySize) 
            {
                result += String.valueOf(numberText.charAt(0));
                numberText = numberText.substring(1, numberText.length());
            }
            // An odd trailing character is read as a final placeholder with no following literal.
            for (int i=0; i<(numberText.length()+1)/2; i++) 
            {
                result +=  "%" + (numberText.charAt(i*2)+1) + (i*2+1 < numberText.length() ? String.valueOf(numberText.charAt(i*2+1)) : "");
            }
        } 
        catch (Exception e)
        {
            // Empty number text, or text made only of literals, makes charAt fail in the prefix
            // loop; the partial result built so far, possibly empty, is returned.
            Log.debug("failed to parse paragraph " + e);
            Log.debug("numberText=" + numberText);
        }
        return result;
    }
    
    /**
     * returns number with format depend on numberFormat and location in list with counter
     */
    private String getString(ArrayList<Integer> counterCollection, String numericFormat, ArrayList<String> formatNames, ArrayList<Integer> startAt)
    {
        String result = "";
        while (numericFormat.length() > 0) 
        {
            // Example: "%1.%2." with counters [3, 1] and start values [1, 1] formats 3+1-1=3 with
            // the level-0 name and appends "." after it. It then formats 1 with the level-1 name
            // and appends ".".
            int from = numericFormat.indexOf('%');
            int offset = from + 1;
            String indexString = "";
            while (offset < numericFormat.length()
                    && Character.isDigit(numericFormat.charAt(offset)))
            {
                indexString += String.valueOf(numericFormat.charAt(offset));
                offset++;
            }
            // Literal text before the placeholder is copied as is.
            if (from > 0)
            {
                result += numericFormat.substring(0, from);
            }
            // Without digits at the search point there is no further placeholder, so the remainder
            // is copied verbatim and the loop ends.
            if (indexString.length() > 0)
            {
                int index = Integer.parseInt(indexString);
                // The format is advanced before the lookup, so a failed lookup drops only this
                // placeholder and the loop goes on.
                numericFormat = numericFormat.substring(offset);
                try 
                {   
                    // The value is the counter plus the start value minus one, so a counter of 1
                    // at a level starting at 5 gives 5.
                    result += NumberingFormatHelper.getString(
                            counterCollection.get(index - 1) + startAt.get(index - 1) - 1,
                            formatNames.get(index - 1)); 
                } 
                catch (Exception e) 
                {
                    Log.debug("failed to parse paragraph " + e);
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
}
