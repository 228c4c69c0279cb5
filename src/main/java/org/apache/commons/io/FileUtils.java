package org.apache.commons.io;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.FileCreateListener;
import com.qo.android.clipboard.FileDeleteListener;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.zip.ZipFileObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy, move and delete for the clipboard and the delete dialog. Copies run in chunks of
 * CHUNK_SIZE bytes and report each chunk to a ChunkListener, which may abort the copy by throwing
 * (CancelIOException). A pasted file or folder whose name is taken in the destination gets the
 * "copy of" name instead. Every file created or deleted is reported to the media provider.
 * <p>
 * The files passed in may be FileObjects, whose getPath() is the display form ("Memory card/..."),
 * so streams and new files are built from getAbsolutePath(), the real path.
 */
public class FileUtils
{
    /**
     * The clipboard's progress listener advances 4096 bytes per callback.
     */
    private static final int CHUNK_SIZE = 4096;

    private static final FileCreateListener createListener = new FileCreateListener()
    {
        public void notifyOnCreate(Context context, String fileName)
        {
            FileSystemUtil.notifyOnChange(context, new File(fileName));
        }
    };

    private static final FileDeleteListener deleteListener = new FileDeleteListener()
    {
        public void notifyOnDelete(Context context, String fileName)
        {
            FileSystemUtil.notifyOnDelete(context, fileName);
        }
    };

    /**
     * Sum of the lengths of all files below the directory; 0 for a directory that cannot be listed.
     */
    public static long sizeOfDirectory(File directory)
    {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                size += file.isDirectory() ? sizeOfDirectory(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Copies the file into destDir, under the "copy of" name if its name is taken there.
     * 
     * @return the path of the new file
     */
    public static String copyFileToDirectory(File srcFile, File destDir, Context context, ChunkListener listener)
            throws IOException
    {
        File destFile = getFreeFile(context, destDir, srcFile.getName());
        copyFile(srcFile, destFile, context, listener);
        return destFile.getPath();
    }

    /**
     * Moves the file into destDir, under the "copy of" name if its name is taken there. A rename is
     * tried first; otherwise the file is copied and the original deleted.
     * 
     * @return the path of the moved file
     */
    public static String moveFileToDirectory(File srcFile, File destDir, boolean createDestDir, Context context,
            ChunkListener listener) throws IOException
    {
        prepareDestDir(destDir, createDestDir);
        File destFile = getFreeFile(context, destDir, srcFile.getName());
        move(srcFile, destFile, context, listener);
        return destFile.getPath();
    }

    /**
     * Copies the directory with all its content into destDir, under the "copy of" name if its name
     * is taken there.
     */
    public static void copyDirectoryToDirectory(File srcDir, File destDir, Context context, ChunkListener listener)
            throws IOException
    {
        copyDirectory(srcDir, getFreeFile(context, destDir, srcDir.getName()), context, listener);
    }

    /**
     * Moves the directory into destDir, under the "copy of" name if its name is taken there.
     */
    public static void moveDirectoryToDirectory(File srcDir, File destDir, boolean createDestDir, Context context,
            ChunkListener listener) throws IOException
    {
        prepareDestDir(destDir, createDestDir);
        move(srcDir, getFreeFile(context, destDir, srcDir.getName()), context, listener);
    }

    /**
     * Deletes a file, or a directory with its content, and never throws.
     * 
     * @return true if it was deleted
     */
    public static boolean deleteQuietly(File file, Context context)
    {
        if (file == null)
        {
            return false;
        }
        try
        {
            if (file.isDirectory())
            {
                deleteDirectory(file, context);
                return true;
            }
            return delete(new File(file.getAbsolutePath()), context);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Deletes the directory with all its content.
     * 
     * @throws IOException if something could not be deleted
     */
    public static void deleteDirectory(File directory, Context context) throws IOException
    {
        File dir = new File(directory.getAbsolutePath());
        File[] files = dir.listFiles();
        if (files == null)
        {
            throw new IOException("Failed to list contents of " + dir);
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                deleteDirectory(file, context);
            }
            else if (!delete(file, context))
            {
                throw new IOException("Unable to delete file: " + file);
            }
        }
        if (!dir.delete())
        {
            throw new IOException("Unable to delete directory " + dir + ".");
        }
    }

    private static boolean delete(File file, Context context)
    {
        boolean deleted = file.delete();
        if (deleted)
        {
            deleteListener.notifyOnDelete(context, file.getPath());
        }
        return deleted;
    }

    private static void prepareDestDir(File destDir, boolean createDestDir) throws IOException
    {
        if (!destDir.exists() && createDestDir)
        {
            new File(destDir.getAbsolutePath()).mkdirs();
        }
        if (!destDir.isDirectory())
        {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
    }

    /**
     * The file named name in destDir, or, when that exists, the name prefixed with "Copy of"
     * (string copy_of_file), prefixed again until the name is free.
     */
    private static File getFreeFile(Context context, File destDir, String name)
    {
        File dir = new File(destDir.getAbsolutePath());
        File file = new File(dir, name);
        while (file.exists())
        {
            name = context.getString(ResourceHelper.getStringId("copy_of_file")) + " " + name;
            file = new File(dir, name);
        }
        return file;
    }

    private static void move(File src, File destFile, Context context, ChunkListener listener) throws IOException
    {
        File srcFile = new File(src.getAbsolutePath());
        if (srcFile.renameTo(destFile))
        {
            notifyCreated(destFile, context);
            // The clipboard's paste thread still walks the list that holds src; with the file
            // manager as context, notifyOnDelete would take src out of it.
            notifyDeleted(srcFile, context.getApplicationContext());
        }
        else if (src.isDirectory())
        {
            copyDirectory(src, destFile, context, listener);
            deleteDirectory(srcFile, context.getApplicationContext());
        }
        else
        {
            copyFile(src, destFile, context, listener);
            if (!delete(srcFile, context.getApplicationContext()))
            {
                delete(destFile, context);
                throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
            }
        }
    }

    private static void copyDirectory(File srcDir, File destDir, Context context, ChunkListener listener)
            throws IOException
    {
        File[] files = srcDir.listFiles();
        if (files == null)
        {
            throw new IOException("Failed to list contents of " + srcDir);
        }
        if (!destDir.mkdirs() && !destDir.isDirectory())
        {
            throw new IOException("Destination '" + destDir + "' directory cannot be created");
        }
        for (File file : files)
        {
            File destFile = new File(destDir, file.getName());
            if (file.isDirectory())
            {
                copyDirectory(file, destFile, context, listener);
            }
            else
            {
                copyFile(file, destFile, context, listener);
            }
        }
    }

    /**
     * Copies in chunks, calling the listener after each one. On any failure, a cancel included, the
     * partly written destination is deleted.
     */
    private static void copyFile(File srcFile, File destFile, Context context, ChunkListener listener)
            throws IOException
    {
        InputStream input = (srcFile instanceof ZipFileObject) ? ((ZipFileObject) srcFile).getInputStream()
                : new FileInputStream(srcFile.getAbsolutePath());
        OutputStream output = null;
        try
        {
            output = new FileOutputStream(destFile);
            byte[] buffer = new byte[CHUNK_SIZE];
            int n;
            while ((n = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, n);
                if (listener != null)
                {
                    listener.chunkAdded();
                }
            }
            output.close();
            output = null;
        }
        catch (IOException e)
        {
            IOUtils.closeQuietly(output);
            destFile.delete();
            throw e;
        }
        finally
        {
            input.close();
        }
        destFile.setLastModified(srcFile.lastModified());
        notifyCreated(destFile, context);
    }

    private static void notifyCreated(File file, Context context)
    {
        createListener.notifyOnCreate(context, file.getPath());
    }

    private static void notifyDeleted(File file, Context context)
    {
        deleteListener.notifyOnDelete(context, file.getPath());
    }
}
