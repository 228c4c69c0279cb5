package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIStringItem;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles "si" elements
 */
public class XPOIStringItemProcessor extends XPOIProcessor
{
  // si constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "si");

  /** block helper */
  private XPOIBlockHelper m_blockHelper;

  /** XSSFDocument */
  private XSSFDocument m_doc;

  /**
   * Constructs the XPOIStringItemProcessor
   * 
   * @param doc the document
   * @param blockHelper the block helper
   */
  public XPOIStringItemProcessor(final XSSFDocument doc, final XPOIBlockHelper blockHelper)
  {
    // Both are handed to every string item created here.
    m_blockHelper = blockHelper;
    m_doc = doc;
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
   * Parses the String item element
   * 
   * @param xpp the pull parser
   * @param parent the parent
   * @return the object
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    // A fresh item is created for each si element. Neither the parser nor the parent is used here.
    return new XPOIStringItem(m_doc, m_blockHelper);
  }

}
