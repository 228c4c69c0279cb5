/*
 * Builds the escher records for a new preset shape, or wraps an sp container read from a file; a
 * new container holds an sp record carrying the shape type, an empty property table and an anchor
 * whose kind depends on whether the parent is a group.
 */
package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSpRecord;

/**
 * A preset shape (rectangle, ellipse, arrow, ...) that may hold text.
 */
public class AutoShape extends TextShape {

    public AutoShape(int type) {
        this(type, null);
    }

    public AutoShape(int type, Shape parent) {
        super(null, parent);
        // The superclass gets a null container, then a freshly built one replaces it; a ShapeGroup
        // parent makes it a child shape.
        _escherContainer = createSpContainer(type, parent instanceof ShapeGroup);
    }

    protected AutoShape(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    /**
     * A new sp container of the given shape type with an empty anchor and property table.
     */
    protected EscherContainerRecord createSpContainer(int shapeType, boolean isChild) {
        EscherContainerRecord spContainer = new EscherContainerRecord();
        spContainer.setRecordId(EscherContainerRecord.SP_CONTAINER);
        spContainer.setOptions((short) 15);

        EscherSpRecord sp = new EscherSpRecord();
        int flags = EscherSpRecord.FLAG_HAVEANCHOR | EscherSpRecord.FLAG_HASSHAPETYPE;
        if (isChild) {
            flags |= EscherSpRecord.FLAG_CHILD;
        }
        sp.setFlags(flags);
        // The shape type goes above the low four bits, which hold 0x2, so type 20 gives (20 << 4)
        // | 2 = 322; Shape.getShapeType undoes this with >> 4.
        sp.setOptions((short) ((shapeType << 4) | 0x2));
        spContainer.addChildRecord(sp);

        EscherOptRecord opt = new EscherOptRecord();
        opt.setRecordId(EscherOptRecord.RECORD_ID);
        spContainer.addChildRecord(opt);

        if (isChild) {
            EscherChildAnchorRecord anchor = new EscherChildAnchorRecord();
            anchor.setRecordId(EscherChildAnchorRecord.RECORD_ID);
            spContainer.addChildRecord(anchor);
        } else {
            EscherClientAnchorRecord anchor = new EscherClientAnchorRecord();
            anchor.setRecordId(EscherClientAnchorRecord.RECORD_ID);
            anchor.setRemainingData(new byte[0]);
            spContainer.addChildRecord(anchor);
        }
        return spContainer;
    }
}
