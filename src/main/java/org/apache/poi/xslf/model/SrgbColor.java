/*
 * Holds a color read from the element's "val" attribute and, once its children are attached, folds
 * any "alpha" child into it. The constructor parses the base value and init then rewrites it, so
 * getValue includes alpha only after init has run.
 */
package org.apache.poi.xslf.model;

import com.qo.android.utils.ColorParser;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.utils.ColorUtil;
import org.xmlpull.v1.XmlPullParser;

public class SrgbColor extends Color
{

    /**
     * Not final because init replaces it with the alpha-combined value.
     */
    private int value;

    public SrgbColor(XmlPullParser xpp)
    {
        super(xpp);
        value = ColorParser.parse(xpp.getAttributeValue("", "val"));
    }

    @Override
    public int getValue()
    {
        return value;
    }

    @Override
    public void init() throws StorageException
    {
        super.init();
        if (m_children != null)
        {
            int index = 0;
            int size = m_children.size();
            while (index < size)
            {
                XPOIStubObject obj = m_children.get(index);
                // Matching children are applied in document order, so two alpha children are
                // combined one after the other.
                if (obj.getFullName().getName().equals("alpha"))
                {
                    // A non-numeric val throws NumberFormatException here.
                    int alpha = Integer.parseInt(obj.getAttribute("val"));
                    value = ColorUtil.combineAlpha(value, alpha);
                }
                ++index;
            }
        }
    }
}
