package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles "mergeCell" elements
 */
public class XPOIMergeCellProcessor extends XPOIProcessor
{

  // mergeCell constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "mergeCell");

  /**
   * Constructs the XPOIMergeCellProcessor
   */
  public XPOIMergeCellProcessor()
  {
  }

  /**
   * @see org.apache.poi.commonxml.processors.XPOIProcessor#getFullName()
   */
  @Override
  public XPOIFullName getFullName()
  {
    // Other parsers find this processor by this namespace and local-name pair.
    return FULL_NAME;
  }

  /**
   * Parses the merge cell element
   * 
   * @param xpp the pull parser
   * @param parent the parent sheet
   * @return always null
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    // The base parse yields the element stub whose "ref" attribute names the merged range.
    XPOIStubObject object = super.parse(xpp, parent);
    String mergedCellRef = object.getAttribute("ref");
    // A mergeCell without a ref is not skipped; it aborts parsing with a RuntimeException.
    if (object != null && mergedCellRef != null)
    {

      // Add current mergeCell reference into current sheet
      ((XPOISheet)parent).addMergeCellRegion(mergedCellRef);

    }
    else
    {
      throw new RuntimeException(
              "refis required for mergeCell according to 2007 specification!");
    }

    // Returns null because the region is stored on the sheet, not returned.
    return null;
  }
}
