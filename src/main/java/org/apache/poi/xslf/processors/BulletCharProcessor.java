/*
 * Reads the bullet character from a "buChar" element and records it on the enclosing paragraph
 * properties. The paragraph's bullet is reused if it has one and created otherwise. The paragraph
 * is then flagged as bulleted, and no object is returned for the element.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class BulletCharProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buChar");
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

            // Without a "char" attribute the bullet keeps whatever character it had, yet the
            // paragraph is still marked bulleted.
            if (o.hasAttribute("char"))
            {
                bullet.setBulletChar(o.getAttribute("char"));
            }

            paragraph.setBullet(bullet);
            paragraph.setBullet(true);
        }
        return null;
    }
}
