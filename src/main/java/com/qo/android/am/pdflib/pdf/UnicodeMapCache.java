package com.qo.android.am.pdflib.pdf;

import java.util.Arrays;

/**
 * Most-recently-used cache of up to size maps. A miss that parses pushes out the entry in the last
 * slot.
 */
class UnicodeMapCache
{

    // The number of entries in the unicode map cache.
    private static final int size = 4;
    UnicodeMap[] cache;

    UnicodeMapCache()
    {
        cache = new com.qo.android.am.pdflib.pdf.UnicodeMap[size];
        Arrays.fill(cache, null);
    }


    // Get a unicode map by encoding name, most recently used first.
    UnicodeMap getUnicodeMap(String encodingName)
    {
        UnicodeMap map;
        int i;

        // check cache
        if (cache[0] != null && cache[0].match(encodingName))
        {
            return cache[0];
        }
        for (i = 1; i < size; ++i)
        {
            if (cache[i] != null && cache[i].match(encodingName))
            {
                map = cache[i];
                // Shifts the earlier entries down one slot so the hit moves to the front and the
                // others keep their order.
                for (; i >= 1; --i)
                {
                    cache[i] = cache[i - 1];
                }
                cache[0] = map;
                return map;
            }
        }

        // not in the cache - parse it
        if ((map = TableUnicodeMap.parse(encodingName)) != null)
        {
            for (i = size - 1; i >= 1; --i)
            {
                cache[i] = cache[i - 1];
            }
            cache[0] = map;
            return map;
        }

        return null;
    }
};
