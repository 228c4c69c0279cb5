/*
 * Accepts table blocks during marshalling and writes nothing for them, so a table leaves no
 * content in the HWPF output while the blocks after it are still converted.
 */
package org.apache.poi.xwpf.marshall2003;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;

public class POITableConverter extends HWPFBaseConverter<ITable> {

    public POITableConverter(IWPFDocument xdocument, HWPFDocument hdocument) {
        super(xdocument, hdocument);
    }

    @Override
    public void convert(ITable object) throws IOException, ClassNotFoundException {
        // tables are not converted
    }
}
