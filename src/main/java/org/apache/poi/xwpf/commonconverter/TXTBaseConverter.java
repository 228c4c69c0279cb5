package org.apache.poi.xwpf.commonconverter;

import org.apache.poi.wpf.IWPFDocument;

/**
 * Base class for converting TXT document to another format.
 */
public abstract class TXTBaseConverter<T> extends WPFBaseConverter<T>{

    /**
     * Makes TXT Document processor.
     */
    public TXTBaseConverter(IWPFDocument xdocument) {
        // Adds no state of its own. The generic document is all a TXT converter holds.
        super(xdocument);
    }
    
}
