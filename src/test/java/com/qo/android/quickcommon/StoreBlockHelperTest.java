/*
 * Checks that StoreBlockHelper writes blocks into the storage it is given: the shared
 * SmartStorageHelper instance by default, or the spreadsheet's QSSmartStorageHelper. It also
 * checks that a helper built from another helper's path and counter goes on with the same key
 * sequence.
 */
package com.qo.android.quickcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.quicksheet.filesystem.QSSmartStorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The block store the document readers parse into (PPTXAdapter, MVDocxAdapter, Workbook2007Factory).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreBlockHelperTest
{
    @Test
    public void blocksAreKeptWhereTheirReadersLookForThem()
    {
        // The word draw holders read the blocks of a document through the shared instance.
        StoreBlockHelper document = new StoreBlockHelper("/tmp/unzipped");
        // next() hands out a fresh key from the helper's counter.
        int key = document.next();
        document.storeDataByKey("paragraph", key);
        assertTrue(document.containKey(key));
        assertEquals("paragraph", read(SmartStorageHelper.getInstance(), key));

        // The spreadsheet keeps its own store.
        StoreBlockHelper sheet = new StoreBlockHelper("/tmp/unzipped", QSSmartStorageHelper.getInstance());
        // A fixed key, so that the check below can look for it in the other store.
        sheet.storeDataByKey("row", 1000);
        assertEquals("row", read(QSSmartStorageHelper.getInstance(), 1000));
        assertFalse(SmartStorageHelper.getInstance().containKey(1000));
    }

    @Test
    public void aHelperTakingOverAnothersCounterGoesOnWithItsKeys()
    {
        StoreBlockHelper parsing = new StoreBlockHelper("/tmp/unzipped");
        parsing.next();
        parsing.next();
        // Sharing the counter means keys go on after the two taken above instead of starting
        // again.
        StoreBlockHelper afterParsing = new StoreBlockHelper(parsing.getPath(), parsing.getCounter());
        assertEquals(3, afterParsing.next());
    }

    private static Object read(SmartStorageHelper storage, int key)
    {
        try
        {
            return storage.loadDataByKey(key);
        }
        catch (Exception e)
        {
            // loadDataByKey declares a checked exception; wrapping it fails the test with the
            // cause attached.
            throw new AssertionError(e);
        }
    }
}
