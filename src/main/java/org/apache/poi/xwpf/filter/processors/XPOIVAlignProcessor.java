/*
 * Stores the val of a vAlign element on the parent table cell properties.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIVAlignProcessor extends XPOIProcessor
{

   public XPOIVAlignProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","vAlign");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // The value is passed as the raw string, with no check against allowed values. When val is
      // absent the pull parser returns null, and null is stored. Other parents are ignored.
      if(parent instanceof TableCellProperties){
         ((TableCellProperties)parent).setVAlign
         (
             xpp.getAttributeValue(  
                                   "http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                   "val")
         );
      }
      return null;

   }

}
