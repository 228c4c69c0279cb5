/*
 * Fills one paragraph from one line of plain text. It attaches the shared section description and
 * makes the text a single character run, with CR and LF turned into spaces. It then sets fresh
 * paragraph properties, caches the paragraph and adds it to its document.
 */
package org.apache.poi.xwpf.filterTXT;

import java.io.IOException;

import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;

public class TXTParagraphFilter extends BaseConverter<XParagraph> {

    private String m_txt;
    private SectionDescription m_sectionDescription;


    public TXTParagraphFilter(String txt, SectionDescription sectionDescription) {
        this.m_txt = txt;
        this.m_sectionDescription = sectionDescription;
    }

    @Override
    public void convert(XParagraph object) throws IOException, ClassNotFoundException {
        object.setSectionDescription(m_sectionDescription);

        m_txt = m_txt.replace('\r', ' ');
        object.addCharacterRun(new XCharacterRun(m_txt.replace('\n', ' ')));

        object.setProps(new XParagraphProperties());
        object.toCache();
        object.addToDocument();
    }
}
