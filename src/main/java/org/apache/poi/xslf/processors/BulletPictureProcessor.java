/*
 * Handles a "buBlip" element by giving the enclosing paragraph a bullet whose character is U+2022,
 * the bullet dot, and marking the paragraph bulleted. Unlike the sibling bullet processors, it
 * never calls the superclass parse, because it reads no attributes and leaves the image itself
 * unread.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class BulletPictureProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buBlip");
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        if (parent instanceof ParagraphProperties)
        {
            ParagraphProperties paragraph = (ParagraphProperties) parent;
            Bullet bullet = paragraph.getBullet();

            if (bullet == null)
            {
                bullet = new Bullet();
            }
            // Overwrites any character set earlier, for example by a buChar element.
            bullet.setBulletChar("\u2022");
            paragraph.setBullet(bullet);
            paragraph.setBullet(true);
        }
        return null;
    }
}
