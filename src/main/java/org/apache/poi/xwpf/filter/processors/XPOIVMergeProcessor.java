/*
 * Records whether a table cell starts or continues a vertical merge, reducing a vMerge element to
 * one of two strings on the parent TableCellProperties. Elements under other parents are ignored.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIVMergeProcessor extends XPOIProcessor
{

   public XPOIVMergeProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","vMerge");//$NON-NLS-1$
   }
   

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      if(parent instanceof TableCellProperties){
         // Only a val equal to restart, ignoring case, gives restart. For example, val="Restart"
         // yields restart, while val="continue", any other value or no val at all yields continue.
         // The attribute is read twice, once for the null test and once for the comparison.
         if(
             (
                xpp.getAttributeValue(  
                                      "http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                      "val") 
                != null
             )  
             &&
             (
                "restart".equalsIgnoreCase(
                                           xpp.getAttributeValue(  
                                                                 "http://schemas.openxmlformats.org/wordprocessingml/2006/main", 
                                                                 "val")
                                          )
             )
        )
         {
            ((TableCellProperties)parent).setVMerge("restart");//$NON-NLS-1$
         }
         else
         {
            ((TableCellProperties)parent).setVMerge("continue");//$NON-NLS-1$
         }
      }
      return null;

   }

}
