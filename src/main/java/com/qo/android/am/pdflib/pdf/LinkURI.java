/*
 * Holds the target of a URI link, joined once in the constructor to a non-empty base when it is
 * relative, so getURI only returns the stored string.
 */
package com.qo.android.am.pdflib.pdf;

class LinkURI extends LinkAction {
    private String uri;

    LinkURI(Object uriObj, String baseURI) throws SyntaxException {
        if (!(uriObj instanceof PDFString)) {
            throw new SyntaxException("Illegal URI-type link");
        }
        String uri2 = ((PDFString) uriObj).getString();
        if (baseURI != null && baseURI.length() > 0) {
            int i;
            // Stops at the first character with code 58 or 47, or at the end of the string.
            for (i = 0; i < uri2.length() && uri2.charAt(i) != 58 && uri2.charAt(i) != 47; i++) {
            }
            // The string is joined to the base when neither code occurs or 47 comes first;
            // otherwise it is kept as given.
            if (i == uri2.length() || uri2.charAt(i) == 47) {
                // The join avoids a doubled or missing separator: base "docs/" with "/a" gives
                // "docs/a", and base "docs" with "a" gives "docs/a".
                if (baseURI.endsWith("/") || baseURI.endsWith("?")) {
                    if (uri2.startsWith("/")) {
                        this.uri = baseURI + uri2.substring(1);
                    } else {
                        this.uri = baseURI + uri2;
                    }
                } else if (uri2.startsWith("/")) {
                    this.uri = baseURI + uri2;
                } else {
                    this.uri = baseURI + "/" + uri2;
                }
            } else {
                this.uri = uri2;
            }
        } else {
            this.uri = uri2;
        }
    }

    @Override // com.qo.android.am.pdflib.pdf.LinkAction
    public int getKind() {
        return 4;
    }

    String getURI() {
        return this.uri;
    }
}
