/*
 * Handles lastRenderedPageBreak elements by flagging the enclosing character run; no model object
 * is created for the element itself.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.xmlpull.v1.XmlPullParser;

public class XPOIPageBreakProcessor extends XPOIProcessor
{

   public XPOIPageBreakProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","lastRenderedPageBreak");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Marks the enclosing run as carrying a rendered page break.
      if(parent instanceof XCharacterRun){
         ((XCharacterRun)parent).setRenderedPageBreak(true);
      }
      // Null is returned in every case; if the parent is not an XCharacterRun, the element has no
      // effect at all.
      return null;

   }

}
