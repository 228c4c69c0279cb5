/*
 * Logs a warning under the tag "pdflib", adding the byte position when it is 0 or more.
 */
package com.qo.android.am.pdflib.pdf;

import android.util.Log;

class PDFError {
    static void error(int pos, String msg) {
        Log.w("pdflib", pos >= 0 ? "Error (" + pos + "): " + msg : "Error: " + msg);
    }
}
