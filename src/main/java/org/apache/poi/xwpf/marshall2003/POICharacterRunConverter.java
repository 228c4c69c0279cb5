/*
 * Turns one source run into HWPF content appended to the same range that POIParagraphConverter
 * writes into. A picture run goes to POIImageConverter. A text run first has its properties
 * converted, then its text is inserted with the resulting HWPF character properties, and the last
 * two character-table entries are reordered so the new text sits before the paragraph mark. A run
 * with neither a picture nor text adds nothing.
 */
package org.apache.poi.xwpf.marshall2003;

import java.io.IOException;
import java.util.List;

import org.apache.poi.commonxml.model.Convertable;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;

public class POICharacterRunConverter extends HWPFBaseConverter<ICharacterRun> {

    private Range m_range;

    /**
     * Paragraph that owns the runs; handed to each POICharacterRunPropertiesConverter this
     * converter creates.
     */
    IParagraph paragraphX;

    public POICharacterRunConverter(IWPFDocument xdocument, HWPFDocument hdocument, Range range, IParagraph paragraph) {
        super(xdocument, hdocument);
        m_range = range;
        paragraphX = paragraph;
    }

    @Override
    public void convert(ICharacterRun characterRun) throws IOException, ClassNotFoundException {
        if (characterRun.getPicture() != null) {
            // ===================== Image in ChRun
            new POIImageConverter(m_xdocument, m_hdocument, m_range).convert(characterRun.getPicture());
        }
        else if (characterRun.getText() != null) {
            // ===================== ChRun -> ChProperties
            POICharacterRunPropertiesConverter runPropertiesConverter = new POICharacterRunPropertiesConverter(
                    m_xdocument, m_hdocument, paragraphX, characterRun);
            ((Convertable) characterRun.getProps()).convert(runPropertiesConverter);
            String str = characterRun.getText();
            // A page break becomes a trailing form feed that takes the place of any trailing
            // newline, so "abc\n" and "abc" both become "abc\f".
            if (characterRun.hasPageBreak()) {
                if (str.endsWith("\n")) {
                    str = str.substring(0, str.length() - 1);
                }
                str = str + "\f";
            }
            // ================= Insert new Run
            CharacterRun characterRunHWPF = m_range.insertAfter(str, runPropertiesConverter
                    .getCharacterProperties());
            // HWPF 3.5 puts the text before the last paragraph mark but the new run's properties
            // after it: the new run and the mark's run change places.
            List<CHPX> runs = m_hdocument.getCharacterTable().getTextRuns();
            // Needs at least two runs, with the paragraph mark's run second to last. Worked case:
            // a mark at [100,101) and str "abc" give run [100,103) and mark [103,104). The run is
            // placed from mark.getStart() before the mark moves, since moving the mark first would
            // lose that start.
            CHPX mark = runs.get(runs.size() - 2), run = runs.get(runs.size() - 1);
            run.setStart(mark.getStart());
            run.setEnd(mark.getStart() + str.length());
            mark.setStart(run.getEnd());
            mark.setEnd(run.getEnd() + 1);
            runs.set(runs.size() - 2, run);
            runs.set(runs.size() - 1, mark);
            if (characterRunHWPF != null) {
                runPropertiesConverter.getSuperSubScript();
                runPropertiesConverter.getFontName();
            }
        }
    }
}
