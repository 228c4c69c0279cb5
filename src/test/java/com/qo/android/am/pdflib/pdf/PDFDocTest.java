/*
 * Opens PDF fixtures from the /pdf folder on the test classpath and checks what the engine reads
 * from them: page count, sizes, rotation, document information, the text of a content stream, the
 * outline, and the errors for damaged or locked files. open() builds a PDFDoc and wraps it in
 * CpdfInfo, and the tests read pages and information through that wrapper. Several files store the
 * same two-page document in different ways, so assertTwoPages holds the expectations they share.
 */
package com.qo.android.am.pdflib.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URISyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening documents: the cross-reference forms, page tree, document information, Flate content,
 * damaged files and encryption.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFDocTest {

    /**
     * Resolves a fixture under /pdf on the test classpath to a file path; if the resource is
     * absent, getResource returns null and the call throws.
     */
    static String path(String name) throws URISyntaxException {
        return new File(PDFDocTest.class.getResource("/pdf/" + name).toURI()).getPath();
    }

    /**
     * Gives the same password for both password arguments of PDFDoc, then wraps the document in
     * CpdfInfo.
     */
    static CpdfInfo open(String name, String password) throws Exception {
        return new CpdfInfo(new PDFDoc(path(name), password, password, null), null);
    }

    /**
     * The strings the content stream of a page shows.
     */
    static String pageText(CpdfInfo info, int pageNum) {
        XRef xref = info.doc.getXRef();
        Parser parser = new Parser(xref, new Lexer(xref, info.doc.getPage(pageNum).getContents()), false);
        StringBuffer text = new StringBuffer();
        PDFObject obj = new PDFObject();
        // Reads tokens until EOF and keeps only string objects, each followed by '|': a page that
        // shows strings A and B gives "A|B|". Names, numbers and operators are dropped.
        for (parser.getObj(obj); obj.type != PDFObject.EOF; parser.getObj(obj)) {
            if (obj.type == PDFObject.STRING) {
                text.append(((PDFString) obj.obj).getString()).append('|');
            }
        }
        parser.close();
        return text.toString();
    }

    /**
     * Every two-page fixture must meet these expectations, whatever its cross-reference form or
     * encryption, so each test differs only in how the file is stored.
     */
    private static void assertTwoPages(CpdfInfo info) throws Exception {
        assertEquals(2, info.doc.getNumPages());
        assertEquals(61200, info.getPageWidth(1));
        assertEquals(79200, info.getPageHeight(2));
        assertEquals(0, info.getPageRotation(1));
        assertEquals("Test Author", info.getAuthor());
        assertEquals("Engine test", info.getSubject());
        assertEquals("Hello http://example.com|Times text mail@example.com|", pageText(info, 1));
    }

    @Test
    public void opensClassicXrefWithFlateContent() throws Exception {
        CpdfInfo info = open("two-pages.pdf", null);
        assertTwoPages(info);
        assertTrue(info.okToExtractText());
        // Asking for page 3 of a two-page file must raise BadPageNumException rather than return a
        // size.
        try {
            info.getPageWidth(3);
            fail("page 3 does not exist");
        } catch (BadPageNumException e) {
            // expected
        }
        info.close();
    }

    @Test
    public void opensXrefStreamWithObjectStreams() throws Exception {
        assertTwoPages(open("xref-stream.pdf", null));
    }

    /**
     * A table that reads well but points beside the objects is rebuilt from the objects.
     */
    @Test
    public void rebuildsWrongXrefOffsets() throws Exception {
        assertTwoPages(open("bad-xref.pdf", null));
    }

    @Test(expected = DamagedException.class)
    public void fileWithoutObjectsIsDamaged() throws Exception {
        open("not-a-pdf.pdf", null);
    }

    @Test
    public void encryptedWithEmptyUserPasswordOpens() throws Exception {
        assertTwoPages(open("encrypted-rc4.pdf", null));
        assertTwoPages(open("encrypted-aes.pdf", null));
    }

    @Test
    public void userPasswordIsNeeded() throws Exception {
        try {
            open("encrypted-password.pdf", null);
            fail("opened without its password");
        } catch (EncryptedException e) {
            // expected
        }
        // The same file opens once the user password is given.
        assertTwoPages(open("encrypted-password.pdf", "secret"));
    }

    private static int pageOf(PDFDoc doc, LinkDest dest) {
        // A destination either refers to a page object, which findPage turns into a number, or
        // carries a page number directly.
        return dest.isPageRef() ? doc.findPage(dest.getPageRef()) : dest.getPageNum();
    }

    /**
     * The outline: titles (PDFDocEncoding or UTF-16), kids read on opening, explicit and named
     * destinations leading to their pages.
     */
    @Test
    public void outlineItemsLeadToTheirPages() throws Exception {
        PDFDoc doc = open("outline.pdf", null).doc;
        java.util.Vector items = doc.getOutline().getItems();
        assertEquals(2, items.size());
        OutlineItem one = (OutlineItem) items.elementAt(0);
        assertEquals("Chapter one", one.getTitle());
        assertEquals(1, pageOf(doc, ((LinkGoTo) one.getAction()).getDest()));
        assertTrue(one.hasKids());
        // hasKids is already true before open(); getKids is read only after the call.
        one.open();
        OutlineItem section = (OutlineItem) one.getKids().elementAt(0);
        assertEquals("Section", section.getTitle());
        assertEquals(2, pageOf(doc, ((LinkGoTo) section.getAction()).getDest()));
        OutlineItem two = (OutlineItem) items.elementAt(1);
        assertEquals("Chapter two", two.getTitle());
        assertEquals("two", ((LinkGoTo) two.getAction()).getNamedDest());
        // A named destination is resolved through findDest to the same page as the section.
        assertEquals(2, pageOf(doc, doc.findDest("two")));
    }
}
