/*
 * Manages temporary storage: it picks a temp directory at init, writes raw streams there under
 * generated names, saves a pid per activity prefix, and persists single objects in app-private
 * files. Objects passed to storeObject are first held in a pending table and queued. A
 * low-priority background thread then takes the oldest queued key, serializes its object to a
 * shared-memory file or a temp file, and drops the pending copy. loadObject looks in the pending
 * table, then memory files, then temp files, so a queued object is readable at every stage. The
 * binary-data, pid and cleanup methods need init first, and otherwise log a warning and return a
 * default or do nothing.
 */
package com.qo.android.filesystem;

import android.content.Context;
import android.os.Environment;
import android.os.MemoryFile;
import android.os.StatFs;

import com.qo.logger.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.container.XPOIZIPManager;

public final class StorageHelper
{
    private static final String CAN_T_STORE_TEMP_FILE_OUTPUT = "Can't store temp file output: ";

    private static final String HIDDEN_QUICKOFFICE_DIR = "/.quickoffice";

    /**
     * 6 MiB, or 6291456 bytes: the usage level above which SmartStorageHelper asks for objects to
     * be evicted.
     */
    public static final long    USED_MEM_THRESHOLD     = 6 * 1024 * 1024;

    /**
     * 20 MiB; a volume must have more than this free to be picked for temp files at init.
     */
    private static final int  REQUIRED_TEMP_SPACE = 20 * 1024 * 1024;

    private static String intStorageBase = null;
    private static String extStorageBase = null;
    private static String tempStoragePath = null;
    private static String activityPrefix = null;
    private static boolean isInited = false;
    /**
     * Counter appended to the activity prefix to name binary temp files; cleanup resets it to 0,
     * so names restart after the directory is emptied.
     */
    private static int _recordNumber = 0;

    /**
     * Saved objects by store key, kept in shared memory; loadObject checks here before
     * sdcardFiles.
     */
    private static final Hashtable<Integer, MemoryFile> memoryFiles = new Hashtable<Integer, MemoryFile>();
    /**
     * Saved objects by store key, kept as files in the temp directory.
     */
    private static final Hashtable<Integer, File> sdcardFiles = new Hashtable<Integer, File>();

    /**
     * Objects queued by storeObject but not yet written; the writer removes an entry only after a
     * successful write, so a skipped or failed write leaves the object readable here.
     */
    private static final Hashtable<Integer, Serializable> tempObjectsStore = new Hashtable<Integer, Serializable>();
    /**
     * Pending keys are added at the head and taken from the tail, so the oldest is written first;
     * it also serves as the lock for the queue operations.
     */
    private static final LinkedList<Integer> storageFIFO = new LinkedList<Integer>();

    /**
     * While set, which it is from the start, objects are written to temp files instead of memory
     * files; a failed memory write sets it.
     */
    private static boolean memoryStorageFull = true;
    /**
     * Set after a failed temp-file write; from then on writes are skipped and objects stay in
     * tempObjectsStore.
     */
    private static boolean sdcardStorageFull = false;

    private static final StorageThread storageThread = new StorageThread();

    
    /**
     * Single background writer started by init; it drains storageFIFO one key at a time and
     * serializes outside the queue lock.
     */
    private static class StorageThread extends Thread
    {
        public StorageThread()
        {
            super("qo-storage-thread");
            this.setPriority(Thread.MIN_PRIORITY); // use lowest priority
        }

        @Override
        public void run()
        {
            boolean isFIFOEmpty = false; 
            while (!isInterrupted())
            {
                Serializable storeObject = null;
                // Once the queue has been found empty, each later pass begins with a 200 ms sleep.
                if (isFIFOEmpty)
                {
                    try
                    {
                        sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        // just catch the exception
                    }
                }

                synchronized (storageFIFO)
                {
                    if (storageFIFO.isEmpty())
                    {
                        isFIFOEmpty = true;
                        continue;
                    }
                    else
                    {
                        int objNum = storageFIFO.removeLast();
                        // A queued -1 carries no object and is skipped; a key whose pending entry
                        // is gone also yields null and is skipped.
                        if (objNum == -1)
                            storeObject = null;
                        else
                            storeObject = tempObjectsStore.get(objNum);
                    }
                }

                if (storeObject != null)
                {
                    storeObjectInternal(storeObject);
                }
            }
        }

    }

    /**
     * Runs only once per process; the flag also keeps the writer thread from being started twice,
     * which Thread.start would reject.
     */
    public static void init(Context context, String prefix)
    {
        if (!isInited)
        {
            intStorageBase = context.getFilesDir().getAbsolutePath();
            extStorageBase = Environment.getExternalStorageDirectory().getAbsolutePath();
            
            // Decide where we should store user's data.
            
            StatFs intStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Cast to long before multiplying so large volumes do not overflow int, e.g. 1000000
            // blocks of 4096 bytes is 4096000000.
            long intFreeSize = (long) intStatFs.getAvailableBlocks() * intStatFs.getBlockSize();

            long extFreeSize = 0;
            final boolean extMediaMounted = isMedialMounted();
            if (extMediaMounted)
            {
                StatFs extStatFs = new StatFs(extStorageBase);
                extFreeSize = (long) extStatFs.getAvailableBlocks() * extStatFs.getBlockSize();
            }
            
            Log.info("Storage: intFreeSize="+intFreeSize+" extFreeSize="+extFreeSize);
            
            // Internal storage is preferred whenever it has more than 20 MiB free; external
            // storage is used only if it is mounted and has room, and internal is the fallback
            // either way.
            if (intFreeSize > REQUIRED_TEMP_SPACE)
            {
                // Most of the times we can use internal memory 
                tempStoragePath = intStorageBase + "/temp";
            }    
            else if (extMediaMounted && extFreeSize > REQUIRED_TEMP_SPACE)
            {
                // Sometimes we can use external storage, but we have to be carefull as user can remove it during runs.
                tempStoragePath = extStorageBase + HIDDEN_QUICKOFFICE_DIR + "/temp";
            }
            else
            {
                // Finally we ran out of any options, so we will use internal.
                Log.warn("Storage space low: trying internal and hope for the best.");
                tempStoragePath = intStorageBase + "/temp";
            }
            
            Log.info("Storage path: " + tempStoragePath);

            // mkdirs creates any missing parents; its result is not checked, so a failure shows up
            // only on the first write.
            File tempStorage = new File(tempStoragePath);
            if (tempStorage.mkdirs())
            {
            }
            tempStorage.mkdir();

            activityPrefix = prefix;
            isInited = true;
            
            // Only this prefix clears the temp area, and it does so before the writer starts.
            if ("qo".equals(prefix))
            {
            	// root activity initializer
            	cleanup();
            }
            
            storageThread.start();
        }
    }

    /**
     * Empties both possible temp directories, not only the chosen one, closes every memory file
     * and forgets the saved file keys.
     */
    public static void cleanup()
    {
        if (!isInited)
        {
            Log.warn("Cleanup of non-inited storage: ignored");
        }
        else
        {
            emptyDir(new File(intStorageBase + "/temp"));
            emptyDir(new File(extStorageBase + HIDDEN_QUICKOFFICE_DIR + "/temp"));

            Enumeration<MemoryFile> filesEnumeration = memoryFiles.elements();
            while (filesEnumeration.hasMoreElements())
            {
                MemoryFile file = filesEnumeration.nextElement();
                file.close();
            }

            memoryFiles.clear();
            sdcardFiles.clear();

            _recordNumber = 0;
        }
    }

    /**
     * Simply puts current process's ID into pid file.
     */
    public static void storePid()
    {
        if (!isInited)
        {
            Log.warn("storePid called for non-inited storage: ignored");
        }
        else
        {
            // Writes the pid as a 4-byte big-endian int to <internal files dir>/<prefix>.pid,
            // replacing any earlier file; failures are only logged.
            final int pid = android.os.Process.myPid();
            File pidFile = new File(intStorageBase + "/" + activityPrefix + ".pid");
            DataOutputStream dos = null;
            try
            {
                dos = new DataOutputStream(new FileOutputStream(pidFile));
                dos.writeInt(pid);
                Log.info("Stored pid=" + pid + " in file: " + pidFile.getAbsolutePath());
            }
            catch (Exception err)
            {
                Log.error("Can't store pid file:", err);
            }
            finally
            {
                if (dos != null)
                {
                    try
                    {
                        dos.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
    }

    /**
     * Loads pid from pidfile stored by method {@link #storePid()}
     * 
     * @return loaded pid or -1 in case asked pid file is not found / wrong.
     *         Note, after loading the related pidfile is removed by this method.
     */
    public static int loadPid(String activityPrefix)
    {
        if (!isInited)
        {
            Log.warn("storePid called for non-inited storage: ignored");
            return -1;
        }
        else
        {
            // Reads the file that storePid wrote for the given prefix, which may differ from this
            // process's own prefix.
            File pidFile = new File(intStorageBase + "/" + activityPrefix + ".pid");
            if (!pidFile.exists())
            {
                return -1;
            }

            int pid = -1;
            DataInputStream dis = null;
            try
            {
                dis = new DataInputStream(new FileInputStream(pidFile));
                pid = dis.readInt();
            }
            catch (Exception err)
            {
                Log.error("Can't load pid file:", err);
            }
            finally
            {
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            
            // The file is deleted even when reading failed, so a second call returns -1.
            pidFile.delete();
            return pid;
        }
    }

    // internal optimization methods
    // ==============================================================

    public static StoreKey storeObject(Serializable obj)
    {
        // The key comes from the object's hash code, so objects with equal hash codes map to the
        // same key.
        StoreKey storeKey = generateObjectKey(obj, null);
        synchronized (storageFIFO)
        {
            // Queued at the head while the writer takes from the tail; the object stays in
            // tempObjectsStore until written, so loadObject can return it meanwhile.
            storageFIFO.addFirst(storeKey.getKey());
            tempObjectsStore.put(storeKey.getKey(), obj);
        }
        return storeKey;
    }
    
    /**
     * Queues the object attached to the given key under its store key; setObj must have been
     * called with a non-null object, since Hashtable rejects null values.
     */
    public static void storeObject(StoreKey obj)
    {
        synchronized (storageFIFO)
        {
            storageFIFO.addFirst(obj.getKey());
            tempObjectsStore.put(obj.getKey(), obj.getObj());
        }
    }
    

    private static void storeObjectInternal(Serializable obj)
    {
    	if (memoryStorageFull)
    	{
    		storeObjectInternalSdcard(obj);
    	}
    	else
    	{
    		// The key is recomputed from the hash code, as storeObject(Serializable) does, and it
    		// names both the memory file and the pending entry to drop.
    		StoreKey keyStore = generateObjectKey(obj, null);
    		int key = keyStore.getKey();

    		ObjectOutputStream objStream = null;
    		try
    		{
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();

    			objStream = new ObjectOutputStream(baos);
    			objStream.writeObject(obj);
    			objStream.flush();
    			objStream.close();

    			final int size = baos.size();

    			// Sized to the exact serialized length; purging is disabled so the system keeps
    			// the bytes until the file is closed.
    			MemoryFile mfile = new MemoryFile("" + key, size);
    			mfile.allowPurging(false);
    			mfile.writeBytes(baos.toByteArray(), 0, 0, size);

    			memoryFiles.put(key, mfile);
    			tempObjectsStore.remove(key);
    		}
    		catch (IOException e)
    		{
    			Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
    			// After one failure, every later object goes to temp files.
    			memoryStorageFull = true;
    		}
    	}
    }
    
    private static void storeObjectInternalSdcard(Serializable obj)
    {
    	// Skipping leaves the object in tempObjectsStore, where loadObject still finds it.
    	if (sdcardStorageFull)
    		return;
        
        StoreKey keyStore = generateObjectKey(obj, null);
        int key = keyStore.getKey();

        ObjectOutputStream objStream = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            // One file per key in the temp directory; a later object with the same key overwrites
            // it.
            File file = new File(tempStoragePath + "/" + key);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos, XPOIZIPManager.CHUNK_SIZE);

            objStream = new ObjectOutputStream(bos);
            objStream.writeObject(obj);
            objStream.flush();
            objStream.close();
            bos.close();
            fos.close();
            
            sdcardFiles.put(key, file);
            
            tempObjectsStore.remove(key);
        }
        catch (IOException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            sdcardStorageFull = true;
        }
        finally
        {
            // Closes the file stream on the failure path, where the explicit closes above were
            // skipped.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Fills buf from the start with up to len bytes, looping over short reads. It returns the
     * count read, which is less than len only at end of stream, or -1 if the stream ended before
     * any byte. Example: len 8192 with 5000 bytes left returns 5000, and the next call returns -1.
     */
    private static int readBlock(InputStream is, byte[] buf, int len) throws IOException
    {
        int total = 0;
        while (total < len)
        {
            int n = is.read(buf, total, len - total);
            if (n == -1)
            {
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }


    // ==============================================================

    public static String storeBinaryData(InputStream is)
    {
        if (!isInited)
        {
            Log.warn("storeBinaryData: context not set");
            return "";
        }

        // The name is the temp directory plus the prefix and a rising counter, e.g. prefix ab with
        // counter 7 gives <temp>/ab7.
        String uniqueName = tempStoragePath + "/" + activityPrefix + _recordNumber++;
        FileOutputStream os = null;

        int length = 0;

        byte buffer[] = new byte[XPOIZIPManager.CHUNK_SIZE];
        int readed = 0;

        try
        {
            os = new FileOutputStream(new File(uniqueName));
            // Copies until read returns 0 or -1; on failure the name becomes empty, but the partly
            // written file is left in place.
            while ((readed = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, readed);
                length += readed;
            }
        }
        catch (IOException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            uniqueName = "";
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ex)
                {
                   //ignore
                }
            }
        }

        return uniqueName;
    }

    public static String storeBinaryData(InputStream is, int length)
    {
        if (!isInited)
        {
            Log.warn("storeBinaryData: context not set");
            return "";
        }

        String uniqueName = tempStoragePath + "/" + activityPrefix + _recordNumber++;
        FileOutputStream os = null;
        try
        {
            os = new FileOutputStream(new File(uniqueName));
        }
        catch (FileNotFoundException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            return "";
        }

        final int bufSize = 8192;
        byte[] buf = new byte[bufSize];

        try
        {
            // Copies at most length bytes, one read per 8192-byte block: length 20000 gives 2
            // blocks and 3616 rest bytes. Short reads are topped up until the block is full or
            // the stream ends.
            int countBlocks = length / buf.length;
            int restBytes = length % buf.length;

            int read = 0;
            for (int i = 0; i < countBlocks; i++)
            {
                read = readBlock(is, buf, buf.length);
                if (read == -1)
                {
                    break;
                }
                os.write(buf, 0, read);
            }

            // Reads the remainder only if no earlier block hit end of stream.
            if ((read != -1) && (restBytes != 0))
            {
                read = readBlock(is, buf, restBytes);
                if (read != -1)
                {
                    os.write(buf, 0, read);
                }
            }
        }
        catch (IOException e)
        {
            Log.error(CAN_T_STORE_TEMP_FILE_OUTPUT, e);
            uniqueName = "";
        }
        finally
        {
            try
            {
                os.close();
            }
            catch (IOException ex)
            {
                // just catch the exception
            }
        }

        return uniqueName;
    }

    /**
     * Opens the path through an archive-aware file class, using the archive detector from
     * XPOIPart, and wraps it in a 64 KiB buffer. The caller must close the stream; null means not
     * inited or not found.
     */
    public static InputStream loadBinaryData(String key)
    {
        if (!isInited)
        {
            Log.warn("loadBinaryData: context not set");
            return null;
        }

        InputStream is;
        try
        {
            is = new de.schlichtherle.io.FileInputStream(new de.schlichtherle.io.File(key, XPOIPart.ARCHIVE_DETECTOR));
        }
        catch (FileNotFoundException e)
        {
            Log.error("Can't open temp file input: ", e);
            return null;
        }

        return new BufferedInputStream(is, 65536);
    }

    /**
     * Looks in pending objects first, so a queued object is returned as the same instance; then
     * memory files, then temp files. Any exception is logged and yields null.
     */
    public static Serializable loadObject(Integer key)
    {
        try
        {
            Serializable storeObject = tempObjectsStore.get(key);

            if (storeObject != null)
            {
                return storeObject;
            }
            else
            {
                MemoryFile mfile = memoryFiles.get(key);

    			if (mfile == null)
    			{
    				return loadObjectSdcard(key);
    			}

    			// Reads the whole memory file into a byte array and deserializes it; the memory
    			// file stays open and registered, so the object can be loaded again.
    			final int size = mfile.length();
    			final byte[] buf = new byte[size];
    			mfile.readBytes(buf, 0, 0, size);

    			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    			ObjectInputStream objStream = new ObjectInputStream(bais);

    			final Serializable resultObject = (Serializable) objStream.readObject();
    			objStream.close();

    			return resultObject;
            }
        }
    	catch (Exception e)
    	{
    		Log.error("Can't open temp file input: ", e);
    	}
        
        return null;
    }

    /**
     * A key with no temp file raises an exception that is caught below, so the result is null; the
     * file is kept after reading.
     */
    private static Serializable loadObjectSdcard(Integer key)
    {
        try
        {
            File file = sdcardFiles.get(key);
            
            if (file == null)
            {
                throw new IOException("loadObject: key="+key+" not found in sdcard files"); 
            }

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis, XPOIZIPManager.CHUNK_SIZE);

            ObjectInputStream objStream = new ObjectInputStream(bis);

            final Serializable resultObject = (Serializable) objStream.readObject();
            objStream.close();

            bis.close();
            fis.close();

            return resultObject;
        }
        catch (Exception e)
        {
            Log.error("Can't open temp file input: ", e);
        }

        return null;
    }
    
    public static long getBinaryDataSize(String key)
    {
        if (!isInited)
        {
            Log.warn("getBinaryDataSize: context not set");
            return 0;
        }
        // File.length gives 0 for a missing file.
        return new File(key).length();
    }

    public static String getTempDir()
    {
        return tempStoragePath;
    }

    /**
     * Builds the external temp path, creates it if needed and returns it; init is not checked.
     */
    public static String getExternalTempDir()
    {
        final String extTempStoragePath = extStorageBase + HIDDEN_QUICKOFFICE_DIR + "/temp";
        File tempStorage = new File(extTempStoragePath);
        if (tempStorage.mkdirs())
        {
        }
        tempStorage.mkdir();
        
        return extTempStoragePath;
    }
    
    /**
     * Deletes everything inside dir, depth first, but leaves dir itself; delete results are
     * ignored and true is always returned.
     */
    private static boolean emptyDir(File dir)
    {
        if (dir.isDirectory())
        {
            File[] children = dir.listFiles();
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    emptyDir(child);
                }
                child.delete();
            }
        }

        return true;
    }

    private static boolean isMedialMounted()
    {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Serializes tvector into an app-private file named ID, replacing its contents, through an
     * 8096-byte buffer (8 * 1012); errors are only logged.
     */
    public static void storePersistentInfo(String ID, Context context, Object tvector)
    {
        ObjectOutputStream dos = null;
        try
        {
            dos = new ObjectOutputStream(new BufferedOutputStream(context.openFileOutput(ID, Context.MODE_PRIVATE), 8 * 1012));
            dos.writeObject(tvector);
            dos.close();
        }
        catch (Exception e)
        {
            Log.error(e);
        }
        finally
        {
            IOUtils.closeQuietly(dos);
        }
    }

    /**
     * Returns the object saved by storePersistentInfo under ID, or null when the file is missing
     * or cannot be read.
     */
    public static Object getPersistentInfo(String ID, Context context)
    {
        Object s = null;
        ObjectInputStream dis = null;
        try
        {
           
            dis = new ObjectInputStream(new BufferedInputStream(context.openFileInput(ID), 8 * 1012));
            s = dis.readObject();
            dis.close();
        }
        catch (Exception e)
        {
            Log.log("failed to restore item stack");
            s = null;
        }
        finally
        {
            IOUtils.closeQuietly(dis);
        }
        return s;
    }
    
    /**
     * Every object gets a fixed size estimate of 3000, and currentKey is passed through unchanged;
     * StoreStrategy sums these sizes when freeing memory.
     */
    public static StoreKey generateObjectKey(Serializable object, Integer currentKey)
    {
        return new StoreKey(3000, object.hashCode(), currentKey);
    }
}
