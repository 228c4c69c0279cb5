/*
 * Copies a "buFont" element's typeface, pitch family and charset onto the bullet of the enclosing
 * paragraph properties, creating a bullet when the paragraph has none. Each attribute is optional
 * and is set only when present. The paragraph is then marked bulleted, and null is returned.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class BulletFontProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buFont");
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
            if (o.hasAttribute("typeface"))
            {
                bullet.setBulletTypeFace(o.getAttribute("typeface"));
            }
            if (o.hasAttribute("pitchFamily"))
            {
                // pitchFamily and charset are parsed as decimal integers. A non-numeric value
                // throws NumberFormatException, which skips the remaining steps, including storing
                // the bullet and flagging the paragraph.
                bullet.setBulletPitchFamily(Integer.parseInt(o.getAttribute("pitchFamily")));
            }
            if (o.hasAttribute("charset"))
            {
                bullet.setBulletCharset(Integer.parseInt(o.getAttribute("charset")));
            }

            paragraph.setBullet(bullet);
            paragraph.setBullet(true);

        }
        return null;
    }

}
