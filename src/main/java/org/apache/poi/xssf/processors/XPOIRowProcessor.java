package org.apache.poi.xssf.processors;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIRow;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles "row" elements
 */
public class XPOIRowProcessor extends XPOIProcessor
{
  /** block helper */
  private XPOIBlockHelper m_blockHelper;

  /**
   * Other parsers find this processor by this namespace and local-name pair.
   */
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "row");

  /**
   * Constructs the XPOIRowProcessor
   * 
   * @param blockHelper the block helper
   */
  public XPOIRowProcessor(final XPOIBlockHelper blockHelper)
  {
    // The helper is passed to every row this processor creates.
    m_blockHelper = blockHelper;
  }

  /**
   * @see org.apache.poi.commonxml.processors.XPOIProcessor#getFullName()
   */
  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  /**
   * Handles the row element.
   * 
   * @param xpp the pull parser
   * @param parent the parent sheet
   * @return the row, or null if the parent is not a sheet
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIRow row = null;
    // A row outside a sheet is logged and yields null instead of throwing, so parsing continues.
    if (!(parent instanceof XPOISheet))
    {
      Log.error("Parent object must be instance of XPOISheet!");
    }
    else
    {
      // The row is created from the parser's current element. It is not added to the sheet here.
      row = new XPOIRow(xpp, m_blockHelper);
    }

    return row;
  }

}
