/*
 * Maps each pPr element to a new XParagraphProperties built from the parser at its start tag; the
 * elements nested in pPr then fill in that object.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.filter.XWPFPropertiesWalker;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * Maps w:pPr to a new XParagraphProperties; the nested paragraph elements fill it in.
 */
public class XPOIPPrProcessor extends XPOIProcessor
{
   XWPFPropertiesWalker m_walker;

   public XPOIPPrProcessor(XWPFPropertiesWalker walker)
   {
      this.m_walker = walker;
   }

   @Override
   public XPOIFullName getFullName()
   {
      // The name is built anew on each call rather than held in a field.
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","pPr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // The parent is not used: every pPr, whether under a paragraph or a style, gives a fresh
      // object.
      return new XParagraphProperties(xpp);
   }
}
