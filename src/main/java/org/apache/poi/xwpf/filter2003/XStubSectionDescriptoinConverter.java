/*
 * Section converter with no effect: convert does nothing, isParsed always reports true and no
 * description is returned, so paragraphs converted with it start no section.
 */
package org.apache.poi.xwpf.filter2003;

import java.io.IOException;

import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.xwpf.usermodel.SectionDescription;

public class XStubSectionDescriptoinConverter extends
		BaseConverter<SectionDescription> {

	@Override
	public void convert(SectionDescription object) throws IOException,
			ClassNotFoundException {

	}

	public boolean isParsed() {
		return true;
	}

	public SectionDescription getParsedSectionDescription() {
		return null;
	}

}
