/*
 * An auto-shape whose drawable is a plain rectangle sized to its anchor, created on first request
 * and then reused.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

/**
 * An auto-shape
 *
 */
public class AutoShape extends AbstractShape {

    public AutoShape(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void init() throws StorageException {
        super.init();
        clear();
    }

    public ShapeDrawable getShapeDrawable() {
        // Built once; later anchor changes do not update the cached bounds.
        if(shapeDrawable == null) {
            RectShape shape = new RectShape();
            Rect anchor = getAnchor();

            shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.setBounds(anchor);
        }
        return shapeDrawable;
    }

}
