package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIRichTextRun;
import org.apache.poi.xssf.usermodel.XPOIRunProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for rich text run properties.
 */
public class XPOIRichTextRunPropertiesProcessor extends XPOIProcessor
{
  // rPr constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "rPr");

  /** block helper */
  private XPOIBlockHelper m_blockHelper;

  /**
   * Constructs the rich text run properties parser
   * 
   * @param blockHelper the block helper
   */
  public XPOIRichTextRunPropertiesProcessor(XPOIBlockHelper blockHelper)
  {
    // The helper is shared by every run-properties object this processor creates.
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
   * Parses the rich text run properties element
   * 
   * @param xpp the pull parser
   * @param parent the parent rich text run
   * @return the object
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIRunProperties richTextRunProps = new XPOIRunProperties(m_blockHelper);
    // The properties are filled from the parser before they are attached. The run therefore never
    // holds an unparsed instance.
    richTextRunProps.parse(xpp);

    // The parent must be an XPOIRichTextRun. With no parent, the properties are only returned.
    if (parent != null)
      ((XPOIRichTextRun)parent).setRunProperties(richTextRunProps);

    return richTextRunProps;
  }
}
