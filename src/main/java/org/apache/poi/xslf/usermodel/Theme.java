/*
 * Gathers a theme's scheme colour entries and resolves scheme colour ids to colour values. init
 * collects the SchemeColorEntry children in document order. It then stores this object through the
 * block helper under the key given to the constructor. resolveColor does a linear scan and returns
 * the first entry whose id matches.
 */
package org.apache.poi.xslf.usermodel;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.model.ColorScheme;
import org.apache.poi.xslf.model.SchemeColorEntry;

public class Theme extends XPOIStubObject implements ColorScheme
{
    /**
     * Empty until init runs, so any resolveColor call before then throws.
     */
    private List<SchemeColorEntry> colorScheme = new ArrayList<SchemeColorEntry>();

    private XPOIBlockHelper blockHelper;
    private Integer themeKey;

    public Theme(XPOIBlockHelper blockHelper, Integer themeKey)
    {
        this.blockHelper = blockHelper;
        this.themeKey = themeKey;
    }

    @Override
    public void init() throws StorageException {
        super.init();

        if (m_children != null) {
            for(XPOIStubObject child : m_children) {
                if (child instanceof SchemeColorEntry) {
                    SchemeColorEntry entry = (SchemeColorEntry)child;
                    colorScheme.add((SchemeColorEntry)child);
                }
            }
        }
        // Runs only after the scan, so the stored theme already holds its colour list.
        toCache();
    }

    public void toCache() throws StorageException
    {
        blockHelper.storeDataByKey(this, themeKey);
    }

    @Override
    public int resolveColor(String schemeColorId)
    {
        for(SchemeColorEntry schemeColor : colorScheme)
        {
            if(schemeColor.getColorId().equals(schemeColorId))
            {
                return schemeColor.getValue();
            }
        }
        // Thrown for an unknown id. Callers that need a fallback colour must catch it.
        throw new NoSuchElementException();
    }


    public Integer getKey() {
        return themeKey;
    }
}
