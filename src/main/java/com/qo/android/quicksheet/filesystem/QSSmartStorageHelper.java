/*
 * Caches serializable objects by integer key in one process-wide instance. A table value that is
 * an Integer stands for an object kept by StorageHelper; the first load swaps it for the loaded
 * object. Each store, and each load that reads from storage, then calls optimizeStore, which asks
 * the store strategy to free memory once free heap falls below 512 KB. The loaded set records keys
 * in first-use order.
 */
package com.qo.android.quicksheet.filesystem;

import com.qo.android.filesystem.IStoreStrategy;
import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.filesystem.StoreStrategy;

import dalvik.system.VMRuntime;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashSet;

public class QSSmartStorageHelper extends SmartStorageHelper {

    /**
     * Created eagerly when the class loads; the constructor is protected, so other code uses
     * getInstance.
     */
    private static QSSmartStorageHelper instance = new QSSmartStorageHelper();
    private IStoreStrategy m_storeStrategy;

    /**
     * 512 * 1024 = 524288 bytes of free heap; TOTAL_MEM_THRESHOLD is 6 MB = 6291456 bytes.
     */
    public static final long FREE_MEM_THRESHOLD = 512 * 1024;
    private static final long TOTAL_MEM_THRESHOLD = 1024 * 1024 * 6;
    /**
     * Hashtable rejects null keys and values, so storing a null object throws
     * NullPointerException.
     */
    private Hashtable<Integer, Object> keyTable;
    /**
     * Re-adding a key already present keeps its original position in the iteration order.
     */
    private LinkedHashSet<Integer> loaded;

    protected QSSmartStorageHelper() {
        keyTable = new Hashtable<Integer, Object>();
        loaded = new LinkedHashSet<Integer>();
        m_storeStrategy = new StoreStrategy();
    }

    /**
     * gets singleton instance of StorageHelper
     */
    public static SmartStorageHelper getInstance() {
        return instance;
    }

    @Override
    public void setStrategy(IStoreStrategy strategy) {
        m_storeStrategy = strategy;
    }

    @Override
    public synchronized void removeDataByKey(Integer key) throws IOException, ClassNotFoundException {
        keyTable.remove(key);
        if (loaded.contains(key)) {
            loaded.remove(key);
        }
    }

    /**
     * load data from cache or stored file if necessary
     */
    @Override
    public synchronized Object loadDataByKey(Integer key) throws IOException, ClassNotFoundException {
        // Returning early also keeps Hashtable.get from throwing on a null key.
        if (key == null) {
            return null;
        }
        Object obj = keyTable.get(key);
        // If loadObject returns null, the Integer handle stays in the table and is returned to the
        // caller.
        if (obj instanceof Integer) {
            loaded.add(key);
            Serializable loadedObject = StorageHelper.loadObject((Integer) obj);
            if (loadedObject != null) {
                keyTable.put(key, loadedObject);
                obj = loadedObject;
            }
            optimizeStore();
        }
        return obj;
    }

    @Override
    public synchronized void free() {
        keyTable.clear();
        loaded.clear();
    }

    @Override
    public synchronized void storeDataByKey(Serializable obj, Integer key) {
        keyTable.put(key, obj);
        if (!loaded.contains(key)) {
            loaded.add(key);
        }
        optimizeStore();
    }

    @Override
    public void optimizeStore() {
        // The amount requested is used memory minus 6 MB: with 8 MB in use the strategy is asked
        // for 2097152 bytes, and with less than 6 MB in use the request is negative.
        if (isFreeMemoryCritical(TOTAL_MEM_THRESHOLD)) {
            m_storeStrategy.freeMem(getUsedMemory() - TOTAL_MEM_THRESHOLD);
        }
    }

    @Override
    public void freeStore(long reserved) {
        m_storeStrategy.freeMem(reserved);
    }

    @Override
    public void optimizeStore(long reserved) {
        // Asks for the same excess plus the reserve, e.g. 8 MB used and 1 MB reserved asks for 3
        // MB, whatever the free heap is.
        m_storeStrategy.freeMem(getUsedMemory() - TOTAL_MEM_THRESHOLD + reserved);
    }

    @Override
    public boolean containKey(Integer i) {
        return keyTable.containsKey(i);
    }

    /**
     * The result depends only on Runtime.freeMemory compared with FREE_MEM_THRESHOLD.
     */
    private boolean isFreeMemoryCritical(long required) {
        return Runtime.getRuntime().freeMemory() < FREE_MEM_THRESHOLD;
    }

    private long getUsedMemory() {
        // Adds the heap size to the external bytes reported by the Dalvik VMRuntime.
        return Runtime.getRuntime().totalMemory() + VMRuntime.getRuntime().getExternalBytesAllocated();
    }
}
