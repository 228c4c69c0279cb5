/*
 * A stub object that can store itself through an XPOIBlockHelper under a numeric key.
 * m_blockHelper is transient, so Java serialization skips it, and it must be set again with
 * setBlockHelper before a deserialized object is cached.
 */
package org.apache.poi.commonxml.model;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOICachedObject extends XPOIStubObject
{
	protected int m_sharedID;
	protected transient XPOIBlockHelper m_blockHelper;
	
	public XPOICachedObject(XmlPullParser xpp, XPOIBlockHelper blockHelper)
	{
		super(xpp);
		m_blockHelper = blockHelper;
	}
	
	public XPOICachedObject(XPOIBlockHelper blockHelper)
	{		
		m_blockHelper = blockHelper;
	}

	public void setBlockHelper(XPOIBlockHelper blockHelper)
	{
		m_blockHelper = blockHelper;
	}

	public XPOIBlockHelper getBlockHelper()
	{
		return m_blockHelper;
	}

	/**
	 * Takes the next key from the helper, keeps it in m_sharedID, then stores this object under
	 * that key. toCache(int) stores under the given index and leaves m_sharedID unchanged.
	 */
	public void toCache() throws StorageException
	{
		m_sharedID = m_blockHelper.getCountNext(this);
		m_blockHelper.storeDataByKey(this, m_sharedID);
	}
	
	public void toCache(int index) throws StorageException
	{
		m_blockHelper.storeDataByKey(this, index);
	}	
}
