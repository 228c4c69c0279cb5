package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOITopBorder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds top-border items for whichever XPOICellBorders was last set through setCellBorder.
 */
public class XPOITopBorderProcessor extends XPOIProcessor
{
  // top constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
          "top");
  /** parent CellBorders */
  private static XPOICellBorders cellBorder;

  /**
   * This field is static, so it is shared by all instances. It must be set before the matching top
   * element is parsed, or the border goes to a stale or null owner.
   */
  public static void setCellBorder(XPOICellBorders cellB)
  {
    cellBorder = cellB;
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
   * Creates the top border item for the current cell borders
   * 
   * @param xpp the pull parser
   * @param parent the parent
   * @return the top border
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    // The parent argument is ignored; the owner comes only from the static field.
    return new XPOITopBorder(xpp, cellBorder);
  }

}
