/*
 * Builds a SectionDescription for the Word 97-2003 section that holds the current paragraph,
 * copying page size and margins from its section properties and attaching the shared ids of its
 * first, odd and even headers and footers. The constructor maps every paragraph index of the main
 * range to a section index. setIdx names the current paragraph, isParsed tells whether that
 * paragraph's section is the one last converted, and convert produces the description for it.
 * Header and footer paragraphs are located through the plcfHdd table of the file information
 * block, converted once each and cached by header story index so later sections reuse their shared
 * ids. Each convert also advances numSection, which picks the plcfHdd entries read by the next
 * call.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.logger.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.SectionProperties;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.PageMarginsInfo;
import org.apache.poi.xwpf.usermodel.PageSizeInfo;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XSectionDescriptoinConverter extends
		XStubSectionDescriptoinConverter 
{
	private HWPFDocument m_hdocument;

	private IWPFDocument m_xdocument;
	
	private XPOICounterManager m_listCounter;
	
	XPOIBlockHelper m_blockHelper;
	
	/**
	 * Current paragraph of the main range, set by setIdx; the initial -1 is mapped to section 0 by
	 * getSectionIdx.
	 */
	private int m_paragraphIdx = -1;
	
	/**
	 * Section last converted; starting at -1 keeps isParsed false for any section index of 0 or
	 * more until convert runs.
	 */
	private int m_sectionIdx = -1;
	
    /**
     * Count of finished convert calls, used as the section number when indexing plcfHdd, so header
     * lookups follow the order of convert calls rather than m_sectionIdx.
     */
    private int numSection = 0;

	/**
	 * Section index for each paragraph index of the main range, filled by initSectionArray.
	 */
	private int[] sectionsArray;

	/**
	 * Last description produced by convert and returned by getParsedSectionDescription; null
	 * before the first convert.
	 */
	private SectionDescription m_sectionDescription;

	/**
	 * Offsets added to sectionNumber * 6 in getHeaderFooterParagraphs to pick a plcfHdd entry.
	 */
	private static final byte ODD_HEADER      = 7;
    private static final byte EVEN_HEADER     = 6;
    private static final byte FIRST_HEADER    = 10;
    
    private static final byte ODD_FOOTER      = 9;
    private static final byte EVEN_FOOTER     = 8;
    private static final byte FIRST_FOOTER    = 11;
    
    /**
     * Maps a paragraph index in the header story range to the shared id of its converted
     * paragraph, so a header or footer paragraph reached by several sections or types is converted
     * only once.
     */
    private HashMap<Integer, Integer> parsedParagraphs = new HashMap<Integer, Integer>();

	public XSectionDescriptoinConverter(IWPFDocument xdocument,
			HWPFDocument hdocument, XPOICounterManager listCounter, XPOIBlockHelper blockHelper) 
	{
		m_hdocument = hdocument;
		m_xdocument = xdocument;
		m_listCounter = listCounter;
		m_blockHelper = blockHelper; 
		
		initSectionArray();
	}

	/**
	 * Depends on setIdx having been called: the current paragraph selects the SEPX, whose
	 * measurements are copied unchanged into the page size and margins. Header and footer ids are
	 * attached before toCache and notifyAdapter, so the cached and announced description already
	 * carries them.
	 */
	public void convert(SectionDescription sdi) throws IOException, ClassNotFoundException {
		m_sectionIdx = getSectionIdx(m_paragraphIdx);
		
		SEPX sep = (SEPX) m_hdocument.getSectionTable().getSections().get(m_sectionIdx);
		SectionProperties h_sectProps = sep.getSectionProperties();

		PageSizeInfo psi = new PageSizeInfo();
		psi.setPageWidth(h_sectProps.getXaPage());
		psi.setPageHeight(h_sectProps.getYaPage());
		
		sdi.setPageSizeInfo(psi);
		
		PageMarginsInfo margins = new PageMarginsInfo();
		margins.setLeftMargin(h_sectProps.getDxaLeft());
		margins.setRightMargin(h_sectProps.getDxaRight());
		margins.setTopMargin(h_sectProps.getDyaTop());
		margins.setBottomMargin(h_sectProps.getDyaBottom());
		margins.setHeader(h_sectProps.getDyaHdrTop());
		margins.setFooter(h_sectProps.getDyaHdrBottom());
		margins.setGutter(h_sectProps.getDzaGutter());
		
		sdi.setPageMarginsInfo(margins);

		convertHeaderFooter(sdi);

		sdi.toCache();
		m_blockHelper.notifyAdapter(sdi);
		
		m_sectionDescription = sdi;
		// Advanced only after headers and footers are resolved, so the first call reads the
		// plcfHdd entries for section 0.
		numSection ++;
	}
	    
    public void setIdx(int m_idx) {
		m_paragraphIdx = m_idx;
	}
    
	/**
	 * True when the current paragraph lies in the section last converted, so a new description is
	 * needed only when paragraphs cross into another section.
	 */
	public boolean isParsed() 
	{
		return getSectionIdx(m_paragraphIdx) == m_sectionIdx;
	}
	
	@Override
	public SectionDescription getParsedSectionDescription() {
		return m_sectionDescription;
	}

	/**
	 * Indices past the end of the array map to the last section of the section table and negative
	 * ones to 0; with 5 paragraphs, index 7 gives the last section and -1 gives 0.
	 */
	private int getSectionIdx(int paragraphIdx) 
	{
		return paragraphIdx >= sectionsArray.length ?
				m_hdocument.getSectionTable().getSections().size() - 1 :
				(paragraphIdx >= 0 && paragraphIdx < sectionsArray.length) ?
						sectionsArray[paragraphIdx] :
						0;
	}

	/**
	 * Walks the sections of the main range and gives each of a section's paragraphs that section's
	 * index; paragraphs left after the last section are given the last section's index.
	 */
	private void initSectionArray() {
		int numParagraphs = m_hdocument.getRange().numParagraphs();
		sectionsArray = new int[numParagraphs];
		Range range = m_hdocument.getRange();
		int abs_pars_idx = 0;
		int numsections = range.numSections();
		int index = 0;
		int i;
		for (i = 0; i < numsections; i++) {
			Section sec = range.getSection(i);
			int par_count = sec.numParagraphs();
			for (int j = 0; j < par_count; j++) {
				index = abs_pars_idx + j;
				sectionsArray[index] = i;
			}
			// Advancing by par_count makes the next section start on the paragraph after the
			// last paragraph of this one. Sections of 3 and 2 paragraphs give 0,0,0,1,1.
			abs_pars_idx += par_count;
		}

		// index is the last paragraph written; with 6 paragraphs and sections of 3 and 2,
		// paragraph 5 is left over and takes numsections - 1 = 1.
		if (index < numParagraphs - 1) {
			for (i = index + 1; i < numParagraphs; i++) {
				sectionsArray[i] = numsections - 1;
			}
		}
	}

	/**
	 * Counts paragraphs from index min whose start and end offsets both lie within the section,
	 * stopping at the first one that ends past the section's end; a paragraph starting before the
	 * section but ending inside it is passed over without stopping.
	 */
	private int getParNum(SEPX sect, int min) {
		int stOff = sect.getStart();
		int enOff = sect.getEnd();
		int result = 0;
		int numPar = m_hdocument.getRange().numParagraphs();
		for (int sIndex = min; numPar > sIndex; sIndex++) {// all paragraphs..
			int parStOffset = m_hdocument.getRange().getParagraph(sIndex)
					.getStartOffset(); // get start offset
			int parEnOffset = m_hdocument.getRange().getParagraph(sIndex)
					.getEndOffset(); // get end offset

			if (parEnOffset > enOff) {// if the end of paragraph > the end of
										// section, then break this cycle
				break;
			} else if (parStOffset >= stOff && parEnOffset <= enOff) {// if the
																		// start
																		// and
																		// end
																		// of
																		// the
																		// paragraph
																		// is
																		// in
																		// section,
																		// then
																		// we
																		// count
																		// in
																		// result++
				result++;
			}

		}
		return result;
	}
	
	/**
	 * Runs only when the header story has text and plcfHdd has entries; otherwise sdi gets no
	 * header or footer ids. Each of the six lookups builds an XHeaderFooter, and only a non-empty
	 * one sets its shared id.
	 */
	private void convertHeaderFooter(SectionDescription sdi) throws ClassNotFoundException, IOException 
	{
		Range headerStories = m_hdocument.getHeaderStoryRange();
		XHeaderFooter xHeaderFooter = null;
		
        FileInformationBlock fib = m_hdocument.getFileInformationBlock();
        
        if (fib.getCcpHdd() != 0 && fib.getPlcfHddSize() != 0) 
        {
            // plcfHdd is read from the table stream at the offset and size stored in the file
            // information block.
            PlexOfCps plcfHdd = new PlexOfCps(m_hdocument.getTableStream(), fib.getPlcfHddOffset(),  fib.getPlcfHddSize(), 0);
           
            xHeaderFooter = getXHeaderFooter(FIRST_HEADER,            numSection, plcfHdd, headerStories);
            if(!xHeaderFooter.isEmpty())
            {
            	sdi.setFirstHeaderSharedId(xHeaderFooter.getSharedID());
            }

            xHeaderFooter = getXHeaderFooter(FIRST_FOOTER,            numSection, plcfHdd, headerStories);
            if(!xHeaderFooter.isEmpty())
            {
            	sdi.setFirstFooterSharedId(xHeaderFooter.getSharedID());
            }
            
            xHeaderFooter = getXHeaderFooter(ODD_HEADER,              numSection, plcfHdd, headerStories);
            if(!xHeaderFooter.isEmpty())
            {
            	sdi.setOddHeaderSharedId(xHeaderFooter.getSharedID());
            }

            xHeaderFooter = getXHeaderFooter(ODD_FOOTER,              numSection, plcfHdd, headerStories);
            if(!xHeaderFooter.isEmpty())
            {
            	sdi.setOddFooterSharedId(xHeaderFooter.getSharedID());
            }
            XHeaderFooter evenHeader = getXHeaderFooter(EVEN_HEADER,            numSection, plcfHdd, headerStories);
            if(!evenHeader.isEmpty())
            {
            	sdi.setEvenHeaderSharedId(evenHeader.getSharedID());
            }

            XHeaderFooter evenFooter = getXHeaderFooter(EVEN_FOOTER,            numSection, plcfHdd, headerStories);
            if(!evenFooter.isEmpty())
            {
            	sdi.setEvenFooterSharedId(evenFooter.getSharedID());
            }
            
            // an even header without an even footer (or vice versa) is reset
            if(evenFooter.isEmpty() && !evenHeader.isEmpty())
            {
            	sdi.setEvenHeaderSharedId(-1);
            }
            else if(!evenFooter.isEmpty() && evenHeader.isEmpty())
            {
            	sdi.setEvenFooterSharedId(-1);
            }
        }		
	}

	/**
	 * Collects the paragraphs of one header or footer and converts each one not yet in
	 * parsedParagraphs, passing a stub section converter so these paragraphs leave this
	 * converter's section state untouched. A missing or empty entry yields an XHeaderFooter with
	 * no paragraphs and no toCache call.
	 */
	private XHeaderFooter getXHeaderFooter(int type, int sectionNumber, PlexOfCps plcfHdd, Range headerStories) throws ClassNotFoundException, IOException 
	{
		XHeaderFooter xHeaderFooter = new XHeaderFooter((XWPFDocument) m_xdocument);
		ArrayList<Integer> paragraphs = getHeaderFooterParagraphs(type, sectionNumber, plcfHdd, headerStories);
		
		if(paragraphs != null && paragraphs.size() > 0)
		{
			for (Integer hParagraphIdx : paragraphs) 
			{
				Integer sharedID = parsedParagraphs.get(hParagraphIdx);
				if(sharedID == null)
				{
					Paragraph hParagraph = headerStories.getParagraph(hParagraphIdx);
					XParagraph xParagraph = new XParagraph(m_xdocument.getBlockHelper(), (XWPFDocument) m_xdocument);
					xParagraph.convert(new POIParagraphFilter(m_xdocument, m_hdocument, hParagraph, m_listCounter, new XStubSectionDescriptoinConverter()));
					sharedID = xParagraph.getSharedID();
					parsedParagraphs.put(hParagraphIdx, sharedID);
				}
				xHeaderFooter.addParagraph(sharedID);
			}
			xHeaderFooter.toCache();
		}
		return xHeaderFooter;
	}

	/**
	 * Returns null when the plcfHdd entry is empty (start equals end) or can't be read, and
	 * otherwise the indices of header story paragraphs lying wholly inside the entry's range.
	 */
	private ArrayList<Integer> getHeaderFooterParagraphs(int plcfHddIndex, int sectionNumber, PlexOfCps plcfHdd, Range headerStories) 
    {
        ArrayList<Integer> list = null;
        
        if (plcfHdd != null) 
        {   
            // Six entries per section: for section 2 and FIRST_FOOTER (11) this reads entry 2 * 6
            // + 11 = 23.
            int i = sectionNumber * 6 + plcfHddIndex;

            GenericPropertyNode prop;
            
            try
            {
                prop = plcfHdd.getProperty( i );
                
                if ( prop.getStart() == prop.getEnd() )
                {
                    return null;
                }
            }
            catch ( Throwable t )
            {
                // A failure to read the entry, such as an index past the end of the plex, is
                // logged and treated as no header or footer.
                Log.error( "Error in indexes: ", t );
                return null;
            }
            
            list = new ArrayList<Integer>();

            int start = prop.getStart();// get start number of dated header
            int end   = prop.getEnd();   // get end number of dated header
            int numP = headerStories.numParagraphs(); // initialization of paragraphs number

            // Entry positions are relative to the header story while paragraph offsets are
            // absolute, so both bounds are shifted by the story's first offset: with a shift of
            // 1000, an entry of 40 to 90 matches paragraphs within 1040 to 1090.
            int headersShift = headerStories.getParagraph( 0 ).getStartOffset(); // get start position
            start = start + headersShift;
            end = end + headersShift;

            for ( int parIndex = 0; parIndex < numP; parIndex++ )
            {
                Paragraph par = headerStories.getParagraph( parIndex );
                int parStart = par.getStartOffset();
                int parEnd = par.getEndOffset();

                // skip paragraphs consisting only of a paragraph mark
                if ( parStart >= start && parEnd <= end && !par.text().equals( "\r" ) )
                {
                    list.add( parIndex );
                }
            }
        }
        
    return list;
}
}
