/*
 * Base for storage that saves and loads serializable data blocks under integer keys, with a shared
 * counter that hands out new keys. Subclasses supply containKey, loadDataByKey and storeDataByKey,
 * while setPercentage and notifyAdapter are empty hooks they may override.
 */
package org.apache.poi.commonxml.processors;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;

public abstract class XPOIBlockHelper
{
    public XPOIBlockHelper()
    {
    }

    public XPOIBlockHelper(String path)
    {
        m_path = path;
    }

    public String getPath()
    {
        return m_path;
    }

    public synchronized int next()
    {
        return m_counter.next();
    }

    public synchronized KeyGenerator getCounter()
    {
        return m_counter;
    }

    /**
     * Ignores p and draws the next key exactly as next does.
     */
    public synchronized int getCountNext(XPOIStubObject p)
    {
        return m_counter.next();
    }

    public int getCount()
    {
        return m_counter.getCount();
    }

    public void setPercentage(int current,int count) throws ForceCloseException
    {

    }

    public void notifyAdapter(Serializable block)
    {
    }

    public abstract boolean containKey(Integer key);

    public abstract Object loadDataByKey(Integer key) throws IOException, ClassNotFoundException;

    public abstract void storeDataByKey(Serializable data, Integer key);

    protected KeyGenerator m_counter = new KeyGenerator();
    protected String m_path;
}
