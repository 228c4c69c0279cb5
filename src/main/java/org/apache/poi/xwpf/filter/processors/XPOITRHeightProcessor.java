/*
 * Copies a trHeight element's val into the parent TableRowProperties as an integer row height.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableRowProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOITRHeightProcessor extends XPOIProcessor
{

   public XPOITRHeightProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","trHeight");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Other parents are ignored. For val="400", setHeight(400) is called; a missing val hands
      // null to Integer.parseInt, which, like a non-numeric value, throws NumberFormatException
      // out of parse.
      if(parent instanceof TableRowProperties){
         ((TableRowProperties)parent).setHeight
         (
             Integer.parseInt(
                              xpp.getAttributeValue("http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                                    "val")
                             )
        );
      }
      return null;

   }

}
