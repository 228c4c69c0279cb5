/*
 * Marks a page break within text as a span whose only readable state is the page flag, set with
 * setPage and read with getPage.
 */
package com.qo.android.spans;

/**
 * 
 * Spane class for page break
 */
public class QOPageBreakSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 58876921911L;
    private boolean           page;
    private int screenWidth;

    public void setPage(boolean page)
    {
        this.page = page;
    }

    public boolean getPage()
    {
        return page;
    }
}
