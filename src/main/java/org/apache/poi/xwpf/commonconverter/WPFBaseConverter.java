package org.apache.poi.xwpf.commonconverter;

import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.wpf.IWPFDocument;

/**
 * Base class for converting WPF document to another format.
 */
public abstract class WPFBaseConverter<T> extends BaseConverter<T> {
    
    /**
     * Generic WPF Document.
     */
    protected IWPFDocument m_xdocument;

    /**
     * Makes generic WPF Document converter.
     */
    public WPFBaseConverter(IWPFDocument xdocument) {
        // Stored as given, with no null check. Subclasses read it directly through the protected
        // field.
        m_xdocument= xdocument;
    }

}
