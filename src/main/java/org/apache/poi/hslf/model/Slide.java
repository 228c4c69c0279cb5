/*
 * Wraps a slide record together with its text atoms, master and number, and draws the slide.
 * Scheme colours, master shapes and the background come from the master when one is set and the
 * slide atom's follow flags ask for it. Drawing fills the page with the background colour (white
 * by default), then draws the master's shapes without placeholders, then the slide's own shapes.
 * Touch and selection both index the slide's own top-level shapes, so the index that onTouch
 * returns is the one setSelection expects.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.TxMasterStyleAtom;
import org.apache.poi.hslf.record.SlideListWithText.SlideAtomsSet;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * A slide: drawn over its (or its master's) background, with the master's shapes when it
 * follows them; its text shapes answer taps for links.
 */
public class Slide extends Sheet {
    private static final int SS_SLIDE_INFO_ATOM = 1017;
    private static final int HIDDEN_FLAG = 0x0004;

    private org.apache.poi.hslf.record.Slide slide;
    private SlideAtomsSet atomsSet;
    private SlideMaster master;
    private int slideNumber;

    public Slide(org.apache.poi.hslf.record.Slide slide, SlideAtomsSet atomsSet, SlideMaster master,
            int slideNumber, SlideShow slideShow) {
        super(slideShow);
        this.slide = slide;
        this.atomsSet = atomsSet;
        this.master = master;
        this.slideNumber = slideNumber;
    }

    @Override
    public PPDrawing getPPDrawing() {
        return slide.getPPDrawing();
    }

    @Override
    public ColorSchemeAtom getColorScheme() {
        return slide.getColorScheme();
    }

    @Override
    public int getSchemeColor(int index) {
        // Takes the master's scheme only when the slide follows it; otherwise it uses the slide's
        // own scheme.
        if (master != null && slide.getSlideAtom().getFollowMasterScheme()) {
            return master.getSchemeColor(index);
        }
        return super.getSchemeColor(index);
    }

    @Override
    public TxMasterStyleAtom getTxMasterStyle(int textType) {
        // Text styles come from the master whenever one is set, whatever the follow flags say.
        return master != null ? master.getTxMasterStyle(textType) : super.getTxMasterStyle(textType);
    }

    @Override
    protected Record[] getSlideTextRecords() {
        // Supplies the text list that Sheet.getOutlineText searches for OutlineTextRefAtom
        // references.
        return atomsSet == null ? null : atomsSet.getSlideRecords();
    }

    @Override
    public int getSlideNumber() {
        return slideNumber;
    }

    /** The fHidden bit of the slide show info atom. */
    public boolean isHidden() {
        Record[] children = slide.getChildRecords();
        for (Record r : children) {
            if (r.getRecordType() == SS_SLIDE_INFO_ATOM) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // The atom is written out in full, header included, so the flag can be read
                    // from raw bytes. A write failure counts as not hidden.
                    r.writeOut(out);
                } catch (IOException e) {
                    return false;
                }
                byte[] b = out.toByteArray();
                // The length check guards the read at offset 18, so a short record counts as not
                // hidden.
                return b.length >= 20 && ((b[18] & 0xFF) & HIDDEN_FLAG) != 0;
            }
        }
        return false;
    }

    @Override
    public void prepareContent() {
        super.prepareContent();
        if (master != null && slide.getSlideAtom().getFollowMasterObjects()) {
            master.prepareContent();
        }
    }

    public void draw(Canvas canvas) {
        RectF page = getSlideShow().getPageSize();
        Sheet bgSheet = master != null && slide.getSlideAtom().getFollowMasterBackground() ? master : this;
        int color = Color.WHITE;
        if (bgSheet.getBackground() != null) {
            // Builds a throwaway shape only to read its fill; a fill that gives no colour leaves
            // the page white.
            Shape bg = ShapeFactory.createShape(bgSheet.getBackground(), null, this);
            Fill fill = bg.getFill();
            if (fill.isGetColor()) {
                color = Shape.toArgb(fill.getForegroundColor());
            }
        }
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(page, paint);
        // Master placeholders are skipped so that prompt text does not show on the slide; the
        // slide's own shapes are drawn last, on top.
        if (master != null && slide.getSlideAtom().getFollowMasterObjects()) {
            master.drawShapes(canvas, true);
        }
        drawShapes(canvas, false);
    }

    /** The text shape under (x, y), in page units, with the point in its layout's coordinates. */
    public LayoutHolder onTouch(float x, float y) {
        List<Shape> shapes = getShapes();
        // Walks backwards so that the topmost (last drawn) shape wins; only top-level text shapes
        // are tested, not the children of groups.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (!(shape instanceof TextShape) || !shape.getLogicalAnchor2D().contains(x, y)) {
                continue;
            }
            TextShape text = (TextShape) shape;
            // getLayout lays the text out if needed; a shape with no text is passed over, so a
            // shape below it can still match.
            if (text.getLayout() != null) {
                return new LayoutHolder(text.getLayout(), x - text.getTextLeft(), y - text.getTextTop(), i,
                        text.getTextLeft());
            }
        }
        return null;
    }

    /** Highlights rects over the text of shape shapeNumber; null clears. */
    public void setSelection(List<RectF> rects, int shapeNumber) {
        List<Shape> shapes = getShapes();
        // Every text shape other than shapeNumber is cleared, so a number that matches no text
        // shape clears them all.
        for (int i = 0; i < shapes.size(); i++) {
            if (shapes.get(i) instanceof TextShape) {
                ((TextShape) shapes.get(i)).setSelection(i == shapeNumber ? rects : null);
            }
        }
    }
}
