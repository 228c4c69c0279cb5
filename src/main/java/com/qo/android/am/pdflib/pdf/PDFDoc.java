/*
 * Opens a document from a file path or an existing stream and, in setup, reads the cross-reference
 * table, checks encryption against the given passwords and loads the catalog. When the catalog
 * can't be read, it retries once with a table rebuilt from the data before the last "startxref".
 * Page count, pages, display, destination lookup and the outline all go through the catalog, so
 * they need setup to have finished. Each setup failure has its own exception, and the file-path
 * constructor closes the file whenever setup does not complete.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.PDFObserver;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An open PDF document: its cross-reference table, security and catalog.
 */
public class PDFDoc {
    private RandomAccessFile file;
    private BaseStream str;
    private long fileSize;
    private XRef xref;
    private Catalog catalog;
    private Outline outline;

    /**
     * Opening the file or reading its length fails as OpenFileException. If setup throws, ok is
     * still false, so the finally block closes the file before the exception propagates.
     */
    PDFDoc(String fileName, String ownerPassword, String userPassword, PDFObserver observer)
            throws OpenFileException, DamagedException, EncryptedException, BadCatalogException {
        try {
            file = new RandomAccessFile(fileName, "r");
            fileSize = file.length();
        } catch (IOException e) {
            PDFError.error(-1, "Couldn't open file '" + fileName + "'");
            close();
            throw new OpenFileException();
        }
        boolean ok = false;
        try {
            setup(new FileStream(file, 0, false, 0, null), ownerPassword, userPassword, observer);
            ok = true;
        } finally {
            if (!ok) {
                close();
            }
        }
    }

    /**
     * With a caller's stream, file stays null, so close does nothing to it.
     */
    PDFDoc(BaseStream str, String ownerPassword, String userPassword, PDFObserver observer)
            throws OpenFileException, DamagedException, EncryptedException, BadCatalogException {
        fileSize = str.getLength();
        setup(str, ownerPassword, userPassword, observer);
    }

    private void setup(BaseStream strA, String ownerPassword, String userPassword, PDFObserver observer)
            throws DamagedException, EncryptedException, BadCatalogException {
        str = strA;
        try {
            xref = new XRef(str, observer);
        } catch (RuntimeException e) {
            // a table too broken to read is a damaged file
            PDFError.error(-1, "Couldn't read xref table: " + e);
            throw new DamagedException();
        }
        // A cancel after the table is read returns without checking encryption or loading the
        // catalog, so catalog stays null.
        if (observer != null && observer.pdfCancelled()) {
            return;
        }
        // The encryption settings are put on xref before the catalog is built, so the catalog's
        // objects are fetched with the file key in place.
        checkEncryption(ownerPassword, userPassword);
        catalog = new Catalog(xref);
        // Only one retry: the new XRef has no encryption settings, so they are applied again
        // before the catalog is rebuilt.
        if (!catalog.isOk() && rebuildXRef(observer)) {
            checkEncryption(ownerPassword, userPassword);
            catalog = new Catalog(xref);
        }
        if (!catalog.isOk()) {
            throw new BadCatalogException();
        }
    }

    /**
     * A table that reads well may still point beside the objects. The document is then read
     * again up to its last "startxref", which makes XRef rebuild the table from the objects
     * themselves. False when there is nothing to retry.
     */
    private boolean rebuildXRef(PDFObserver observer) throws DamagedException {
        // Reads at most the last 1024 bytes of the stream into buf.
        int tail = Math.min(1024, str.getLength());
        str.setPos(tail, -1);
        StringBuffer buf = new StringBuffer(tail);
        int c;
        while ((c = str.getChar()) != -1) {
            buf.append((char) c);
        }
        // lastIndexOf picks the final keyword when the tail holds more than one.
        int keyword = buf.lastIndexOf("startxref");
        if (keyword < 0) {
            return false;
        }
        // With a 5000-byte stream and "startxref" at index 1000 of a 1024-byte buf, end = start +
        // 5000 - 1024 + 1000 = start + 4976, so the substream holds the 4976 bytes before the
        // keyword.
        int end = str.getStart() + str.getLength() - buf.length() + keyword;
        PDFError.error(-1, "Catalog not found through the xref table - reading the objects again");
        xref = new XRef((BaseStream) str.makeSubStream(str.getStart(), true, end - str.getStart(), null), observer);
        return true;
    }

    private void checkEncryption(String ownerPassword, String userPassword) throws EncryptedException {
        // Without an /Encrypt dictionary nothing is set on xref.
        Object encrypt = xref.getTrailerDict().lookup("/Encrypt");
        if (!(encrypt instanceof PDFDict)) {
            return;
        }
        SecurityHandler secHdlr = SecurityHandler.make(this, encrypt);
        // A null handler and wrong passwords both give EncryptedException.
        if (secHdlr == null || !secHdlr.checkEncryption(ownerPassword, userPassword)) {
            throw new EncryptedException();
        }
        xref.setEncryption(secHdlr.getPermissionFlags(), secHdlr.getOwnerPasswordOk(), secHdlr.getFileKey(),
                secHdlr.getFileKeyLength(), secHdlr.getEncVersion(), secHdlr.getEncAlgorithm());
    }

    XRef getXRef() {
        return xref;
    }

    Catalog getCatalog() {
        return catalog;
    }

    int getNumPages() {
        return catalog.getNumPages();
    }

    Page getPage(int num) {
        return catalog.getPage(num);
    }

    long getFileSize() {
        return fileSize;
    }

    void displayPage(RenderOutputDev out, int page, int hDPI, int vDPI, int rotate, boolean useMediaBox,
            boolean crop, boolean printing) {
        Page p = catalog.getPage(page);
        // An unknown page number is reported and nothing is drawn.
        if (p == null) {
            PDFError.error(-1, "Invalid page number " + page);
            return;
        }
        p.display(out, hDPI, vDPI, rotate, useMediaBox, crop, printing, catalog);
    }

    LinkDest findDest(String name) {
        return catalog.findDest(name);
    }

    int findPage(PDFRef ref) {
        return catalog.findPage(ref);
    }

    Outline getOutline() {
        // Built on first use and cached after that.
        if (outline == null) {
            outline = new Outline(catalog.getOutline(), xref);
        }
        return outline;
    }

    void close() {
        // An error on close is ignored, and file is cleared so a second call does nothing.
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
            file = null;
        }
    }
}
