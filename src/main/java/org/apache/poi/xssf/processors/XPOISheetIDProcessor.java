package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.model.XPOISheetID;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles "sheet" elements. Each one holds the id of a worksheet, which is registered with the
 * document here.
 */
public class XPOISheetIDProcessor extends XPOIProcessor
{
  /**
   * Other parsers find this processor by this namespace and local-name pair.
   */
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "sheet");

  protected XSSFDocument m_document;

  public XPOISheetIDProcessor(final XSSFDocument document)
  {
    // Every sheet id parsed by this instance is registered with this document.
    m_document = document;
  }

  @Override
  public XPOIFullName getFullName()
  {
    return FULL_NAME;
  }

  /**
   * Handles the sheet element.
   * 
   * @param xpp the pull parser
   * @param parent the parent
   * @return always null
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOISheetID sheetId = new XPOISheetID(xpp);
    // The id is initialised before it is handed to the document, so the document only receives
    // initialised ids.
    sheetId.init();
    m_document.addSheetID(sheetId);
    // Returns null because the id is kept by the document.
    return null;
  }
}
