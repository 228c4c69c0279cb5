/*
 * Reads the section break type from a type element and stores it as a byte code on the parent
 * SectionDescription.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.xmlpull.v1.XmlPullParser;

public class XPOISectionTypeProcessor extends XPOIProcessor
{

   public XPOISectionTypeProcessor()
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","type");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      String type;
      // Type elements under any other parent are ignored.
      if(parent instanceof SectionDescription){
         type = xpp.getAttributeValue("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");
         // Mapping: continuous gives 3, evenPage 2, oddPage 1, nextColumn 4. Any other val, or a
         // missing one, matches no branch and leaves the current type as it was. Calling equals on
         // the literal keeps a null val from throwing.
         if("continuous".equals(type)){//$NON-NLS-1$
            ((SectionDescription)parent).setType((byte)3);
         }else if("evenPage".equals(type)){//$NON-NLS-1$
            ((SectionDescription)parent).setType((byte)2);
         }else if("oddPage".equals(type)){//$NON-NLS-1$
            ((SectionDescription)parent).setType((byte)1);
         }else if("nextColumn".equals(type)){//$NON-NLS-1$
            ((SectionDescription)parent).setType((byte)4);
         }
      }
      return null;

   }

}
