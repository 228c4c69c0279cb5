/*
 * Keeps a process-wide table of objects by integer id, where each entry is either the live object
 * or the Integer key under which StorageHelper saved it. storeDataByKey puts objects in and marks
 * them loaded. When estimated memory use passes StorageHelper.USED_MEM_THRESHOLD, the store
 * strategy evicts loaded objects, and loadDataByKey later reads an evicted one back into the
 * table. The table and the loaded list are guarded by the lock taken from the current strategy.
 */
package com.qo.android.filesystem;

import dalvik.system.VMRuntime;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class SmartStorageHelper
{
    // hashed by object Id:
    // could be serializable - actual object
    // could be an Integer - key to saved object
    private Hashtable<Integer, Serializable> keyTable = new Hashtable<Integer, Serializable>();

    // holds storage keys of object that are loaded into keyTable
    private ArrayList<Integer> loaded = new ArrayList<Integer>();

    private IStoreStrategy m_storeStrategy = new StoreStrategy();

    protected SmartStorageHelper()
    {
    }

    private static SmartStorageHelper instance = new SmartStorageHelper();

    public static SmartStorageHelper getInstance()
    {
        return instance;
    }

    private Object m_lock = m_storeStrategy.getLock();

    /**
     * Hands the shared table and loaded list to the new strategy so its freeMem works on the same
     * entries, then takes the strategy's lock for this class's guarded blocks.
     */
    public void setStrategy(IStoreStrategy storeStrategy)
    {
        m_storeStrategy = storeStrategy;
        m_storeStrategy.setKeyTable(keyTable);
        m_storeStrategy.setLoaded(loaded);
        m_lock = m_storeStrategy.getLock();
    }

    public void removeDataByKey(Integer key) throws IOException, ClassNotFoundException
    {
        synchronized (m_lock)
        {
            keyTable.remove(key);
            // The key is an Integer, so this removes it by value rather than by index.
            if (loaded.contains(key))
                loaded.remove(key);
        }
    }

    public Object loadDataByKey(Integer key) throws IOException, ClassNotFoundException
    {
        if (key == null)
        {
            return null;
        }

        Object val;
        synchronized (m_lock)
        {
            val = keyTable.get(key);
        }
        // An Integer value means the object was saved; it is read back outside the lock so slow
        // I/O does not block other callers.
        if (val instanceof Integer)
        {
            Serializable newVal = StorageHelper.loadObject((Integer)val);
            if (newVal != null)
            {
                synchronized (m_lock)
                {
                    // If the entry changed during the read, the fresh copy is returned without
                    // being stored, unless another caller already put a live object there, in
                    // which case that object is returned.
                    Object current = keyTable.get(key);
                    if (val.equals(current))
                    {
                        loaded.add(key);
                        keyTable.put(key, newVal);
                        val = newVal;
                    }
                    else
                    {
                        val = (current == null || current instanceof Integer) ? newVal : current;
                    }
                }

            }
            optimizeStore();
        }
        return val;
    }

    public void free()
    {
        synchronized (m_lock)
        {
            keyTable.clear();
            loaded.clear();
        }

    }

    public void storeDataByKey(Serializable obj, Integer key)
    {
        synchronized (m_lock)
        {
            keyTable.put(key, obj);

            if (!loaded.contains(key))
                loaded.add(key);
        }

        optimizeStore();

    }

    public void optimizeStore()
    {
        // Example: with 8 MiB in use, the strategy is asked to free 8388608 - 6291456 = 2097152
        // bytes.
        if (isFreeMemoryCritical(StorageHelper.USED_MEM_THRESHOLD))
        {
            m_storeStrategy.freeMem(this.getUsedMemory() - StorageHelper.USED_MEM_THRESHOLD);
        }        
    }
    
    public void freeStore(long size)
    {
        m_storeStrategy.freeMem(size);
    }

    /**
     * Frees the excess over the threshold plus size; if use is below the threshold by more than
     * size, the total is negative and StoreStrategy frees nothing.
     */
    public void optimizeStore(long size)
    {
        m_storeStrategy.freeMem(this.getUsedMemory() - StorageHelper.USED_MEM_THRESHOLD + size);
    }

    public boolean containKey(Integer key)
    {
        synchronized (m_lock)
        {
            return keyTable.containsKey(key);
        }
    }

    private boolean isFreeMemoryCritical(long threshhold)
    {
        return this.getUsedMemory() > threshhold;
    }

    /**
     * Sums the heap the runtime currently holds with the external allocations reported by the VM,
     * as a rough usage estimate.
     */
    private long getUsedMemory()
    {
        return Runtime.getRuntime().totalMemory() + VMRuntime.getRuntime().getExternalBytesAllocated();
    }
}
