/*
 * Resolves a page's geometry once, at construction: Attrs carries boxes, rotation and resources
 * down the page tree, and the constructor fills in defaults and normalises them. display asks the
 * output device whether to draw at all, then hands a Gfx the chosen box, the optional clip and the
 * combined rotation. It runs the contents, draws the annotations on top, and ends the page on the
 * device.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * One page: its boxes (in 1/100 pt), rotation, resources, contents and annotations. The boxes, rotation
 * and resources are inherited from the page tree nodes above it.
 */
class Page {
    /**
     * US Letter, 612 by 792 pt, used when no node on the path gives a media box.
     */
    static final PDFRectangle LETTER = new PDFRectangle(0, 0, 61200, 79200);

    private XRef xref;
    private int num;
    private PDFRectangle mediaBox;
    private PDFRectangle cropBox;
    private int rotate;
    private PDFDict resources;
    private Object contents;
    private Object annots;

    /**
     * Attributes of a page tree node as its kids inherit them.
     */
    static class Attrs {
        PDFRectangle mediaBox;
        PDFRectangle cropBox;
        int rotate;
        PDFDict resources;

        /**
         * A kid starts from its parent's values, or from nothing at the root where parent is null.
         * It overrides only with its own entries that parse: a box that is not an array of four
         * numbers keeps the inherited one. A /Rotate of 90.0 becomes 90 through intValue.
         */
        Attrs(Attrs parent, PDFDict dict) {
            if (parent != null) {
                mediaBox = parent.mediaBox;
                cropBox = parent.cropBox;
                rotate = parent.rotate;
                resources = parent.resources;
            }
            PDFRectangle box = PDFRectangle.parse(dict.lookup("/MediaBox"));
            if (box != null) {
                mediaBox = box;
            }
            box = PDFRectangle.parse(dict.lookup("/CropBox"));
            if (box != null) {
                cropBox = box;
            }
            Object obj = dict.lookup("/Rotate");
            if (obj instanceof Number) {
                rotate = ((Number) obj).intValue();
            }
            obj = dict.lookup("/Resources");
            if (obj instanceof PDFDict) {
                resources = (PDFDict) obj;
            }
        }
    }

    Page(XRef xref, int num, PDFDict pageDict, Attrs attrs) {
        this.xref = xref;
        this.num = num;
        mediaBox = attrs.mediaBox != null ? attrs.mediaBox : LETTER;
        cropBox = attrs.cropBox;
        if (cropBox == null) {
            cropBox = mediaBox;
        } else {
            // the crop box is clipped to the media box
            cropBox = new PDFRectangle(Math.max(cropBox.x1, mediaBox.x1), Math.max(cropBox.y1, mediaBox.y1),
                    Math.min(cropBox.x2, mediaBox.x2), Math.min(cropBox.y2, mediaBox.y2));
            // An empty overlap falls back to the media box. Example: media 0,0,61200,79200 and
            // crop 70000,0,80000,1000 clip to x1 70000, x2 61200, so x2 <= x1.
            if (cropBox.x2 <= cropBox.x1 || cropBox.y2 <= cropBox.y1) {
                cropBox = mediaBox;
            }
        }
        // Brings the angle into 0..359: -90 % 360 is -90, plus 360 gives 270; 450 gives 90.
        rotate = attrs.rotate % 360;
        if (rotate < 0) {
            rotate += 360;
        }
        resources = attrs.resources;
        contents = pageDict.lookup("/Contents");
        annots = pageDict.lookup("/Annots");
    }

    int getNum() {
        return num;
    }

    PDFRectangle getMediaBox() {
        return mediaBox;
    }

    PDFRectangle getCropBox() {
        return cropBox;
    }

    int getCropWidth() {
        return cropBox.x2 - cropBox.x1;
    }

    int getCropHeight() {
        return cropBox.y2 - cropBox.y1;
    }

    int getRotate() {
        return rotate;
    }

    PDFDict getResourceDict() {
        return resources;
    }

    Object getContents() {
        return contents;
    }

    Object getAnnots() {
        return annots;
    }

    /**
     * Draws the page contents through out.
     */
    void display(OutputDev out, int hDPI, int vDPI, int rotateA, boolean useMediaBox, boolean crop,
            boolean printing, Catalog catalog) {
        // When the device refuses, nothing is drawn and endPage is not called.
        if (!out.checkPageSlice(this, hDPI, vDPI, rotateA, useMediaBox, crop, -1, -1, -1, -1, printing, catalog)) {
            return;
        }
        // Example: page rotate 270 plus a requested 180 gives 450 % 360 = 90.
        int rot = (rotate + rotateA) % 360;
        PDFRectangle box = useMediaBox ? mediaBox : cropBox;
        // The crop box is passed as a clip only when crop is set; the drawing box is the media box
        // or the crop box.
        Gfx gfx = new Gfx(xref, out, num, resources, hDPI, vDPI, box, crop ? cropBox : null, rot);
        if (contents != null) {
            gfx.display(contents);
        }
        // Annotations are drawn after the contents, so they sit on top, and only when /Annots is
        // an array.
        if (annots instanceof PDFArray) {
            displayAnnots(gfx, (PDFArray) annots);
        }
        out.endPage();
    }

    /**
     * Draws the annotations that are shown: their normal appearance (the state /AS picks among
     * several), or the border of a link that has none.
     */
    private void displayAnnots(Gfx gfx, PDFArray annotArray) {
        for (int i = 0; i < annotArray.getLength(); i++) {
            Object obj = annotArray.get(i);
            if (!(obj instanceof PDFDict)) {
                continue;
            }
            PDFDict annot = (PDFDict) obj;
            Object flags = annot.lookup("/F");
            // hidden (2) and no-view (32) annotations are not drawn
            if (flags instanceof Integer && (((Integer) flags).intValue() & 0x22) != 0) {
                continue;
            }
            // An annotation whose /Rect is not a four-number array is skipped.
            PDFRectangle rect = PDFRectangle.parse(annot.lookup("/Rect"));
            if (rect == null) {
                continue;
            }
            Object appearance = null;
            Object ap = annot.lookup("/AP");
            if (ap instanceof PDFDict) {
                appearance = ((PDFDict) ap).lookup("/N");
                // When /N is a dictionary of states, /AS picks one; a missing or non-name /AS
                // leaves no appearance. Example: /N << /On s1 /Off s2 >> with /AS /Off picks s2.
                if (appearance instanceof PDFDict) {
                    Object state = annot.lookup("/AS");
                    appearance = state instanceof String ? ((PDFDict) appearance).lookup((String) state) : null;
                }
            }
            // A stream appearance is drawn into the rectangle; with none, only a /Link gets a
            // border from its own border style.
            if (appearance instanceof PDFStream) {
                gfx.drawAnnot(appearance, null, rect.x1, rect.y1, rect.x2, rect.y2);
            } else if (annot.lookup("/Subtype") == "/Link") {
                gfx.drawAnnot(null, new AnnotBorderStyle(annot), rect.x1, rect.y1, rect.x2, rect.y2);
            }
        }
    }
}
