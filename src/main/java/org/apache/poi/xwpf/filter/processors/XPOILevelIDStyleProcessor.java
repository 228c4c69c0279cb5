/*
 * Reads the val of a style's ilvl element into the enclosing XListLevelProperties as its list
 * level. It gives no object of its own, so the element adds nothing to the tree.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevelProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * w:ilvl of a style's w:numPr: the list level of the style's list properties.
 */
public class XPOILevelIDStyleProcessor extends XPOIProcessor
{
   public XPOILevelIDStyleProcessor()
   {
      // The name is fixed in the constructor, so this processor matches only ilvl in the main
      // namespace.
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","ilvl");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Outside list properties the element is ignored; val is parsed as a decimal integer, so "1"
      // means the second level.
      if(parent instanceof XListLevelProperties){
         ((XListLevelProperties)parent).setListLevel(
               Integer.parseInt(xpp.getAttributeValue("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val")));
      }
      return null;
   }
}
