/*
 * Maps drawing elements to XPicture objects, reusing the paragraph processor's constructor to keep
 * the document reference in the inherited m_document field.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xwpf.filter.XWPFWalker;
import org.apache.poi.xwpf.usermodel.XPicture;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIPictureProcessor extends XPOIPProcessor
{

   public XPOIPictureProcessor(XPOIBlockHelper blockHelper, XWPFDocument document, XWPFWalker walker)
   {
      super( blockHelper,  document,  walker);
   }
   
   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","drawing");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // The block helper and walker handed to the constructor play no part here; the picture is
      // built from the parser and document only, and is returned without being added to the
      // parent.
      return new XPicture(xpp, m_document);
   }

}
