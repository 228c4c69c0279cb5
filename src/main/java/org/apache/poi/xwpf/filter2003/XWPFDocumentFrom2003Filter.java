/*
 * Converts a Word 97-2003 document into an XWPFDocument by resetting its main part, adding default
 * and Normal styles, filling summary information and default fonts, then converting each paragraph
 * of the main range in order. Table paragraphs are converted a whole table at a time, the others
 * one by one, and each result is passed to the block helper's notifyAdapter. One
 * XSectionDescriptoinConverter, told the current paragraph index before each conversion, is handed
 * to the paragraph and table filters. Finally the package parts (content types, relationships,
 * summary, fonts, styles, theme) are written to a tmpooxml folder under the block helper's path.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.android.utils.ForceCloseException;
import com.qo.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.commonxml.model.SummaryInformation;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hwpf.model.HwpfModelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.filter2003.dsb.ContentTypeBuilder;
import org.apache.poi.xwpf.filter2003.dsb.FontBuilder;
import org.apache.poi.xwpf.filter2003.dsb.RelationshipBuilder;
import org.apache.poi.xwpf.filter2003.dsb.StyleBuilder;
import org.apache.poi.xwpf.filter2003.dsb.SummaryInformationBuilder;
import org.apache.poi.xwpf.filter2003.dsb.ThemeBuilder;
import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XWPFDocumentFrom2003Filter extends BaseConverter<XWPFDocument> 
{
	private final static String TMPOOXML = "tmpooxml";
	
    private HWPFDocument m_hdocument;
    
    private XSectionDescriptoinConverter m_sectionDescriptionConverter;

    /**
     * One list counter shared by every paragraph and table filter and by the section converter, so
     * all conversions work on the same counter state.
     */
    private XPOICounterManager m_listCounter = new XPOICounterManager();
	
    private Paragraph firstTableParagraph = null;
    
    private XPOIBlockHelper m_blockHelper;
    
    public XWPFDocumentFrom2003Filter(HWPFDocument hdocument, XPOIBlockHelper blockHelper) 
	{
        m_hdocument = hdocument;
        m_blockHelper = blockHelper;
    }

	/**
	 * Styles are added before any paragraph is converted, and the section converter is built here
	 * because its constructor maps paragraphs to sections from the source document.
	 */
	public void convert(XWPFDocument document) throws IOException, ClassNotFoundException 
	{
		document.resetMainPart();

		fillStyles(document);

		m_sectionDescriptionConverter = new XSectionDescriptoinConverter(document, m_hdocument, m_listCounter, m_blockHelper);

		// Created only when missing; saveDocumentStructure writes its contents.
		if ( document.getRelationshipManager() == null ) 
		{
			document.makeRelationshipManager();
		}

		Range range = m_hdocument.getRange();

		int numParagraphs = range.numParagraphs();
		
		fillSummary(document, numParagraphs);

		// init default character properties
		StyleSheet stsh = m_hdocument.getStyleSheet();
		document.defaultFont[0] = HwpfModelCompat.getRgftc(stsh)[0]; // default ascii font number
		document.defaultFont[1] = HwpfModelCompat.getRgftc(stsh)[1]; // default far east font number
		document.defaultFont[2] = HwpfModelCompat.getRgftc(stsh)[2]; // default non far east font number
		
		for (int ix = 0; ix < numParagraphs; ix++) 
		{
			Paragraph paragraphHWPF = range.getParagraph(ix);
			XParagraph p = new XParagraph(m_blockHelper, document);
			// Must precede the conversion so the section converter knows which paragraph, and so
			// which section, is being converted.
			m_sectionDescriptionConverter.setIdx(ix);
			
			if (paragraphHWPF.isInTable() ) 
			{
				Table poiTable = getPOITable(paragraphHWPF, range);
				// When the table can't be built, nothing is emitted for this paragraph and the
				// loop moves on to the next one.
				if (poiTable != null) 
				{
					//creating XTable
					XTable xtable = new XTable(m_blockHelper, document);
					xtable.convert(new POITableFilter(document, m_hdocument, m_blockHelper, poiTable, m_sectionDescriptionConverter, m_listCounter));
					// Skips the rest of the table: a table starting at ix 4 with 3 paragraphs sets
					// ix to 6, and the loop's increment resumes at 7.
					ix = ix + poiTable.numParagraphs() - 1;
					m_blockHelper.notifyAdapter(xtable);
				}
			} 
			else 
			{
				// Clears the in-table flag once a paragraph outside any table is reached.
				if(document.isInTable())
				{
					document.setInTable(false);
				}
				p.convert(new POIParagraphFilter(document, m_hdocument, paragraphHWPF, m_listCounter, m_sectionDescriptionConverter));
				p.addToDocument();
				m_blockHelper.notifyAdapter(p);
			}
		}
		
		// A failure while writing the package parts, including the IOException from
		// saveDocumentStructure, is logged and not passed to the caller.
		try 
		{
			saveDocumentStructure( document );
		} 
		catch (Exception exc) 
		{
			Log.log(" ERROR BY saveDocumentStructure()");
			exc.printStackTrace();
		}
	}

	private void fillSummary(XWPFDocument document, int numParagraphs) 
	{
		SummaryInformation si = new SummaryInformation();
		// Paragraph count, creation time and revision come from the document properties.
		si.setParagraphs(numParagraphs);
		DocumentProperties dop = m_hdocument.getDocProperties();
		si.setCreated(convertDTTM(dop.getDttmCreated()));
		si.setRevision(dop.getNRevision());
		// Title, author and subject come from the file's OLE2 summary information.
		org.apache.poi.hpsf.SummaryInformation oleSummary = m_hdocument.getSummaryInformation();
		if (oleSummary != null)
		{
			si.setTitle(oleSummary.getTitle());
			si.setCreator(oleSummary.getAuthor());
			si.setSubject(oleSummary.getSubject());
		}
        
        document.setSummaryInformation(si);
	}
	
    /**
     * Unpacks the DTTM bit fields as the shifts show: the top 3 bits give the day of week plus 1,
     * bits 20 to 28 the years after 1900, bits 16 to 19 the month minus 1 because Calendar months
     * start at 0, then day, hour and minute in the lower bits. A month field of 1 becomes Calendar
     * month 0.
     */
    private Date convertDTTM(int dttm)
    {
        Calendar cl = Calendar.getInstance();
        cl.set( Calendar.DAY_OF_WEEK, (dttm >>> 0x1d) + 1 );
        cl.set((dttm >>> 20 & 0x1ff) + 1900, (dttm >>> 16 & 0xf) - 1, (dttm >>> 11 & 0x1f), (dttm >>> 6 & 0x1f),dttm  & 0x3f);
        return cl.getTime();

    }

	/**
	 * Registers a default style (200 spacing after, line spacing 276 auto, 22.0 font size) and a
	 * Normal style based on it that is given the same property objects, each added as both a
	 * paragraph and a character style.
	 */
	private void fillStyles(XWPFDocument document) 
	{
		StyleManager styleManager = document.getStyleManager();
		Style style = new Style(styleManager);
		style.setName(Style.DEFAULT_STYLE);
		style.setBasedOn(null);
		style.setStyleId(Style.DEFAULT_STYLE);
		XParagraphProperties paragraphProperties = new XParagraphProperties();
		paragraphProperties.setSpacingAfter(200);
		paragraphProperties.setSpacingLine(276);
		paragraphProperties.setSpacingLineRule("auto");
		style.setParagraphProperties(paragraphProperties);
		
        styleManager.addParagraphStyle(style);
        XCharacterProperties characterProperties = new XCharacterProperties();
		characterProperties.setFloatFontSize(22.0F);
		style.setCharacterProperties(characterProperties);
		styleManager.addCharacterStyle(style);
		
		Style style1 = new Style(styleManager);
		style1.setName(Style.NORMAL_STYLE);
		style1.setStyleId(Style.NORMAL_STYLE);
		style1.setBasedOn(Style.DEFAULT_STYLE);
		style1.setParagraphProperties(paragraphProperties);
		style1.setCharacterProperties(characterProperties);
		
		styleManager.addParagraphStyle(style1);
		styleManager.addCharacterStyle(style1);
	}
	
	/**
	 * Writes each package part to a tmpooxml folder under the block helper's path; a
	 * ForceCloseException is printed and turned into an IOException, which convert logs.
	 */
	private void saveDocumentStructure(XWPFDocument document ) throws IOException, ClassNotFoundException 
	{
		String path = m_blockHelper.getPath() + File.separator + TMPOOXML;
		try 
		{ 
			new ContentTypeBuilder(document.hasPicture()).createStructure(path);
			new RelationshipBuilder().createStructure(document.getRelationshipManager(), path );
			new SummaryInformationBuilder().createStructure(document.getSummaryInformation(), path);
			new FontBuilder().createStructure(m_hdocument.getFontTable(), path);
			new StyleBuilder().createStructure(document.getStyleManager(), path);
			new ThemeBuilder().createStructure(path);
		} 
		catch(ForceCloseException fce) 
		{
			fce.printStackTrace();
			throw new IOException();
		} 
	}
	
	/**
	 * @return table or null
	 */
	private Table getPOITable( Paragraph firstTableParagraph, Range s ) {
		Table poiTable = null;
		// Any Throwable from getTable, not only exceptions, is logged and gives null.
		try {
			poiTable = s.getTable(firstTableParagraph);		
		}catch (Throwable e ) {
			Log.log( "Could not create table\n Details : ");
			Log.error(e);
		}
		return poiTable;
	}
}
