/*
 * Writes a complete main document part: the XML declaration, a <w:document> root with its
 * namespace declarations, and a <w:body> holding each block in index order. Tables go through
 * XPOITableMarshaller after receiving the document's block helper. Every other non-null block is
 * treated as a paragraph and goes through XPOIParagraphMarshaller. After the loop, the section
 * description of the last paragraph seen is written as the body's closing <w:sectPr>. A document
 * with no paragraphs gets no body-level section.
 */
package org.apache.poi.xwpf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class XWPFDocumentMarshaller extends XPOIBaseMarshaller<IWPFDocument>
{
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String XML_W = "xmlns:w";
    private static final String XML_W10 = "xmlns:w10";
    private static final String XML_VE = "xmlns:ve";
    private static final String XML_R = "xmlns:r";
    private static final String XML_WP = "xmlns:wp";
    private static final String XML_WNE = "xmlns:wne";
    private static final String XML_M = "xmlns:m";
    private static final String XML_O = "xmlns:o";
    private static final String XML_V = "xmlns:v";

    /**
     * Namespace URIs paired with the prefix constants above; the root element declares all nine
     * pairs.
     */
    private static final String XML_W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String XML_W10_NS = "urn:schemas-microsoft-com:office:word";
    private static final String XML_VE_NS = "http://schemas.openxmlformats.org/markup-compatibility/2006";
    private static final String XML_R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String XML_WP_NS = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    private static final String XML_WNE_NS = "http://schemas.microsoft.com/office/word/2006/wordml";
    private static final String XML_M_NS = "http://schemas.openxmlformats.org/officeDocument/2006/math";
    private static final String XML_O_NS = "urn:schemas-microsoft-com:office:office";
    private static final String XML_V_NS = "urn:schemas-microsoft-com:vml";


    @Override
    public void marshall(IWPFDocument document, OutputStream os) throws IOException, ClassNotFoundException, ForceCloseException
    {
        os.write(XML_HEAD.getBytes());
        os.write("<w:document ".getBytes());

        os.write((XML_VE + "=\"" + XML_VE_NS + "\" ").getBytes());
        os.write((XML_O + "=\"" + XML_O_NS + "\" ").getBytes());
        os.write((XML_R + "=\"" + XML_R_NS + "\" ").getBytes());
        os.write((XML_M + "=\"" + XML_M_NS + "\" ").getBytes());
        os.write((XML_V + "=\"" + XML_V_NS + "\" ").getBytes());
        os.write((XML_WP + "=\"" + XML_WP_NS + "\" ").getBytes());
        os.write((XML_W10 + "=\"" + XML_W10_NS + "\" ").getBytes());
        os.write((XML_W + "=\"" + XML_W_NS + "\" ").getBytes());
        // Every declaration before this one ends in a space to separate it from the next; this
        // last one does not, so ">" closes the root tag directly.
        os.write((XML_WNE + "=\"" + XML_WNE_NS + "\"").getBytes());
        os.write(">".getBytes());

        os.write("<w:body>".getBytes());

        IParagraph lastParagraph = null;
        XPOIParagraphMarshaller pMarshaller = new XPOIParagraphMarshaller();
        XPOITableMarshaller tMarshaller = new XPOITableMarshaller();
        // The document is cast to XWPFDocument for its length and block helper, so any other
        // IWPFDocument implementation fails with ClassCastException here.
        for (int i = 0; i < ((XWPFDocument) document).getLength(); i++)
        {
            IBlock block = document.getObject(i);
            // Null blocks are skipped and produce no output.
            if (block != null)
            {
                if (block instanceof ITable)
                {
                    ((XPOICachedObject) block).setBlockHelper(((XWPFDocument) document).getBlockHelper());
                    Marshallizable oem = (Marshallizable) document.getObject(i);
                    oem.marshall(tMarshaller, os);
                }
                else
                {
                    // Only non-table blocks update lastParagraph. A document ending in a table
                    // therefore still takes its final section from the last paragraph before that
                    // table.
                    lastParagraph = (IParagraph) document.getObject(i);
                    Marshallizable oem = (Marshallizable) document.getObject(i);
                    oem.marshall(pMarshaller, os);
                }
            }
        }

        // The body-level section is written after every block and just before </w:body>, which is
        // where the closing <w:sectPr> sits inside <w:body>.
        if (lastParagraph != null) XPOIParagraphPropertiesMarshaller.marshallSectionDescription(lastParagraph.getSectionDescription(), os);

        os.write("</w:body>".getBytes());
        os.write("</w:document>".getBytes());


    }
}
