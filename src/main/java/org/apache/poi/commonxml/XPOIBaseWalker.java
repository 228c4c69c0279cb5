/*
 * Builds a tree of XPOIStubObject from an XML stream with a pull parser. Processors are registered
 * under an element's namespace and local name. When a start tag has a processor, that processor
 * creates a child object, and traverseTag recurses into the child until its closing tag, then
 * calls init on it. Text events set a "text" attribute on the current parent. Parser errors are
 * logged and the partly built root is returned, while I/O errors become StorageException.
 */
package org.apache.poi.commonxml;

import com.qo.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base abstraction of an walker.
 */
public class XPOIBaseWalker
{
    /**
     * Created once in the static initializer and made namespace-aware, so getNamespace returns the
     * URIs used in processor keys.
     */
    private static XmlPullParserFactory factory;

    protected Hashtable<XPOIFullName, XPOIProcessor> m_processors;

    static
    {
        try
        {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Some error in XmlPullParserFactory static initialization!");
        }
    }

    /**
     * Creates a new walker.
     */
    public XPOIBaseWalker()
    {
        m_processors = new Hashtable<XPOIFullName, XPOIProcessor>();
    }

    public void registerProcessor(XPOIProcessor processor)
    {
        // The first processor registered for a full name wins, and later ones with the same name
        // are ignored.
        if (!m_processors.containsKey(processor.getFullName())) m_processors.put(processor.getFullName(), processor);
    }

    public List<XPOIStubObject> parseStream(InputStream is) throws StorageException, InvalidFormatException
    {
        // Parses into a fresh stub root and returns only its children.
        return parseStream(is, new XPOIStubObject()).getChildren();
    }

    public XPOIStubObject parseStream(InputStream is, XPOIStubObject a_root) throws StorageException,
            InvalidFormatException
    {
        try
        {
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "UTF-8");

            traverseTag(a_root, xpp);
        }
        catch (XmlPullParserException e)
        {
            // Logged rather than rethrown, so a malformed document still returns the objects built
            // before the error.
            Log.error(e);
        }
        catch (IOException e)
        {
            throw new StorageException("Can't save stream, sdcard might be full", e);
        }

        return a_root;
    }

    private int traverseTag(XPOIStubObject a_parent, XmlPullParser xpp) throws XmlPullParserException,
            StorageException, IOException
    {
        int eventType = XmlPullParser.START_DOCUMENT;
        // Compared with each END_TAG, so this level stops at the parent's own closing tag.
        XPOIFullName fullName = a_parent.getFullName();
        XPOIStubObject obj = null;

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            eventType = xpp.next();

            if (eventType == XmlPullParser.START_TAG)
            {
                // A start tag without a processor is not recursed into, so the events inside it
                // stay at this level and can attach registered descendants directly to a_parent.
                XPOIProcessor process = getProcessor(xpp);

                if (process != null)
                {
                    obj = process.parse(xpp, a_parent);
                    a_parent.addChild(obj);

                    if (obj != null)
                    {
                        // The child call consumes events up to the child's end tag, and its result
                        // replaces eventType, so an END_DOCUMENT reached inside it also ends this
                        // loop. init runs only after the child's own children are attached.
                        eventType = traverseTag(obj, xpp);
                        obj.init();
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG
                    && new XPOIFullName(xpp.getNamespace(), xpp.getName()).equals(fullName))
            {
                break;
            }
            else if (eventType == XmlPullParser.TEXT)
            {
                // Every TEXT event seen at this level makes this call, including text inside
                // nested tags that had no processor.
                a_parent.setAttribute("text", xpp.getText());
            }
        }

        return eventType;
    }

    /**
     * Returns the processor registered for the current tag.
     */
    protected XPOIProcessor getProcessor(XmlPullParser xpp)
    {
        // The key is the tag's namespace and local name, matched through XPOIFullName's equals and
        // hashCode.
        return m_processors.get(new XPOIFullName(xpp.getNamespace(), xpp.getName()));
    }
}
