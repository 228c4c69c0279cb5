/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package com.qo.android.am.pdflib.pdf;

class SyntaxException extends Exception {
    SyntaxException(String msg) {
        super(msg);
    }
}
