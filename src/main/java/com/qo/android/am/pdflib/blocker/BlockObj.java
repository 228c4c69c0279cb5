package com.qo.android.am.pdflib.blocker;

import java.util.Vector;

/**
 * A block of the page: type 1 text (lines), 2 image, 3 paths (rules, tables); objs holds its TextLineObj,
 * ImageColl or PathColl objects.
 */
public class BlockObj {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int layer;
    int backgroundColor;
    int type;
    int direction;
    Vector objs = new Vector(5, 5);

    BlockObj(int xBegin, int yBegin, int xEnd, int yEnd, int layer, int backgroundColor, int type, int direction) {
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.layer = layer;
        this.backgroundColor = backgroundColor;
        this.type = type;
        this.direction = direction;
    }

    void AddObj(Object obj) {
        objs.addElement(obj);
    }

    /**
     * Adds a line of this text block; the block grows to hold it.
     */
    void AddTextLine(TextLineObj line) {
        line.bInBlock = true;
        objs.addElement(line);
        xBegin = Math.min(xBegin, line.xBegin);
        yBegin = Math.min(yBegin, line.yBegin);
        xEnd = Math.max(xEnd, line.xEnd);
        yEnd = Math.max(yEnd, line.yEnd);
    }
}
