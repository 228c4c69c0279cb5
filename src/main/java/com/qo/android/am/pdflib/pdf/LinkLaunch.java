/*
 * Reads a launch action's file name and optional parameters from the action dictionary.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Launch a file or program (/F, or /Win's /F with its /P parameters).
 */
class LinkLaunch extends LinkAction {
    private String fileName;
    private String params;

    LinkLaunch(PDFDict actionDict) throws SyntaxException {
        // A top-level /F wins and leaves params null. Otherwise /Win must be a dictionary, and its
        // /F and /P are each optional, so either getter may return null.
        Object obj = actionDict.lookup("/F");
        if (obj != null) {
            fileName = getFileSpecName(obj);
        } else {
            Object win = actionDict.lookup("/Win");
            if (!(win instanceof PDFDict)) {
                throw new SyntaxException("Bad launch-type link action");
            }
            obj = ((PDFDict) win).lookup("/F");
            if (obj != null) {
                fileName = getFileSpecName(obj);
            }
            obj = ((PDFDict) win).lookup("/P");
            if (obj instanceof PDFString) {
                params = ((PDFString) obj).getString();
            }
        }
    }

    public int getKind() {
        return actionLaunch;
    }

    String getFileName() {
        return fileName;
    }

    String getParams() {
        return params;
    }
}
