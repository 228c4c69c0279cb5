package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.gep.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.poi.hwpf.HWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Save As from the word processor's menu: QWSaveAsDlg, then MVDocxAdapter.onSave writing the
 * document in the format it was opened in, and the saved file opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickwordSaveAsTest
{
    @Test
    public void aDocxSavedAsANewNameOpensWithItsTextStylesAndTable() throws Exception
    {
        Quickword qw = reopen(onCard("sample.docx"), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        File saved = saveAs(qw, "copy", "copy.docx");
        Quickword again = reopen(saved, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        String shown = QuickwordTest.shownText(again);
        assertTrue(shown, shown.contains("Sample title"));
        assertTrue(shown, shown.contains("First bullet"));
        assertTrue(shown, shown.contains("Cell B2"));
        assertEquals(styled(qw), styled(again));
    }

    @Test
    public void aTextSavedAsANewNameKeepsEveryLine() throws Exception
    {
        Quickword qw = reopen(onCard("utf8.txt"), "text/plain");
        File saved = saveAs(qw, "copy", "copy.txt");
        Quickword again = reopen(saved, "text/plain");
        assertEquals(QuickwordTest.shownText(qw), QuickwordTest.shownText(again));
    }

    @Test
    public void aDocSavedAsANewNameHoldsItsText() throws Exception
    {
        // Written into the blank document built from res/raw; read back through HWPF.
        Quickword qw = reopen(onCard("sample.doc"), "application/msword");
        File saved = saveAs(qw, "copy", "copy.doc");
        String text = new HWPFDocument(new FileInputStream(saved)).getRange().text();
        assertTrue(text, text.contains("Sample title"));
        assertTrue(text, text.contains("First bullet"));
        assertTrue(text, text.contains("Second page text"));
    }

    @Test
    public void anExistingNameAsksBeforeReplacingAndAnEmptyNameIsRefused() throws Exception
    {
        File other = new File(Environment.getExternalStorageDirectory(), "other.txt");
        Files.write(other.toPath(), "kept".getBytes());
        Quickword qw = reopen(onCard("utf8.txt"), "text/plain");
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_save_as);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dlg.findViewById(R.id.file_name);
        Button save = (Button) dlg.findViewById(android.R.id.button1);

        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("  ");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(qw.getString(R.string.enter_name)));
        assertTrue(dlg.isShowing());

        name.setText("other");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains(qw.getString(R.string.Do_you_want_to_replace)));
        ((Button) ask.findViewById(android.R.id.button2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.isShowing());
        assertEquals("kept", new String(Files.readAllBytes(other.toPath())));
    }

    private static String texts(Dialog dialog)
    {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb)
    {
        if (view instanceof TextView)
        {
            sb.append(((TextView) view).getText()).append('\n');
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Each shown paragraph's text with the spans that style it. */
    private static String styled(Quickword qw)
    {
        StringBuilder sb = new StringBuilder();
        PageControl pc = qw.getPageControl();
        for (int i = 0; i < pc.drawArray.size(); i++)
        {
            AbstractDrawItem item = pc.drawArray.elementAt(i);
            if (item != null && item.getStaticLayout() != null && item.getStaticLayout().getText() instanceof Spanned)
            {
                Spanned text = (Spanned) item.getStaticLayout().getText();
                sb.append(text).append(':');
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

    private static File saveAs(Quickword qw, String name, String fileName) throws Exception
    {
        File target = new File(Environment.getExternalStorageDirectory(), fileName);
        target.delete();
        shadowOf(qw).clickMenuItem(R.id.menu_quickword_save_as);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.file_name)).setText(name);
        ((Button) dlg.findViewById(android.R.id.button1)).performClick();
        for (int i = 0; i < 1000 && !(target.exists() && !new File(target.getPath() + "~").exists()); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(target.exists());
        return target;
    }

    /** The document on the memory card, where the file system's paths lie. */
    private static File onCard(String resource) throws Exception
    {
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        File file = new File(card, resource);
        Files.copy(QuickwordTest.copy(resource).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static Quickword reopen(File file, String type) throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        Quickword qw = Robolectric.buildActivity(Quickword.class, intent).setup().get();
        for (int i = 0; i < 1000 && !qw.getPageControl().isDocumentLoaded(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qw.getPageControl().isDocumentLoaded());
        return qw;
    }
}
