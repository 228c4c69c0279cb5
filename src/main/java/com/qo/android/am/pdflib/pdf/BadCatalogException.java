/*
 * A checked exception without a message; only this package can construct it.
 */
package com.qo.android.am.pdflib.pdf;

public class BadCatalogException extends Exception {
    BadCatalogException() {
    }
}
