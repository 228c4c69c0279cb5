package org.apache.poi.xwpf.filter.processors;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Counts list items while a document is read: one counter per level of each list. The list and
 * level of the current item are set first, then next() counts the item.
 */
public class XPOICounterManager
{
    private Hashtable<Integer, ArrayList<Integer>> m_lists = new Hashtable<Integer, ArrayList<Integer>>();
    private int m_currentListId;
    private int m_currentLevelId;

    public void setCurrentListId(int listId)
    {
        m_currentListId = listId;
    }

    public int getCurrentListId()
    {
        return m_currentListId;
    }

    public void setCurrentLevelId(int levelId)
    {
        m_currentLevelId = levelId;
    }

    public int getCurrentLevelId()
    {
        return m_currentLevelId;
    }

    /**
     * Counts one item on the current level of the current list; the deeper levels start again.
     * The first item of a level counts 1, or startAt when restart is asked with a start value.
     */
    public void next(boolean restart, int startAt)
    {
        ArrayList<Integer> counters = getCounters();
        int value = counters.get(m_currentLevelId);
        if (value == 0)
        {
            value = restart && startAt > 0 ? startAt : 1;
        }
        else
        {
            value++;
        }
        counters.set(m_currentLevelId, value);
        // outer levels never counted stand at their first item
        for (int i = 0; i < m_currentLevelId; i++)
        {
            if (counters.get(i) == 0)
                counters.set(i, 1);
        }
        for (int i = m_currentLevelId + 1; i < counters.size(); i++)
        {
            counters.set(i, 0);
        }
    }

    /**
     * Counters of levels 0 to the current one of the current list.
     */
    public ArrayList<Integer> getCounterCollection()
    {
        return new ArrayList<Integer>(getCounters().subList(0, m_currentLevelId + 1));
    }

    private ArrayList<Integer> getCounters()
    {
        ArrayList<Integer> counters = m_lists.get(m_currentListId);
        if (counters == null)
        {
            counters = new ArrayList<Integer>();
            m_lists.put(m_currentListId, counters);
        }
        while (counters.size() <= m_currentLevelId)
        {
            counters.add(0);
        }
        return counters;
    }
}
