/*
 * Hyperlink attributes held as seven strings, each with a getter and a matching setter; nothing
 * here ties the URL, id, anchor and document location to one another.
 */
package org.apache.poi.wpf;

public interface IHyperlink
{

    public String getUrl();

    public String getId();

    public String getAnchor();

    public String getDocLocation();

    public String getHistory();

    public String getTgtFrame();

    public String getToolTip();

    public void setUrl( String url );

    public void setId( String id );

    public void setAnchor( String anchor );

    public void setDocLocation( String docLocation );

    public void setHistory( String history );

    public void setTgtFrame( String tgtFrame );

    public void setToolTip( String toolTip );
}
