/*
 * Turns a WordprocessingML p element into an XParagraph. The processor matches elements by the
 * name getFullName reports, and parse builds the paragraph from the pull parser positioned on that
 * element. It also passes the shared block helper, the document and the section description the
 * walker holds at that moment. The new paragraph is returned without being attached to the parent.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.filter.XWPFPropertiesWalker;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIPProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   /**
    * Protected so the drawing processor, which extends this class, can build its pictures against
    * the same document.
    */
   protected XWPFDocument m_document;
   XWPFPropertiesWalker m_walker; 
   
   public XPOIPProcessor(XPOIBlockHelper blockHelper, XWPFDocument document, XWPFPropertiesWalker walker)
   {
      m_blockHelper = blockHelper;
      this.m_document = document;
      this.m_walker = walker;
   }

   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","p");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      return new XParagraph(xpp, m_blockHelper, m_document, this.m_walker.getSectionDescription());
   }

}
