/*
 * Handles spreadsheetml rFont elements. The base processor parses the element into a stub, and its
 * val attribute is then passed as the font name to the parent, which must implement
 * IFontProperties.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRFontProcessor extends XPOIProcessor
{
  // rFont constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "rFont");

  public XPOIRFontProcessor()
  {

  }

  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIStubObject stub = super.parse(xpp, parent);

    if (parent != null)
    {
      // A missing val attribute yields null, and that null is still set as the font name. A parent
      // that is not IFontProperties throws ClassCastException.
      String nameVal = stub.getAttribute("val");
      ((IFontProperties)parent).setFontName(nameVal);
    }

    return null;
  }
}
