/*
 * Builds TableRowProperties for each trPr element; the trHeight processor stores its height only
 * into a parent of this type.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableRowProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOITRPRProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFDocument m_document; 

   public XPOITRPRProcessor(XPOIBlockHelper blockHelper, XWPFDocument document)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","trPr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Only the parser is used; the block helper and document kept by the constructor and the
      // parent argument play no part.
      return new TableRowProperties(xpp);
   }

}
