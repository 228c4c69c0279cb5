package org.apache.poi.xslf.usermodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickpoint.KeepInMemoryStrategy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.xslf.model.SolidFill;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The .pptx model as PPTXAdapter builds it, on a deck made with LibreOffice Impress: a title and
 * bullets; rectangles, an ellipse, an arrow and a line; a picture and a slide-number field.
 */
@RunWith(RobolectricTestRunner.class)
public class XSLFDocumentTest {

    /** Opens a test deck as PPTXAdapter does, in a store emptied as its constructor empties it. */
    public static Presentation open(String name) throws Exception {
        SmartStorageHelper.getInstance().free();
        SmartStorageHelper.getInstance().setStrategy(new KeepInMemoryStrategy());
        String tmp = Files.createTempDirectory("qp").toString() + "/";
        XSLFDocument doc = new XSLFDocument(XSLFDocumentTest.class.getResourceAsStream(name), new StoreBlockHelper(tmp));
        doc.initDocument(null);
        return doc.getPresentation();
    }

    private static List<AbstractShape> shapes(Slide slide) {
        List<AbstractShape> list = new ArrayList<AbstractShape>();
        for (AbstractShape shape : slide.getShapeTree().getShapes()) {
            list.add(shape);
        }
        return list;
    }

    private static String text(AbstractShape shape) {
        StringBuilder sb = new StringBuilder();
        for (IParagraph p : shape.getParagraphs()) {
            for (ICharacterRun r : p.getRuns()) {
                sb.append(r.getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void readsSlidesShapesAndText() throws Exception {
        Presentation p = open("/point/deck.pptx");
        assertEquals(3, p.getNumberOfSlides());
        // 10 x 7.5 inches: 720 x 540 points
        assertEquals(720, p.getSlideWidth() / 12700);
        assertEquals(540, p.getSlideHeight() / 12700);

        List<AbstractShape> title = shapes(p.getSlide(0));
        assertEquals("Quarterly Review\n", text(title.get(0)));
        assertEquals("First point\nSecond point\nThird point\n", text(title.get(1)));

        List<AbstractShape> drawing = shapes(p.getSlide(1));
        int[] types = new int[drawing.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = drawing.get(i).getShapeType();
        }
        // rect, rect, ellipse, rightArrow, line
        assertEquals("[1, 1, 3, 13, 20]", java.util.Arrays.toString(types));
        AbstractShape box = drawing.get(0);
        assertEquals(360000, box.getX());
        assertEquals(2520000, box.getWidth());
        assertEquals("Box\n", text(box));
        assertEquals(0xFFFF0000, ((SolidFill) box.getFill()).getColorValue());
        assertEquals(36000, box.getBorderWidth());

        List<AbstractShape> last = shapes(p.getSlide(2));
        assertTrue(last.get(0) instanceof Picture);
        assertEquals(1, last.get(1).getParagraphs().size());
        ICharacterRun field = last.get(1).getParagraphs().get(0).getRuns().get(1);
        assertEquals("slidenum", ((TextField) field).getType());
        assertNotNull(p.getSlide(2).getSlideLayout().getSlideMaster().getTheme());
    }

    @Test
    public void opensAFileInPlaceAsAStream() throws Exception {
        // a file: document reaches PPTXAdapter as a File, read as a zip archive where it lies
        File file = Files.createTempFile("deck", ".pptx").toFile();
        Files.copy(getClass().getResourceAsStream("/point/deck.pptx"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SmartStorageHelper.getInstance().free();
        SmartStorageHelper.getInstance().setStrategy(new KeepInMemoryStrategy());
        XSLFDocument doc = new XSLFDocument(file, new StoreBlockHelper(Files.createTempDirectory("qp").toString() + "/"));
        doc.initDocument(null);
        assertEquals(3, doc.getPresentation().getNumberOfSlides());
        assertEquals("Box\n", text(shapes(doc.getPresentation().getSlide(1)).get(0)));
    }

    @Test
    public void colorsAndPlaceholdersComeThroughTheLayout() throws Exception {
        Slide slide = open("/point/deck.pptx").getSlide(0);
        SlideLayout layout = slide.getSlideLayout();
        assertEquals(0xFF1F497D, slide.resolveColor("tx2"));   // the master maps tx2 to dk2
        layout.putColorMapping("tx2", "accent1");               // a layout's p:clrMapOvr
        assertEquals(0xFF4F81BD, slide.resolveColor("tx2"));
        assertEquals(0xFF1F497D, layout.getSlideMaster().resolveColor("tx2"));
        // the title placeholder's prototype is the layout's title
        assertSame(layout, shapes(slide).get(0).getPrototype().getSlide());
    }
}
