/*
 * Reflection filler that passes the element's val attribute, converted to a primitive boolean, to
 * a setter on the parent.
 */
package org.apache.poi.commonxml.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;

public class XPOIFillBooleanReflectProcessor extends XPOIFillReflectProcessor
{

    public XPOIFillBooleanReflectProcessor(XPOIFullName fullName, String methodName)
    {
        super(fullName, methodName, "val");
    }

    protected boolean checkAttribute(XPOIStubObject object)
    {
        /*
         Always applied, even when the val attribute is absent
         */
        return true;
    }

    /**
     * Reflection unboxes this Boolean to match the boolean parameter that getArgumentClass
     * declares; what an absent val yields depends on isTrueValue.
     */
    protected Object getAttribute(XPOIStubObject object)
    {
        return XParagraphProperties.isTrueValue(object.getAttribute("val"));
    }

    protected Class getArgumentClass()
    {
        return boolean.class;
    }
}
