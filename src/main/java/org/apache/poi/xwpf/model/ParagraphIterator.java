/*
 * Iterates over selected blocks of a tree object, looking each one up through the ID list given at
 * construction, in list order.
 */
package org.apache.poi.xwpf.model;

import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.commonxml.model.XPOITreeObject;
import org.apache.poi.wpf.IBlock;

public class ParagraphIterator implements Iterator
{
	private ArrayList<Integer> m_paragraphsID;
	private XPOITreeObject<IBlock> m_block;
	private int m_count = 0;
	
	public ParagraphIterator(ArrayList<Integer> paragraphsID, XPOITreeObject<IBlock> block)
	{
		m_paragraphsID = paragraphsID;
		m_block = block;
	}
	
	public boolean hasNext()
	{
		if (m_count < m_paragraphsID.size())
			return true;
		else
			return false;
	}

	public Object next()
	{
		m_count++;
		Object o = null;
		try
		{
			
			// m_count is advanced before the lookup, so a failed lookup is logged, returned as
			// null, and skipped on the next call.
			o = m_block.getObject(m_paragraphsID.get(m_count-1));
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		
		return o;
	}

	public void remove()
	{
		// removal does nothing
	}

}
