/*
 * Checks FileSystemUtil and FileObject under Robolectric against the emulated external storage.
 * setUp refreshes the utility's paths, then records the storage root that the tests join with
 * relative paths. A fake media store keeps every cursor it returns so that the delete test can
 * check their state afterwards. The FileObject test writes a real file under the card and compares
 * what the object reports with that file.
 */
package com.qo.android.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The path rules the file manager rests on: display names for the card ("Memory card/...") and
 * back, extensions and the real path behind a FileObject.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSystemTest
{
    private Context context;
    /**
     * Absolute path of the external storage directory, the prefix that manglePath replaces with
     * the card's display name.
     */
    private String card;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // Must run before any mangle call, so that the utility's card path matches this run's
        // storage directory.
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
        // A path outside the card that is not the recents path comes back unchanged in both
        // directions.
        assertEquals("/elsewhere/a.doc", FileSystemUtil.manglePath("/elsewhere/a.doc"));
        assertEquals("/elsewhere/a.doc", FileSystemUtil.demanglePath("/elsewhere/a.doc"));
    }

    @Test
    public void extensionIsTheLastDotOnLowercased()
    {
        // Only the text after the last dot counts, so "archive.tar.gz" gives ".gz", not ".tar.gz".
        assertEquals(".gz", FileSystemUtil.getExtension("archive.tar.gz"));
        assertEquals(".doc", FileSystemUtil.getExtension("REPORT.DOC"));
        // A name that is only a leading dot still has an extension; a name with no dot gives the
        // empty string.
        assertEquals(".profile", FileSystemUtil.getExtension(".profile"));
        assertEquals("", FileSystemUtil.getExtension("README"));
    }

    @Test
    public void aDeleteNotificationClosesTheMediaStoreCursorsItReads()
    {
        // Holds each cursor the fake provider returns, in query order, so the test can count the
        // queries and check each one.
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // The media store: the deleted file is in the audio table.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider()
        {
            @Override
            public boolean onCreate()
            {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
            {
                // Built on the caller's projection so the columns match whatever is asked for; any
                // table other than audio gets an empty cursor.
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
                {
                    // One row: id 7 and the first selection argument echoed back, so the audio
                    // lookup matches the deleted path.
                    cursor.addRow(new Object[] { 7, args[0] });
                }
                cursors.add(cursor);
                return cursor;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args)
            {
                return 1;
            }

            @Override
            public String getType(Uri uri)
            {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values)
            {
                return null;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args)
            {
                return 0;
            }
        });

        FileSystemUtil.notifyOnDelete(context, card + "/music/a.mp3");

        // Exactly two queries are expected for this path, and both cursors must be closed whether
        // or not they held a row.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed());
        assertTrue(cursors.get(1).isClosed());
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
        // Only the absolute path leads to the real file written above; the path and the canonical
        // path keep the display form.
        assertEquals(real.getPath(), file.getAbsolutePath());
        assertTrue(file.getAbsoluteFile().isFile());
        // A Uri built from the FileObject points at the real file, not at the display path.
        assertEquals(Uri.fromFile(real), Uri.fromFile(file));
    }
}
