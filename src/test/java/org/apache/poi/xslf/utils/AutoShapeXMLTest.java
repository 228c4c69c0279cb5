package org.apache.poi.xslf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.qo.android.base.ResourceHelper;
import java.util.Vector;

import org.apache.poi.xslf.model.ShapeUtils;
import org.apache.poi.xslf.usermodel.AbstractShape;
import org.apache.poi.xslf.usermodel.XSLFDocumentTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/**
 * The geometry table R.xml.autoshapes as the .pptx side reads it: outlines built from paths,
 * guide formulas and adjust values, drawing hints, text box rectangles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoShapeXMLTest {

    private final AutoShapeXML table = new AutoShapeXML();
    /** A shape of the test deck with no adjust values of its own: the table's defaults apply. */
    private AbstractShape plain;

    @Before
    public void load() throws Exception {
        table.loadFromXML(xml());
        plain = XSLFDocumentTest.open("/point/deck.pptx").getSlide(1).getShapeTree().getShape(0);
    }

    private static XmlResourceParser xml() {
        return RuntimeEnvironment.getApplication().getResources().getXml(ResourceHelper.getXmlId("autoshapes"));
    }

    /** Draws the filled outlines of a type into a 216 x 216 bitmap. */
    private Bitmap paint(int type) {
        Bitmap bitmap = Bitmap.createBitmap(216, 216, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Shape outline : table.getShapeOutline(type).getMultipleOutline(plain)) {
            ShapeDrawable drawable = new ShapeDrawable(outline);
            drawable.setBounds(0, 0, 216, 216);
            drawable.getPaint().setColor(0xFF000000);
            drawable.getPaint().setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
            drawable.getPaint().setStrokeWidth(2);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Test
    public void everyPresetHasAnEntryThatDraws() throws Exception {
        XmlResourceParser parser = xml();
        int count = 0;
        int presets = 0;
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && "shape".equals(parser.getName())) {
                int id = Integer.parseInt(parser.getIdAttribute());
                String name = parser.getAttributeValue(null, "name");
                // a DrawingML preset maps to this type; the others are binary-format (.ppt) types
                int mapped = ShapeUtils.getShapeTypeByString(name);
                assertTrue(name, mapped == id || mapped == 0 && id < 210);
                presets += mapped == id ? 1 : 0;
                Vector<Shape> outlines = table.getShapeOutline(id).getMultipleOutline(plain);
                assertTrue(name, outlines.size() > 0);
                assertEquals(name, outlines.size(), table.getOutlineDrawingHints(id).length);
                Bitmap b = paint(id);
                boolean inked = false;
                for (int y = 0; y < 216 && !inked; y += 3) {
                    for (int x = 0; x < 216 && !inked; x += 3) {
                        inked = b.getPixel(x, y) != 0;
                    }
                }
                assertTrue(name, inked);
                count++;
            }
        }
        assertEquals(159, count);
        assertEquals(149, presets);   // every preset name ShapeUtils.getShapeTypeByString maps
    }

    @Test
    public void formulasAndAdjustValuesPlaceTheGeometry() {
        // triangle: apex at $0 = 10800; text box "*1,10800,*2,18000" with *1 = $0/2, *2 = *1+10800
        Bitmap triangle = paint(5);
        assertEquals(new Rect(5400, 10800, 16200, 18000), table.getTextBoxRect(5).get(0));
        assertEquals(0, triangle.getPixel(20, 20));
        assertEquals(0xFF000000, triangle.getPixel(108, 20));
        // roundRect: corners rounded by $0 = 3600 (36 px here)
        Bitmap round = paint(2);
        assertEquals(0, round.getPixel(2, 2));
        assertEquals(0xFF000000, round.getPixel(2, 108));
        // donut: the inner circle, drawn the other way round, stays empty
        Bitmap donut = paint(23);
        assertEquals(0, donut.getPixel(108, 108));
        assertEquals(0xFF000000, donut.getPixel(108, 20));
    }

    @Test
    public void noFillAndNoStrokeHintsPerOutline() {
        table.getShapeOutline(19).getMultipleOutline(plain);
        assertArrayEquals(new int[] {2, 1}, table.getOutlineDrawingHints(19));   // arc: pie unstroked, arc unfilled
        table.getShapeOutline(96).getMultipleOutline(plain);
        assertArrayEquals(new int[] {0, 0, 0, 1}, table.getOutlineDrawingHints(96));   // face, eyes, mouth
        assertNotNull(table.getShapeOutline(13));
    }
}
