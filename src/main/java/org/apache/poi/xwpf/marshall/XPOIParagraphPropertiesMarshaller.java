/*
 * Turns a paragraph's property object into a WordprocessingML <w:pPr> fragment. marshall writes
 * each property that is set as a child element into a temporary in-memory buffer, in a fixed
 * order. Frame, border, indentation and section output go to helpers in this class; shading and
 * run properties go to XPOICharacterPropertiesMarshaller. Only when the buffer ends up non-empty
 * is it wrapped in <w:pPr>...</w:pPr> and copied to the caller's stream, so a paragraph with
 * nothing set writes no element. marshallSectionDescription is static, and the document marshaller
 * also calls it for the body's final section.
 */
package org.apache.poi.xwpf.marshall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.wpf.IBorderProperties;
import org.apache.poi.wpf.IIndentationProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.xwpf.usermodel.FrameProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;

public class XPOIParagraphPropertiesMarshaller extends XPOIBaseMarshaller<IParagraphProperties>
{
    /**
     * Owner passed in at construction. It may be null; then the properties object is not
     * re-parented and no section description is written for the paragraph.
     */
    private XPOIStubObject parent;

    public XPOIParagraphPropertiesMarshaller(XPOIStubObject parent)
    {
        this.parent = parent;
    }


    /**
     * Each optional property is checked against its own "unset" marker: null or empty for strings,
     * false for flags, -1 for spacing, and null for nested objects. Only set values produce
     * output. The order of the writes below fixes the child order inside <w:pPr>, so a new element
     * has to go at its matching point in the sequence.
     */
    @Override
    public void marshall(IParagraphProperties properties, OutputStream orgOs) throws IOException
    {
        // Writing to a buffer first lets the method decide at the end whether any child was
        // produced. Writing straight to orgOs would leave an empty <w:pPr></w:pPr> for a paragraph
        // with no properties.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (properties.getStyleId() != null && !properties.getStyleId().equals(""))
        {
            // The style id is the only value in this method that goes through
            // XMLSpecialCharsFilter before being placed in an attribute, and it is encoded
            // explicitly as UTF-8.
            os.write(("<w:pStyle w:val=\"" + XMLSpecialCharsFilter.filter(properties.getStyleId()) + "\"/>").
                    getBytes("UTF-8"));
        }
        // When a parent is present, the cast requires the properties object to be an
        // XPOIStubObject; any other IParagraphProperties implementation throws ClassCastException
        // here.
        if (parent != null)
        {
            ((XPOIStubObject) properties).setParent(parent);
        }

        // Boolean flags are written only when true, with an explicit w:val="true". A false flag
        // writes nothing at all rather than w:val="false".
        if (properties.isKeepWithNext())
        {
            os.write("<w:keepNext w:val=\"true\"/>".getBytes());
        }

        if (properties.isKeepLines())
        {
            os.write("<w:keepLines w:val=\"true\"/>".getBytes());
        }

        if (properties.isPageBreakBefore())
        {
            os.write("<w:pageBreakBefore w:val=\"true\"/>".getBytes());
        }

        // frame properties
        marshallFrameProperties(properties.getFrameProperties(), os);

        if (properties.isWidow())
        {
            os.write("<w:widowControl w:val=\"true\"/>".getBytes());
        }

        //list
        IListProperties listProperties = properties.getListProperties();
        // List membership becomes <w:numPr> holding both the level and the numbering id. For
        // example, level 1 of list 3 gives <w:ilvl w:val="1"/><w:numId w:val="3"/>.
        if (listProperties != null)
        {
            os.write("<w:numPr>".getBytes());
            os.write(("<w:ilvl w:val=\"" + String.valueOf(listProperties.getListLevel()) + "\"/>").
                    getBytes());
            os.write(("<w:numId w:val=\"" + String.valueOf(listProperties.getListID()) + "\"/>").
                    getBytes());
            os.write("</w:numPr>".getBytes());
        }

        //borders
        if (properties.getBorderBetween() != null || properties.
                getBorderBottom() != null || properties.getBorderLeft() != null ||
                properties.getBorderRight() != null || properties.
                getBorderTop() != null || properties.getBorderBar() != null)
        {
            // The <w:pBdr> wrapper opens only when at least one of the six sides is set. Each side
            // is written as top, left, bottom, right, between and then bar. Each is built from its
            // tag name, the attributes from marshallBorderProperties, and a closing "/>".
            os.write("<w:pBdr>".getBytes());
            if (properties.getBorderTop() != null)
            {
                os.write("<w:top".getBytes());
                marshallBorderProperties(properties.getBorderTop(), os);
                os.write("/>".getBytes());
            }

            if (properties.getBorderLeft() != null)
            {
                os.write("<w:left".getBytes());
                marshallBorderProperties(properties.getBorderLeft(), os);
                os.write("/>".getBytes());
            }

            if (properties.getBorderBottom() != null)
            {
                os.write("<w:bottom".getBytes());
                marshallBorderProperties(properties.getBorderBottom(), os);
                os.write("/>".getBytes());
            }

            if (properties.getBorderRight() != null)
            {
                os.write("<w:right".getBytes());
                marshallBorderProperties(properties.getBorderRight(), os);
                os.write("/>".getBytes());
            }

            if (properties.getBorderBetween() != null)
            {
                os.write("<w:between".getBytes());
                marshallBorderProperties(properties.getBorderBetween(), os);
                os.write("/>".getBytes());
            }

            if (properties.getBorderBar() != null)
            {
                os.write("<w:bar".getBytes());
                marshallBorderProperties(properties.getBorderBar(), os);
                os.write("/>".getBytes());
            }

            os.write("</w:pBdr>".getBytes());
        }

        // shading
        XPOICharacterPropertiesMarshaller.marshallShading(properties.getShading(), os);

        if (properties.isKinsoku())
        {
            os.write("<w:kinsoku w:val=\"true\"/>".getBytes());
        }

        if (properties.isOverflowPunct())
        {
            os.write("<w:overflowPunct w:val=\"true\"/>".getBytes());
        }

        if (properties.isAutoSpaceDE())
        {
            os.write("<w:autoSpaceDE w:val=\"true\"/>".getBytes());
        }

        if (properties.isAutoSpaceDN())
        {
            os.write("<w:autoSpaceDN w:val=\"true\"/>".getBytes());
        }

        if (properties.isBidi())
        {
            os.write("<w:bidi w:val=\"true\"/>".getBytes());
        }

        if (properties.isAdjustRightInd())
        {
            os.write("<w:adjustRightInd w:val=\"true\"/>".getBytes());
        }

        //spacing
        if (properties.getSpacingAfter() != -1 ||
                properties.getSpacingBefore() != -1 || properties.getSpacingLine() != -1)
        {
            // Spacing uses -1 for "not set", so 0 is a real value and is written. For example,
            // after=0, before=-1, line=240 gives <w:spacing w:after="0" w:line="240"/>.
            os.write("<w:spacing".getBytes());
            if (properties.getSpacingAfter() != -1)
            {
                os.write((" w:after=\"" + properties.getSpacingAfter() + "\"").getBytes());
            }

            if (properties.getSpacingBefore() != -1)
            {
                os.write((" w:before=\"" + properties.getSpacingBefore() + "\"").getBytes());
            }
            if (properties.getSpacingLine() != -1)
            {
                os.write((" w:line=\"" + properties.getSpacingLine() + "\"").getBytes());
            }
            // lineRule on its own cannot open the element. It is added only when one of the three
            // numeric spacings already caused <w:spacing to be written.
            if (properties.getSpacingLineRule() != null && properties.getSpacingLineRule().length() > 0)
            {
                os.write((" w:lineRule=\"" + properties.getSpacingLineRule() + "\"").getBytes());
            }

            os.write("/>".getBytes());

        }

        // Indent
        if (properties.getIndentationProperties() != null)
        {
            // Only reached for a non-null indentation object, since marshallIndenations
            // dereferences it without checking.
            marshallIndenations(properties.getIndentationProperties(), os);
        }

        if (properties.isContextualSpacing())
        {
            os.write("<w:contextualSpacing w:val=\"true\"/>".getBytes());
        }

        if (properties.isMirrorIndents())
        {
            os.write("<w:mirrorIndents w:val=\"true\"/>".getBytes());
        }

        if (properties.getAlignment() != null && !properties.getAlignment().equals(""))
        {
            // The alignment text is written verbatim, so "center" gives <w:jc w:val="center"/>.
            os.write(("<w:jc w:val=\"" + properties.getAlignment() + "\"/>").getBytes());
        }

        if (properties.getVerticalAlignment() != null && !properties.getVerticalAlignment().equals(""))
        {
            os.write(("<w:textAlignment w:val=\"" + properties.getVerticalAlignment() + "\"/>").getBytes());
        }

        // The outline level is compared as a string, and only empty or the exact text "-1.0" count
        // as unset. A value such as "-1" would still be written.
        if (properties.getOutlineLvl() != null && !properties.getOutlineLvl().equals("") && !properties.getOutlineLvl().equals("-1.0"))
        {
            os.write(("<w:outlineLvl w:val=\"" + properties.getOutlineLvl() + "\"/>").getBytes());
        }

        // divID, and cnfStyle below, treat the text "-1" as unset along with null and empty.
        if (properties.getDivID() != null && !properties.getDivID().equals("") && !properties.getDivID().equals("-1"))
        {
            os.write(("<w:divID w:val=\"" + properties.getDivID() + "\"/>").getBytes());
        }

        if (properties.getCnfStyle() != null && !properties.getCnfStyle().equals("") && !properties.getCnfStyle().equals("-1"))
        {
            os.write(("<w:cnfStyle w:val=\"" + properties.getCnfStyle() + "\"/>").getBytes());
        }

        if (properties.getCharacterProperties() != null)
        {
            // The paragraph's run properties are written by a new character marshaller into the
            // same buffer. They are therefore nested inside <w:pPr> and count toward the emptiness
            // check below.
            XPOICharacterPropertiesMarshaller runMarshaller = new XPOICharacterPropertiesMarshaller();
            runMarshaller.marshall(properties.getCharacterProperties(), os);
        }

        // This reads the section description from the marshaller's parent, not from the
        // properties. It is written only when the parent is an XParagraph.
        if (properties.isSaveSectionDescription() && parent instanceof XParagraph)
        {
            marshallSectionDescription(((XParagraph) parent).getSectionDescription(), os);
        }
        // An empty buffer means no property was set, and then nothing at all is written to orgOs.
        if (os.size() > 0)
        {
            orgOs.write("<w:pPr>".getBytes());
            orgOs.write(os.toByteArray());
            orgOs.write("</w:pPr>".getBytes());
        }
    }

    /**
     * Writes one self-closing <w:framePr> with an attribute for each set field, or nothing when
     * frameProperties is null. Numeric fields use 0 for unset and string fields use null or empty,
     * so a frame at x=0 gets no w:x attribute. For example, width 2000, x 0 and wrap "around" give
     * <w:framePr w:w="2000" w:wrap="around"/>.
     */
    private void marshallFrameProperties(FrameProperties frameProperties, OutputStream os) throws IOException
    {
        if (frameProperties != null)
        {
            os.write("<w:framePr".getBytes());

            if (frameProperties.isAnchorLock())
            {
                os.write(" w:anchorLock=\"true\"".getBytes());
            }
            if (frameProperties.getDropCap() != null && frameProperties.getDropCap().length() > 0)
            {
                os.write((" w:dropCap=\"" + frameProperties.getDropCap() + "\"").getBytes());
            }

            if (frameProperties.getHeight() != 0)
            {
                os.write((" w:h=\"" + String.valueOf(frameProperties.getHeight()) + "\"").getBytes());
            }
            if (frameProperties.getHAnchor() != null && frameProperties.getHAnchor().length() > 0)
            {
                os.write((" w:hAnchor=\"" + frameProperties.getHAnchor() + "\"").getBytes());
            }
            if (frameProperties.getHRule() != null && frameProperties.getHRule().length() > 0)
            {
                os.write((" w:hRule=\"" + frameProperties.getHRule() + "\"").getBytes());
            }

            if (frameProperties.getHSpace() != 0)
            {
                os.write((" w:hSpace=\"" + String.valueOf(frameProperties.getHSpace()) + "\"").getBytes());
            }
            if (frameProperties.getLines() != 0)
            {
                os.write((" w:lines=\"" + String.valueOf(frameProperties.getLines()) + "\"").getBytes());
            }
            if (frameProperties.getVAnchor() != null && frameProperties.getVAnchor().length() > 0)
            {
                os.write((" w:vAnchor=\"" + frameProperties.getVAnchor() + "\"").getBytes());
            }
            if (frameProperties.getVSpace() != 0)
            {
                os.write((" w:vSpace=\"" + String.valueOf(frameProperties.getVSpace()) + "\"").getBytes());
            }

            if (frameProperties.getWidth() != 0)
            {
                os.write((" w:w=\"" + String.valueOf(frameProperties.getWidth()) + "\"").getBytes());
            }

            if (frameProperties.getWrap() != null && frameProperties.getWrap().length() > 0)
            {
                os.write((" w:wrap=\"" + frameProperties.getWrap() + "\"").getBytes());
            }

            if (frameProperties.getX() != 0)
            {
                os.write((" w:x=\"" + String.valueOf(frameProperties.getX()) + "\"").getBytes());
            }

            if (frameProperties.getY() != 0)
            {
                os.write((" w:y=\"" + String.valueOf(frameProperties.getY()) + "\"").getBytes());
            }

            if (frameProperties.getXAlign() != null && frameProperties.getXAlign().length() > 0)
            {
                os.write((" w:xAlign=\"" + frameProperties.getXAlign() + "\"").getBytes());
            }

            if (frameProperties.getYAlign() != null && frameProperties.getYAlign().length() > 0)
            {
                os.write((" w:yAlign=\"" + frameProperties.getYAlign() + "\"").getBytes());
            }

            os.write("/>".getBytes());
        }

    }

    /**
     * Writes a <w:sectPr> with the break type, page size and page margins, or nothing for a null
     * description. Being static, it serves both marshall, for a section stored on a paragraph, and
     * the document marshaller, for the section after the body's last block.
     */
    public static void marshallSectionDescription(ISectionDescription sectionDescription, OutputStream os) throws IOException
    {
        if (sectionDescription != null)
        {
            os.write("<w:sectPr>".getBytes());
            String type = null;
            // Types 0 through 4 map to the kinds of ISectionDescription. Any other value leaves
            // <w:type> out entirely.
            switch (sectionDescription.getType())
            {
                case ISectionDescription.TYPE_NEXT_PAGE:
                    type = "nextPage";
                    break;
                case ISectionDescription.TYPE_ODD_PAGE:
                    type = "oddPage";
                    break;
                case ISectionDescription.TYPE_EVEN_PAGE:
                    type = "evenPage";
                    break;
                case ISectionDescription.TYPE_CONTINUOUS:
                    type = "continuous";
                    break;
                case ISectionDescription.TYPE_COLUMN:
                    type = "nextColumn";
                    break;
                default:
                    break;
            }

            if (type != null)
            {
                os.write(("<w:type w:val=\"" + type + "\"/>").getBytes());
            }

            // <w:pgSz> is always written once a description exists. With width, height and paper
            // code all 0 and no orientation, it comes out as a bare <w:pgSz/>.
            os.write("<w:pgSz".getBytes());
            if (sectionDescription.getPageW() != 0)
            {
                os.write((" w:w=\"" + String.valueOf(sectionDescription.getPageW()) + "\"").getBytes());
            }

            if (sectionDescription.getPageH() != 0)
            {
                os.write((" w:h=\"" + String.valueOf(sectionDescription.getPageH()) + "\"").getBytes());
            }

            if (sectionDescription.getPaperCode() != 0)
            {
                os.write((" w:code=\"" + String.valueOf(sectionDescription.getPaperCode()) + "\"").getBytes());
            }

            if (sectionDescription.getOrientation() != null && sectionDescription.getOrientation().length() > 0)
            {
                os.write((" w:orient=\"" + sectionDescription.getOrientation() + "\"").getBytes());
            }

            os.write("/>".getBytes());

            os.write("<w:pgMar".getBytes());
            // Margins, header and footer distances use 0 for unset, so a zero top margin is left
            // out rather than written as "0".
            if (sectionDescription.getBottomMargin() != 0)
            {
                os.write((" w:bottom=\"" + String.valueOf(sectionDescription.getBottomMargin()) + "\"").getBytes());
            }

            if (sectionDescription.getTopMargin() != 0)
            {
                os.write((" w:top=\"" + String.valueOf(sectionDescription.getTopMargin()) + "\"").getBytes());
            }

            if (sectionDescription.getRightMargin() != 0)
            {
                os.write((" w:right=\"" + String.valueOf(sectionDescription.getRightMargin()) + "\"").getBytes());
            }

            if (sectionDescription.getLeftMargin() != 0)
            {
                os.write((" w:left=\"" + String.valueOf(sectionDescription.getLeftMargin()) + "\"").getBytes());
            }

            if (sectionDescription.getHeader() != 0)
            {
                os.write((" w:header=\"" + String.valueOf(sectionDescription.getHeader()) + "\"").getBytes());
            }

            if (sectionDescription.getFooter() != 0)
            {
                os.write((" w:footer=\"" + String.valueOf(sectionDescription.getFooter()) + "\"").getBytes());
            }

            // Unlike the other margin values, the gutter has no zero check, so every <w:pgMar>
            // carries w:gutter, for example w:gutter="0".
            os.write((" w:gutter=\"" + String.valueOf(sectionDescription.getGutter()) + "\"").getBytes());

            os.write("/>".getBytes());

            os.write("</w:sectPr>".getBytes());

        }
    }

    /**
     * Appends attributes only, to an element whose tag the caller has opened and will close. It
     * must therefore run between the "<w:side" write and the "/>" write.
     */
    private void marshallBorderProperties(IBorderProperties borderProperties, OutputStream os) throws IOException
    {

        // The style is written for any non-null value, including an empty string.
        if (borderProperties.getStyle() != null)
        {
            os.write((" w:val=\"" + borderProperties.getStyle() + "\"").getBytes());
        }

        // Size and spacing use 0 for unset, so a zero-width border gets no w:sz attribute.
        if (borderProperties.getSize() != 0)
        {
            os.write((" w:sz=\"" + borderProperties.getSize() + "\"").getBytes());
        }

        if (borderProperties.getSpace() != 0)
        {
            os.write((" w:space=\"" + borderProperties.getSpace() + "\"").getBytes());
        }

        // A color is always written: "auto" when the auto flag is set, otherwise the int as
        // lowercase hex padded to six digits. For example, 0xFF0000 gives "ff0000" and 255 gives
        // "0000ff".
        if (borderProperties.isAutoColor())
        {
            os.write(" w:color=\"auto\"".getBytes());
        }
        else
        {
            os.write((" w:color=\"" + String.format("%06x", borderProperties.getColor()) + "\"").getBytes());
        }
        if (borderProperties.isFrame())
        {
            os.write(" w:frame=\"true\"".getBytes());
        }
        if (borderProperties.isShadow())
        {
            os.write(" w:shadow=\"true\"".getBytes());
        }
        if (borderProperties.getThemeColor() != null)
        {
            os.write((" w:themeColor=\"" + borderProperties.getThemeColor() + "\"").getBytes());
        }
        if (borderProperties.getThemeShade() != null)
        {
            os.write((" w:themeShade=\"" + borderProperties.getThemeShade() + "\"").getBytes());
        }
        if (borderProperties.getThemeTint() != null)
        {
            os.write((" w:themeTint=\"" + borderProperties.getThemeTint() + "\"").getBytes());
        }
    }

    /**
     * Always writes one <w:ind/>, even if every field is 0. Each absolute and character-unit
     * indent is added only when non-zero; for example, left 720 and hanging 360 give <w:ind
     * w:left="720" w:hanging="360"/>.
     */
    private void marshallIndenations(IIndentationProperties indPr, OutputStream os) throws IOException
    {
        os.write("<w:ind".getBytes());
        if (indPr.getLeft() != 0)
        {
            os.write((" w:left=\"" + indPr.getLeft() + "\"").getBytes());
        }
        if (indPr.getRight() != 0)
        {
            os.write((" w:right=\"" + indPr.getRight() + "\"").getBytes());
        }

        if (indPr.getFirstLine() != 0)
        {
            os.write((" w:firstLine=\"" + indPr.getFirstLine() + "\"").getBytes());
        }

        if (indPr.getHanging() != 0)
        {
            os.write((" w:hanging=\"" + indPr.getHanging() + "\"").getBytes());
        }

        if (indPr.getLeftChars() != 0)
        {
            os.write((" w:leftChars=\"" + indPr.getLeftChars() + "\"").getBytes());
        }
        if (indPr.getRightChars() != 0)
        {
            os.write((" w:rightChars=\"" + indPr.getRightChars() + "\"").getBytes());
        }

        if (indPr.getFirstLineChars() != 0)
        {
            os.write((" w:firstLineChars=\"" + indPr.getFirstLineChars() + "\"").getBytes());
        }

        if (indPr.getHangingChars() != 0)
        {
            os.write((" w:hangingChars=\"" + indPr.getHangingChars() + "\"").getBytes());
        }

        os.write("/>".getBytes());
    }
}
