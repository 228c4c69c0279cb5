/*
 * Collects a page's drawing callbacks into a list of render objects (text runs, filled or stroked
 * paths, images), which dump later hands to the page bitmap for drawing. startPage or startSubPage
 * must run first, because they create objs, make it the loading list and build the first output
 * state, whose clip box is the whole page. Every drawing callback appends through addLoadingObj,
 * which holds back the newest text object so that later characters on the same line can merge into
 * it, and finalizeLoadingObjs flushes it. saveState and restoreState keep a linked stack of clip
 * box, clip path, soft mask and fast-text flags. Transparency groups redirect the loading list to
 * a nested vector that paintTransparencyGroup or setSoftMask later consume.
 */
package com.qo.android.am.pdflib.pdf;

import android.graphics.Matrix;

import com.qo.android.am.pdflib.render.GeneralPath;
import com.qo.android.am.pdflib.render.ImageObj;
import com.qo.android.am.pdflib.render.PDFObserver;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Enumeration;
import java.util.Vector;

public class RenderOutputDev extends OutputDev {

    /**
     * Device-space placement that getImageInfo computes from the CTM: the bounding box covered by
     * the transformed image, the transformed top-left corner (ulx, uly) and a rotationMirror code
     * that is handed to EncImageObj.
     */
    private static class ImageInfo {

        public XYRect bbox;
        public int ulx;
        public int uly;
        public int rotationMirror;

        ImageInfo(int x, int y, int width, int height, int ulx, int uly, int rotationMirror) {
            bbox = new XYRect(x, y, width, height);
            this.ulx = ulx;
            this.uly = uly;
            this.rotationMirror = rotationMirror;
        }
    }

    // Output state...
    private static class RenderOutputState {

        /**
         * Rectangular clip; clip and eoClip shrink it in place when the clip path is a rectangle,
         * so saveState gives each nested state its own copy.
         */
        public XYRect clipBox;
        /**
         * Non-rectangular clip, or null; saveState shares this reference with the outer state, and
         * each path or image object keeps the reference that was current when it was made.
         */
        public GeneralPath clipPath;
        /**
         * Objects of the group consumed by setSoftMask; paintTransparencyGroup uses only the first
         * element, and only when it is an ImageObj.
         */
        public Vector softMaskObjs;
        /**
         * Enclosing state, made current again by restoreState; null for the outermost state.
         */
        private RenderOutputState next;
        /**
         * A newly pushed state starts with the flags of the outer state, which saveState copies.
         */
        private int fastTextFlags = FASTTEXT_TRUE;

        RenderOutputState() {
        }
    }

    /**
     * FASTTEXT_TRUE is the empty set, and each other constant is a distinct bit that an update
     * method sets while that part of the text state prevents the fast path; fastText answers true
     * only when every bit is clear.
     */
    private static final int FASTTEXT_TRUE = 0;
    private static final int FASTTEXT_CTM_FLAG = 1;
    private static final int FASTTEXT_FONT_FLAG = 2;
    private static final int FASTTEXT_CHARSPACE_FLAG = 4;
    private static final int FASTTEXT_TEXTMAT_FLAG = 8;
    private static final int FASTTEXT_RENDER_FLAG = 16;
    private static final int FASTTEXT_RISE_FLAG = 32;
    private static final int FASTTEXT_WORDSPACE_FLAG = 64;
    private static final int FASTTEXT_HORIZSCALING_FLAG = 128;

    /**
     * One entry of the transparency group stack; objs gathers what is drawn inside the group, and
     * originalObjs is the loading list that was active before the group began, which
     * endTransparencyGroup restores.
     */
    private static class RenderTransparencyGroup {

        RenderTransparencyGroup next;
        Vector objs;
        Vector originalObjs;

        RenderTransparencyGroup() {
        }
    }

    /**
     * Taken from the state in startPage or startSubPage and used to build the initial full-page
     * clip box.
     */
    private int pageHeight;
    private int pageWidth;

    // Text...
    private TextObj lastTextObj;

    /**
     * ID of the font of the most recently created text object; a new character may join
     * lastTextObj only when its font ID equals this.
     */
    private PDFRef lastFontID;
    /**
     * Text object receiving the characters of the string in progress; beginString and endString
     * reset it, so only the first character of a string chooses or creates the target.
     */
    private TextObj curTextObj;

    /**
     * Position along, and coordinate across, the line of the last character placed in lastTextObj;
     * a character merges only if it lies further along on exactly the same baseline.
     */
    private int lastTextPosition;
    private int lastTextBaseline;
    // Vector of objects to render...
    private Vector objs;
    /**
     * Vector that addLoadingObj appends to: objs itself, or the objs of the innermost open
     * transparency group.
     */
    private Vector loadingObjs;
    /**
     * Running total of getObjSize over the first numberObjsSized entries of objs, kept
     * incrementally by getObjsSize.
     */
    private int objsSize;
    private int numberObjsSized;
    /**
     * Start index passed to the page bitmap in dump.
     */
    private int numberObjsRendered;
    // Output state...
    private RenderOutputState renderOutputState;
    private RenderTransparencyGroup transparencyGroupStack;

    /**
     * Only stores the renderer; no page state exists until startPage or startSubPage runs.
     */
    RenderOutputDev(CpdfRender pdfRender) {
        this.pdfRender = pdfRender;
    }

    /**
     * A text object is not appended at once but parked in lastTextObj, and it is appended when the
     * next object arrives or on finalizeLoadingObjs. Parking keeps drawing order, since the
     * pending text lands before whatever follows, and it lets drawChar keep adding characters to
     * it and endString drop it with removeLastTextObj before it ever reaches the list. A new text
     * object appends the previous pending one and takes its place.
     */
    private void addLoadingObj(RenderObj obj) {
        if (lastTextObj != null)
            loadingObjs.addElement(lastTextObj);
        if (obj instanceof TextObj) {
            lastTextObj = (TextObj) obj;
        } else {
            lastTextObj = null;
            loadingObjs.addElement(obj);
        }
    }

    /**
     * Must be called before the loading list is switched or the page ends; otherwise the pending
     * text object would go into the wrong vector or be lost.
     */
    private void finalizeLoadingObjs() {
        if (lastTextObj != null)
            loadingObjs.addElement(lastTextObj);
        lastTextObj = null;
    }

    /**
     * Maps the image's unit square through the CTM to integer device units, or returns null when
     * the matrix is singular or the result covers nothing. Example with ctm {200, 0, 0, -300,
     * 1000, 2000}: not flipped, transN00 200, transN01 300, gx 10, gy 17, x2T 2, y2T 3, corners x
     * 10..11 and y 17..19, giving box (10, 17, 2, 3) with top-left (10, 17) and rotationMirror 0.
     */
    private ImageInfo getImageInfo(int[] ctm) {

        // A singular matrix cannot be mapped
        if ((1 * Math.abs(ctm[0] * ctm[3] - ctm[1] * ctm[2])) == 0) {
            // A null result makes drawImage, drawImageMask and drawSoftMaskedImage fall back to
            // the superclass, while drawMaskedImage draws nothing.
            PDFError.error(-1, "Singular CTM in drawImage");
            return null;
        }
        boolean flipped = Math.abs(ctm[1]) > Math.abs(ctm[0]); // Is the image
        // being flipped

        // Transform values below are scaled by this denominator
        int autoGenTransDenominator = 100;

        // Now calculate the new texture / transformations
        int transN00;
        int transN01;
        int transN10;
        int transN11;
        // When the off-diagonal terms dominate, the axes swap roles: the terms are built from
        // ctm[1] and ctm[2], and later the corner x and y offsets are exchanged, with y taken by
        // subtraction.
        if (flipped) {
            transN00 = -ctm[1];
            transN01 = -ctm[2] + (int) ((long) ctm[0] * ctm[3] / ctm[1]);
            transN10 = ctm[3] * autoGenTransDenominator / transN01;
            transN11 = -ctm[0] * autoGenTransDenominator / ctm[1];
        } else {
            transN00 = ctm[0];
            transN01 = -ctm[3] + (int) ((long) ctm[1] * ctm[2] / ctm[0]);
            transN10 = -ctm[2] * autoGenTransDenominator / transN01;
            transN11 = ctm[1] * autoGenTransDenominator / transN00;
        }

        // Now calculate where the top left turns to once transformed
        int gx = (ctm[2] + ctm[4]) / autoGenTransDenominator;
        int gy = (ctm[3] + ctm[5]) / autoGenTransDenominator;

        // Step back one unit in each direction that goes negative
        if (transN00 < 0)
            gx--;
        if (transN01 < 0)
            gy--;

        // Number of device units covered along each image axis, and its sign
        int x2T = (Math.abs(transN00) + autoGenTransDenominator - 1) / autoGenTransDenominator;
        int x2Sgn = (transN00 < 0) ? -1 : 1;
        int y2T = (Math.abs(transN01) + autoGenTransDenominator - 1) / autoGenTransDenominator;
        int y2Sgn = (transN01 < 0) ? -1 : 1;

        // x2 relative to top left
        int x2TransX = (x2T - 1) * x2Sgn;
        int x2TransY = transN11 * x2TransX / autoGenTransDenominator;

        // y2 relative to top left
        int y2TransX = transN10 * y2Sgn * (y2T - 1) / autoGenTransDenominator;
        int y2TransY = (y2T - 1) * y2Sgn + transN11 * y2TransX / autoGenTransDenominator;

        // Opposite corner relative to top left
        int trans2T00 = x2TransX + y2TransX;
        int trans2T10 = transN11 * trans2T00 / autoGenTransDenominator + y2Sgn * (y2T - 1);

        // Now put the corners into a more handy place for useage below
        int x2;
        int x3;
        int x4;

        int y2;
        int y3;
        int y4;

        // gx, gy and the three other corners, (x2, y2) along the first edge, (x3, y3) along the
        // second and (x4, y4) opposite, are now in device coordinates.
        if (flipped) {
            x2 = gx + x2TransY;
            x3 = gx + y2TransY;
            x4 = gx + trans2T10;
            y2 = gy - x2TransX;
            y3 = gy - y2TransX;
            y4 = gy - trans2T00;
        } else {
            x2 = gx + x2TransX;
            x3 = gx + y2TransX;
            x4 = gx + trans2T00;
            y2 = gy + x2TransY;
            y3 = gy + y2TransY;
            y4 = gy + trans2T10;
        }

        // Now calculate the real width and the real height
        int xL;
        // The nested comparisons pick the smallest of the four corner x values; the next three
        // blocks pick the largest x, the smallest y and the largest y in the same way.
        if (gx < x2) {
            if (gx < x3) {
                if (gx < x4)
                    xL = gx;
                else
                    xL = x4;
            } else {
                if (x3 < x4)
                    xL = x3;
                else
                    xL = x4;
            }
        } else {
            if (x2 < x3) {
                if (x2 < x4)
                    xL = x2;
                else
                    xL = x4;
            } else {
                if (x3 < x4)
                    xL = x3;
                else
                    xL = x4;
            }
        }

        int xR;
        if (gx > x2) {
            if (gx > x3) {
                if (gx > x4)
                    xR = gx;
                else
                    xR = x4;
            } else {
                if (x3 > x4)
                    xR = x3;
                else
                    xR = x4;
            }
        } else {
            if (x2 > x3) {
                if (x2 > x4)
                    xR = x2;
                else
                    xR = x4;
            } else {
                if (x3 > x4)
                    xR = x3;
                else
                    xR = x4;
            }
        }

        int yL;
        if (gy < y2) {
            if (gy < y3) {
                if (gy < y4)
                    yL = gy;
                else
                    yL = y4;
            } else {
                if (y3 < y4)
                    yL = y3;
                else
                    yL = y4;
            }
        } else {
            if (y2 < y3) {
                if (y2 < y4)
                    yL = y2;
                else
                    yL = y4;
            } else {
                if (y3 < y4)
                    yL = y3;
                else
                    yL = y4;
            }
        }

        int yR;
        if (gy > y2) {
            if (gy > y3) {
                if (gy > y4)
                    yR = gy;
                else
                    yR = y4;
            } else {
                if (y3 > y4)
                    yR = y3;
                else
                    yR = y4;
            }
        } else {
            if (y2 > y3) {
                if (y2 > y4)
                    yR = y2;
                else
                    yR = y4;
            } else {
                if (y3 > y4)
                    yR = y3;
                else
                    yR = y4;
            }
        }

        // Inclusive counts: xL 10 and xR 11 give a width of 2.
        int width = xR - xL + 1;
        int height = yR - yL + 1;
        // Rejects placements where rounding left no covered units or where the whole box lies at
        // negative x or y.
        if (x2T <= 0 || y2T <= 0 || xR < 0 || yR < 0) {
            return null;
        }

        // Work out the rotation / mirroring of the image
        int rotationMirror = 0;
        // Pure axis swap: codes 1 and 2 when the off-diagonal signs agree, otherwise 0.
        if (ctm[0] == 0 && ctm[3] == 0) {
            if (ctm[1] > 0 && ctm[2] > 0) {
                rotationMirror = 1;
            } else if (ctm[1] < 0 && ctm[2] < 0) {
                rotationMirror = 2;
            } else {
                rotationMirror = 0;
            }
        } else if (ctm[1] == 0 && ctm[2] == 0) {
            if (ctm[0] > 0 && ctm[3] > 0) {
                rotationMirror = 3;
            } else if (ctm[0] < 0 && ctm[3] < 0) {
                rotationMirror = 4;
            } else if (ctm[0] < 0 && ctm[3] > 0) {
                // Mirrored in the x direction
                rotationMirror = 5;
            } else {
                rotationMirror = 0;
            }
        } else {
            // Any matrix with both diagonal and off-diagonal terms, such as a skew or a
            // non-right-angle rotation, gets code 5.
            rotationMirror = 5;
        }
        return new ImageInfo(xL, yL, width, height, gx, gy, rotationMirror);
    }

    private TextObj getLastTextObj() {
        return lastTextObj;
    }

    private Vector getLoadingObjs() {
        return loadingObjs;
    }

    /**
     * Drops the pending text object without appending it, so it never reaches any list; endString
     * uses this when the clip leaves it no area.
     */
    private void removeLastTextObj() {
        lastTextObj = null;
    }

    /**
     * Discards any pending text object rather than appending it, so callers that need to keep it
     * call finalizeLoadingObjs first; startPage and startSubPage rely on the discard.
     */
    private void setLoadingObjs(Vector loadingObjs) {
        lastTextObj = null;
        this.loadingObjs = loadingObjs;
    }

    @Override
    void beginString(GfxState state, String s) {

        // Start new text object..
        curTextObj = null;
    }

    /**
     * Flushes pending text into the outer list, pushes a new group and makes its objs the loading
     * list. What is drawn next stays out of the page until paintTransparencyGroup re-adds it or
     * setSoftMask keeps it as a mask.
     */
    @Override
    void beginTransparencyGroup(GfxState state, int[] bbox, GfxColorSpace blendingColorSpace,
                                boolean isolated, boolean knockout, boolean forSoftMask) {

        RenderTransparencyGroup group = new RenderTransparencyGroup();
        finalizeLoadingObjs();
        group.originalObjs = getLoadingObjs();
        group.objs = new Vector(5);
        setLoadingObjs(group.objs);
        group.next = transparencyGroupStack;
        transparencyGroupStack = group;
    }

    /**
     * Sums getObjSize over the inclusive index range start..end of objs; for example start 3 and
     * end 5 add three objects, and start greater than end gives 0.
     */
    public int calcObjsSize(int start, int end) {

        int num = start;
        int size = 0;
        while (num <= end) {
            RenderObj obj = (RenderObj) objs.elementAt(num);
            size += obj.getObjSize();
            num++;
        }
        return size;
    }

    public void clearBitmaps(Vector objs) {

        if (objs != null) {
            Enumeration iterator = objs.elements();
            while (iterator.hasMoreElements()) {
                RenderObj obj = (RenderObj) iterator.nextElement();
                obj.clearBitmaps();
            }
        }
    }

    /**
     * Bitmaps are cleared and the vector emptied before the reference is dropped, and a later
     * getObjsSize then reports 0.
     */
    public void clearObjs() {
        recycleObjs(objs);
        objs = null;
    }

    @Override
    void clearSoftMask(GfxState state) {
        // Only the current state loses its mask; outer saved states keep theirs and regain it on
        // restoreState.
        renderOutputState.softMaskObjs = null;
    }

    @Override
    void clip(GfxState state) {
        // Type 1 is the fill type also used by fill, while eoClip and eoFill use 0. A rectangle
        // narrows the clip box, a closed other shape replaces the clip path outright, and an open
        // non-rectangular path leaves the clip unchanged.
        GeneralPath path = getPath(state.getPath(), state, 1);
        if (path.isRect())
            renderOutputState.clipBox.intersect(path.getBBox());
        else if (path.isClosed()) {
            renderOutputState.clipPath = path;
        }
    }

    @Override
    void clipToStrokePath(GfxState state) {
    }

    public void close() {
    }

    @Override
    void drawChar(GfxState state, int x, int y, int dx, int dy, int originX, int originY, char charID, int nBytes,
                  char u) {

        // Render mode 3 is invisible text
        if (state.getRender() == 3) {
            return;
        }
        // Rotate and mirror points...
        IPoint pRot1 = state.transform(x, y);

        // Rotate and mirror widths
        IPoint wRot1 = state.transformDelta(dx, dy);

        // Get drawing colour...
        if (curTextObj == null) {
            int colour;
            // Render modes whose low two bits equal 1 take the stroke colour, and all other modes
            // take the fill colour; for example mode 5 gives 5 & 3 = 1, so stroke.
            if ((state.getRender() & 3) == 1)
                colour = makeColor(state.getStrokeRGB());
            else
                colour = makeColor(state.getFillRGB());

            // Create new text object...
            GfxFont font = state.getFont();

            int size = state.getFontSize();
            int transformedFontSize = state.getTransformedFontSize();
            // The clamp keeps the divisions below from dividing by zero.
            if (transformedFontSize < 1)
                transformedFontSize = 1;

            int[] fontTransMat = state.getFontTransMat();
            // The font matrix is rescaled to parts per 100 of the font size, with the second
            // column negated; for example {1200, 0, 0, -1200} at size 1200 becomes 100, 0, 0, 100,
            // which getRotation maps to 0.
            int trans00 = fontTransMat[0] * 100
                    / transformedFontSize;
            int trans01 = fontTransMat[1] * 100
                    / transformedFontSize;
            int trans10 = -fontTransMat[2] * 100
                    / transformedFontSize;
            int trans11 = -fontTransMat[3] * 100
                    / transformedFontSize;
            int rotation = getRotation(trans00, trans01, trans10, trans11);

            // Round the font size up to whole units
            transformedFontSize += 100;
            // A ceiling division by 100: 1200 becomes 12 and 1250 becomes 13.
            transformedFontSize = (transformedFontSize - 1)
                    / 100;

            // Now decide text direction based on ID's of 0, 45, 90, 135, 180, 225, 270 and 315
            int direction = 0;
            // For example an advance of (10, -10) gives 45, (10, 10) gives 315 and (-10, 0) gives
            // 180; a zero advance leaves 0.
            if (wRot1.x > 0) {
                if (wRot1.y == 0)
                    direction = 0;
                else if (wRot1.y > 0)
                    direction = 315;
                else
                    direction = 45;
            } else if (wRot1.x == 0) {
                if (wRot1.y > 0)
                    direction = 90;
                else if (wRot1.y < 0)
                    direction = 270;
            } else {
                if (wRot1.y == 0)
                    direction = 180;
                else if (wRot1.y > 0)
                    direction = 225;
                else
                    direction = 135;
            }

            // Now see if we can recycle the last text object, better than creating a new one!
            TextObj lastObj = getLastTextObj();
            // Merging requires the same font ID, rounded size, rotation, direction and colour, and
            // no user clip box on the pending object; endString sets that box, so clipped runs are
            // never extended.
            if (lastObj != null && font.getID().equals(this.lastFontID) && transformedFontSize == lastObj.getFontSize()
                    && rotation == lastObj.fontObj.rotation
                    && direction == lastObj.direction && colour == lastObj.getColor()
                    && lastObj.getUserClipBox() == null) {

                // Only if these are the same...
                // And, if the char continues along the same baseline in the text direction
                // and the last object is not clipped, add it to the last text object.
                if (direction >= 90 && direction <= 270) {
                    if (direction == 90) {
                        if (pRot1.y > lastTextPosition && pRot1.x == lastTextBaseline) {
                            if (renderOutputState.clipBox == null || renderOutputState.clipBox.contains(lastObj.userBBox)) {
                                curTextObj = lastObj;
                                lastTextPosition = pRot1.y;
                            }
                        }
                    } else if (direction == 270) {
                        if (pRot1.y < lastTextPosition && pRot1.x == lastTextBaseline) {
                            if (renderOutputState.clipBox == null || renderOutputState.clipBox.contains(lastObj.userBBox)) {
                                curTextObj = lastObj;
                                lastTextPosition = pRot1.y;
                            }
                        }
                    } else {
                        if (pRot1.x < lastTextPosition && pRot1.y == lastTextBaseline) {
                            if (renderOutputState.clipBox == null || renderOutputState.clipBox.contains(lastObj.userBBox)) {
                                curTextObj = lastObj;
                                lastTextPosition = pRot1.x;
                            }
                        }
                    }
                } else {
                    if (pRot1.x > lastTextPosition && pRot1.y == lastTextBaseline) {
                        if (renderOutputState.clipBox == null || renderOutputState.clipBox.contains(lastObj.userBBox)) {
                            curTextObj = lastObj;
                            lastTextPosition = pRot1.x;
                        }
                    }
                }
            }

            // Create a new text object if none can be reused...
            if (curTextObj == null) {

                // Get ascent and descent
                IPoint ascent = state.textTransformDelta(0, font.getAscent() * size / 1000);
                IPoint descent = state.textTransformDelta(0, font.getDescent() * size / 1000);
                IPoint almostAscent = state.transform(x + ascent.x, y + ascent.y);
                IPoint almostDescent = state.transform(x + descent.x, y + descent.y);
                int txtx = Math.min(almostAscent.x, almostDescent.x);
                int txty = Math.min(almostAscent.y, almostDescent.y);
                int txtw = Math.abs(almostAscent.x - almostDescent.x);
                int txth = Math.abs(almostAscent.y - almostDescent.y);

                XYRect userBBox = new XYRect(txtx, txty, txtw, txth);
                curTextObj = new TextObj(userBBox, colour, transformedFontSize, trans00, trans01, trans10,
                        trans11, rotation, direction, font, pdfRender.getFontObjHashtable());

                // Save away this text object and its baseline and position
                addLoadingObj(curTextObj);
                lastFontID = font.getID();
                // The baseline is y for rotations 0 and 180 and x for 90 and 270; the merge test
                // above reads the same fields by direction instead.
                if (rotation == 0 || rotation == 180) {
                    lastTextBaseline = pRot1.y;
                    lastTextPosition = pRot1.x;
                } else {
                    lastTextBaseline = pRot1.x;
                    lastTextPosition = pRot1.y;
                }
            }
        }

        // Add the char to current text object...
        curTextObj.addChar(u, charID, pRot1.x, pRot1.y);
    }

    @Override
    void drawCharFast(GfxState state, int x, int y, int dx, char u, char charID) {
        // Delegates to drawChar with no vertical advance or origin and one byte per code, so the
        // same merge rules apply.
        drawChar(state, x, y, dx, 0, 0, 0, charID, 1,
                u);
    }

    /**
     * Type 3 glyphs get a simpler text object: height from the CTM y scale times the font bounding
     * box height, no rotation and no direction. They merge only left to right on an equal
     * baseline.
     */
    @Override
    void drawCharType3(GfxState state, int x, int y, int dx, int dy, int originX, int originY, char charID,
                       int nBytes,
                       char u, int[] ctm) {

        // Render mode 3 is invisible text
        if (state.getRender() == 3)
            return;

        IPoint pRot1 = state.transform(x, y);
        IPoint wRot1 = state.transformDelta(dx, dy);

        // Get drawing colour...
        if (curTextObj == null) {
            int colour;
            if ((state.getRender() & 3) == 1)
                colour = makeColor(state.getStrokeRGB());
            else
                colour = makeColor(state.getFillRGB());

            GfxFont font = state.getFont();
            // For example ctm[3] -50 with a font box from -200 to 800 gives |-50 * 1000| / 100 =
            // 500.
            int textHeight = Math.abs(ctm[3] * (font.fontBBox[3] - font.fontBBox[1])) / 100;
            int textScaleXPercentage = 100;
            // The y scale is 100 when ctm[3] is negative and -100 otherwise.
            int textScaleYPercentage = (ctm[3] < 0) ? 100 : -100;

            // Now see if we can recycle the last text object, better than creating a new one!
            TextObj lastObj = getLastTextObj();
            if (lastObj != null && font.getID().equals(this.lastFontID) && textHeight == lastObj.getFontSize()
                    && colour == lastObj.getColor() && pRot1.x > lastTextPosition && pRot1.y == lastTextBaseline) {
                curTextObj = lastObj;
                lastTextPosition = pRot1.x;
            }
            if (curTextObj == null) {
                // The box sits above the baseline point and is as wide as the device advance of
                // this glyph.
                XYRect userBBox = new XYRect(pRot1.x, pRot1.y - textHeight, wRot1.x, textHeight);
                curTextObj = new TextObj(userBBox, colour, textHeight, textScaleXPercentage, 0, 0, textScaleYPercentage,
                        0, 0, font, pdfRender.getFontObjHashtable());

                addLoadingObj(curTextObj);
                lastFontID = font.getID();
                lastTextBaseline = pRot1.y;
                lastTextPosition = pRot1.x;
            }
        }

        // Now, put character onto text object
        curTextObj.addChar(u, charID, pRot1.x, pRot1.y);
    }

    @Override
    void drawImage(GfxState state, Object ref, PDFStream str, int width, int height, GfxImageColorMap colorMap,
                   int[] interpolate, boolean inlineImg) {

        // A null placement falls back to the superclass. A null clip box means the image lies
        // wholly inside the current clip, a clip box with positive area clips it, and a zero-area
        // one drops the image.
        int[] ctm = state.getCTM();
        ImageInfo imageInfo = getImageInfo(ctm);
        if (imageInfo == null) {
            super.drawImage(state, ref, str, width, height, colorMap, interpolate, inlineImg);
            return;
        }
        XYRect cb = getClipBox(imageInfo.bbox);
        if (cb == null || cb.width > 0 && cb.height > 0) {
            // The stream is wrapped with its size, colour map and rotationMirror code. The object
            // is registered in the renderer cache with the observer before its opacity and blend
            // mode are set from the state.
            EncImageObj unloadedImageObj = new EncImageObj(str, width, height, colorMap, interpolate,
                    false, false, imageInfo.rotationMirror, null, 0, 0);
            ImageObj imageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, unloadedImageObj, ctm,
                    cb, renderOutputState.clipPath, null);
            if (pdfRender != null) {
                pdfRender.addToCache(imageObj, pdfObserver);
            }
            imageObj.setFillOpacity(state.getFillOpacity());
            imageObj.setBlendMode(state.getBlendMode());
            addLoadingObj(imageObj);
        }
    }

    @Override
    void drawImageMask(GfxState state, Object ref, PDFStream str, int width, int height, boolean invert,
                       boolean inlineImg) {

        int[] ctm = state.getCTM();
        ImageInfo imageInfo = getImageInfo(ctm);
        if (imageInfo == null) {
            super.drawImageMask(state, ref, str, width, height, invert, inlineImg);
            return;
        }
        XYRect clipBox = getClipBox(imageInfo.bbox);

        // The fill colour becomes the mask colour: each component goes through colToByte and is
        // masked to 0..255, so a byte of -1 becomes 255.
        byte[] fillColour = new byte[3];
        GfxRGB fillRgb = state.getFillRGB();
        fillColour[0] = (byte) (GfxColor.colToByte(fillRgb.r) & 0xff);
        fillColour[1] = (byte) (GfxColor.colToByte(fillRgb.g) & 0xff);
        fillColour[2] = (byte) (GfxColor.colToByte(fillRgb.b) & 0xff);
        int[] maskColours = new int[3];
        maskColours[0] = fillColour[0] & 0xFF;
        maskColours[1] = fillColour[1] & 0xFF;
        maskColours[2] = fillColour[2] & 0xFF;
        // The mask flag is true and invert is passed through, with no colour map.
        EncImageObj unloadedImageObj = new EncImageObj(str, width, height, null, maskColours, true,
                invert, imageInfo.rotationMirror, null, 0, 0);
        ImageObj imageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, unloadedImageObj, ctm, clipBox,
                renderOutputState.clipPath, null);

        if (pdfRender != null) {
            pdfRender.addToCache(imageObj, pdfObserver);
        }
        imageObj.setFillOpacity(state.getFillOpacity());
        imageObj.setBlendMode(state.getBlendMode());
        addLoadingObj(imageObj);
    }

    @Override
    void drawMaskedImage(GfxState state, Object ref, PDFStream str, int width, int height,
                         GfxImageColorMap colorMap, PDFStream maskStr, int maskWidth, int maskHeight, boolean maskInvert) {

        // Unlike the other image paths, a null placement draws nothing, with no superclass
        // fallback.
        int[] ctm = state.getCTM();
        ImageInfo imageInfo = getImageInfo(ctm);
        if (imageInfo == null) {
            return;
        }
        XYRect clipBox = getClipBox(imageInfo.bbox);
        // The mask stream, its size and maskInvert are passed with the image stream.
        EncImageObj unloadedImageObj = new EncImageObj(str, width, height, colorMap, null, false,
                maskInvert, imageInfo.rotationMirror, maskStr, maskWidth, maskHeight);
        ImageObj imageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, unloadedImageObj, ctm,
                clipBox, renderOutputState.clipPath, null);

        if (pdfRender != null) {
            pdfRender.addToCache(imageObj, pdfObserver);
        }
        imageObj.setFillOpacity(state.getFillOpacity());
        imageObj.setBlendMode(state.getBlendMode());
        addLoadingObj(imageObj);
    }

    @Override
    void drawSoftMaskedImage(PDFObserver o, GfxState state, Object ref, PDFStream str, int width, int height,
                             GfxImageColorMap colorMap, PDFStream maskStr, int maskWidth, int maskHeight,
                             GfxImageColorMap maskColorMap) {

        // Uses the observer o given by the caller rather than pdfObserver for caching.
        int[] ctm = state.getCTM();
        ImageInfo imageInfo = getImageInfo(ctm);
        ImageObj imageObj;
        if (imageInfo == null) {
            super.drawImage(state, ref, str, width, height, colorMap, null, false);
            return;
        }

        // Clip box of the image
        XYRect clipBox = getClipBox(imageInfo.bbox);

        // Encoded image and mask
        EncImageObj unloadedImageObj = new EncImageObj(str, width, height, colorMap, null, false,
                false, imageInfo.rotationMirror, null, 0, 0);
        // The mask uses the same rotationMirror code as the image so both are placed identically.
        EncImageObj mask = new EncImageObj(maskStr, maskWidth, maskHeight, maskColorMap, null, false,
                false, imageInfo.rotationMirror, null, 0, 0);

        if (unloadedImageObj != null && mask != null) {

            // Now create our mask obj, store it, and create mask
            // for unloadedImageObj object imageObj from it...
            ImageObj maskImageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, mask,
                    ctm, null, null, null);
            if (pdfRender != null) {
                pdfRender.addToCache(maskImageObj, o);
            }
            imageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, unloadedImageObj, ctm, clipBox,
                    renderOutputState.clipPath, maskImageObj);
            if (pdfRender != null) {
                pdfRender.addToCache(imageObj, o);
            }
        } else {
            imageObj = new ImageObj(imageInfo.bbox, imageInfo.ulx, imageInfo.uly, null, null, null, null, null);
            if (pdfRender != null) {
                pdfRender.addToCache(imageObj, o);
            }
            super.drawImage(state, ref, str, width, height, colorMap, null, false);
        }
        imageObj.setFillOpacity(state.getFillOpacity());
        imageObj.setBlendMode(state.getBlendMode());
        addLoadingObj(imageObj);
    }

    /**
     * Makes one text object for the whole run without trying to merge with the pending one, always
     * with direction 0. advanceX must hold length + 1 entries, because the run's end position is
     * read from advanceX[length].
     */
    @Override
    void drawStringFast(GfxState state, char[] charCodes, char[] unicodeChars, int[] advanceX, int originY,
                        int length) {

        // Rotate and mirror points...
        IPoint pRot1 = state.transform(advanceX[0], originY);

        // Get drawing colour...
        int colour;
        if ((state.getRender() & 3) == 1) {
            colour = makeColor(state.getStrokeRGB());
        } else {
            colour = makeColor(state.getFillRGB());
        }

        // Create new text object...
        GfxFont font = state.getFont();
        int size = state.getFontSize();
        int transformedFontSize = state.getTransformedFontSize();
        if (transformedFontSize < 1)
            transformedFontSize = 1;

        int[] fontTransMat = state.getFontTransMat();
        int trans00 = fontTransMat[0] * 100 / transformedFontSize;
        int trans01 = fontTransMat[1] * 100 / transformedFontSize;
        int trans10 = -fontTransMat[2] * 100
                / transformedFontSize;
        int trans11 = -fontTransMat[3] * 100
                / transformedFontSize;
        int rotation = getRotation(trans00, trans01, trans10, trans11);

        // Round the font size up to whole units
        transformedFontSize += 100;
        transformedFontSize = (transformedFontSize - 1) / 100;

        int almostAscent;
        int almostDescent;

        almostAscent = state.textTransformDeltaY(font.getAscent() * size / 1000);
        almostDescent = state.textTransformDeltaY(font.getDescent() * size / 1000);

        // Now adjust our ascent and descent for our current rotation
        IPoint ascentPoint, descentPoint;
        // For rotation 0 the box runs from the ascent at the start to the descent at the end; any
        // other rotation swaps which end takes ascent and descent.
        if (rotation == 0) {
            ascentPoint = state.transform(advanceX[0], originY + almostAscent);
            descentPoint = state.transform(advanceX[length], originY + almostDescent);
        } else {
            ascentPoint = state.transform(advanceX[length], originY + almostDescent);
            descentPoint = state.transform(advanceX[0], originY + almostAscent);
        }

        // Right, let's find our rectangles
        int bboxX = ascentPoint.x;
        int bboxY = ascentPoint.y;
        // Inclusive extents: corners 10 and 19 give a width of 10.
        int bboxW = descentPoint.x - ascentPoint.x + 1;
        int bboxH = descentPoint.y - ascentPoint.y + 1;

        // Now create text object
        XYRect userBBox = new XYRect(bboxX, bboxY, bboxW, bboxH);
        curTextObj = new TextObj(userBBox, colour, transformedFontSize, trans00, trans01, trans10, trans11,
                rotation, 0, font, pdfRender.getFontObjHashtable());
        addLoadingObj(curTextObj);

        // Fill string with positions...
        int[] positions = new int[length * 2];
        int k = 0;
        int newY = state.transformYLocRot0(originY);
        for (int i = 0; i < length; i++) {
            positions[k] = state.transformXLocRot0(advanceX[i]);
            positions[k + 1] = newY;
            k = k + 2;
        }

        // Finish string
        curTextObj.addStringFast(charCodes, unicodeChars, positions, length);

        // Now re-set insidious global variables
        lastFontID = font.getID();
        lastTextBaseline = pRot1.y;
        // The new object is now the pending one, so a following drawChar on the same baseline and
        // further along may still merge into it.
        lastTextPosition = descentPoint.x;
    }

    @Override
    void dump(boolean secondPass) {

        // Runs only when the renderer draws the loading page with a bitmap. The objects from
        // numberObjsRendered to the end are rendered, then the list is emptied with bitmaps
        // cleared and the counter reset, so each object is handed over once.
        if (pdfRender != null && pdfRender.getDrawWithBitmap(pdfRender.getLoadingPageNum())) {

            // A second pass renders all objects again from the start
            if (secondPass) {
                numberObjsRendered = 0;
            }
            int numberObjs = objs.size();
            pdfRender.getPageBitmapObj().render(objs, numberObjsRendered, numberObjs - 1, secondPass, pdfObserver);
            recycleObjs(objs);
            numberObjsRendered = 0;

            // Clean render object cache
            pdfRender.cleanObjCache();
        }
    }

    @Override
    void endPage() {
        // Without this flush the page's last pending text object would never reach objs.
        finalizeLoadingObjs();
    }

    @Override
    void endString(GfxState state) {

        if (curTextObj != null) {
            IPoint pRot1 = state.transform(state.getCurX(), state.getCurY());
            // The object is finished at the current text point, in device space.
            curTextObj.finish(pRot1.x, pRot1.y);
            // If there is a user clip box, set it.
            XYRect cb = getClipBox(curTextObj.userBBox);
            // A null clip box means the run lies wholly inside the clip. Zero area drops the
            // pending object, which is curTextObj whether it was new or merged, and any other box
            // clips the run and stops later merging into it.
            if (cb != null) {
                if (cb.width == 0 || cb.height == 0) {
                    removeLastTextObj();
                } else {
                    curTextObj.setUserClipBox(cb);
                }
            }
            curTextObj = null;
        }
    }

    @Override
    void endSubPage() {
    }

    @Override
    void endTransparencyGroup(GfxState state) {

        // Pending group text is flushed into the group before the outer list returns. The group
        // itself stays on the stack until paintTransparencyGroup or setSoftMask pops it.
        finalizeLoadingObjs();
        setLoadingObjs(transparencyGroupStack.originalObjs);
    }

    @Override
    void eoClip(GfxState state) {
        // Even-odd type 0; unlike clip, any non-rectangular path replaces the clip path, whether
        // closed or not.
        GeneralPath path = getPath(state.getPath(), state, 0);
        if (path.isRect())
            renderOutputState.clipBox.intersect(path.getBBox());
        else {
            renderOutputState.clipPath = path;
        }
    }

    @Override
    void eoFill(GfxState state, boolean antialias) {
        // Same as fill except for the even-odd type 0; a null path, from a state with no path,
        // adds nothing.
        GeneralPath path = getPath(state.getPath(), state, 0);
        if (path != null) {
            XYRect cb = getClipBox(path.getBBox());
            if (cb == null || cb.width > 0 && cb.height > 0) {
                PathObj obj = new PathObj(path.getBBox(), makeColor(state.getFillRGB()), 100,
                        path.path, path.getType(), path.getNumSegments(), cb, renderOutputState.clipPath, null);
                obj.setFillOpacity(state.getFillOpacity());
                obj.setBlendMode(state.getBlendMode());
                if (!antialias)
                    obj.setNoAntialiasMode(true);
                addLoadingObj(obj);
            }
        }
    }

    @Override
    boolean fastText() {

        // Check for important state changes
        return renderOutputState.fastTextFlags == FASTTEXT_TRUE;
    }

    @Override
    void fill(GfxState state, boolean antialias) {

        // The object keeps the path in device space, a clip box only when needed, and the current
        // clip path. A zero-area overlap with the clip box drops the fill.
        GeneralPath path = getPath(state.getPath(), state, 1);
        if (path != null) {

            XYRect cb = getClipBox(path.getBBox());
            if (cb == null || cb.width > 0 && cb.height > 0) {

                PathObj obj = new PathObj(path.getBBox(), makeColor(state.getFillRGB()), 100,
                        path.path, path.getType(), path.getNumSegments(), cb,
                        renderOutputState.clipPath, null);
                obj.setFillOpacity(state.getFillOpacity());
                obj.setBlendMode(state.getBlendMode());
                if (!antialias)
                    obj.setNoAntialiasMode(true);
                addLoadingObj(obj);
            }
        }
    }

    /**
     * Returns null when no clip box is set or the rectangle lies wholly inside it, meaning no
     * clipping is needed. Otherwise it returns a new rectangle, the input intersected with the
     * clip box, which callers treat as empty when either side is zero.
     */
    XYRect getClipBox(XYRect newClipBox) {

        XYRect clipBox = null;
        if (renderOutputState.clipBox != null && !renderOutputState.clipBox.contains(newClipBox)) {
            clipBox = new XYRect(newClipBox);
            clipBox.intersect(renderOutputState.clipBox);
        }
        return clipBox;
    }

    public int getLoadingPageNum() {
        // 0 when there is no renderer.
        return (pdfRender != null) ? pdfRender.getLoadingPageNum() : 0;
    }

    public Vector getObjs() {
        return objs;
    }

    /**
     * Only objects added since the last call are measured; for example with 10 already sized and
     * 14 present, calcObjsSize(10, 13) adds four sizes.
     */
    public int getObjsSize() {

        if (objs == null) {
            objsSize = 0;
        } else if (numberObjsSized != objs.size()) {
            objsSize += calcObjsSize(numberObjsSized, objs.size() - 1);
            numberObjsSized = objs.size();
        }
        return objsSize;
    }

    int getPageHeight() {
        return pageHeight;
    }

    int getPageWidth() {
        return pageWidth;
    }

    GeneralPath getPath(GfxPath path, GfxState state, int type) {
        // A null path gives null, which fill, eoFill and stroke treat as nothing to draw.
        if (path == null)
            return null;

        // Get line width
        float lineWeight = state.getTransformedLineWidth();

        // Convert path to normal format...
        int[] pathCodes = path.getPathCmds();
        int nCodes = path.getPathCmdsSize();
        float[] pathDataOld = path.getPathPts();
        int pathDataLength = path.getPathPtsSize();
        // The points are copied so that mapPoints does not change the GfxPath's own array.
        float[] pathData = new float[pathDataLength];
        System.arraycopy(pathDataOld, 0, pathData, 0, pathDataLength);
        Matrix m = new Matrix();
        int[] currentMatrix = state.getCTM();
        // The Android matrix is filled row by row as x' = ctm0*x + ctm2*y + ctm4 and y' = ctm1*x +
        // ctm3*y + ctm5, with the first four entries divided by 10000 and the offsets by 100. For
        // example ctm {10000, 0, 0, -10000, 0, 79200} maps (10, 20) to (10, 772).
        float[] currentMatrixFloat = new float[9];
        currentMatrixFloat[0] = (float) (currentMatrix[0]) / 10000f;
        currentMatrixFloat[3] = (float) (currentMatrix[1]) / 10000f;
        currentMatrixFloat[1] = (float) (currentMatrix[2]) / 10000f;
        currentMatrixFloat[4] = (float) (currentMatrix[3]) / 10000f;
        currentMatrixFloat[2] = (float) (currentMatrix[4]) / 100f;
        currentMatrixFloat[5] = (float) (currentMatrix[5]) / 100f;
        currentMatrixFloat[8] = 1f;
        m.setValues(currentMatrixFloat);
        m.mapPoints(pathData);
        GeneralPath newPath = new GeneralPath();

        newPath.setType(type);
        int k = 0;
        float curX, curY, x1, y1, x2, y2, x3, y3;
        // Each command reads its points in order: move and line take two floats, curve takes six
        // and close takes none; unknown codes are skipped without reading points.
        for (int j = 0; j < nCodes; ++j) {

            switch (pathCodes[j]) {
                case 1: // move
                    curX = pathData[k++];
                    curY = pathData[k++];
                    newPath.moveTo(curX, curY);
                    break;
                case 2: // line
                    curX = pathData[k++];
                    curY = pathData[k++];
                    newPath.lineTo(curX, curY);
                    break;
                case 3: // curve
                    x1 = pathData[k++];
                    y1 = pathData[k++];
                    x2 = pathData[k++];
                    y2 = pathData[k++];
                    x3 = pathData[k++];
                    y3 = pathData[k++];
                    newPath.curveTo(x1, y1, x2, y2, x3, y3);
                    break;
                case 4: // close
                    newPath.closePath();
                    break;
                default:
                    break;
            }
        }

        newPath.finalize(lineWeight);
        return newPath;
    }

    /**
     * Recognises only exact axis-aligned matrices: (100, 0, 0, 100) gives 0, (-100, 0, 0, -100)
     * gives 180, (0, 100, -100, 0) gives 90 and (0, -100, 100, 0) gives 270, while mirrored or
     * skewed ones such as (100, 0, 0, -100) end at 0.
     */
    int getRotation(int trans00, int trans01, int trans10, int trans11) {

        int rotation = -1;
        if (trans01 == 0 && trans10 == 0) {

            // Four base rotations supported
            if (trans00 > 0 && trans11 > 0) {
                rotation = 0;
            } else if (trans00 < 0 && trans11 < 0) {
                rotation = 180;
            }

        } else if (trans00 == 0 && trans11 == 0) {

            if (trans01 > 0 && trans10 < 0) {
                rotation = 90;
            } else if (trans01 < 0 && trans10 > 0) {
                rotation = 270;
            }
        }
        // Unsupported rotations fall back to 0
        if (rotation == -1) {
            rotation = 0;
        }

        return rotation;
    }

    @Override
    boolean interpretType3Chars() {
        return false;
    }

    /**
     * Packs the three components as 0xRRGGBB with no alpha; for example bytes 255, 128 and 0 give
     * 0xFF8000.
     */
    int makeColor(GfxRGB rgb) {
        return ((GfxColor.colToByte(rgb.r) & 0xFF) << 16) | ((GfxColor.colToByte(rgb.g) & 0xFF) << 8) |
                (GfxColor.colToByte(rgb.b) & 0xFF);
    }

    @Override
    void paintTransparencyGroup(GfxState state, int[] bbox) {

        // The soft mask is the current state's first mask object if it is an image; otherwise null
        // is set, removing any earlier mask from the group's objects.
        ImageObj imageObj = null;
        if (renderOutputState.softMaskObjs != null &&
                renderOutputState.softMaskObjs.elementAt(0) instanceof ImageObj) {
            imageObj = (ImageObj) renderOutputState.softMaskObjs.elementAt(0);
        }

        // Each group object takes the current opacity and blend mode and is re-added to the
        // loading list, which is the outer list again once endTransparencyGroup has run, before
        // the group is popped.
        Enumeration iterator = transparencyGroupStack.objs.elements();
        while (iterator.hasMoreElements()) {
            RenderObj object = (RenderObj) iterator.nextElement();
            object.setSoftMaskObj(imageObj);
            object.setFillOpacity(state.getFillOpacity());
            object.setBlendMode(state.getBlendMode());
            addLoadingObj(object);
        }
        transparencyGroupStack = transparencyGroupStack.next;
    }

    /**
     * Bitmaps are released before the vector is emptied; the same vector can then be reused.
     */
    public void recycleObjs(Vector objs) {

        if (objs != null) {
            clearBitmaps(objs);
            objs.clear();
        }
    }

    @Override
    void restoreState(GfxState state) {

        // Pops one state; a matching saveState must have run, since the outermost state has no
        // next. The popped state's references are cleared.
        RenderOutputState oldState = renderOutputState;
        renderOutputState = renderOutputState.next;
        oldState.next = null;
        oldState.clipBox = null;
        oldState.clipPath = null;
        oldState.softMaskObjs = null;
    }

    @Override
    void saveState(GfxState state) {

        // The clip box is copied so that intersections in the inner state leave the outer one
        // intact. The clip path is shared and the flags copied, while the soft mask starts empty.
        RenderOutputState oldState = renderOutputState;
        renderOutputState = new RenderOutputState();
        renderOutputState.clipBox = new XYRect(oldState.clipBox);
        renderOutputState.clipPath = oldState.clipPath;
        renderOutputState.fastTextFlags = oldState.fastTextFlags;
        renderOutputState.next = oldState;
    }

    public void setObjs(Vector objs) {
        // Replaces the list without touching the loading list or the size and render counters.
        this.objs = objs;
    }

    @Override
    void setSoftMask(GfxState state, int[] bbox, boolean alpha, Function transferFunc, GfxColor backdropColor) {

        // A non-empty group becomes the current state's soft mask, while an empty one leaves any
        // earlier mask in place. Either way the group is popped and its objects never reach the
        // page list directly.
        if (transparencyGroupStack.objs.size() > 0)
            renderOutputState.softMaskObjs = transparencyGroupStack.objs;
        transparencyGroupStack = transparencyGroupStack.next;
    }

    @Override
    void startPage(int pageNum, GfxState state) {
        // A fresh list is created with capacity and increment 250, pending text is dropped and the
        // counters reset. The new output state replaces any saved states, with a clip box equal to
        // the page.
        super.startPage(pageNum, state);

        objs = new Vector(250, 250);
        setLoadingObjs(objs);
        curTextObj = null;
        lastTextPosition = 0;
        lastTextBaseline = 0;
        pageWidth = state.getPageWidth();
        pageHeight = state.getPageHeight();
        renderOutputState = new RenderOutputState();
        renderOutputState.clipBox = new XYRect(0, 0, pageWidth, pageHeight);
        numberObjsRendered = 0;
        numberObjsSized = 0;
        objsSize = 0;
    }

    void startSubPage(GfxState state) {
        // Like startPage but with a small list, and it leaves text positions and size counters as
        // they were.
        objs = new Vector(5, 5);
        setLoadingObjs(objs);
        curTextObj = null;
        pageWidth = state.getPageWidth();
        pageHeight = state.getPageHeight();
        renderOutputState = new RenderOutputState();
        renderOutputState.clipBox = new XYRect(0, 0, pageWidth, pageHeight);
    }

    @Override
    void stroke(GfxState state) {
        GfxRGB rgb = state.getStrokeRGB();
        // Plain strokes take the stroke colour from the state.
        stroke(state, rgb);
    }

    @Override
    void stroke(GfxState state, GfxRGB rgb) {

        // Build the stroke path...
        GeneralPath path = getPath(state.getPath(), state, 2);
        if (path != null) {
            XYRect cb = getClipBox(path.getBBox());
            if (cb == null || cb.width > 0 && cb.height > 0) {
                PathObj obj = new PathObj(path.getBBox(), makeColor(rgb), state.getTransformedLineWidth(),
                        path.path, path.getType(), path.getNumSegments(), cb, renderOutputState.clipPath, null);
                obj.setFillOpacity(state.getFillOpacity());
                obj.setBlendMode(state.getBlendMode());
                // Each dash length and the phase are converted to device widths through
                // transformWidth before being set as the path effect.
                if (state.getLineDash() != null) {
                    float[] pattern = state.getLineDash();
                    float[] newPattern = new float[pattern.length];
                    for (int i = 0; i < pattern.length; i++) {
                        newPattern[i] = state.transformWidth(pattern[i]);
                    }
                    float phase = state.transformWidth(state.getLineDashStart());
                    obj.setPathEffect(newPattern, phase);
                }
                addLoadingObj(obj);
            }
        }
    }

    @Override
    void tilingPatternFill(GfxState state, Object ref, int patternId, PDFDict resDict, double[] matrix,
                           int[] bbox, int x0, int y0, int x1, int y1, double xStep, double yStep) {

        // Tiling patterns are approximated by a grey fill of the clip area
        GeneralPath clipPath = renderOutputState.clipPath;
        // With a clip path, the fill uses that path and its bounding box as both area and clip.
        // Otherwise a rectangle path of type 1 is built from the clip box, and a zero-area region
        // adds nothing.
        if (clipPath != null) {
            XYRect boundingBox = clipPath.getBBox();
            if (boundingBox.width > 0 && boundingBox.height > 0) {
                PathObj obj = new PathObj(boundingBox, makeColor(new GfxRGB(32000, 32000, 32000)), 100,
                        clipPath.path, clipPath.getType(), clipPath.getNumSegments(), boundingBox,
                        clipPath, null);
                addLoadingObj(obj);
            }
        } else {
            XYRect clipBounds = renderOutputState.clipBox;
            if (clipBounds.width > 0 && clipBounds.height > 0) {
                GeneralPath cbPath = new GeneralPath(clipBounds.x, clipBounds.y, clipBounds.width,
                        clipBounds.height, 0);
                cbPath.setType(1);
                PathObj obj = new PathObj(clipBounds, makeColor(new GfxRGB(32000, 32000, 32000)), 100,
                        cbPath.path, cbPath.getType(), cbPath.getNumSegments(), clipBounds,
                        cbPath, null);
                addLoadingObj(obj);
            }
        }
    }

    @Override
    boolean upsideDown() {
        return true;
    }

    @Override
    boolean useDrawChar() {
        return true;
    }

    @Override
    void updateCTM(GfxState state, double m11, double m12, double m21, double m22, double m31, double m32) {

        // Check for valid CTM
        int[] ctm = state.getCTM();
        // The bit is clear only while the CTM has no rotation or skew terms, ctm[1] and ctm[2]
        // both zero.
        if (ctm[1] == 0 && ctm[2] == 0)
            renderOutputState.fastTextFlags = (renderOutputState.fastTextFlags & ~FASTTEXT_CTM_FLAG);
        else
            renderOutputState.fastTextFlags = renderOutputState.fastTextFlags | FASTTEXT_CTM_FLAG;
    }

    @Override
    void updateCharSpace(GfxState state) {

        // Check for char spacing
        if (state.getCharSpace() != 0)
            renderOutputState.fastTextFlags |= FASTTEXT_CHARSPACE_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_CHARSPACE_FLAG;
    }

    @Override
    void updateFont(GfxState state) {

        // Check for font we can handle
        GfxFont font = state.getFont();
        // Only Gfx8BitFont fonts keep the fast path open.
        if (!(font instanceof Gfx8BitFont))
            renderOutputState.fastTextFlags |= FASTTEXT_FONT_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_FONT_FLAG;
    }

    @Override
    void updateHorizScaling(GfxState state) {

        // Check for horizontal scaling
        if (state.getHorizScaling() != 100)
            renderOutputState.fastTextFlags |= FASTTEXT_HORIZSCALING_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_HORIZSCALING_FLAG;
    }

    @Override
    void updateRender(GfxState state) {

        // Check for render mode
        if (state.getRender() != 0)
            renderOutputState.fastTextFlags |= FASTTEXT_RENDER_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_RENDER_FLAG;
    }

    @Override
    void updateRise(GfxState state) {

        // Check for unwanted text rise
        if (state.getRise() != 0)
            renderOutputState.fastTextFlags |= FASTTEXT_RISE_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_RISE_FLAG;
    }

    @Override
    void updateTextMat(GfxState state) {

        // Check for rotated or mirrored text
        int[] textMat = state.getTextMat();
        // Off-diagonal terms or a negative diagonal entry, meaning rotated or mirrored text, set
        // the bit; otherwise bit value 8 is cleared.
        if ((textMat[1] != 0 || textMat[2] != 0) || (textMat[0] < 0 || textMat[3] < 0))
            renderOutputState.fastTextFlags |= FASTTEXT_TEXTMAT_FLAG;
        else
            renderOutputState.fastTextFlags &= ~8;
    }

    @Override
    void updateWordSpace(GfxState state) {

        // Check for word spacing
        if (state.getWordSpace() != 0)
            renderOutputState.fastTextFlags |= FASTTEXT_WORDSPACE_FLAG;
        else
            renderOutputState.fastTextFlags &= ~FASTTEXT_WORDSPACE_FLAG;
    }
}
