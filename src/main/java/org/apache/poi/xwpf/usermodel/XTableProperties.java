package org.apache.poi.xwpf.usermodel;

import org.apache.poi.wpf.ITableProperties;

/**
 * Table properties such as spacing before and after the table.
 */
public class XTableProperties implements ITableProperties
{

    /**
     * Both spacings are always 0.
     */
    @Override
    public int getSpacingBefore()
    {
        return 0;
    }

    @Override
    public int getSpacingAfter()
    {
        return 0;
    }

}
