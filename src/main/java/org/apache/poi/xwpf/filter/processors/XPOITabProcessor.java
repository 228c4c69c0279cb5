/*
 * Marks the enclosing character run as containing a tab when a tab element is met.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.xmlpull.v1.XmlPullParser;

public class XPOITabProcessor extends XPOIProcessor
{

   public XPOITabProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tab");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // A tab under anything other than an XCharacterRun is ignored; null is returned either way,
      // so no object stands for the tab itself.
      if(parent instanceof XCharacterRun){
    	  ((XCharacterRun)parent).setTab(true);
      }
      return null;

   }

}
