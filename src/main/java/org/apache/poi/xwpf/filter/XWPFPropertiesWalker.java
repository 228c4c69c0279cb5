/*
 * Base walker that turns WordprocessingML run and paragraph property elements into setter calls.
 * registerPropertiesProcessors maps element names in the main namespace to processors in four
 * kinds. Value elements copy one named attribute through a named setter, and on/off elements call
 * a boolean setter. The spacing and ind elements create predefined property objects, and a few
 * elements get dedicated processors. Subclasses such as the style walker call it from their
 * constructor before adding their own processors. The active section description is kept here, and
 * the paragraph-properties processor is given this walker.
 */
package org.apache.poi.xwpf.filter;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIFillBooleanReflectProcessor;
import org.apache.poi.commonxml.processors.XPOIFillReflectProcessor;
import org.apache.poi.commonxml.processors.XPOIPredefinedProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIPPrProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIRFontPropcessor;
import org.apache.poi.xwpf.filter.processors.XPOIRPrProcessor;
import org.apache.poi.xwpf.filter.processors.XPOIShadingProcessor;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.SpacingProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Parse properties from XML file. Base walker. Works with
 * <b>w:p</b> and <b>w:r</b> elements.
 */
public class XWPFPropertiesWalker extends XPOIBaseWalker {

    
    /**
     * Starts null and changes only through setSectionDescription; the paragraph-properties
     * processor holds this walker, so it can reach the value.
     */
    private SectionDescription sectDescription;
    
    /** Sets currently active section description
     * @param sd SectionDescription
     */
    public void setSectionDescription(SectionDescription sd) { 
        // Plain assignment, so later reads see the same object the caller passed in, including
        // null.
        this.sectDescription = sd;
    }
    
    /** Returns currently active section description
     * @return SectionDescription
     */
    public SectionDescription getSectionDescription() {
        // Returns null until a description has been set.
        return sectDescription;
    }

    /**
     * Registers common processors.
     * 
     * @param document document using which parser is working.
     */
    protected void registerPropertiesProcessors(XWPFDocument document) {
        // fonts
        registerProcessor(new XPOIRPrProcessor());
        // Each value processor takes the element's full name, the setter name and the attribute to
        // read, here val. Because setter names are plain strings, the compiler does not check that
        // a method such as setStyleId exists.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "rStyle"), "setStyleId", "val"));
        // The sz element's val attribute goes to setFloatFontSize; the font processor on the next
        // line is the only run processor here that is given the document.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "sz"), "setFloatFontSize", "val"));
        registerProcessor(new XPOIRFontPropcessor(document));
        // On/off processors take only the element name and a setter, with no attribute name,
        // unlike the value processors.
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "b"), "setBooleanBold"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "i"), "setBooleanItalic"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "u"), "setStringUnderline", "val"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "highlight"), "setStringHighlightColor", "val"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "color"), "setStringFontColor", "val"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "caps"), "setBooleanCaps"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "smallCaps"), "setBooleanSmallCaps"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "strike"), "setBooleanStrike"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "dstrike"), "setBooleanDoubleStrike"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "outline"), "setBooleanOutline"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "shadow"), "setBooleanShadow"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "emboss"), "setBooleanEmboss"));
        // The imprint element maps to setBooleanEngrave, so the element name and the setter
        // differ; search by element name when tracing it.
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "imprint"), "setBooleanEngrave"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "vanish"), "setBooleanVanish"));
        // The run-level vertAlign element goes to setStringVerticalAlign, while the
        // paragraph-level textAlignment element goes to setVerticalAlignment.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "vertAlign"), "setStringVerticalAlign", "val"));
        // spacing Properties.
        registerProcessor(new XPOIPredefinedProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "spacing"), SpacingProperties.class.getName()));
        // rtl,bidi, lang
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "rtl"), "setRtl"));
        // The lang element reads its bidi attribute rather than val into setBidi, and the bidi
        // element registered later also calls a setter named setBidi, through the boolean
        // processor.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "lang"), "setBidi", "bidi"));
        
        // paragraph
        registerProcessor(new XPOIPPrProcessor(this));
        // The pStyle and rStyle elements both pass their val attribute to setStyleId.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "pStyle"), "setStyleId", "val"));
        // Like spacing, the ind element yields a predefined object whose class is given by its
        // name string, here IndentationProperties.
        registerProcessor(new XPOIPredefinedProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "ind"), IndentationProperties.class.getName()));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "jc"), "setAlignment", "val"));
        // The jc element sets horizontal alignment, and textAlignment uses a different setter from
        // the run's vertAlign element.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "textAlignment"), "setVerticalAlignment", "val"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "keepNext"), "setKeepWithNext"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "keepLines"), "setKeepLines"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "pageBreakBefore"), "setPageBreakBefore"));
        // The widowControl element calls setWidow; the other three flags above use setters named
        // after their elements.
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "widowControl"), "setWidow"));
        // ppr tags:
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "mirrorIndents"), "setMirrorIndents"));
        // The remaining paragraph-property elements mostly follow that naming rule, with each
        // setter named after its element.
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "adjustRightInd"), "setAdjustRightInd"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "autoSpaceDE"), "setAutoSpaceDE"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "autoSpaceDN"), "setAutoSpaceDN"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bidi"), "setBidi"));
        // The cnfStyle, divID and outlineLvl elements carry values read from val, and the others
        // in this group are on/off flags.
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "cnfStyle"), "setCnfStyle", "val"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "contextualSpacing"), "setContextualSpacing"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "divID"), "setDivID", "val"));
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "kinsoku"), "setKinsoku"));
        registerProcessor(new XPOIFillReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "outlineLvl"), "setOutlineLvl", "val"));
        // The overflowPunct element is the last flag, and shading follows with a dedicated
        // processor that takes no arguments.
        registerProcessor(new XPOIFillBooleanReflectProcessor(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "overflowPunct"), "setOverflowPunct"));
        // shading
        registerProcessor(new XPOIShadingProcessor());
    }
}
