package org.apache.poi.commonxml.processors;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Processor that builds an object of a class given by name (a public no-argument constructor) and
 * lets it read the element.
 */
public class XPOIPredefinedProcessor extends XPOIDefaultProcessor
{
    private String m_className;

    public XPOIPredefinedProcessor(XPOIFullName fullName, String className)
    {
        super(fullName);
        m_className = className;
    }

    /**
     * A class that cannot be built is logged, and the element is skipped (null).
     */
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        try
        {
            XPOIStubObject object = (XPOIStubObject) Class.forName(m_className).getDeclaredConstructor().newInstance();
            object.parse(xpp);
            return object;
        }
        catch (Exception e)
        {
            Log.error("XPOIPredefinedProcessor: " + m_className, e);
            return null;
        }
    }
}
