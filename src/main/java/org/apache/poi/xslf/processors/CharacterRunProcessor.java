/*
 * Creates the text-run object for the current element: "r" gives a CharacterRun, "fld" a
 * TextField, "br" a TextBreak, and any other name null. The full name is supplied by the caller
 * through the constructor.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.usermodel.CharacterRun;
import org.apache.poi.xslf.usermodel.TextBreak;
import org.apache.poi.xslf.usermodel.TextField;
import org.xmlpull.v1.XmlPullParser;

public class CharacterRunProcessor extends XPOIDefaultProcessor
{

    public CharacterRunProcessor(XPOIFullName fullName)
    {
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return xpp.getName().equals("r") ? new CharacterRun(xpp) : (xpp.getName().equals("fld") ? new TextField(xpp) : (xpp.getName().equals("br") ? new TextBreak(xpp) : null));
    }
}
