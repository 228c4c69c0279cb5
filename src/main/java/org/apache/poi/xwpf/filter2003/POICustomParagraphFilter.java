/*
 * Converts one HWPF paragraph into an XParagraph, one run at a time. convert walks the source runs
 * in index order and wraps each run's text in a new XCharacterRun. It then hands that run to a
 * POICharacterRunFilter, which copies the formatting. The filter appends the run to the paragraph
 * only when it yields a picture or non-empty text.
 */
package org.apache.poi.xwpf.filter2003;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.filter.processors.XPOICounterManager;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;

public class POICustomParagraphFilter extends POIBlockFilter<XParagraph> {

	public POICustomParagraphFilter(IWPFDocument xdocument, HWPFDocument hdocument, XPOICounterManager listCounter,
			Paragraph paragraphHWPF, XStubSectionDescriptoinConverter _sectionDescriptionConverter) {
		super(xdocument, hdocument, _sectionDescriptionConverter);
		m_listCounter = listCounter;
		m_paragraphHWPF = paragraphHWPF;
	}

	public void convert(XParagraph xparagraph) throws IOException, ClassNotFoundException {
		int numCharacterRuns = m_paragraphHWPF.numCharacterRuns();
		for (int i = 0; i < numCharacterRuns; i++) {
			CharacterRun characterRunH = m_paragraphHWPF.getCharacterRun(i);
			String strH = characterRunH.text();
			// The run starts from the raw HWPF text. POICharacterRunFilter later trims page breaks
			// and control characters before the run is added.
			XCharacterRun characterRunX = new XCharacterRun(strH);
			characterRunX.convert(new POICharacterRunFilter(m_xdocument, m_hdocument, xparagraph, characterRunH));
		}
	}

	protected Paragraph m_paragraphHWPF;
	protected XPOICounterManager m_listCounter;
}
