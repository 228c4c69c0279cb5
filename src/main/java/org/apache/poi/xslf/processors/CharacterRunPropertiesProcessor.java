/*
 * Turns every DrawingML "rPr" element into a CharacterRunProperties built from the parser,
 * whatever the parent. DefaultParagraphPropertiesProcessor produces the same class for "defRPr".
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.CharacterRunProperties;
import org.xmlpull.v1.XmlPullParser;

public class CharacterRunPropertiesProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "rPr");
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return new CharacterRunProperties(xpp);
    }
}
