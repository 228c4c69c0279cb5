/*
 * Handles spreadsheetml r elements, each a rich text run. A new XPOIRichTextRun that shares this
 * processor's block helper parses itself from the pull parser. It is attached to the parent when
 * the parent implements IStringProperties, and it is returned as the new object.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IStringProperties;
import org.apache.poi.xssf.usermodel.XPOIRichTextRun;
import org.xmlpull.v1.XmlPullParser;

public class XPOITextRunProcessor extends XPOIProcessor
{
  // r constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "r");

  /** block helper */
  XPOIBlockHelper m_blockHelper;

  public XPOITextRunProcessor(XPOIBlockHelper blockHelper)
  {
    m_blockHelper = blockHelper;
  }

  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIRichTextRun richTextRun = new XPOIRichTextRun(m_blockHelper);
    richTextRun.parse(xpp);

    // With any other parent, or with null, the run is not attached to anything, but it is still
    // returned to the caller.
    if (parent != null && parent instanceof IStringProperties)
      ((IStringProperties)parent).addRichTextRun(richTextRun);

    return richTextRun;
  }

}
