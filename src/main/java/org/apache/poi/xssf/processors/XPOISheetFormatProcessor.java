/*
 * Copies the sheetFormatPr element into the parent sheet's default row height and, when present,
 * its default column width. The base processor parses the element into a stub, whose string
 * attributes are converted with Double.parseDouble. Nothing is returned, so the element produces
 * no child object.
 */
package org.apache.poi.xssf.processors;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for the sheet format properties.
 */
public class XPOISheetFormatProcessor extends XPOIProcessor
{
  // sheetFormatPr constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
          "sheetFormatPr");

  public XPOISheetFormatProcessor()
  {

  }

  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  /**
   * Handles the sheetFormatPr element.
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    // A parent that is not a sheet, including null, is only logged; the element is then not read
    // and the sheet defaults stay unchanged.
    if (!(parent instanceof XPOISheet))
    {
      Log.error("Parent object must be instance of XPOISheet!");
    }
    else
    {
      XPOIStubObject object = super.parse(xpp, parent);

      // Get attribute: defaultRowHeight
      String defaultRowHeight = object
              .getAttribute("defaultRowHeight");
      // defaultRowHeight is required, and without it the parse fails with a RuntimeException. A
      // value such as "15" becomes 15.0, while text such as "abc" makes parseDouble throw
      // NumberFormatException.
      if (object == null || defaultRowHeight == null)
      {
        throw new RuntimeException(
                "defaultRowHeightis required for dimension according to 2007 specification!");
      }
      else
      // Everything is Ok
      {
        // Set DefaultRowHeight
        ((XPOISheet)parent).setDefaultRowHeight(Double.parseDouble(defaultRowHeight));
      }

      // Get attribute: defaultColWidth
      String defaultColumnWidth = object
              .getAttribute("defaultColWidth");
      // defaultColWidth is optional; when it is absent the sheet's column width is left as it was.
      if (object != null && defaultColumnWidth != null)
      {
        // Set DefaultColumnWidth
        ((XPOISheet)parent).setDefaultColumnWidth(Double.parseDouble(defaultColumnWidth));
      }
    }
    return null;
  }
}
