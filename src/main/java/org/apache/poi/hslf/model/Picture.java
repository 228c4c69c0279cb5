/*
 * Resolves a frame's 1-based blip index through the slide show's blip store to its PictureData,
 * gets a bitmap from the painter for that picture type, and draws it scaled into the shape's
 * anchor before the superclass draw runs.
 */
package org.apache.poi.hslf.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.hslf.usermodel.BitmapPainter;
import org.apache.poi.hslf.usermodel.PictureData;

/**
 * A picture frame: draws the picture its blip index names, then its outline.
 */
public class Picture extends SimpleShape {

    protected Picture(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    /** 1-based index into the document's blip store. */
    public int getPictureIndex() {
        return getEscherProperty(EscherProperties.BLIP__BLIPTODISPLAY, 0);
    }

    public PictureData getPictureData() {
        int idx = getPictureIndex();
        // Index 0 means no picture, and without a sheet there is no slide show to look in.
        if (idx == 0 || _sheet == null) {
            return null;
        }
        List<EscherBSERecord> blips = _sheet.getSlideShow().getBlipStore();
        if (idx > blips.size()) {
            return null;
        }
        // The index is 1-based, so index 3 reads blips.get(2); that blip's offset selects the
        // picture data.
        return _sheet.getSlideShow().getPictureData(blips.get(idx - 1).getOffset());
    }

    /** Decodes the picture ahead of drawing. */
    public void prepare() {
        PictureData data = getPictureData();
        if (data != null) {
            BitmapPainter painter = (BitmapPainter) PictureData.getImagePainter(data.getType());
            if (painter != null) {
                // The result is discarded, so the getBitmap work is done before drawing; a type
                // with no painter is skipped.
                painter.getBitmap(data);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        PictureData data = getPictureData();
        if (data != null) {
            BitmapPainter painter = (BitmapPainter) PictureData.getImagePainter(data.getType());
            Bitmap bitmap = painter == null ? null : painter.getBitmap(data);
            if (bitmap != null) {
                Rect anchor = getAnchor();
                // A null source rectangle takes the whole bitmap, stretched to fill the anchor.
                canvas.drawBitmap(bitmap, null, anchor, null);
            }
        }
        super.draw(canvas);
    }
}
