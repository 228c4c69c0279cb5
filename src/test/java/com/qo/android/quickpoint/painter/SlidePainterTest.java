package com.qo.android.quickpoint.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.qo.android.base.ResourceHelper;
import org.apache.poi.xslf.usermodel.Presentation;
import org.apache.poi.xslf.usermodel.Slide;
import org.apache.poi.xslf.usermodel.XSLFDocumentTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A slide drawn as PPTXAdapter draws it: the auto shapes take their outlines from R.xml.autoshapes,
 * loaded as Quickpoint loads it, on a canvas in points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidePainterTest {

    private static Bitmap draw(int index) throws Exception {
        Presentation.autoShapesXML.loadFromXML(RuntimeEnvironment.getApplication().getResources()
                .getXml(ResourceHelper.getXmlId("autoshapes")));
        Slide slide = XSLFDocumentTest.open("/point/deck.pptx").getSlide(index);
        slide.prepareContent();
        Bitmap bitmap = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        new SlidePainter().draw(slide, new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsShapesWithTheirGeometryFillsAndOutlines() throws Exception {
        Bitmap b = draw(1);
        assertEquals(0xFFFF0000, b.getPixel(127, 120));   // red rectangle
        assertEquals(0xFF000080, b.getPixel(127, 28));    // its navy outline
        assertEquals(0xFF00C000, b.getPixel(354, 99));    // green square
        assertEquals(0xFF0000FF, b.getPixel(581, 99));    // blue ellipse
        assertEquals(0xFFFFFFFF, b.getPixel(487, 33));    // outside the ellipse, inside its box
        assertEquals(0xFFFFFF00, b.getPixel(100, 326));   // arrow shaft
        assertEquals(0xFFFFFF00, b.getPixel(290, 326));   // arrow head near the tip
        assertEquals(0xFFFFFFFF, b.getPixel(290, 265));   // beside the tip
        assertEquals(0xFF800080, b.getPixel(524, 382));   // the line
        assertEquals(0xFFFFFFFF, b.getPixel(700, 520));   // slide background
    }

    @Test
    public void drawsThePictureAndTextFromTheLeftInset() throws Exception {
        Bitmap b = draw(2);
        assertEquals(0xFF2E8B57, b.getPixel(340, 226));   // centre of the embedded circle
        // "Inset": a box at x = 340 pt with a left inset of 85 pt and no right inset
        int first = -1;
        for (int x = 330; x < 720 && first < 0; x++) {
            for (int y = 425; y < 455 && first < 0; y++) {
                if (b.getPixel(x, y) != 0xFFFFFFFF) {
                    first = x;
                }
            }
        }
        assertTrue("text starts at " + first, first >= 425 && first < 435);
    }
}
