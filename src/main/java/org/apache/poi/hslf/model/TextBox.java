/*
 * The text shape that ShapeFactory makes for type 202; it adds nothing to TextShape.
 */
package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherContainerRecord;

/**
 * A text box (shape type 202).
 */
public class TextBox extends TextShape {
    protected TextBox(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }
}
