/*
 * Base for IStoreStrategy implementations, holding a key table of serializable values and a list
 * of loaded keys, both set from outside, plus a private lock that getLock exposes so callers
 * synchronize on one shared object.
 */
package com.qo.android.filesystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class AbstractStoreStrategy implements IStoreStrategy
{
    protected Hashtable<Integer, Serializable> m_keyTable;

    protected ArrayList<Integer> m_loaded;

    private Object m_lock = new Object();

    public void setLoaded(ArrayList<Integer> loaded)
    {
        m_loaded = loaded;
    }

    public void setKeyTable(Hashtable<Integer, Serializable> keyTable)
    {
        m_keyTable = keyTable;
    }

    public Object getLock()
    {
        return m_lock;
    }
}
