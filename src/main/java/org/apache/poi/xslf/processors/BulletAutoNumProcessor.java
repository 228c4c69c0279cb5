/*
 * Handles an auto-numbered bullet element by writing its settings into the enclosing paragraph
 * properties instead of producing a model object. The superclass parse supplies a stub holding the
 * element's attributes. The paragraph's bullet is reused, or created if absent, then marked
 * auto-numbered and given its start value and numbering type. It is finally stored back on the
 * paragraph.
 */
package org.apache.poi.xslf.processors;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class BulletAutoNumProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buAutoNum");
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        // Parsed only so its attributes can be read, and this stub is not returned.
        XPOIStubObject obj = super.parse(xpp, parent);
        // Under any other parent the element is read but changes nothing.
        if (parent instanceof ParagraphProperties)
        {
            ParagraphProperties paragraph = (ParagraphProperties) parent;
            Bullet bullet = paragraph.getBullet();

            // An existing bullet is kept, so settings from earlier bullet elements, such as font
            // or size, survive.
            if (bullet == null)
            {
                bullet = new Bullet();
                Log.log("New bullet instance");
            }

            bullet.setAutoNum(true);
            if (obj.hasAttribute("startAt"))
            {
                // For example, startAt="3" stores 3. A non-numeric value throws
                // NumberFormatException before the bullet is stored.
                bullet.setAutonumStartAt(Integer.parseInt(obj.getAttribute("startAt")));
            }
            if (obj.hasAttribute("type"))
            {
                String type = obj.getAttribute("type");
                // Each known type string maps to a fixed code. An unrecognised string calls no
                // setter, so the bullet's type is left as it was.
                if ("arabicPeriod".equals(type))
                {
                    bullet.setAutonumType(3);
                }
                else if ("arabicParenR".equals(type))
                {
                    bullet.setAutonumType(2);
                }
                else if ("romanUcPeriod".equals(type))
                {
                    bullet.setAutonumType(7);
                }
                else if ("alphaUcPeriod".equals(type))
                {
                    bullet.setAutonumType(1);
                }
                else if ("alphaLcPeriod".equals(type))
                {
                    bullet.setAutonumType(0);
                }
                else if ("alphaLcParenR".equals(type))
                {
                    bullet.setAutonumType(9);
                }
                else if ("romanLcPeriod".equals(type))
                {
                    bullet.setAutonumType(6);
                }
            }
            // Storing the bullet matters when it was just created. The flag marks the paragraph as
            // bulleted.
            paragraph.setBullet(bullet);
            paragraph.setBullet(true);
        }
        // Always null, so the caller gets no object for this element.
        return null;
    }
}
