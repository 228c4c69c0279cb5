/*
 * Fills a parsed XWPFDocument in three passes over its package parts: numbering first, then styles
 * into the style manager, then the main body through the block helper. After the passes, the
 * document is marked done.
 */
package org.apache.poi.xwpf.filter;

import java.io.IOException;

import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParserException;

public class XWPFDocumentFilter extends BaseConverter<XWPFDocument> {

    @Override
    public void convert(XWPFDocument object) throws IOException, ClassNotFoundException {
        try {
            // getPartByType looks up a part by relationship type, and a null result skips the
            // numbering pass entirely.
            XPOIPart nPart = object.getMainPart().getPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering");
            if (nPart != null) {
                XWPFNumberingWalker nWalker = new XWPFNumberingWalker(object);
                nWalker.parseStream(nPart.getInputStream());
            }
        } catch (IOException e) {
            // An I/O error in the numbering pass is printed and swallowed, so conversion goes on
            // without numbering.
            e.printStackTrace();
        } catch(XmlPullParserException e) {
            // Malformed numbering XML ends the conversion, as does malformed styles or body XML
            // below.
            throw new InvalidFormatException("Invalid format", e);
        }
        try {
            XPOIPart sPart = object.getMainPart().getPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
            if (sPart != null) {
                XWPFStyleWalker sWalker = new XWPFStyleWalker(object.getStyleManager(), object);
                sWalker.parseStream(sPart.getInputStream());
            }
            XWPFWalker xWalker = new XWPFWalker(object.getBlockHelper(), object);
            // The body part is parsed with no null check, unlike the numbering and styles parts
            // above.
            xWalker.parseStream(object.getMainPart().getInputStream());
        } catch (IOException e) {
            // Unlike in the numbering pass, I/O errors from styles or body reach the caller, and
            // the document is then never marked done.
            throw e;
        } catch (XmlPullParserException e) {
            throw new InvalidFormatException("Invalid format", e);
        }
        // Runs even when the numbering step failed with an I/O error that was only printed.
        object.setDone(true);
        System.gc();
    }

}
