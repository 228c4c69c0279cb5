/*
 * Theme colour reference. The constructor reads the colour id, and init finds the nearest ancestor
 * ColorScheme and reads the alpha, lumMod, lumOff and shade modifiers. getValue resolves the id
 * through that scheme and applies the modifiers, so init must run before getValue.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.utils.ColorUtil;
import org.xmlpull.v1.XmlPullParser;

public class SchemeColor extends Color {

    private String schemeColorId;
    private int value;
    private int alpha;
    private int lumMod;
    private int lumOff;
    private int shade;

    private boolean colorKnown;

    private ColorScheme colorScheme;

    public SchemeColor( XmlPullParser xpp ) {
        super(xpp);
        // Defaults leave the colour unchanged: 100000 is full opacity and a 100% luminance and
        // shade factor, and 0 adds no luminance offset.
        alpha = 100000;
        lumMod = 100000;
        lumOff = 0;
        shade = 100000;

        // Read at construction, so the parser must still be positioned on this element's start
        // tag.
        schemeColorId = xpp.getAttributeValue("", "val");
    }

    public String getSchemeColorId() {
        return schemeColorId;
    }

    @Override
    public int getValue() {
        // The first call computes and caches the result, applying alpha, lumMod, lumOff and shade
        // in that order. It then drops the scheme reference, so later calls return the cache.
        if( !colorKnown ) {
            assert colorScheme != null;
            value = colorScheme.resolveColor(schemeColorId);

            value = ColorUtil.combineAlpha(value, alpha);
            value = ColorUtil.combineLumMod(value, lumMod);
            value = ColorUtil.combineLumOff(value, lumOff);
            value = ColorUtil.combineShade(value, shade);

            colorKnown = true;
            colorScheme = null;
        }
        return value;
    }

    @Override
    public void init() throws StorageException {
        super.init();

        // set color scheme
        XPOIStubObject parent = this;
        do {
            parent = parent.getParent();
        } while( !(parent instanceof ColorScheme) );
        colorScheme = (ColorScheme) parent;

        // load alpha and luminance/shade modifiers
        if( m_children != null ) {
            for ( XPOIStubObject child : m_children ) {
                // Children are matched by local name only; a repeated modifier overwrites the
                // earlier one.
                if( child.getFullName().getName().equals("alpha")) {
                    alpha = Integer.parseInt(child.getAttribute("val"));
                } else if( child.getFullName().getName().equals("lumMod")) {
                    lumMod = Integer.parseInt(child.getAttribute("val"));
                } else if( child.getFullName().getName().equals("lumOff")) {
                    lumOff = Integer.parseInt(child.getAttribute("val"));
                } else if( child.getFullName().getName().equals("shade")) {
                    shade = Integer.parseInt(child.getAttribute("val"));
                }
            }
        }
    }

}
