/*
 * Stores an action string unchanged for a link whose getKind reports 7, exposing it through
 * getAction.
 */
package com.qo.android.am.pdflib.pdf;

class LinkUnknown extends LinkAction {
    private String action;

    LinkUnknown(String actionA) {
        this.action = actionA;
    }

    String getAction() {
        return this.action;
    }

    @Override // com.qo.android.am.pdflib.pdf.LinkAction
    public int getKind() {
        return 7;
    }
}
