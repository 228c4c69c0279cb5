package com.qo.android.am.pdflib.blocker;

import java.util.Vector;

/**
 * A block laid out for the reading view: reflowed text lines (ReflowTextLineObj), or a page block drawn
 * scaled by scaleNumerator/scaleDenominator and moved by translateX/translateY.
 */
public class ReflowBlockObj {
    int xBegin;
    public int yBegin;
    int xEnd;
    public int yEnd;
    public int type;
    public int backgroundColor;
    public int scaleNumerator = 1;
    public int scaleDenominator = 1;
    public int translateX;
    public int translateY;
    public Vector objs = new Vector(5, 5);

    ReflowBlockObj(int backgroundColor, int type) {
        this.backgroundColor = backgroundColor;
        this.type = type;
    }

    void AddReflowTextLine(ReflowTextLineObj line) {
        if (objs.isEmpty()) {
            yBegin = line.yBegin;
            yEnd = line.yEnd;
        } else {
            yBegin = Math.min(yBegin, line.yBegin);
            yEnd = Math.max(yEnd, line.yEnd);
        }
        objs.addElement(line);
    }

    void AddTextLine(TextLineObj line) {
        objs.addElement(line);
    }

    void AddPathColl(PathColl pathColl) {
        objs.addElement(pathColl);
    }

    void AddImageColl(ImageColl imageColl) {
        objs.addElement(imageColl);
    }
}
