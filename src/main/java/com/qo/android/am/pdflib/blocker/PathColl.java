package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.PathObj;

import java.util.Vector;

/**
 * Paths collected together (a rule drawn in pieces, a table frame), with their box in page units.
 */
public class PathColl {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int area;
    int layer;
    boolean bHorLine;
    boolean bVertLine;
    boolean bFilled;
    boolean bInBlock;
    public Vector pathObjs = new Vector(1, 5);

    PathColl(PathObj pathObj, boolean bHorLine, boolean bVertLine, int layer) {
        xBegin = pathObj.userBBox.x;
        yBegin = pathObj.userBBox.y;
        xEnd = xBegin + pathObj.userBBox.width;
        yEnd = yBegin + pathObj.userBBox.height;
        area = pathObj.userBBox.width * pathObj.userBBox.height;
        this.bHorLine = bHorLine;
        this.bVertLine = bVertLine;
        this.layer = layer;
        pathObjs.addElement(pathObj);
    }
}
