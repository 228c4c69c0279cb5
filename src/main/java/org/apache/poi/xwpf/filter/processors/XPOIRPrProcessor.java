/*
 * Builds an XCharacterProperties from each rPr element at the parser's current position and
 * returns it; the parent argument is not used.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRPrProcessor extends XPOIProcessor
{
   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","rPr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      return new XCharacterProperties(xpp);
   }

}
