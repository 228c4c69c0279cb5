package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOINumberFormatsContainer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for number formats.
 */
public class XPOINumberFormatProcessor extends XPOIProcessor
{
  // numFmt constants
  private static final XPOIFullName FULL_NAME = new XPOIFullName(
          "http://schemas.openxmlformats.org/spreadsheetml/2006/main", "numFmt");

  /**
   * Constructs the number format parser
   */
  public XPOINumberFormatProcessor()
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
   * Parses the number format element and registers it in the number formats container
   * 
   * @param xpp the pull parser
   * @param parent the parent
   * @return always null
   */
  @Override
  public XPOIStubObject parse(final XmlPullParser xpp, final XPOIStubObject parent)
  {
    XPOIStubObject stub = super.parse(xpp, parent);

    // Only numFmt elements directly inside numFmts are registered. The same element name in any
    // other place is parsed but ignored.
    if (parent != null
            && parent.getFullName() != null
            && parent.getFullName().getName()
                    .equals("numFmts"))
    {
      String formatsCodeAttr = stub
              .getAttribute("formatCode");
      String numFormatId_Attr = stub
              .getAttribute("numFmtId");

      // Both attributes are needed. If either one is absent, nothing is registered.
      if (formatsCodeAttr != null && numFormatId_Attr != null)
      {
        String numFormat = formatsCodeAttr;
        int numFormatId = 0;
        String numFormatIdStr = numFormatId_Attr;
        try
        {
          // A non-numeric or out-of-range id such as "12a" or "99999999999" fails here. The format
          // is then not registered.
          numFormatId = Integer.parseInt(numFormatIdStr);
        }
        catch (Exception ex)
        {
          // invalid id: register nothing
          return null;
        }

        // Registration goes to a static container shared by every caller, not to the parent
        // object.
        XPOINumberFormatsContainer.addNumberFormat(numFormatId, numFormat);
      }

    }

    return null;
  }

}
