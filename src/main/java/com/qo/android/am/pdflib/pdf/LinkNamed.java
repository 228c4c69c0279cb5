/*
 * Stores a named action's name without its leading slash: "/NextPage" gives "NextPage".
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A named action (NextPage, PrevPage, FirstPage, LastPage, ...).
 */
class LinkNamed extends LinkAction {
    private String name;

    LinkNamed(Object nameObj) throws SyntaxException {
        // Only a name token passes; a string or null throws.
        if (!(nameObj instanceof String) || !((String) nameObj).startsWith("/")) {
            throw new SyntaxException("Bad named link action");
        }
        name = ((String) nameObj).substring(1);
    }

    public int getKind() {
        return actionNamed;
    }

    String getName() {
        return name;
    }
}
