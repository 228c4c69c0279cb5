/*
 * Creates a character run for each r element and links it into its container when that container
 * is a paragraph or a hyperlink.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.HyperLink;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRProcessor extends XPOIProcessor
{
   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","r");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      XCharacterRun run = new XCharacterRun(xpp);
      // A run under any other kind of parent is still created and returned, but it is added to
      // nothing.
      if(parent instanceof XParagraph){
         ((XParagraph)parent).addCharacterRun(run);
      }else if(parent instanceof HyperLink){
         ((HyperLink)parent).addCharacterRun(run);
      }
      return run;
   }

}
