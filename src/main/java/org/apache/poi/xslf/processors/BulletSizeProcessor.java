/*
 * Reads the bullet size from a "buSzPct" element into the bullet of the enclosing paragraph
 * properties, creating the bullet if the paragraph has none. It then marks the paragraph bulleted
 * and returns null.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class BulletSizeProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buSzPct");
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        XPOIStubObject o = super.parse(xpp, parent);

        if (parent instanceof ParagraphProperties)
        {
            ParagraphProperties paragraph = (ParagraphProperties) parent;
            Bullet bullet = paragraph.getBullet();

            if (bullet == null)
            {
                bullet = new Bullet();
            }

            if (o.hasAttribute("val"))
            {
                // The raw integer is stored without scaling, so val="75000" is passed on as 75000.
                // A non-numeric value throws NumberFormatException.
                bullet.setBulletSize(Integer.parseInt(o.getAttribute("val")));
            }

            paragraph.setBullet(bullet);
            paragraph.setBullet(true);
        }
        return null;
    }

}
