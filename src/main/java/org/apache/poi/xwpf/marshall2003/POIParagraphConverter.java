/*
 * Writes each source paragraph into the shared HWPF range, then converts its runs into the same
 * range. The first paragraph reuses paragraph 0 already in the range. Each later one is inserted
 * at the range end with its converted properties and a style index. Alignment is set on every
 * paragraph, but spacing, indents and line spacing are set directly only on the first. The
 * inserted ones get them through the properties passed to insertAfter.
 */
package org.apache.poi.xwpf.marshall2003;

import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.commonxml.model.Convertable;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;

public class POIParagraphConverter extends HWPFBaseConverter<IParagraph> {

    private Range m_range;

    private Paragraph paragraphHWPF;

    private StyleTable m_styleTable;
    
    /**
     * True until the first convert call; one instance must serve the whole document, since a new
     * converter per paragraph would make every paragraph reuse paragraph 0.
     */
    boolean _firstParagraph = true;

    public POIParagraphConverter(IWPFDocument xdocument, HWPFDocument hdocument, Range range,
            StyleTable styleTable) {
        super(xdocument, hdocument);
        m_range = range;
        m_styleTable = styleTable;
    }

    @Override
    public void convert(IParagraph paragraphX) throws IOException, ClassNotFoundException {
        POIParagraphPropertiesConverter paragraphPropertiesConverter = new POIParagraphPropertiesConverter(
                m_xdocument, m_hdocument, paragraphX);
        ((Convertable) paragraphX.getProps()).convert(paragraphPropertiesConverter);
        paragraphX.getListProps();

        if (!_firstParagraph) {
            paragraphHWPF = m_range.insertAfter(paragraphPropertiesConverter
                    .getParagraphProperties(), m_styleTable.getStyleIndex(paragraphX.getProps()
                    .getStyleId()));
        } else {
            paragraphHWPF = m_range.getParagraph(0);
        }

        if (paragraphHWPF != null) {
            int alignment = paragraphPropertiesConverter.getAlignmentParagraph();
            // Only 1, 2 and 3 are copied; 0 and any other value leave the justification as it was.
            if (alignment > 0) {
                if (alignment == 1) {
                    paragraphHWPF.setJustification((byte) 1);
                }
                else if (alignment == 2) {
                    paragraphHWPF.setJustification((byte) 2);
                }
                else if (alignment == 3) {
                    paragraphHWPF.setJustification((byte) 3);
                }
            }
            if ( _firstParagraph ) {
            int spacingBefore = paragraphPropertiesConverter.getSpacingBefore();
            if (spacingBefore >= 0) {
                paragraphHWPF.setSpacingBefore(spacingBefore);
            }

            int spacingAfter = paragraphPropertiesConverter.getSpacingAfter();
            if (spacingAfter >= 0) {
                paragraphHWPF.setSpacingAfter(spacingAfter);
            }

            paragraphHWPF.setIndentFromLeft(paragraphPropertiesConverter.getIndentLeft());
            paragraphHWPF.setIndentFromRight(paragraphPropertiesConverter.getIndentRight());
            paragraphHWPF.setFirstLineIndent(paragraphPropertiesConverter.getIndentFirstLine());

            LineSpacingDescriptor lspd = paragraphPropertiesConverter.getLineSpacing();
            if (lspd != null) {
                paragraphHWPF.setLineSpacing(lspd);
            }
            }
        }
        _firstParagraph = false;

        POICharacterRunConverter converter = new POICharacterRunConverter(m_xdocument, m_hdocument,
                m_range, paragraphX);
        // Runs are converted in order, each appended after the text inserted before it, with one
        // run converter shared by all runs of this paragraph.
        Iterator iterator = paragraphX.getRuns().iterator();
        while (iterator.hasNext()) {
            ((Convertable) iterator.next()).convert(converter);
        }

    }
}
