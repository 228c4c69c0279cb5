/*
 * Builds TableCellProperties for each tcPr element. The shd, vAlign, vMerge and tcW processors
 * write their values only when their parent is an object of this type.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOITCPRProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFDocument m_document;

   public XPOITCPRProcessor(XPOIBlockHelper blockHelper, XWPFDocument document)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tcPr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Only the parser is used; the stored block helper and document are not passed on, and the
      // parent is ignored.
      return new TableCellProperties(xpp);
   }

}
