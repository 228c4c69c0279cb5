/*
 * Drives the Quickword activity under Robolectric with the same VIEW intent the file manager
 * sends, then inspects what the word processor loaded through PageControl's draw items, its page
 * layout state, its menu and its dialogs. Most tests call copy to put a test resource on the
 * external storage directory, then open, which builds the activity and waits through
 * StandIns.waitFor until PageControl reports the document loaded and the main looper has drained.
 * shownText flattens drawArray into searchable text. changeLayout switches to page layout and
 * waits for the worker thread, so page and header checks must come after it.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.qo.android.updates.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qo.android.gep.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The word processor opening documents as ViewersManager sends them (VIEW, file: URI, type):
 * LoaderThread, openDocument, the model, and the draw items PageControl shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickwordTest
{

    @Test
    public void aDocxOpensWithItsParagraphsAndTable() throws Exception
    {
        // The OOXML type is the one the file manager sends for .docx. The four phrases come from a
        // title, a list item, a table cell and the text after the page break, so all of them must
        // appear in the reflowed draw items before any page layout exists.
        Quickword qw = open("sample.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        String shown = shownText(qw);
        assertTrue(shown, shown.contains("Sample title"));
        assertTrue(shown, shown.contains("First bullet"));
        assertTrue(shown, shown.contains("Cell B2"));
        assertTrue(shown, shown.contains("Second page text"));

        // The menu's change of view lays the text out in pages: the page break makes two.
        assertTrue(!qw.getPageControl().isPageLayout());
        changeLayout(qw);
        assertTrue(qw.getPageControl().isPageLayout());
        assertEquals(2, qw.getPageControl().getMaxPageNumber());

        // Word editing is off in this build, so the menu offers no editor items.
        Menu menu = new RoboMenu(qw);
        // Both calls run in the framework's order, so the checks below see the menu after any
        // change made while preparing it.
        qw.onCreateOptionsMenu(menu);
        qw.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_quickword_find));
        assertNull(menu.findItem(R.id.menu_quickword_keyboard));
        assertNull(menu.findItem(R.id.menu_quickword_format));
    }

    @Test
    public void aUtf8TextOpensLineByLineInReflow() throws Exception
    {
        // As the file manager hands it on (ViewersManager.startDefaultApplication): the path as
        // the list shows it.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("document", "Memory card/utf8.txt");
        // The data URI points at the real copy on the card, while the extra carries only the path
        // in display form.
        intent.setDataAndType(Uri.fromFile(copy("utf8.txt")), "text/plain");
        Quickword qw = open(intent);
        String shown = shownText(qw);
        assertTrue(shown, shown.contains("Héllo wörld"));
        assertTrue(shown, shown.contains("Second line"));
        // Plain text opens in reflow, and nothing switches it to pages.
        assertTrue(!qw.getPageControl().isPageLayout());
    }

    @Test
    public void aUtf16TextIsReadThroughItsByteOrderMark() throws Exception
    {
        // The resource is UTF-16, so the accented letters come out right only if the reader picks
        // the encoding from the byte order mark.
        Quickword qw = open("utf16.txt", "text/plain");
        String shown = shownText(qw);
        assertTrue(shown, shown.contains("Grüße aus UTF-16"));
    }

    @Test
    public void aTextLongerThanOneReadChunkKeepsEachLineWhole() throws Exception
    {
        // 100 lines of 100 characters: the first 8 KB read ends inside line 82.
        StringBuilder text = new StringBuilder();
        // Each line is a three-digit index, 96 x's and a newline, so 100 bytes in ASCII and 10000
        // in all. 8192 / 100 = 81.92, so 81 whole lines fit and the first chunk stops 92 bytes
        // into the next one.
        for (int i = 0; i < 100; i++)
        {
            text.append(String.format("%03d", i)).append("x".repeat(96)).append('\n');
        }
        // The text is generated here, not taken from a resource, so it is written straight to the
        // card instead of going through copy.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "long.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        Quickword qw = open(file, "text/plain");
        // Exactly 100 items, one per source line, are expected. A line cut at the chunk edge and
        // counted as two would make the count differ.
        assertEquals(100, ((XWPFDocument) qw.getAdapter().getDocument()).getLength());
    }

    @Test
    public void aDocOpensWithItsStyledParagraphsListTablePictureAndHeader() throws Exception
    {
        Quickword qw = open("sample.doc", "application/msword");
        String shown = shownText(qw);
        assertTrue(shown, shown.contains("Sample title"));
        assertTrue(shown, shown.contains("First bullet"));
        assertTrue(shown, shown.contains("Cell B2"));
        boolean picture = false;
        PageControl pc = qw.getPageControl();
        // Any single item with an image span is enough, so |= keeps the flag true once set. Null
        // entries in drawArray are skipped.
        for (int i = 0; i < pc.drawArray.size(); i++)
        {
            picture |= pc.drawArray.elementAt(i) != null && pc.drawArray.elementAt(i).hasImageSpan();
        }
        assertTrue(picture);

        changeLayout(qw);
        assertTrue(pc.isPageLayout());
        // pageNumbersToHeaders gives the index into headers for page 1. That exists only after
        // changeLayout, and the header's first draw item holds its text.
        ArrayList<MVDrawItemSb> header = pc.headers.elementAt(pc.pageNumbersToHeaders.get(1));
        assertEquals("Sample header", header.get(0).getSb().toString().trim());
    }

    @Test
    public void aWidePictureInADocKeepsItsSize() throws Exception
    {
        // 3000 x 300 pixels at 600 dpi, shown at its own size (5 in): pixels times 10000 times
        // 100 % passes the int range.
        Quickword qw = open("wide.doc", "application/msword");
        // Only the first paragraph is searched, and the last run there that has a picture is kept.
        IPicture picture = null;
        for (ICharacterRun run : ((IParagraph) ((XWPFDocument) qw.getAdapter().getDocument()).getObject(0)).getRuns())
        {
            picture = run.getPicture() != null ? run.getPicture() : picture;
        }
        // 3000 * 10000 * 100 = 3,000,000,000 is above the int maximum of 2,147,483,647. A wrapped
        // product would show as a width that is not positive, or as a ratio other than 3000 / 300
        // = 10 (checked within 0.01).
        assertTrue(picture.getWidth() > 0);
        assertEquals(10.0, (double) picture.getWidth() / picture.getHeight(), 0.01);
    }

    @Test
    public void theDocPropertiesShowItsAuthorAndSubject() throws Exception
    {
        // The other .doc type ViewersManager sends to the word processor.
        Quickword qw = open("sample.doc", "application/vnd.ms-word");
        // The properties dialog appears only after the main looper runs the posted work. texts
        // then gathers every TextView under its decor view.
        shadowOf(qw).clickMenuItem(R.id.menu_properties);
        shadowOf(Looper.getMainLooper()).idle();
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("Ann Author"));
        assertTrue(text, text.contains("Test subject"));
    }

    @Test
    public void aCutShortDocEndsInTheErrorDialog() throws Exception
    {
        File whole = copy("sample.doc");
        File cut = new File(whole.getParentFile(), "cut.doc");
        byte[] bytes = java.nio.file.Files.readAllBytes(whole.toPath());
        // Integer division keeps the first half of the bytes, so the file starts like a valid .doc
        // but stops partway through.
        java.nio.file.Files.write(cut.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(cut), "application/msword");
        // The activity is built here and not through open, because open asserts the document
        // loaded, which a cut file never does. The test waits for any dialog instead.
        Quickword qw = Robolectric.buildActivity(Quickword.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(qw.getString(R.string.document_cannot_be_opened)));
    }

    /**
     * Opens the menu's change of view. The wait needs both a positive page count and an idle
     * ThreadManager, so later checks read the final count and not a partial one.
     */
    static void changeLayout(Quickword qw) throws Exception
    {
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_change_view);
        // the pages are counted on the program's worker thread: wait until its tasks are done
        waitFor(() -> qw.getPageControl().getMaxPageNumber() > 0
                && !com.qo.android.quickword.threads.ThreadManager.getInstance().isBusy());
    }

    /**
     * Walks the view tree depth first, giving each TextView's text followed by a newline. Other
     * leaves contribute nothing.
     */
    static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * The three open overloads chain from resource to File to intent. Each one adds only the step
     * its input lacks.
     */
    static Quickword open(String resource, String type) throws Exception
    {
        return open(copy(resource), type);
    }

    static Quickword open(File file, String type) throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        return open(intent);
    }

    static Quickword open(Intent intent) throws Exception
    {
        // setup() runs the activity through create, start and resume, which starts the loading.
        Quickword qw = Robolectric.buildActivity(Quickword.class, intent).setup().get();
        waitFor(qw.getPageControl()::isDocumentLoaded);
        // Idling once more after the load runs the UI work that loading posted, such as filling
        // drawArray.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qw.getPageControl().isDocumentLoaded());
        return qw;
    }

    /**
     * Table rows become their cells separated by tabs, one row per line. Other items give their
     * StaticLayout text. Null items and items without a layout add nothing.
     */
    static String shownText(Quickword qw)
    {
        StringBuilder sb = new StringBuilder();
        PageControl pc = qw.getPageControl();
        for (int i = 0; i < pc.drawArray.size(); i++)
        {
            AbstractDrawItem item = pc.drawArray.elementAt(i);
            if (item instanceof MVDrawItemTableRow)
            {
                for (MVDrawItemTableCell cell : ((MVDrawItemTableRow) item).getCells())
                {
                    sb.append(cell.sb).append('\t');
                }
                sb.append('\n');
            }
            else if (item != null && item.getStaticLayout() != null)
            {
                sb.append(item.getStaticLayout().getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Reads the resource from /word/ on the test class path and overwrites any file of the same
     * name on the card. The loop ends when read returns 0 or -1.
     */
    static File copy(String resource) throws Exception
    {
        // On the memory card, where the program keeps documents.
        File dir = android.os.Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File file = new File(dir, resource);
        InputStream in = QuickwordTest.class.getResourceAsStream("/word/" + resource);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
        {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        return file;
    }
}
