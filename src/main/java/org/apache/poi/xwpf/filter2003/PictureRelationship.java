/*
 * Builds the relationship entry for an embedded picture. Its id is the picture's blip embed id,
 * its type is the image relationship constant, and its target is the picture's file name placed
 * under "media/".
 */
package org.apache.poi.xwpf.filter2003;

import org.apache.poi.commonxml.container.XPOIRelationship;
import org.apache.poi.xwpf.usermodel.XPicture;

public class PictureRelationship extends XPOIRelationship
{
    public static final String IMAGE_RELATIONSHIP_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";  //$NON-NLS-1$
    
    public PictureRelationship(XPicture picture)
    {
        m_id = picture.getBlipEmbed();
        m_type = IMAGE_RELATIONSHIP_TYPE;
        try
        {
            m_target = picture.suggestFullFileName();
            // Only the part after the last '/' is kept, so "word/media/image3.png" becomes
            // "media/image3.png"; a name with no '/' is used whole.
            int lastIndx = m_target.lastIndexOf('/');
            m_target = "media/" + m_target.substring(lastIndx + 1); 
        }
        catch( Exception e )
        {
            // Any failure while building the name falls back to this fixed target.
            m_target = "media/image1.jpeg"; //$NON-NLS-1$
        }
    }
}
