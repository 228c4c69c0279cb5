/*
 * Spacing before and after a block, read-only here; IParagraphProperties declares the matching
 * setters.
 */
package org.apache.poi.wpf;

public interface IBlockProperties
{
    public int getSpacingBefore();

    public int getSpacingAfter();
}
