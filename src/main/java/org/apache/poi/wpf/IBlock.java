/*
 * Contract for a document block; the link stored by setPreviousBlock is read back by
 * getPreviousBlock, so blocks can be walked backwards.
 */
package org.apache.poi.wpf;

public interface IBlock
{

    public IParagraph getAsParagraph();

    public ITable getAsTable();

    public ISectionDescription getSectionDescription();

    public void setPreviousBlock( IBlock block );

    public IBlock getPreviousBlock();

    public IBlockProperties getProps();
}
