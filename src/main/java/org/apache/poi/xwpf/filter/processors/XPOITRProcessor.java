/*
 * Maps each tr element to an XTableRow constructed from the parser, the shared block helper and
 * the document.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOITRProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFDocument m_document; 
   
   public XPOITRProcessor(XPOIBlockHelper blockHelper, XWPFDocument document)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // The row is returned rather than added to the parent, and like cells it is built without a
      // section description.
      return new XTableRow(xpp, m_blockHelper, this.m_document);
   }

}
