/*
 * Processor that copies one of an element's attributes onto the parent instead of keeping the
 * element as a child, by calling a named one-argument public setter through reflection. Subclasses
 * change which elements qualify, how the value is converted and the parameter type by overriding
 * checkAttribute, getAttribute and getArgumentClass.
 */
package org.apache.poi.commonxml.processors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOIFillReflectProcessor extends XPOIDefaultProcessor
{
    protected String m_methodName;
    protected String m_attributeName;

    public XPOIFillReflectProcessor(XPOIFullName fullName, String methodName, String attributeName)
    {
        super(fullName);
        this.m_methodName = methodName;
        this.m_attributeName = attributeName;
    }

    protected boolean checkAttribute(XPOIStubObject object)
    {
        return object.hasAttribute(m_attributeName);
    }

    protected Object getAttribute(XPOIStubObject object)
    {
        return object.getAttribute(m_attributeName);
    }

    protected Class getArgumentClass()
    {
        return String.class;
    }    
    
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent){
        XPOIStubObject object = super.parse(xpp, parent);
        if(checkAttribute(object))
        {
            try
            {
                // getMethod finds public methods only, including inherited ones, and the parameter
                // type must match exactly, so a setter that takes Object is not found for
                // String.class.
                Method m = parent.getClass().getMethod(m_methodName, getArgumentClass());
                m.invoke(parent, getAttribute(object));
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
}
