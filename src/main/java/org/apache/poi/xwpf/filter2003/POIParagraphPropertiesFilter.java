/*
 * Copies alignment, spacing, line spacing, indentation and background shading from an HWPF
 * paragraph into the XParagraphProperties given to the constructor. Indentation goes to the props
 * argument of convert instead. Negative spacing is clamped to zero, a negative line value becomes
 * exact spacing, and a negative first-line indent is turned into a hanging indent.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.android.quickword.QWUtils;
import com.qo.android.utils.FontHelper;

import java.io.IOException;

import org.apache.poi.hwpf.usermodel.HwpfUsermodelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;

public class POIParagraphPropertiesFilter extends HWPFBaseConverter<IParagraphProperties>
{
    Paragraph m_paragraphHWPF;
    XParagraphProperties paragraphPropertiesX;
    
    public POIParagraphPropertiesFilter(IWPFDocument xdocument, HWPFDocument hdocument, Paragraph paragraphHWPF, XParagraphProperties xParaProps)
    {
        super(xdocument, hdocument);
        m_paragraphHWPF = paragraphHWPF;
        paragraphPropertiesX = xParaProps;
    }
    
    @Override
    public void convert(IParagraphProperties props) throws IOException, ClassNotFoundException
    {
        // alignment
        switch(m_paragraphHWPF.getJustification())
        {
            case 1: paragraphPropertiesX.setAlignment("center"); break;
            case 2: paragraphPropertiesX.setAlignment("right"); break;
            case 3: paragraphPropertiesX.setAlignment("both"); break;
            default: paragraphPropertiesX.setAlignment("left");
        }

        // spacing after
        int spacingAfter = m_paragraphHWPF.getSpacingAfter();
        // Negative spacing values are stored as 0, both here and for spacing before.
        if (spacingAfter >= 0)
            paragraphPropertiesX.setSpacingAfter(spacingAfter);
        else
            paragraphPropertiesX.setSpacingAfter(0);

        // spacing before
        int spacingBefore = m_paragraphHWPF.getSpacingBefore();
        if (spacingBefore >= 0)
            paragraphPropertiesX.setSpacingBefore(spacingBefore);
        else
            paragraphPropertiesX.setSpacingBefore(0);

        // line spacing
        LineSpacingDescriptor lnsd = m_paragraphHWPF.getLineSpacing();
        int dya = HwpfUsermodelCompat.getDyaLine(lnsd);
        // Below 1 the line value is absolute. A negative value means exact height, so -240 stores
        // 240 with the rule "exact", while a non-negative value is stored with "atLeast". From 1
        // upward only the value is set, with no rule.
        if( HwpfUsermodelCompat.getMultiLinespace(lnsd) < 1 )
        {
            if( dya < 0 )
            {
                dya = -dya;
                paragraphPropertiesX.setSpacingLine(dya);
                paragraphPropertiesX.setSpacingLineRule("exact");
            }
            else
            {
                paragraphPropertiesX.setSpacingLine(dya);
                paragraphPropertiesX.setSpacingLineRule("atLeast");
            }
        }
        else
        {
            paragraphPropertiesX.setSpacingLine(dya);
        }

        // indent from left
        int indentFromLeft = m_paragraphHWPF.getIndentFromLeft();
        // indent from right
        int indentFromRight = m_paragraphHWPF.getIndentFromRight();
        // first line indent
        int firstLineIndent = m_paragraphHWPF.getFirstLineIndent();
        int hanging = 0;
        if( firstLineIndent < 0 )
        {
            indentFromLeft = indentFromLeft + firstLineIndent;
            hanging = -firstLineIndent;
            firstLineIndent = 0;
        }
        // An existing indentation object on props is reused and overwritten, otherwise a new one
        // is made; either way it is set back on props.
        IndentationProperties indentationPropertiesX = (IndentationProperties)props.getIndentationProperties();
        if( indentationPropertiesX == null )
            indentationPropertiesX = new IndentationProperties();
        indentationPropertiesX.setLeft(indentFromLeft);
        indentationPropertiesX.setRight(indentFromRight);
        indentationPropertiesX.setFirstLine(firstLineIndent);
        // Hanging is set only when the first-line indent was negative.
        if( hanging > 0 )
            indentationPropertiesX.setHanging(hanging);
        props.setIndentationProperties(indentationPropertiesX);


        // background shading
        int backColor;
        ShadingDescriptor shd = m_paragraphHWPF.getShading();
        // With no shading descriptor, any existing shading is left untouched.
        if (shd != null) 
        {
            backColor = FontHelper.convertWord97ColorToRGBValue(HwpfUsermodelCompat.getIcoBack(shd), -1);

            // Existing shading is reused, so only its fill changes.
            Shading sh = paragraphPropertiesX.getShading();
            if( sh == null )
            {
                sh = new Shading();
                paragraphPropertiesX.setShading(sh);
            }

            String fillColor = QWUtils.colorToString(backColor, false);
            sh.setFill(fillColor);
        }
    }
}
