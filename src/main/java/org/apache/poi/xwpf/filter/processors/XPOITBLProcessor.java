/*
 * Creates an XTable for each tbl element from the parser, the shared block helper, the document
 * and the walker's current section description. These are the same inputs the paragraph processor
 * uses.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.filter.XWPFPropertiesWalker;
import org.apache.poi.xwpf.usermodel.XTable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOITBLProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFDocument m_document; 
   private XWPFPropertiesWalker walker;
   
   public XPOITBLProcessor(XPOIBlockHelper blockHelper, XWPFDocument document, XWPFPropertiesWalker walker)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
      this.walker = walker;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tbl");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // The description is read when the tbl element is met, so a later sectPr that swaps the
      // walker's description does not change which instance this call passed; the table is
      // returned without being added to the parent.
      return new XTable(xpp, m_blockHelper, this.m_document, this.walker.getSectionDescription());
   }

}
