/*
 * Evicts objects that SmartStorageHelper marked as loaded: each one still held live in the shared
 * key table is queued to StorageHelper, and its table entry becomes the returned Integer key.
 */
package com.qo.android.filesystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class StoreStrategy extends AbstractStoreStrategy
{

    @Override
    public synchronized void freeMem(long size)
    {
        if (m_loaded != null)
        {
            Iterator<Integer> loadedKeysIterator = m_loaded.iterator();
            ArrayList<Integer> keysToRemove = new ArrayList<Integer>();
            long currentSize = 0;
           
            // Stops once the summed estimates reach size; at 3000 per object, size 7000 evicts
            // three objects (3000, 6000, 9000). Keys are removed from the loaded list after the
            // loop, not while iterating it.
            while (loadedKeysIterator.hasNext() && currentSize < size)
            {
                Integer currentKey = loadedKeysIterator.next();
                Serializable val = m_keyTable.get(currentKey);
                if (!(val instanceof Integer))
                {
                    StoreKey key = StorageHelper.storeObject(val);
                    currentSize += key.getSize();
                    m_keyTable.put(currentKey, key.getKey());
                    keysToRemove.add(currentKey);
                }
            }

            m_loaded.removeAll(keysToRemove);
        }
    }
}
