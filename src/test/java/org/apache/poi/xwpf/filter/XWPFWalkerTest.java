package org.apache.poi.xwpf.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The .docx model as the program builds it: the package opened by XWPFDocument, read by
 * XWPFDocumentFilter through the tree's walkers, blocks stored and loaded through a block helper.
 */
@RunWith(RobolectricTestRunner.class)
public class XWPFWalkerTest {

    /** Keeps each block serialized, as the program's store does. */
    static class MemoryBlockHelper extends XPOIBlockHelper {
        final HashMap<Integer, byte[]> store = new HashMap<Integer, byte[]>();

        MemoryBlockHelper(String path) {
            super(path);
        }

        public boolean containKey(Integer key) {
            return store.containsKey(key);
        }

        public Object loadDataByKey(Integer key) throws IOException, ClassNotFoundException {
            return new ObjectInputStream(new ByteArrayInputStream(store.get(key))).readObject();
        }

        public void storeDataByKey(Serializable data, Integer key) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(data);
                out.close();
                store.put(key, bytes.toByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private MemoryBlockHelper helper;

    private XWPFDocument open(String name) throws Exception {
        File dir = Files.createTempDirectory("docx").toFile();
        helper = new MemoryBlockHelper(dir.getAbsolutePath());
        InputStream in = getClass().getResourceAsStream("/word/" + name);
        XWPFDocument doc = new XWPFDocument(in, helper);
        doc.setFilter(new XWPFDocumentFilter());
        doc.init();
        return doc;
    }

    private IBlock block(XWPFDocument doc, int index) throws Exception {
        IBlock block = doc.getObject(index);
        ((XPOIBlock) block).restoreFromCache(helper);
        return block;
    }

    private static String text(IParagraph p) {
        StringBuilder sb = new StringBuilder();
        for (Object run : p.getRuns()) {
            if (((ICharacterRun) run).getText() != null)
                sb.append(((ICharacterRun) run).getText());
        }
        return sb.toString();
    }

    @Test
    public void readsTheBodyOfADocxInOrder() throws Exception {
        XWPFDocument doc = open("sample.docx");
        assertTrue(doc.isDone());
        assertEquals(8, doc.getLength());

        IParagraph title = block(doc, 0).getAsParagraph();
        assertEquals("Sample title", text(title));
        assertEquals("Heading1", title.getProps().getStyleId());

        IParagraph quote = block(doc, 1).getAsParagraph();
        assertEquals("A quoted paragraph in bold and italic.", text(quote));
        assertEquals("Quote", quote.getProps().getStyleId());
        assertTrue(((ICharacterRun) quote.getRuns().get(1)).getProps().isBooleanBold());

        ITable table = block(doc, 4).getAsTable();
        assertEquals(2, table.getNumRows());
        assertEquals(2, table.getNumCells(0));
        assertEquals(4679, table.getCellWidth(0, 0));
        Iterator it = table.getCell(1, 1).getParagraphs();
        assertEquals("Cell B2", text((IParagraph) it.next()));

        assertEquals("Second page text", text(block(doc, 7).getAsParagraph()));
        assertEquals("Ann Author", doc.getSummaryInformation().getCreator());
        assertEquals("Test subject", doc.getSummaryInformation().getSubject());
    }

    @Test
    public void bulletedItemsGetTheBulletOfTheirNumbering() throws Exception {
        XWPFDocument doc = open("sample.docx");
        IParagraph first = block(doc, 2).getAsParagraph();
        IParagraph second = block(doc, 3).getAsParagraph();
        assertEquals("First bullet", text(first));
        assertNotNull(first.getListProps());
        assertEquals("\uf0b7", first.getListProps().getText());
        assertEquals("\uf0b7", second.getListProps().getText());
        assertNull(block(doc, 1).getAsParagraph().getListProps());
    }

    @Test
    public void numberedItemsCountPerLevelAndRestartBelow() throws Exception {
        XWPFDocument doc = open("numbered.docx");
        String[] expected = { "1.", "1.1.", "1.2.", "2.", "2.1." };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], block(doc, i).getAsParagraph().getListProps().getText());
        }
    }

    @Test
    public void hyperlinkPictureAndPageBreakMarkTheirRuns() throws Exception {
        XWPFDocument doc = open("sample.docx");
        IParagraph links = block(doc, 5).getAsParagraph();
        List runs = links.getRuns();
        assertNull(((ICharacterRun) runs.get(0)).getHyperlink(links));
        assertEquals("http://example.com/page", ((ICharacterRun) runs.get(1)).getHyperlink(links).getUrl());
        assertEquals("the example site", ((ICharacterRun) runs.get(1)).getText());

        IParagraph picture = block(doc, 6).getAsParagraph();
        ICharacterRun picRun = (ICharacterRun) picture.getRuns().get(1);
        assertNotNull(picRun.getPicture());
        assertTrue(picRun.getPicture().suggestFullFileName().endsWith("word/media/image1.png"));
        assertTrue(((ICharacterRun) picture.getRuns().get(2)).hasPageBreak());
        assertFalse(picRun.hasPageBreak());
    }

    @Test
    public void sectionHoldsPageSetupAndItsHeader() throws Exception {
        XWPFDocument doc = open("sample.docx");
        SectionDescription sd = (SectionDescription) block(doc, 0).getSectionDescription();
        assertEquals(12240, sd.getPageW());
        assertEquals(15840, sd.getPageH());
        assertEquals(1440, sd.getLeftMargin());

        // The header is cached with the ids of its paragraphs, which stay out of the body.
        XHeaderFooter header = null;
        for (Integer key : new ArrayList<Integer>(helper.store.keySet())) {
            Object o = helper.loadDataByKey(key);
            if (o instanceof XHeaderFooter)
                header = (XHeaderFooter) o;
        }
        assertNotNull(header);
        header.setBlockHelper(helper);
        Iterator it = header.getParagraphs();
        assertEquals("Sample header", text((IParagraph) it.next()));
        for (int i = 0; i < doc.getLength(); i++) {
            IBlock b = block(doc, i);
            assertFalse(b.getAsParagraph() != null && "Sample header".equals(text(b.getAsParagraph())));
        }
    }

    @Test
    public void paragraphsAfterANestedTableStayInTheirCell() throws Exception {
        XWPFDocument doc = open("nested.docx");
        List<String> body = new ArrayList<String>();
        for (int i = 0; i < doc.getLength(); i++) {
            IBlock b = block(doc, i);
            body.add(b.getAsParagraph() != null ? text(b.getAsParagraph()) : "table");
        }
        assertEquals("Before", body.get(0));
        assertEquals("After", body.get(body.size() - 1));
        assertFalse(body.contains("Outer bottom"));
        assertFalse(body.contains("Outer top"));
    }
}
