/*
 * Builds a pull-parser walker for the numbering part by registering one processor for each
 * numbering element it handles. XWPFDocumentFilter creates it with the document and feeds it the
 * numbering part's stream. The numbering, abstract numbering and restart processors are given the
 * document, while the rest are built without it. Finding the processor for each element is left to
 * XPOIBaseWalker.
 */
package org.apache.poi.xwpf.filter;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIAbstractNumIdProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIAbstractNumberingProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIColorProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIIdentationProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIJustProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOILevelTextProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIListLevelsProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOINumFormatProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOINumberingProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIRestartProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOISizeProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIStartProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOIStringAlignmentProcessor;
import org.apache.poi.xwpf.filter.processors.numbering.XPOITabProcessor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * Walker, used for parsing Numbering.xml file.
 * NumberingContent.
 * <w:numbering>
 * -> : <w:numPicBullet>
 *  -> :<w:pict>
 *    -> : <v:shape>
 *      -> : <v:imagedata>
 * -> : <w:abstractNum>
 *  -> : <w:lvl>
 *    -> : <w:start>
 *    -> : <w:numFmt>
 *    -> : <w:lvlText>
 *    -> : <w:lvlJc>
 *    -> : <w:pPr>
 *    -> : <w:rPr>
 *      -> : <w:rFonts>
 *        -> : <w:ascii>
 *        -> : <w:hAnsi>
 *        -> : <w:hint>
 * -> : <w:num>
 *  -> : <w:abstractNumId>
 */
public class XWPFNumberingWalker extends XPOIBaseWalker {

    @Override
    protected XPOIProcessor getProcessor(XmlPullParser xpp) {
        // Adds nothing to the inherited lookup, and any change made here alters which processor is
        // chosen for every numbering element.
        return super.getProcessor(xpp);
    }
    
    /**
     * Registers processors.
     * 
     * @param document document using which parser is working.
     */
    public XWPFNumberingWalker(XWPFDocument document) {
        // Each call hands one processor to the base walker, and the constructor does nothing else,
        // so supporting a further numbering element means adding a call here.
        registerProcessor(new XPOINumberingProcessor(document));
        registerProcessor(new XPOIAbstractNumIdProcessor());
        registerProcessor(new XPOIAbstractNumberingProcessor(document));
        registerProcessor(new XPOIIdentationProcessor());
        registerProcessor(new XPOIJustProcessor());
        registerProcessor(new XPOILevelTextProcessor());
        registerProcessor(new XPOIListLevelsProcessor());
        registerProcessor(new XPOINumFormatProcessor());
        registerProcessor(new XPOIStartProcessor());
        registerProcessor(new XPOIRestartProcessor(document));
        // The color, size, string alignment and tab processors take no arguments, as do the
        // processors for indentation through start above.
        registerProcessor(new XPOIColorProcessor());
        registerProcessor(new XPOISizeProcessor());
        registerProcessor(new XPOIStringAlignmentProcessor());
        registerProcessor(new XPOITabProcessor());
    }
}
