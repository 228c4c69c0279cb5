package org.apache.poi.commonxml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A special filter used at lazy loading, which allows to skip a node and go directly to desired
 * one
 */
public class XPOIFilter
{
    private XmlPullParser m_xpp;
    private XPOIFullName m_name;
    private int m_eventtype;

    /**
     * start and count select matching elements by 1-based index: start 2, count 3 passes the 3rd
     * to 5th.
     */
    private int m_start;
    private int m_count;
    private int m_index = 0;

    /**
     * Constructor.
     * @throws XmlPullParserException
     */
    public XPOIFilter(InputStream is, XPOIFullName name, int start, int count) throws XmlPullParserException
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        m_xpp = factory.newPullParser();
        m_xpp.setInput(is, "UTF-8");

        m_name = name;
        m_start = start;
        m_count = count;
    }

    /**
     * Does the actual work. The caller should call this as if it was a real parser.
     */
    public int next() throws IOException, XmlPullParserException
    {
        while (true)
        {
            m_eventtype = m_xpp.next();

            if (m_eventtype == XmlPullParser.START_TAG)
            {
                if (m_name.equals(new XPOIFullName(m_xpp.getNamespace(), m_xpp.getName()))) m_index++;
            }

            // After a match is counted, every event up to the next matching tag passes. END_DOCUMENT
            // always passes so that a caller's loop ends.
            if ((m_index > m_start && m_index <= m_start + m_count) || m_eventtype == XmlPullParser.END_DOCUMENT)
                return m_eventtype;
        }
    }

    public String getName()
    {
        return m_xpp.getName();
    }

    public String getNamespace()
    {
        return m_xpp.getNamespace();
    }

    public String getText()
    {
        return m_xpp.getText();
    }

    /**
     * The raw parser, which returns every event unfiltered.
     */
    public XmlPullParser getXpp()
    {
        return m_xpp;
    }
}
