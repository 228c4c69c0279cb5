/*
 * Paragraph block made of character runs; getProps narrows IBlock's return type to
 * IParagraphProperties, and addCharacterRun is its only run mutator.
 */
package org.apache.poi.wpf;

import java.util.List;

public interface IParagraph extends IBlock
{
    public IParagraphProperties getProps();

    public IListProperties getListProps();

    public List<ICharacterRun> getRuns();

    public void addCharacterRun( ICharacterRun run );

    public List<IHyperlink> getHyperlinks();

    @Override
    public ISectionDescription getSectionDescription();

}
