/*
 * Document contract that binds ICommonDocument's element type to IBlock and adds a getter and a
 * setter for an XPOIBlockHelper.
 */
package org.apache.poi.wpf;

import org.apache.poi.commonxml.commonapi.ICommonDocument;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;

public interface IWPFDocument extends ICommonDocument<IBlock>
{
    public XPOIBlockHelper getBlockHelper();

    public void setBlockHelper( XPOIBlockHelper blockHelper );

}
