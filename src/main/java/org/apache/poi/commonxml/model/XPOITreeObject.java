/*
 * Cached XML node whose stored values are read back by integer key through a block helper.
 */
package org.apache.poi.commonxml.model;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.xmlpull.v1.XmlPullParser;

public class XPOITreeObject<T> extends XPOICachedObject
{
    public XPOITreeObject(XPOIBlockHelper blockHelper)
    {
        super(blockHelper);
    }

    public XPOITreeObject(XmlPullParser xpp,XPOIBlockHelper blockHelper)
    {
        super(xpp,blockHelper);
    }

    /**
     * Loads the value stored under index. The cast to T is unchecked, so a wrong type shows up
     * only where the caller uses the result.
     */
    public T getObject(Integer index) throws IOException, ClassNotFoundException
    {
        return (T) m_blockHelper.loadDataByKey(index);
    }

    protected Hashtable<Integer,Integer> m_objIds = new Hashtable<Integer, Integer>();
}
