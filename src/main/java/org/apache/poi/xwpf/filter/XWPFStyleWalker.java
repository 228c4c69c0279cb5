package org.apache.poi.xwpf.filter;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIFillReflectProcessor;
import org.apache.poi.xwpf.filter.processors.XPOILevelIDStyleProcessor;
import org.apache.poi.xwpf.filter.processors.XPOINumIdStyleProcessor;
import org.apache.poi.xwpf.filter.processors.styles.XPOIDefaultStyleProcessor;
import org.apache.poi.xwpf.filter.processors.styles.XPOIStyleProcessor;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Walker. Used for parsing Styles.xml file. Base walker. Works with
 * <b>w:p</b> and <b>w:r</b> elements.
 * 
 * StyleContent.
 * <w:styles>
 * -> : <w:docDefaults>
 *  -> : <w:rPrDefault>
 *  -> : <w:pPrDefault>
 * -> : <w:latentStyles>
 * -> : <w:style>
 *  -> : <w:name>
 *  -> : <w:basedOn>
 *  -> : <w:link>
 *  -> : <w:rsid>
 */
public class XWPFStyleWalker extends XWPFPropertiesWalker {

    /**
     * Set all necessary for parsing processors.
     * 
     * @param sp Style Manager.
     * @param document document using which parser is working.
     */
    public XWPFStyleWalker(StyleManager sp, XWPFDocument document) {
        // The shared run and paragraph processors are registered first. The style-specific ones
        // below are added on top of them.
        registerPropertiesProcessors(document);
        // Both style processors write into the same StyleManager passed in by the caller.
        registerProcessor(new XPOIStyleProcessor(sp));
        registerProcessor(new XPOIDefaultStyleProcessor(sp));
        // Each of these four style elements carries its value in the val attribute.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "uiPriority"), "setUiPriority", "val"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "basedOn"), "setBasedOn", "val"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "name"), "setName", "val"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "link"), "setLink", "val"));
        // Level, numId and numPr processors let a style carry list numbering, which the document
        // filter parses from the numbering part beforehand.
        registerProcessor(new XPOILevelIDStyleProcessor());
        registerProcessor(new XPOINumIdStyleProcessor());
        registerProcessor(new XPOINumPropertiesStyleProcessor());
    }

}
