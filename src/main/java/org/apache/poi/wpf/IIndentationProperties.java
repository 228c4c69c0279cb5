/*
 * Paragraph indentation as eight ints: first line, hanging, left and right, each in a plain form
 * and a Chars form. Each of the eight has a setter, and IParagraphProperties exchanges this type
 * through its getter and setter.
 */
package org.apache.poi.wpf;

public interface IIndentationProperties
{
    public int getFirstLine();

    public int getFirstLineChars();

    public int getHanging();

    public int getHangingChars();

    public int getLeft();

    public int getLeftChars();

    public int getRight();

    public int getRightChars();

    public void setFirstLine( int firstLine );

    public void setFirstLineChars( int firstLine );

    public void setHanging( int hanging );

    public void setHangingChars( int hanging );

    public void setLeft( int left );

    public void setLeftChars( int left );

    public void setRight( int right );

    public void setRightChars( int right );
}
