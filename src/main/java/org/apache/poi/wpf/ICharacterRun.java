/*
 * A run of text with its formatting, break flags and an optional picture; hasTab and
 * hasRenderedPageBreak have no setters.
 */
package org.apache.poi.wpf;

public interface ICharacterRun
{
    public boolean hasTab();

    public boolean hasBreak();

    public boolean hasPageBreak();

    public String getText();

    public void setText( String text );

    public void setBreak( boolean isBreak );

    public void setPageBreak( boolean isPageBreak );

    public ICharacterProperties getProps();

    public boolean hasRenderedPageBreak();

    public void setPicture( IPicture picture );

    public IPicture getPicture();

    /**
     * Takes the paragraph as an argument, so the run alone does not give its hyperlink; the
     * paragraph also lists all of its hyperlinks.
     */
    public IHyperlink getHyperlink( IParagraph paragraph );

}
