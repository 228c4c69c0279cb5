package org.apache.poi.xwpf.filter.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

/**
 * <pre>
 *   &lt;xs:complexType name="CT_Fonts"&gt;
 * &lt;xs:attribute ref="w:ascii" use="optional"/&gt;
 * &lt;xs:attribute ref="w:hAnsi" use="optional"/&gt;
 * &lt;xs:attribute ref="w:eastAsia" use="optional"/&gt;
 * &lt;xs:attribute ref="w:cs" use="optional"/&gt;
 * &lt;xs:attribute ref="w:hint" use="optional"/&gt;
 * &lt;xs:attribute ref="w:asciiTheme" use="optional"/&gt;
 * &lt;xs:attribute ref="w:hAnsiTheme" use="optional"/&gt;
 * &lt;xs:attribute ref="w:eastAsiaTheme" use="optional"/&gt;
 * &lt;xs:attribute ref="w:cstheme" use="optional"/&gt;
 * &lt;/xs:complexType&gt;
 * </pre>
 */
public class XPOIRFontPropcessor extends XPOIProcessor
{
   private XWPFDocument m_document;
   
   public XPOIRFontPropcessor(XWPFDocument document)
   {
      m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","rFonts");//$NON-NLS-1$
      this.m_document = document;
   }
   
   /**
    * Only the w:ascii attribute is read, and the other attributes listed above are ignored.
    * Returns null, so rFonts yields no object of its own.
    */
   @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
   {
      /*
       * Only ascii attribute will be used.
       */
      new XPOIStubObject(xpp);
      // If the ascii attribute is missing, neither the parent properties nor the document font
      // list is touched.
      String fontName = xpp.getAttributeValue("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "ascii"); //$NON-NLS-1$ //$NON-NLS-2$
      if(fontName != null){
         if(parent instanceof XCharacterProperties){
            ((XCharacterProperties)parent).setStringFontName(fontName);
            m_document.addFontName(fontName);
         }
         // The font name is registered with the document even when the parent is not
         // XCharacterProperties.
         m_document.addFontName(fontName);
      }
      return null;

   }

}
