package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 * One line of the reading view: its text objects and underlines (XYRect, drawn filled).
 */
public class ReflowTextLineObj {
    public Vector textObjs = new Vector(5, 5);
    public Vector underlines;
    public int yBegin;
    public int yEnd;

    ReflowTextLineObj() {
    }

    void AddTextObj(TextObj textObj) {
        XYRect box = textObj.userBBox;
        if (textObjs.isEmpty()) {
            yBegin = box.y;
            yEnd = box.y + box.height;
        } else {
            yBegin = Math.min(yBegin, box.y);
            yEnd = Math.max(yEnd, box.y + box.height);
        }
        textObjs.addElement(textObj);
    }

    /**
     * An underline from xStart to xEnd at height y, one unit thick.
     */
    void AddUnderline(int xStart, int xEnd, int y) {
        if (underlines == null) {
            underlines = new Vector(1, 1);
        }
        underlines.addElement(new XYRect(xStart, y, Math.max(xEnd - xStart, 0), 1));
    }
}
