/*
 * Builds a Shading from each shd element and stores it on whichever properties object contains it:
 * cell, paragraph or character properties.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIShadingProcessor extends XPOIProcessor
{

   public XPOIShadingProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","shd");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      Shading sh = new Shading(xpp);
      // The parent types are checked in this order; a parent of none of these types leaves the
      // shading unattached, though it is still returned.
      if(parent instanceof TableCellProperties){
         ((TableCellProperties)parent).setShading(sh);
      }else if(parent instanceof XParagraphProperties){
         ((XParagraphProperties)parent).setShading(sh);
      }else if(parent instanceof XCharacterProperties){
         ((XCharacterProperties)parent).setShading(sh);
      }
      return sh;
   }

}
