/*
 * Turns an escher shape container into a shape object, recursing into group containers so that a
 * whole tree is built. For a group, the container's first child is passed over and each later
 * child is created with the group as its parent. For any other container, the type in the sp
 * record and whether vertices or a picture are set choose the subclass, and the result is tied to
 * the sheet.
 */
package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherSpRecord;

/**
 * Creates the shape objects of a sheet from its escher containers.
 */
public final class ShapeFactory {
    /** Outlines of the preset shapes, loaded from R.xml.autoshapes by the viewer. */
    public static final AutoShapesXML autoShapesXML = new AutoShapesXML();

    public static Shape createShape(EscherContainerRecord spContainer, Shape parent, Sheet sheet) {
        Shape shape;
        if (spContainer.getRecordId() == EscherContainerRecord.SPGR_CONTAINER) {
            ShapeGroup group = new ShapeGroup(spContainer, parent);
            group.setSheet(sheet);
            // Starts at 1 because child 0 is the group's own sp container, which ShapeGroup reads
            // for its anchor and spgr rectangle; the cast expects every later child to be a
            // container.
            for (int i = 1; i < spContainer.getChildRecords().size(); i++) {
                group.addShape(createShape((EscherContainerRecord) spContainer.getChild(i), group, sheet));
            }
            return group;
        }
        EscherSpRecord sp = spContainer.getChildById(EscherSpRecord.RECORD_ID);
        // The type sits above the low four bits of the options: options 0x0CA2 give 0xCA = 202, a
        // text box. With no sp record the type is 0.
        int type = sp == null ? 0 : sp.getOptions() >> 4;
        EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild(spContainer, EscherOptRecord.RECORD_ID);
        boolean hasVertices = Shape.getEscherProperty(opt, EscherProperties.GEOMETRY__VERTICES) != null;
        boolean hasPicture = Shape.getEscherProperty(opt, EscherProperties.BLIP__BLIPTODISPLAY) != null;
        // The order of the tests matters: vertices win only for type 0 or 100, and a picture
        // property is checked only after lines and connectors, so a line carrying a blip stays a
        // Line. Any unmatched type falls back to AutoMultipleShape.
        if (hasVertices && (type == 0 || type == 100)) {
            shape = new FreeformNew(spContainer, parent);
        } else if (type == 20) {
            shape = new Line(spContainer, parent);
        } else if (type >= 32 && type <= 40) {
            shape = new Connector(spContainer, parent);
        } else if (type == 75 || hasPicture) {
            shape = new Picture(spContainer, parent);
        } else if (type == 202) {
            shape = new TextBox(spContainer, parent);
        } else {
            shape = new AutoMultipleShape(spContainer, parent);
        }
        shape.setSheet(sheet);
        return shape;
    }
}
