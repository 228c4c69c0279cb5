/*
 * Carries a store key derived from an object, a size estimate that StoreStrategy adds up, the
 * object's key in the key table, and an optional object that storeObject(StoreKey) queues under
 * the store key.
 */
package com.qo.android.filesystem;

import java.io.Serializable;

public class StoreKey
{
    private long size;

    // Key to store object 
    private Integer storeKey;
    
    // Current key of an object in KeyTable
    private Integer currentKey;

    private Serializable m_obj;

    public StoreKey(long size, Integer key, Integer currentKey)
    {
        this.size = size;
        storeKey = key;
        this.currentKey = currentKey;
    }

    public long getSize()
    {
        return size;
    }

    public Integer getKey()
    {
        return storeKey;
    }

    public Serializable getObj()
    {
        return m_obj;
    }

    public void setObj(Serializable obj)
    {
        m_obj = obj;
    }

    public Integer getCurrentKey()
    {
        return currentKey;
    }

}
