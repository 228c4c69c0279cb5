/*
 * Reads the name attribute of a drawingml theme element and stores it as the theme name in the
 * shared XPOIColorScheme instance. Later code reads it through XPOIColorScheme.getInstance()
 * rather than from the parse result, which is always null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parse the theme name.
 */
public class XPOIThemeNameProcessor extends XPOIProcessor
{
  // theme constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/drawingml/2006/main", "theme");

  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIStubObject stub = super.parse(xpp, parent);
    String themeName = stub.getAttribute("name");

    // Without a name attribute, the theme name set earlier is kept.
    if (themeName != null)
      XPOIColorScheme.getInstance().setThemeName(themeName);

    return null;
  }
}
