package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.apache.poi.xssf.usermodel.XPOIPresetColor;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for preset colors.
 */
public class XPOIPresetColorProcessor extends XPOIProcessor
{
  // prstClr constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/drawingml/2006/main", "prstClr");

  /**
   * Constructs the preset color parser
   */
  public XPOIPresetColorProcessor()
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
   * Parses the preset color element
   * 
   * @param xpp the pull parser
   * @param parent the parent
   * @return the object
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIPresetColor color = new XPOIPresetColor(xpp);
    // The color is registered in the shared color scheme under the local name of its enclosing
    // element. With no parent, or a parent without a name, it is returned but not registered.
    if (parent != null && parent.getFullName() != null)
      XPOIColorScheme.getInstance().addSystemColor(parent.getFullName().getName(), color);

    return color;
  }
}
