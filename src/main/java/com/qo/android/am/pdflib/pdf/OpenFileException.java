/*
 * Signals that PDFDoc could not open the named file or read its length.
 */
package com.qo.android.am.pdflib.pdf;

public class OpenFileException extends Exception {
    OpenFileException() {
    }
}
