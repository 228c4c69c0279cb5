/*
 * A spreadsheet document whose common content is made of ICell items, adding the active sheet's
 * index and the sheet IDs.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.commonapi.ICommonDocument;
import org.apache.poi.ssf.ICell;
import org.apache.poi.xssf.model.XPOISheetID;

public interface ISSFDocument extends ICommonDocument<ICell> {
    int getActiveSheetIndex();

    ArrayList<XPOISheetID> getSheetIDs();
}
