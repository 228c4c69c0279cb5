package com.qo.android.quickcommon;

import com.qo.android.filesystem.SmartStorageHelper;

import java.io.IOException;
import java.io.Serializable;

import org.apache.poi.commonxml.processors.KeyGenerator;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;

/**
 * Keeps the parsed blocks of a document in a SmartStorageHelper, which may spill them to the
 * temporary storage and reload them on demand. Without a helper of its own, the shared
 * SmartStorageHelper instance is used, where the draw holders read the same keys.
 */
public class StoreBlockHelper extends XPOIBlockHelper
{
    private final SmartStorageHelper storageHelper;

    public StoreBlockHelper(String path)
    {
        this(path, SmartStorageHelper.getInstance());
    }

    public StoreBlockHelper(String path, SmartStorageHelper storageHelper)
    {
        super(path);
        this.storageHelper = storageHelper;
    }

    /**
     * Continues the key sequence of another helper, so keys already handed out stay unique.
     */
    public StoreBlockHelper(String path, KeyGenerator counter)
    {
        this(path);
        m_counter = counter;
    }

    @Override
    public boolean containKey(Integer key)
    {
        return storageHelper.containKey(key);
    }

    @Override
    public Object loadDataByKey(Integer key) throws IOException, ClassNotFoundException
    {
        return storageHelper.loadDataByKey(key);
    }

    @Override
    public void storeDataByKey(Serializable data, Integer key)
    {
        storageHelper.storeDataByKey(data, key);
    }
}
