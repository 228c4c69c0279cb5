/*
 * Document metadata: descriptive strings such as title, subject, creator and company, counts of
 * pages, words, characters, lines and paragraphs, revision and total time, created and modified
 * dates, and sharing, link and security values. Every value has a getter and a matching setter
 * except the template, which can only be read.
 */
package org.apache.poi.wpf;

import java.util.Date;

public interface ISummaryInformation
{

    public String getTitle();

    public String getSubject();

    public String getCreator();

    public String getKeywords();

    public String getDescription();

    public String getLastModifiedBy();

    public String getTemplate();

    public int getRevision();

    public int getTotalTime();

    /**
     * Dates use java.util.Date, a mutable class, so a returned value and the stored one may be the
     * same object.
     */
    public Date getCreated();

    public Date getModified();

    public int getPages();

    public int getWords();

    public int getCharacters();

    public String getApplication();

    /**
     * The application version is a string rather than a number, so any version format can be
     * stored.
     */
    public String getAppVersion();

    public int getScaleCrop();

    public String getCompany();

    public boolean isLinksUpToDate();

    public int getLines();

    public int getParagraphs();

    public boolean isSharedDoc();

    public boolean isHyperlinksChanged();

    /**
     * Characters with spaces has its own setter, separate from getCharacters; nothing here derives
     * one from the other.
     */
    public int getCharactersWithSpaces();

    public int getDocSecurity();

    public void setTitle( String title );

    public void setSubject( String subject );

    public void setCreator( String creator );

    public void setKeywords( String keywords );

    public void setDescription( String description );

    public void setLastModifiedBy( String modifiedBy );

    public void setRevision( int revision );

    public void setTotalTime( int totalTime );

    public void setCreated( Date created );

    public void setModified( Date modified );

    public void setPages( int pages );

    public void setWords( int words );

    public void setCharacters( int chars );

    public void setApplication( String app );

    public void setAppVersion( String version );

    public void setScaleCrop( int scaleCrop );

    public void setCompany( String company );

    public void setSharedDoc( boolean sharedDoc );

    public void setLinksUpToDate( boolean upToDate );

    public void setHyperlinksChanged( boolean linksChanged );

    public void setDocSecurity( int security );

    public void setLines( int lines );

    public void setParagraphs( int paragraphs );

    public void setCharactersWithSpaces( int charactersWithSpaces );

}
