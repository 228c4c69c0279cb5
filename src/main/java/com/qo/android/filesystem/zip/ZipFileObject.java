/*
 * Presents a path inside a ZIP archive as a FileObject by wrapping a TrueZIP File built over the
 * archive's real path, using a detector that treats only the "zip" suffix as an archive. Naming,
 * listing, type checks and timestamps delegate to that File, and child listings become new
 * ZipFileObjects that share the same parent archive object. Content is read by copying the entry
 * into a "zip" folder under the external temp directory and opening that copy. close() goes
 * through TrueZIP's static umount calls rather than anything held by this instance.
 */
package com.qo.android.filesystem.zip;

import android.content.Context;

import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.logger.Log;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.File;

import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFileObject extends FileObject
{
    private static final long serialVersionUID = 2033522208564506006L;

    private String internalPath;

    private FileObject parentFile;

    private File zipFile;

    /**
     * Wraps the archive's root: the archive's absolute path goes to the superclass and "/" becomes
     * the internal path.
     */
    public ZipFileObject(final FileObject fileObject)
    {
        super(fileObject, fileObject.getAbsolutePath());
        init(fileObject, "/");
    }

    /**
     * Wraps an entry at zipPath inside the archive; the superclass gets an empty path, so path
     * queries must go through the overrides below.
     */
    public ZipFileObject(final FileObject fileObject, final String zipPath)
    {
        super(fileObject, "");
        init(fileObject, zipPath);
    }

    private void init(final FileObject fileObject, final String zipPath)
    {
        this.internalPath = zipPath;
        this.parentFile = fileObject;
        // Only the "zip" suffix is detected as an archive; the null driver argument is ignored by
        // that constructor.
        final ArchiveDetector archiveDetector = new QuickofficeArchiveDetector("zip", null);
        zipFile = new File(new java.io.File(fileObject.getAbsolutePath()), zipPath, archiveDetector);
    }

    @Override
    public java.io.File[] listFiles(final FileFilter filter)
    {
        final java.io.File list[] = zipFile.listFiles(filter);
        if (list == null)
        {
            return null;
        }
        final FileObject fileList[] = new FileObject[list.length];
        for (int i = 0; i < list.length; i++)
        {
            // Each child keeps the original archive object and extends this object's internal
            // path, e.g. "docs" and entry "a.txt" give "docs/a.txt".
            fileList[i] = new ZipFileObject(parentFile, internalPath + "/" + list[i].getName());
        }
        return fileList;
    }

    @Override
    public FileObject[] listFiles(final FilenameFilter filter)
    {
        final java.io.File list[] = zipFile.listFiles(filter);
        if (list == null)
        {
            return null;
        }
        final FileObject fileList[] = new FileObject[list.length];
        for (int i = 0; i < list.length; i++)
        {
            fileList[i] = new ZipFileObject(parentFile, internalPath + "/" + list[i].getName());
        }
        return fileList;
    }

    @Override
    public String getName()
    {
        return FileSystemUtil.mangleName(zipFile.getName());
    }

    @Override
    public String getCanonicalPath() throws IOException
    {
        return FileSystemUtil.mangleName(zipFile.getPath());
    }

    @Override
    public String getPath()
    {
        return FileSystemUtil.mangleName(zipFile.getPath());
    }

    @Override
    public String getParent()
    {
        // A null parent from the inner File falls back to the parent of the archive file itself.
        String fileParent = zipFile.getParent();
        if (fileParent == null)
        {
            fileParent = parentFile.getParent();
        }
        return FileSystemUtil.mangleName(fileParent);
    }

    @Override
    public boolean isDirectory()
    {
        return zipFile.isDirectory();
    }

    @Override
    public boolean isFile()
    {
        return zipFile.isFile();
    }

    @Override
    public boolean delete(Context context)
    {
        Log.error("Not implemented yet.");
        return false;
    }

    @Override
    public long size()
    {
        // No native method to determine size for directory
        return getUniversalFileObjectSize(zipFile);
    }

    private long getUniversalFileObjectSize(final File object)
    {
        // Sums file lengths over the whole subtree, e.g. a folder holding a.txt (10 bytes) and
        // sub/b.txt (5 bytes) gives 15; an unlistable directory contributes 0.
        long result = 0;
        // Calculate full size of all files in directory tree
        if (object.isFile())
        {
            result = object.length();
        }
        else
        {
            final File nestedObjectList[] = (File[]) object.listFiles();
            if (nestedObjectList == null)
            {
                return result;
            }
            for (final File nestedObject : nestedObjectList)
            {
                if (nestedObject.isFile())
                {
                    result += nestedObject.length();
                }
                else
                {
                    result += getUniversalFileObjectSize(nestedObject);
                }
            }
        }
        return result;
    }

    @Override
    public long length()
    {
        return size();
    }

    @Override
    public long lastModified()
    {
        return zipFile.lastModified();
    }

    public void close()
    {
        try
        {
            // Two static unmount calls in sequence, the first with the boolean flag set; an
            // ArchiveException is only printed, so callers get no failure signal.
            File.umount(true);
            File.umount();
        }
        catch (ArchiveException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Extracts the entry first; if extraction failed the empty path returned makes the
     * FileInputStream constructor throw FileNotFoundException.
     */
    public InputStream getInputStream() throws FileNotFoundException
    {
        return new FileInputStream(getTempFilePath());
    }

    public String getTempFilePath()
    {
        final java.io.File tmp = new java.io.File(StorageHelper.getExternalTempDir(), "zip");
        tmp.mkdirs();

        final java.io.File tmpFile = new java.io.File(tmp.getPath(), getName());
        // Rejects entry names that canonicalise outside the temp folder, such as ones containing
        // "..", returning "" as for other failures.
        if (!isInsideDirectory(tmp, tmpFile))
        {
            Log.error("Entry name does not resolve inside temp directory: " + getName());
            return "";
        }
        OutputStream output;
        try
        {
            output = new FileOutputStream(tmpFile);
            try
            {
                // Copies the entry's bytes into the temp file; a false result means nothing usable
                // was written.
                final boolean catTo = zipFile.catTo(output);
                if (!catTo)
                {
                    Log.error("zipFile catTo failed: ");
                    return "";
                }
            }
            catch (final Exception e)
            {
                Log.error("getTempFilePath failed: ", e);
                return "";
            }
            finally
            {
                // Runs on every exit from the inner try, including the early returns, so the temp
                // file handle is not left open.
                IOUtils.closeQuietly(output);
            }

        }
        catch (final FileNotFoundException e)
        {
            Log.error("Can't open temp file when extracting: ", e);
            return "";
        }

        return tmpFile.getAbsolutePath();
    }

    private static boolean isInsideDirectory(final java.io.File dir, final java.io.File file)
    {
        try
        {
            // Appending the separator stops a sibling such as "zip2" from passing the prefix test
            // for folder "zip".
            final String base = dir.getCanonicalPath() + java.io.File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (final IOException e)
        {
            Log.error("Can't resolve temp file path: ", e);
            return false;
        }
    }

    @Override
    public boolean exists()
    {
        return zipFile.exists();
    }
}
