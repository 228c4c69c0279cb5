/*
 * Thrown when a font read falls outside the data; it carries no message.
 */
package com.qo.android.am.pdflib.fofi;

class FoFiBoundsException extends Exception {
    FoFiBoundsException() {
    }
}
