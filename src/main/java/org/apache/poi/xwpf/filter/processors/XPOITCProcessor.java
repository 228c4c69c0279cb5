/*
 * Turns each tc element into an XTableCell built from the parser, the shared block helper and the
 * document, and returns it unattached to the parent.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOITCProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFDocument m_document; 
   
   public XPOITCProcessor(XPOIBlockHelper blockHelper, XWPFDocument document)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tc");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Unlike paragraphs and tables, cells get no section description, and this processor is
      // constructed without a walker.
      return new XTableCell(xpp, m_blockHelper, this.m_document);
   }

}
