/*
 * Reads a tcW element into the parent TableCellProperties: the w attribute becomes the cell width
 * and the type attribute decides the auto-width flag. Elements under other parents are ignored.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIWProcessor extends XPOIProcessor
{

   public XPOIWProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","tcW");//$NON-NLS-1$
   }
   

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      if(parent instanceof TableCellProperties){
         // A non-numeric w makes Integer.parseInt throw NumberFormatException before type is read.
         String strWVal = xpp.getAttributeValue(  
                                                "http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                                "w"
                                               );
         // Each attribute is applied only when present, so a missing one leaves the earlier value
         // alone. For w="2400" type="dxa", the width becomes 2400 and auto-width false;
         // type="auto" alone sets auto-width true without touching the width.
         if(null != strWVal)
         {
            ((TableCellProperties)parent).setWidth(Integer.parseInt(strWVal));
         }

         // The same variable is reused to hold the type attribute.
         strWVal = xpp.getAttributeValue(  
                                         "http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                         "type"
                                        );
         if(null != strWVal)
         {
            ((TableCellProperties)parent).setAutoWidth("auto".equals(strWVal));//$NON-NLS-1$
         }
      }
      return null;

   }
}
