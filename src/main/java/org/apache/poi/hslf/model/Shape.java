/*
 * Wraps a shape's escher sp container and reads it on demand: type and id from the sp record, the
 * anchor from a child or client anchor record converted from master units to points, and integer
 * properties from the opt record with a fallback default. Colour properties are resolved through
 * the sheet's scheme and turned into Android ARGB, and the fill object is created lazily. The base
 * draw does nothing, so subclasses supply drawing.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Iterator;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;

/**
 * A drawing object of a sheet, read from its escher sp container. Coordinates are points
 * (master units x 72 / 576).
 */
public abstract class Shape {
    public static final int MASTER_DPI = 576;
    public static final int POINT_DPI = 72;

    protected EscherContainerRecord _escherContainer;
    protected Shape _parent;
    protected Sheet _sheet;
    protected Fill _fill;

    protected Shape(EscherContainerRecord escherRecord, Shape parent) {
        _escherContainer = escherRecord;
        _parent = parent;
    }

    public Shape getParent() {
        return _parent;
    }

    public String getShapeName() {
        return ShapeTypes.typeName(getShapeType());
    }

    public int getShapeType() {
        EscherSpRecord spRecord = _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        // The type sits above the low four bits of the options, as AutoShape writes it; a
        // container without an sp record reports type 0.
        return spRecord == null ? 0 : spRecord.getOptions() >> 4;
    }

    public int getShapeId() {
        EscherSpRecord spRecord = _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        return spRecord == null ? 0 : spRecord.getShapeId();
    }

    /** Anchor in the parent's coordinate space. */
    public RectF getAnchor2D() {
        EscherSpRecord spRecord = _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        // The child flag selects the child anchor; if that record is missing or the shape isn't a
        // child, the client anchor is used, and with neither an empty rectangle results.
        boolean child = spRecord != null && (spRecord.getFlags() & EscherSpRecord.FLAG_CHILD) != 0;
        if (child) {
            EscherChildAnchorRecord rec = (EscherChildAnchorRecord) getEscherChild(_escherContainer,
                    EscherChildAnchorRecord.RECORD_ID);
            if (rec != null) {
                return new RectF(toPoints(rec.getDx1()), toPoints(rec.getDy1()), toPoints(rec.getDx2()),
                        toPoints(rec.getDy2()));
            }
        }
        EscherClientAnchorRecord rec = (EscherClientAnchorRecord) getEscherChild(_escherContainer,
                EscherClientAnchorRecord.RECORD_ID);
        if (rec == null) {
            return new RectF();
        }
        // Client anchor fields are read as left = col1, top = flag, right = dx1, bottom = row1.
        return new RectF(toPoints(rec.getCol1()), toPoints(rec.getFlag()), toPoints(rec.getDx1()),
                toPoints(rec.getRow1()));
    }

    public Rect getAnchor() {
        RectF r = getAnchor2D();
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Anchor on the slide: mapped through the anchors of the enclosing groups. */
    public RectF getLogicalAnchor2D() {
        RectF anchor = getAnchor2D();
        // Only a group parent transforms the anchor, in place through its child-to-logical matrix;
        // any other shape returns its own anchor unchanged.
        if (_parent instanceof ShapeGroup) {
            ((ShapeGroup) _parent).getChildToLogical().mapRect(anchor);
        }
        return anchor;
    }

    public Rect getLogicalAnchor() {
        RectF r = getLogicalAnchor2D();
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    static float toPoints(int masterUnits) {
        // 576 master units give 72 points and 1152 give 144; the float cast keeps fractions, so
        // 100 units give 12.5.
        return masterUnits * (float) POINT_DPI / MASTER_DPI;
    }

    public static EscherRecord getEscherChild(EscherContainerRecord owner, int recordId) {
        if (owner == null) {
            return null;
        }
        for (Iterator<?> it = owner.getChildIterator(); it.hasNext();) {
            EscherRecord child = (EscherRecord) it.next();
            // Ids are compared on their low 16 bits, and the first matching child wins.
            if ((child.getRecordId() & 0xFFFF) == (recordId & 0xFFFF)) {
                return child;
            }
        }
        return null;
    }

    public static EscherProperty getEscherProperty(EscherOptRecord opt, int propId) {
        if (opt != null) {
            for (Iterator<?> it = opt.getEscherProperties().iterator(); it.hasNext();) {
                EscherProperty prop = (EscherProperty) it.next();
                if (prop.getPropertyNumber() == propId) {
                    return prop;
                }
            }
        }
        return null;
    }

    public int getEscherProperty(short propId) {
        return getEscherProperty(propId, 0);
    }

    public int getEscherProperty(short propId, int defaultValue) {
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID);
        EscherProperty prop = getEscherProperty(opt, propId);
        // A missing opt record, a missing property or a non-simple property all give the default.
        return prop instanceof EscherSimpleProperty ? ((EscherSimpleProperty) prop).getPropertyValue()
                : defaultValue;
    }

    public EscherContainerRecord getSpContainer() {
        return _escherContainer;
    }

    public Sheet getSheet() {
        return _sheet;
    }

    public void setSheet(Sheet sheet) {
        _sheet = sheet;
    }

    public Fill getFill() {
        // Created on first use and kept for the shape's lifetime.
        if (_fill == null) {
            _fill = new Fill(this);
        }
        return _fill;
    }

    /**
     * A colour property as Android ARGB: a scheme index (flag 0x08000000) is looked up in the
     * sheet's colour scheme, else the value is BGR.
     */
    protected int getColor(short propId, int defaultBgr) {
        int value = getEscherProperty(propId, defaultBgr);
        return toArgb(resolveBgr(value));
    }

    int resolveBgr(int value) {
        // With the scheme flag set, the low byte indexes the sheet's colour scheme; a scheme
        // result of -1, or no sheet, falls back to the low 24 bits of the value.
        if ((value & 0x08000000) != 0 && _sheet != null) {
            int rgb = _sheet.getSchemeColor(value & 0xFF);
            if (rgb != -1) {
                return rgb;
            }
        }
        return value & 0xFFFFFF;
    }

    static int toArgb(int bgr) {
        // Swaps the red and blue bytes and sets full alpha, so BGR 0x0000FF (red) becomes
        // 0xFFFF0000.
        return 0xFF000000 | ((bgr & 0xFF) << 16) | (bgr & 0xFF00) | ((bgr >> 16) & 0xFF);
    }

    public void draw(Canvas canvas) {
    }
}
