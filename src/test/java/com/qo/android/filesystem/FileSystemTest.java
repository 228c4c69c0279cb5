package com.qo.android.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The path rules the file manager rests on: display names for the card ("Memory card/...") and
 * back, extensions and the real path behind a FileObject.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSystemTest
{
    private Context context;
    private String card;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        FileSystemUtil.updateFSPaths(context);
        card = Environment.getExternalStorageDirectory().getPath();
    }

    @Test
    public void mangleShowsTheCardAndRecentsByNameAndDemangleGoesBack()
    {
        assertEquals("Memory card/docs/a.doc", FileSystemUtil.manglePath(card + "/docs/a.doc"));
        assertEquals(card + "/docs/a.doc", FileSystemUtil.demanglePath("Memory card/docs/a.doc"));
        assertEquals("Recent documents", FileSystemUtil.manglePath("/recents"));
        assertEquals("/recents", FileSystemUtil.demanglePath("Recent documents"));
        assertEquals("/elsewhere/a.doc", FileSystemUtil.manglePath("/elsewhere/a.doc"));
        assertEquals("/elsewhere/a.doc", FileSystemUtil.demanglePath("/elsewhere/a.doc"));
    }

    @Test
    public void extensionIsTheLastDotOnLowercased()
    {
        assertEquals(".gz", FileSystemUtil.getExtension("archive.tar.gz"));
        assertEquals(".doc", FileSystemUtil.getExtension("REPORT.DOC"));
        assertEquals(".profile", FileSystemUtil.getExtension(".profile"));
        assertEquals("", FileSystemUtil.getExtension("README"));
    }

    @Test
    public void fileObjectShowsTheDisplayPathButOpensTheRealOne() throws IOException
    {
        File real = new File(card, "letters/a.txt");
        real.getParentFile().mkdirs();
        Files.write(real.toPath(), "hi".getBytes(StandardCharsets.US_ASCII));

        FileObject file = new FileObject("Memory card/letters/a.txt");

        assertEquals("Memory card/letters/a.txt", file.getPath());
        assertEquals("Memory card/letters/a.txt", file.getCanonicalPath());
        assertEquals(real.getPath(), file.getAbsolutePath());
        assertTrue(file.getAbsoluteFile().isFile());
        assertEquals(Uri.fromFile(real), Uri.fromFile(file));
    }
}
