/*
 * Runs FileUtils moves, copies, size counts and deletes on files on the external storage
 * directory. setUp refreshes FileSystemUtil's paths so that onCard can turn real paths into
 * display form. write gives each file a chosen size, so lengths show which file ended up where.
 * Name clashes in the destination are expected to produce "Copy of" names, not overwrites.
 */
package org.apache.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file jobs of the clipboard (paste after copy or cut) and of the delete dialog. Sources are
 * FileObjects in display form ("Memory card/..."), the destination a plain File, as Clipboard and
 * MenuItemAction.processPaste pass them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest
{
    private Context context;
    private File card;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // Must run before any manglePath call, which converts paths using what this sets up.
        FileSystemUtil.updateFSPaths(context);
        card = Environment.getExternalStorageDirectory();
    }

    private File write(String relative, int size) throws IOException
    {
        File file = new File(card, relative);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
        {
            // The cast wraps past 127. Only the file's size matters to the checks.
            data[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private FileObject onCard(File file)
    {
        return new FileObject(FileSystemUtil.manglePath(file.getPath()));
    }

    @Test
    public void moveTakesFileAndFolderAwayFromTheSource() throws IOException
    {
        File src = write("from/a.txt", 100);
        write("from/docs/b.txt", 10);
        write("from/docs/sub/c.txt", 20);
        File dest = new File(card, "to");
        // A 5 byte a.txt already in the destination forces a clash: the 100 byte file arrives as
        // "Copy of a.txt" and the old one keeps its 5 bytes.
        write("to/a.txt", 5);

        String moved = FileUtils.moveFileToDirectory(onCard(src), dest, false, context, null);
        // The folder moves with its subfolder, and the source folder must be gone afterwards.
        FileUtils.moveDirectoryToDirectory(onCard(new File(card, "from/docs")), dest, false, context, null);

        assertEquals(new File(dest, "Copy of a.txt").getPath(), moved);
        assertEquals(100, new File(moved).length());
        assertEquals(5, new File(dest, "a.txt").length());
        assertFalse(src.exists());
        assertFalse(new File(card, "from/docs").exists());
        assertEquals(20, new File(dest, "docs/sub/c.txt").length());
    }

    @Test
    public void folderCopySizeAndDelete() throws IOException
    {
        write("tree/docs/b.txt", 10);
        write("tree/docs/sub/c.txt", 20);
        File docs = new File(card, "tree/docs");

        // Copying docs into the folder that already holds it clashes on the name, so the copy is
        // "Copy of docs".
        FileUtils.copyDirectoryToDirectory(onCard(docs), new File(card, "tree"), context, null);
        File copy = new File(card, "tree/Copy of docs");

        // 10 + 20 = 30 bytes, counted through the subfolder.
        assertEquals(30, FileUtils.sizeOfDirectory(onCard(copy)));
        FileUtils.deleteDirectory(onCard(copy), context);
        assertFalse(copy.exists());
        // The first delete removes the file and returns true. The second finds nothing and returns
        // false.
        assertTrue(FileUtils.deleteQuietly(onCard(new File(docs, "b.txt")), context));
        assertFalse(FileUtils.deleteQuietly(onCard(new File(docs, "b.txt")), context));
    }
}
