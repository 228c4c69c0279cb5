/*
 * Builds a map key from any number of style field values. The constructor stores the values in
 * order and computes a hash once. equals compares the stored values pairwise, and hashCode returns
 * the stored hash.
 */
package com.qo.android.spans;

import java.util.ArrayList;

/**
 * Saves fields of styles to combine into hash keys
 */

public class QOSpanHashKey
{
    private ArrayList<Object> keyfields = null;
    private int               hashcode  = 0;

    public QOSpanHashKey(Object... arguments)
    {
        int cnt = 0;

        keyfields = new ArrayList<Object>();
        hashcode = 0;

        // Only Integer, Float and String values add to the hash; other types are still compared by
        // equals. For example, 12, 1.5f and "Arial" give 12, then (int) 13.5 = 13, then 13 + 5 =
        // 18.
        cnt = arguments.length;
        for (int i = 0; i < cnt; i++)
        {
            Object o = arguments[i];
            keyfields.add(o);

            if (o instanceof Integer)
            {
                hashcode += (Integer) o;
            }

            if (o instanceof Float)
            {
                // The compound assignment narrows int plus float back to int, dropping the
                // fraction.
                hashcode += (Float) o;
            }

            if (o instanceof String)
            {
                String s = (String) o;
                hashcode += s.length();
            }
        }
    }

    /**
     * Simply compares each field of the key;
     */
    public boolean equals(Object o)
    {
        QOSpanHashKey other = (QOSpanHashKey) o;
        boolean rslt = false;
        // Keys of different lengths are never equal; otherwise each pair must be equal and in the
        // same position.
        rslt = keyfields.size() == other.keyfields.size() ? true : false;
        if (rslt)
        {
            for (int i = 0, sz = keyfields.size(); i < sz; i++)
            {
                Object elm1 = keyfields.get(i);
                Object elm2 = other.keyfields.get(i);
                if (!(elm1.equals(elm2)))
                { // Yes, can compare just like this;
                    rslt = false;
                    break;
                }
            }
        }
        return rslt;
    }

    public int hashCode()
    {
        return hashcode;
    }

    /**
     * Releases the stored values; hashCode keeps returning the stored hash afterwards.
     */
    public void freeMemory()
    {
        keyfields.clear();
        keyfields = null;
    }
}
