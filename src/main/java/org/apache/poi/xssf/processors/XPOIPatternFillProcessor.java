package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handle "patternFill" elements
 */
public class XPOIPatternFillProcessor extends XPOIProcessor
{
  // patternFill constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main",
          "patternFill");

  /**
   * Construct the XPOIPatternFillProcessor
   */
  public XPOIPatternFillProcessor()
  {
    // nothing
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
   * Parse the pattern fill element
   * 
   * @param xpp the pull parser
   * @param parent the parent fill
   * @return the object
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    // The fill reads its attributes from the parser's current element.
    XPOIPatternFill patternFill = new XPOIPatternFill(xpp);

    // Set current XPOIPatternFill to parent fill
    ((XPOIFill)parent).setPatternFill(patternFill);

    // The fill is returned as well as stored on the parent.
    return patternFill;
  }

}
