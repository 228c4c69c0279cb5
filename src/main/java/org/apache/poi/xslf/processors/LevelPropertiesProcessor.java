/*
 * Creates a LevelParagraphProperties for each element it parses, tagged with the level given at
 * construction. One instance per level name can therefore share this class.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.usermodel.LevelParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class LevelPropertiesProcessor extends XPOIDefaultProcessor
{

    /**
     * Fixed per instance and passed unchanged to every object it creates.
     */
    private final int propLevel;

    public LevelPropertiesProcessor(XPOIFullName name, int proplevel)
    {
        super(name);
        propLevel = proplevel;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return new LevelParagraphProperties(xpp, propLevel);
    }

}
