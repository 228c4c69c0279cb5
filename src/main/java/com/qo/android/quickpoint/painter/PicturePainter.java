/*
 * Draws a picture's bitmap stretched into its rectangle, with position and size divided by 12700;
 * a picture without a bitmap draws nothing.
 */
package com.qo.android.quickpoint.painter;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.apache.poi.xslf.usermodel.Picture;

public class PicturePainter implements Painter<Picture> {

    public void draw(Picture picture, Canvas graphics) {
        int x = picture.getX() / 12700;
        int y = picture.getY() / 12700;
        int width  = picture.getWidth() / 12700;
        int height = picture.getHeight() / 12700;
        Rect bounds = new Rect(x, y, x + width, y + height);
        if (picture.getBitmap() != null) {
            graphics.drawBitmap(picture.getBitmap(), null, bounds, null);
        }
    }
}
