package org.apache.poi.xwpf.marshall2003;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;

/**
 * Picture runs are dispatched here, and convert writes nothing into the HWPF document: HWPF
 * (POI 3.5) cannot insert pictures into a range.
 */
public class POIImageConverter extends HWPFBaseConverter<IPicture> {

    private Range m_range;

    public POIImageConverter(IWPFDocument xdocument, HWPFDocument hdocument, Range range) {
        super(xdocument, hdocument);
        m_range = range;
    }

    @Override
    public void convert(IPicture picture) throws IOException, ClassNotFoundException {
        // pictures are not converted
    }
}
