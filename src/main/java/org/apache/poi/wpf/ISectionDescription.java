/*
 * Page layout for a document section: size, margins, orientation, gutter, header and footer
 * distances, paper code, and first, even and odd header and footer contents, each an
 * IParagraphCollection. The type and three boolean flags are its only settable values.
 */
package org.apache.poi.wpf;

import android.graphics.Rect;

public interface ISectionDescription
{
    /**
     * Type codes for getType and setType; setType accepts any byte, so nothing here limits it to 0
     * through 4.
     */
    public static final byte TYPE_NEXT_PAGE = 0;
    public static final byte TYPE_ODD_PAGE = 1;
    public static final byte TYPE_EVEN_PAGE = 2;
    public static final byte TYPE_CONTINUOUS = 3;
    public static final byte TYPE_COLUMN = 4;

    /**
     * Margins come both as one android.graphics.Rect and as four separate int getters.
     */
    public Rect getMargins();

    public int getPageW();

    public int getPageH();

    public int getLeftMargin();

    public int getRightMargin();

    public int getTopMargin();

    public int getBottomMargin();

    public int getPaperCode();

    public String getOrientation();

    public byte getType();

    public void setType( byte type );

    public int getGutter();

    public int getFooter();

    public int getHeader();

    public int getSharedId();

    public IParagraphCollection getFirstHeader();

    public IParagraphCollection getEvenHeader();

    public IParagraphCollection getOddHeader();

    public IParagraphCollection getFirstFooter();

    public IParagraphCollection getEvenFooter();

    public IParagraphCollection getOddFooter();

    public boolean hasPageBreak();

    public boolean getRealSectionBreak();

    public void setRealSectionBreak( boolean realSectionBreak );

    public boolean getPageStartUser();

    public void setPageStartUser( boolean pageStartUser );

    public void setPageBreak( boolean pageBreak );
}
