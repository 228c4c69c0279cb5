/*
 * Completes the section description for a sectPr element and hands the walker a fresh one for the
 * section that follows. The description being filled is the one the walker holds at this point,
 * which the paragraph and table processors also pass to each object they create.
 */
package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.filter.XWPFWalker;
import org.apache.poi.xwpf.usermodel.SectionDescription;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * <pre>
 * &lt;xs:complexType name="CT_SectPr"&gt;
 * &lt;xs:sequence&gt;
 * &lt;xs:group ref="EG_HdrFtrReferences" minOccurs="0" maxOccurs="unbounded"/&gt;
 * &lt;xs:group ref="EG_SectPrContents" minOccurs="0" maxOccurs="1"/&gt;
 * &lt;/xs:sequence&gt;
 * &lt;xs:attributeGroup ref="AG_SectPrAttributes"/&gt;
 * &lt;/xs:complexType&gt;
 * </pre>
 */
public class XPOISectPrProcessor extends XPOIProcessor
{
   private XPOIBlockHelper m_blockHelper;
   private XWPFWalker m_walker;
   
   public XPOISectPrProcessor(XPOIBlockHelper blockHelper, XWPFWalker walker)
   {
      m_blockHelper = blockHelper;
      m_walker = walker;
   }
   
   
   @Override
   public XPOIFullName getFullName()
   {
      return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","sectPr");//$NON-NLS-1$
   }

   @Override
   public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      // Order matters: the element is parsed into the description the walker currently holds, and
      // only then is a fresh SectionDescription, built on the same block helper, set in its place,
      // so the parsed data never lands in the replacement.
      SectionDescription description = m_walker.getSectionDescription();
      description.parse(xpp);
      m_walker.setSectionDescription(new SectionDescription(m_blockHelper));

      // A sectPr inside paragraph properties also tells those properties to force-save the section
      // description; under any other parent this step is skipped.
      if(parent instanceof XParagraphProperties){
         ((XParagraphProperties)parent).forceSaveSectionDescription();
      }
      return description;

   }

}
