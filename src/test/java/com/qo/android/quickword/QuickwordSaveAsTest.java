/*
 * Drives Save As from the word processor's menu on .docx, .doc and .txt samples: it types a new
 * name into the dialog, waits for the file to appear, and then inspects it. The file is checked by
 * reopening it in the app, by reading word/document.xml from the zip, or by parsing a .doc with
 * Apache POI's HWPF. The helper saveAs holds the shared steps and always writes copy1 with the
 * given extension beside the copied resource, deleting any earlier copy1 first so that the wait
 * sees only the new file. The last test checks the name dialog itself: empty and blank names, and
 * a name that already exists.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qo.android.updates.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.qo.android.gep.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Save As from the word processor's menu: the document written in its own format under a new
 * name, and opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickwordSaveAsTest
{
    @Test
    public void aDocxSavedAsANewNameOpensAgainWithItsTextStylesAndTable() throws Exception
    {
        String type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        Quickword again = QuickwordTest.open(saveAs("sample.docx", type, "docx"), type);
        String shown = QuickwordTest.shownText(again);
        assertTrue(shown, shown.contains("Sample title"));
        assertTrue(shown, shown.contains("Cell B2"));
        String styles = styled(again);
        assertTrue(styles, styles.contains("StyleSpan"));
        // The reopened copy must style each paragraph exactly as the original does when opened
        // directly, compared span by span in the string that styled builds.
        assertEquals(styled(QuickwordTest.open("sample.docx", type)), styles);
    }

    @Test
    public void aDocxSavedAsANewNameKeepsTheKindOfEachSectionBreak() throws Exception
    {
        String xml = savedDocumentXml("sections.docx");
        List<String> kinds = new ArrayList<>();
        // Matches each sectPr whose first child is a type element followed by pgSz, in document
        // order; a section written without a type, or with its children in another order, adds
        // nothing to the list.
        Matcher m = Pattern.compile("<w:sectPr><w:type w:val=\"(\\w+)\"/><w:pgSz").matcher(xml);
        while (m.find())
            kinds.add(m.group(1));
        // The message argument is the whole XML, so a failure shows what was written.
        assertEquals(xml, "[continuous, nextColumn, evenPage]", kinds.toString());
    }

    @Test
    public void aDocxSavedAsANewNameWritesRunPropertiesInSchemaOrder() throws Exception
    {
        String xml = savedDocumentXml("sections.docx");
        // Run properties must come in the order rFonts, b, color, sz, u.
        assertTrue(xml, xml.contains("<w:r><w:rPr><w:rFonts w:ascii=\"Arial\"/><w:b/><w:color w:val=\"FF0000\"/>"
                + "<w:sz w:val=\"28\"/><w:u w:val=\"single\"/></w:rPr><w:t>Styled</w:t>"));
    }

    @Test
    public void aDocxSavedAsANewNameWritesParagraphPropertiesInSchemaOrder() throws Exception
    {
        String xml = savedDocumentXml("sections.docx");
        // Paragraph properties must come in the order keepNext, spacing, jc, rPr, with the
        // section's sectPr last inside pPr.
        assertTrue(xml, xml.contains("<w:p><w:pPr><w:keepNext w:val=\"true\"/><w:spacing w:after=\"120\"/>"
                + "<w:jc w:val=\"center\"/><w:rPr><w:i/></w:rPr><w:sectPr>"));
    }

    @Test
    public void aDocSavedAsANewNameHoldsItsParagraphsAndOpensAgain() throws Exception
    {
        File saved = saveAs("sample.doc", "application/msword", "doc");
        Range range = new HWPFDocument(new FileInputStream(saved)).getRange();
        String text = range.text();
        // HWPF ends each paragraph with \r in the range text, so these checks match whole
        // paragraphs.
        assertTrue(text, text.contains("Sample title\r"));
        assertTrue(text, text.contains("Second bullet\r"));
        // indexOf gives an offset within the range's text; adding the range's start makes it
        // comparable with the runs' absolute offsets.
        int title = range.getStartOffset() + text.indexOf("Sample title");
        for (int i = 0; i < range.numCharacterRuns(); i++)
        {
            CharacterRun run = range.getCharacterRun(i);
            // Only the run covering the title's first character is checked; if no run covers it,
            // the loop asserts nothing.
            if (run.getStartOffset() <= title && title < run.getEndOffset())
            {
                assertEquals(title, run.getStartOffset());
                assertTrue(run.text(), run.text().startsWith("Sample title") && run.isBold());
                // HWPF reports font size in half-points, so 36 means 18 pt.
                assertEquals(36, run.getFontSize());
            }
        }
        // The saved .doc must also open again in the app and show both paragraphs.
        String shown = QuickwordTest.shownText(QuickwordTest.open(saved, "application/msword"));
        assertTrue(shown, shown.contains("Sample title"));
        assertTrue(shown, shown.contains("Second bullet"));
    }

    @Test
    public void aTextSavedAsANewNameKeepsEveryLine() throws Exception
    {
        String shown = saveAsAndReopen("utf8.txt", "text/plain", "txt");
        assertTrue(shown, shown.startsWith("Héllo wörld"));
        assertTrue(shown, shown.contains("Visit www.example.org today"));
    }

    @Test
    public void anExistingNameAsksToReplaceAndAnEmptyNameIsRefused() throws Exception
    {
        Quickword qw = QuickwordTest.open("utf8.txt", "text/plain");
        File other = QuickwordTest.copy("utf16.txt");
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_save_as);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.file_name);
        name.setText("");
        // An empty name disables the positive button outright.
        assertFalse(dialog.findViewById(android.R.id.button1).isEnabled());
        name.setText("  ");
        // A blank name leaves the button enabled, but clicking it shows the enter_name message and
        // keeps the dialog open.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(QuickwordTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(qw.getString(R.string.enter_name)));
        assertTrue(dialog.isShowing());

        // utf16 is the name of the copy made above, so saving under it must ask before replacing
        // that file.
        name.setText("utf16");
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != dialog && ask.isShowing());
        assertTrue(QuickwordTest.texts(ask.getWindow().getDecorView()).contains(qw.getString(R.string.Do_you_want_to_replace)));
        // Nothing has been confirmed, and the existing file's length is expected to still be 62
        // bytes.
        assertEquals(62, other.length());
    }

    /** Each shown paragraph's text with the spans that style it. */
    private static String styled(Quickword qw)
    {
        StringBuilder sb = new StringBuilder();
        PageControl pc = qw.getPageControl();
        for (int i = 0; i < pc.drawArray.size(); i++)
        {
            AbstractDrawItem item = pc.drawArray.elementAt(i);
            // Items without a layout, or whose layout text is not Spanned, are left out.
            if (item != null && item.getStaticLayout() != null && item.getStaticLayout().getText() instanceof Spanned)
            {
                Spanned text = (Spanned) item.getStaticLayout().getText();
                sb.append(text).append(':');
                // Each span adds its class name and, for size, style and colour spans, its value;
                // a bold StyleSpan, for instance, appends " StyleSpan1".
                for (Object span : text.getSpans(0, text.length(), Object.class))
                {
                    sb.append(' ').append(span.getClass().getSimpleName());
                    if (span instanceof AbsoluteSizeSpan)
                        sb.append(((AbsoluteSizeSpan) span).getSize());
                    if (span instanceof StyleSpan)
                        sb.append(((StyleSpan) span).getStyle());
                    if (span instanceof ForegroundColorSpan)
                        sb.append(((ForegroundColorSpan) span).getForegroundColor());
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** The main part of the .docx that Save As writes. */
    private static String savedDocumentXml(String resource) throws Exception
    {
        String type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        // The zip is closed by try-with-resources once the entry has been read.
        try (ZipFile zip = new ZipFile(saveAs(resource, type, "docx")))
        {
            return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
        }
    }

    private static String saveAsAndReopen(String resource, String type, String extension) throws Exception
    {
        return QuickwordTest.shownText(QuickwordTest.open(saveAs(resource, type, extension), type));
    }

    private static File saveAs(String resource, String type, String extension) throws Exception
    {
        Quickword qw = QuickwordTest.open(resource, type);
        // QuickwordTest.copy is used only for its folder; the saved file goes beside the copy as
        // copy1 plus the extension.
        File saved = new File(QuickwordTest.copy(resource).getParentFile(), "copy1." + extension);
        // Deleting first ensures that only this save can satisfy the exists check below.
        saved.delete();
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_save_as);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText("copy1");
        dialog.findViewById(android.R.id.button1).performClick();
        // The file appears after the click returns, so the test polls for it and then idles the
        // looper once more.
        waitFor(saved::exists);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.exists());
        return saved;
    }
}
