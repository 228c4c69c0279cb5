package org.apache.poi.hslf.model;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.EscherClientDataRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherTextboxRecord;
import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.TextHeaderAtom;
import org.apache.poi.hslf.record.TxMasterStyleAtom;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * A slide or master: its shapes (from the PPDrawing), colour scheme and text.
 */
public abstract class Sheet {
    private SlideShow slideShow;
    private List<Shape> shapes;
    private EscherContainerRecord background;

    protected Sheet(SlideShow slideShow) {
        this.slideShow = slideShow;
    }

    public SlideShow getSlideShow() {
        return slideShow;
    }

    public abstract PPDrawing getPPDrawing();

    public abstract ColorSchemeAtom getColorScheme();

    /** The text records that OutlineTextRefAtoms of this sheet refer to. */
    protected Record[] getSlideTextRecords() {
        return null;
    }

    /** The master text style of a text type (title 0, body 1, notes 2, other 4), or null. */
    public TxMasterStyleAtom getTxMasterStyle(int textType) {
        return slideShow.getDocumentRecord().getEnvironment() == null ? null
                : slideShow.getDocumentRecord().getEnvironment().getTxMasterStyleAtom();
    }

    public int getSlideNumber() {
        return 0;
    }

    /** A colour of the scheme as BGR, or -1. */
    public int getSchemeColor(int index) {
        ColorSchemeAtom scheme = getColorScheme();
        return scheme == null || index > 7 ? -1 : scheme.getColor(index);
    }

    public List<Shape> getShapes() {
        if (shapes == null) {
            shapes = new ArrayList<Shape>();
            PPDrawing drawing = getPPDrawing();
            EscherRecord[] records = drawing == null ? null : drawing.getEscherRecords();
            if (records != null && records.length > 0 && records[0] instanceof EscherContainerRecord) {
                for (EscherRecord r : ((EscherContainerRecord) records[0]).getChildRecords()) {
                    if (r.getRecordId() == EscherContainerRecord.SPGR_CONTAINER) {
                        List<EscherRecord> children = ((EscherContainerRecord) r).getChildRecords();
                        for (int i = 1; i < children.size(); i++) {
                            shapes.add(ShapeFactory.createShape((EscherContainerRecord) children.get(i), null, this));
                        }
                    } else if (r.getRecordId() == EscherContainerRecord.SP_CONTAINER) {
                        background = (EscherContainerRecord) r;
                    }
                }
            }
        }
        return shapes;
    }

    /** The background shape's container, or null. */
    public EscherContainerRecord getBackground() {
        getShapes();
        return background;
    }

    public Record[] getTextboxRecords(EscherTextboxRecord textbox) {
        EscherTextboxWrapper[] wrappers = getPPDrawing().getTextboxWrappers();
        if (wrappers != null) {
            for (EscherTextboxWrapper w : wrappers) {
                if (w.getEscherRecord() == textbox) {
                    return w.getChildRecords();
                }
            }
        }
        return null;
    }

    /** The n-th text (from its TextHeaderAtom up to the next) of the sheet's text list. */
    public Record[] getOutlineText(int index) {
        Record[] records = getSlideTextRecords();
        if (records == null) {
            return null;
        }
        int n = -1;
        List<Record> result = new ArrayList<Record>();
        for (Record r : records) {
            if (r instanceof TextHeaderAtom) {
                n++;
            }
            if (n == index) {
                result.add(r);
            } else if (n > index) {
                break;
            }
        }
        return result.isEmpty() ? null : result.toArray(new Record[result.size()]);
    }

    public Record[] getClientDataRecords(Shape shape) {
        // the escher layer may read the client data as a container: its body holds PPT records
        EscherRecord data = Shape.getEscherChild(shape.getSpContainer(), EscherClientDataRecord.RECORD_ID);
        if (data == null) {
            return null;
        }
        byte[] bytes = data.serialize();
        return Record.findChildRecords(bytes, 8, bytes.length - 8);
    }

    /** Lays out text and decodes pictures of every shape. */
    public void prepareContent() {
        prepare(getShapes());
    }

    private static void prepare(List<Shape> list) {
        for (Shape shape : list) {
            if (shape instanceof TextShape) {
                ((TextShape) shape).prepare();
            } else if (shape instanceof Picture) {
                ((Picture) shape).prepare();
            } else if (shape instanceof ShapeGroup) {
                prepare(((ShapeGroup) shape).getShapes());
            }
        }
    }

    /** Draws the shapes; placeholders are left out when asked (master prompts). */
    protected void drawShapes(Canvas canvas, boolean skipPlaceholders) {
        for (Shape shape : getShapes()) {
            if (skipPlaceholders && shape instanceof TextShape && ((TextShape) shape).isPlaceholder()) {
                continue;
            }
            shape.draw(canvas);
        }
    }
}
