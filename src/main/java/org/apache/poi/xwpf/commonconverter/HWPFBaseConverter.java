package org.apache.poi.xwpf.commonconverter;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.wpf.IWPFDocument;

/**
 * Base class for converting HWPF document to another format.
 */
public abstract class HWPFBaseConverter<T> extends WPFBaseConverter<T>{
    
    /**
     * HWPF document.
     */
    protected HWPFDocument m_hdocument;

    /**
     * Makes HWPF Document converter.
     */
    public HWPFBaseConverter(IWPFDocument xdocument, HWPFDocument hdocument) {
        super(xdocument);
        // The parent keeps the generic document, and this class keeps the HWPF one alongside it.
        m_hdocument= hdocument;
    }
    
}
