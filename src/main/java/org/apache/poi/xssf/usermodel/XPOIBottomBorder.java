/*
 * Parses a bottom border element and keeps its style attribute, which is "none" when absent. It
 * attaches itself to the given XPOICellBorders during construction, and its color is assigned
 * later through IColorable.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.IBorder;
import org.xmlpull.v1.XmlPullParser;

public class XPOIBottomBorder extends XPOIStubObject
  implements IColorable, IBorder
{
  private String borderStyle = "none";
  private XPOIColor borderColor;
  private boolean isBorderColorFound = false;

  public XPOIBottomBorder(XmlPullParser xpp, XPOICellBorders cellB)
  {
    super(xpp);
    String borderStyleAttr = getAttribute("style");
    if (borderStyleAttr != null) {
      this.borderStyle = borderStyleAttr;
    }
    // Registration happens in the constructor, so creating the object is enough to link it to its
    // border definition.
    cellB.setBottomBorder(this);
  }

  public String getStyle()
  {
    return this.borderStyle;
  }

  public XPOIColor getColor()
  {
    return this.borderColor;
  }

  public void setColor(XPOIColor newColor) {
    this.borderColor = newColor;
  }
}
