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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.gep.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
        assertEquals(QuickwordTest.shownText(qw), shown);
    }

    @Test
    public void aTextSavedAsANewNameKeepsEveryLine() throws Exception
    {
        Quickword qw = reopen(onCard("utf8.txt"), "text/plain");
        File saved = saveAs(qw, "copy", "copy.txt");
        Quickword again = reopen(saved, "text/plain");
        assertEquals(QuickwordTest.shownText(qw), QuickwordTest.shownText(again));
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
