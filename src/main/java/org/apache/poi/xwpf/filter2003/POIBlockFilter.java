/*
 * Base for converters that turn an HWPF block into its XWPF counterpart and need the section
 * layout. parseSectionDescription returns the description the shared converter has already parsed,
 * when there is one. Otherwise it builds a fresh description from the target document's block
 * helper and fills it through that same converter.
 */
package org.apache.poi.xwpf.filter2003;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.usermodel.SectionDescription;

public abstract class POIBlockFilter<T> extends HWPFBaseConverter<T> {

	protected XStubSectionDescriptoinConverter m_sectionDescriptionConverter;

	public POIBlockFilter(IWPFDocument xdocument, HWPFDocument hdocument,
			XStubSectionDescriptoinConverter _sectionDescriptionConverter) {
		super(xdocument, hdocument);
		m_sectionDescriptionConverter = _sectionDescriptionConverter;
	}

	protected SectionDescription parseSectionDescription()
			throws IOException, ClassNotFoundException {
		SectionDescription sectionDescription;
		if (m_sectionDescriptionConverter.isParsed()) {
			sectionDescription = m_sectionDescriptionConverter
					.getParsedSectionDescription();
		} else {
			sectionDescription = new SectionDescription(
					m_xdocument.getBlockHelper());
			sectionDescription.convert(m_sectionDescriptionConverter);
		}
		return sectionDescription;
	}
}
