/*
 * Wraps one ImageObj. Copies its user-space box, derives the right and bottom edges and the area
 * from width and height, and stores the layer as given. imageObjs starts with that one image.
 */
package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.ImageObj;

import java.util.Vector;

/**
 * An image of the page with its box in page units.
 */
public class ImageColl {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int width;
    int height;
    int area;
    int layer;
    public Vector imageObjs = new Vector(1, 1);

    ImageColl(ImageObj imageObj, int layer) {
        xBegin = imageObj.userBBox.x;
        yBegin = imageObj.userBBox.y;
        width = imageObj.userBBox.width;
        height = imageObj.userBBox.height;
        xEnd = xBegin + width;
        yEnd = yBegin + height;
        // Area is width times height, for example 100 by 50 gives 5000. It is an int product, so
        // very large boxes would overflow.
        area = width * height;
        this.layer = layer;
        imageObjs.addElement(imageObj);
    }
}
