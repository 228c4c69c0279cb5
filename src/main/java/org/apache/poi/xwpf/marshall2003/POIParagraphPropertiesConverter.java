/*
 * Derives HWPF paragraph properties for one paragraph and keeps the individual values that
 * POIParagraphConverter applies to the first paragraph. convert does not read its argument. It
 * reads the paragraph's properties merged with its style by the StyleManager, then fills a new
 * ParagraphProperties with alignment, spacing, line spacing and indents, copying those values into
 * fields. Alignment and indent fields are reset, and spacing and line spacing overwritten, on each
 * call, so a reused instance reports only the last call.
 */
package org.apache.poi.xwpf.marshall2003;

import com.qo.logger.Log;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.wpf.IBorderProperties;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POIParagraphPropertiesConverter extends HWPFBaseConverter<XParagraphProperties> {

    private ParagraphProperties properties;

    /**
     * 1 center, 2 right, 3 both; 0 for a missing or any other value.
     */
    private byte alignmentParagraph = 0;

    private int spacingBefore = 0;

    private int spacingAfter = 0;

    private int indentHanging, indentLeft, indentRight, indentFirstLine;

    private LineSpacingDescriptor lspd = null;

    IParagraph paragraphX;

    public POIParagraphPropertiesConverter(IWPFDocument xdocument, HWPFDocument hdocument,
            IParagraph paragraph) {
        super(xdocument, hdocument);
        paragraphX = paragraph;
    }

    @Override
    public void convert(XParagraphProperties object) throws IOException,
            ClassNotFoundException {
        properties = new ParagraphProperties();
        IParagraphProperties combinedPapaProp = getCombinedParagraphProperties();

        // This local is the merged source and shadows the HWPF output field, which is reached as
        // this.properties.
        XParagraphProperties properties = (XParagraphProperties) combinedPapaProp;

        alignmentParagraph = 0;
        String alignmentStr = properties.getAlignment();

        // Matching ignores case.
        if (alignmentStr != null && alignmentStr.length() > 0) {
            if (alignmentStr.equalsIgnoreCase("CENTER")) {
                this.properties.setFontAlignment(1);
                alignmentParagraph = 1;
            }
            else if (alignmentStr.equalsIgnoreCase("RIGHT")) {
                this.properties.setFontAlignment(2);
                alignmentParagraph = 2;
            }
            else if (alignmentStr.equalsIgnoreCase("both")) {
                this.properties.setFontAlignment(3);
                alignmentParagraph = 3;
            }
            else {
                this.properties.setFontAlignment(0);
            }
        }

        // ============================ Border Properties
        
        IBorderProperties borderPropBorderBar = properties.getBorderBar();

        if (borderPropBorderBar != null) {
            int borderColor = borderPropBorderBar.getColor();
            Log.log(" borderColor = " + borderColor);
        }

        // ============================ Spacing
        ICharacterProperties charProp = properties.getCharacterProperties();
        if (charProp != null) {
            charProp.getFloatFontSize();

            String verticalAlign = charProp.getStringVerticalAlign();
            if (verticalAlign != null && verticalAlign.length() > 0) {
            }
        }


        // A negative value is kept in the field but not written to the HWPF properties.
        spacingBefore = properties.getSpacingBefore();
        if (spacingBefore >= 0) {
            this.properties.setSpacingBefore(spacingBefore);
        }

        spacingAfter = properties.getSpacingAfter();
        combinedPapaProp.getSpacingAfter();

       if (spacingAfter >= 0) {
            this.properties.setSpacingAfter(spacingAfter);
        }

        int spacingLine = properties.getSpacingLine();

        String spacingLineRule = properties.getSpacingLineRule();

        // Worked cases for a line value of 240: exact gives dyaLine -240 with multi 0, atLeast
        // gives 240 with multi 0, and any other or missing rule gives 240 with multi 1. The short
        // casts wrap values above 32767.
        lspd = new LineSpacingDescriptor();
        if (spacingLineRule != null && spacingLineRule.equals("exact")) {
            // a negative line value marks exact spacing
            spacingLine = -spacingLine;
            lspd.setDyaLine((short) (spacingLine));
            lspd.setMultiLinespace((short) 0);
        }
        else if (spacingLineRule != null && spacingLineRule.equals("atLeast")) {
            lspd.setDyaLine((short) (spacingLine));
            lspd.setMultiLinespace((short) 0);
        }
        else {
            lspd.setDyaLine((short) (spacingLine));
            lspd.setMultiLinespace((short) 1);
        }

        this.properties.setLineSpacing(lspd);
        // ============================ Identation
        indentHanging = 0;
        indentLeft = 0;
        indentRight = 0;
        indentFirstLine = 0;
        IndentationProperties indentationPropertiesX = (IndentationProperties) properties.getIndentationProperties();
        // Without indentation properties all four indents stay 0 and the HWPF indents are left
        // unset.
        if (indentationPropertiesX != null) {

            try {
                indentHanging = indentationPropertiesX.getHanging();
                indentLeft = indentationPropertiesX.getLeft();
                indentRight = indentationPropertiesX.getRight();
                indentFirstLine = indentationPropertiesX.getFirstLine();
                if (indentHanging != 0) {
                    indentFirstLine = indentFirstLine - indentHanging;
                    indentLeft = indentLeft + indentHanging;
                }
                this.properties.setIndentFromLeft(indentLeft);
                this.properties.setIndentFromRight(indentRight);
                this.properties.setFirstLineIndent(indentFirstLine);
            }
            catch (Exception exc) {
                // A failure midway keeps the indents read so far in the fields, skips the HWPF
                // setters and lets convert finish.
                Log.log(" ERROR by identation " + exc);
            }
        }
    }

    public ParagraphProperties getParagraphProperties() {
        return this.properties;
    }

    public byte getAlignmentParagraph() {
        return alignmentParagraph;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public int getIndentHanging() {
        return indentHanging;
    }

    public int getIndentLeft() {
        return indentLeft;
    }

    public int getIndentRight() {
        return indentRight;
    }

    public int getIndentFirstLine() {
        return indentFirstLine;
    }

    public LineSpacingDescriptor getLineSpacing() {
        return lspd;
    }

    // ================================== Combined properties

    private IParagraphProperties getCombinedParagraphProperties() {
        IParagraphProperties properties = null;
        IParagraph p = this.paragraphX;
        if (p == null) {
            return null;
        }
        IParagraphProperties props = p.getProps();
        StyleManager sm = ((XWPFDocument) m_xdocument).getStyleManager();
        String styleName;
        // A paragraph without properties, or whose style id is null or empty, uses the document's
        // default paragraph style.
        if (props == null) {
            styleName = sm.getDefaultParagraphStyle();
        }
        else {
            styleName = props.getStyleId();
        }

        if (styleName == null || styleName.equals("")) {
            styleName = sm.getDefaultParagraphStyle();
        }
        // The StyleManager combines the direct properties, which may be null, with the named
        // style.
        properties = sm.getParagraphProperties(props, styleName);
        return properties;
    }

}
