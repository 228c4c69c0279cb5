/*
 * Sets up the walker for the styles part of a workbook. The constructor first empties the static
 * font, border, cell format, fill and number format containers, and then registers processors with
 * the base walker, which does the walking and dispatch. Dedicated processors cover cell formats,
 * borders, fills, fonts, colors and number formats. Plain XPOIDefaultProcessor instances cover
 * other elements such as xf, fills, font, cellStyles, colors, alignment and numFmts, each keyed by
 * the spreadsheetml main namespace and a local name. The walker keeps no fields of its own, so
 * whatever the processors collect lives outside this object.
 */
package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xssf.processors.XPOIBGColorProcessor;
import org.apache.poi.xssf.processors.XPOIBoldFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOIBottomBorderProcessor;
import org.apache.poi.xssf.processors.XPOICellBorderProcessor;
import org.apache.poi.xssf.processors.XPOICellXfsProcessor;
import org.apache.poi.xssf.processors.XPOIColorProcessor;
import org.apache.poi.xssf.processors.XPOIColorsProcessor;
import org.apache.poi.xssf.processors.XPOIFGColorProcessor;
import org.apache.poi.xssf.processors.XPOIFillProcessor;
import org.apache.poi.xssf.processors.XPOIFontCharsetProcessor;
import org.apache.poi.xssf.processors.XPOIFontFamilyProcessor;
import org.apache.poi.xssf.processors.XPOIFontNameProcessor;
import org.apache.poi.xssf.processors.XPOIFontProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeProcessor;
import org.apache.poi.xssf.processors.XPOIFontSizeProcessor;
import org.apache.poi.xssf.processors.XPOIFontStrikeProcessor;
import org.apache.poi.xssf.processors.XPOIFontUnderlineProcessor;
import org.apache.poi.xssf.processors.XPOIItalicFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOILeftBorderProcessor;
import org.apache.poi.xssf.processors.XPOINumberFormatProcessor;
import org.apache.poi.xssf.processors.XPOIPatternFillProcessor;
import org.apache.poi.xssf.processors.XPOIRightBorderProcessor;
import org.apache.poi.xssf.processors.XPOITopBorderProcessor;
import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIFillsContainer;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.apache.poi.xssf.usermodel.XPOINumberFormatsContainer;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * XSSFStylesWalker - walker of styles part of the xlsx document.
 */
public class XSSFStylesWalker extends XPOIBaseWalker {
  
  /**
   * Constructor of the class. Cleans main container objects and
   * registers processors.
   * @param xssfDocument document part being walked.
   * @param blockHelper helper class to control buffer operations
   */
  public XSSFStylesWalker(XSSFDocument xssfDocument, XPOIBlockHelper blockHelper){
    // Clear containers values.
    cleanContainers();
    
    // Register all processors.
    registerProcessor(new XPOICellXfsProcessor());
    // Borders get a processor for the border element and then one for each side: left, right, top
    // and bottom.
    registerProcessor(new XPOICellBorderProcessor());
    registerProcessor(new XPOIColorsProcessor());
    registerProcessor(new XPOIPatternFillProcessor());
    registerProcessor(new XPOIFontProcessor());
    registerProcessor(new XPOILeftBorderProcessor());
    registerProcessor(new XPOIRightBorderProcessor());
    registerProcessor(new XPOITopBorderProcessor());
    registerProcessor(new XPOIBottomBorderProcessor());
    registerProcessor(new XPOIFillProcessor());
    // Every processor above is created without arguments, so nothing from the document or block
    // helper is handed to them here.
    registerProcessor(new XPOINumberFormatProcessor());
    
    // Each XPOIDefaultProcessor is keyed by an XPOIFullName that pairs the spreadsheetml main
    // namespace URI with one local name, so a name matches only inside that namespace. To cover
    // another such element, register another instance with its local name.
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "xf")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "fills")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "font")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "cellStyles")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "cellStyle")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "colors")
	   )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "indexedColors")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "mruColors")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "rgbColor")
       )
    );
    // Alignment is covered only by a default processor, unlike fonts, fills and borders, which
    // also have dedicated processors.
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "alignment")
       )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "numFmts")
       )
    );
    
    // These are the font detail processors (name, scheme, bold, charset, family, italic, strike,
    // size, underline) and the color processors. Like the others they take no constructor
    // arguments.
    registerProcessor(new XPOIFontNameProcessor());
    registerProcessor(new XPOIFontSchemeProcessor());
    registerProcessor(new XPOIBoldFontStyleProcessor());
    registerProcessor(new XPOIFontCharsetProcessor());
    registerProcessor(new XPOIFontFamilyProcessor());
    registerProcessor(new XPOIItalicFontStyleProcessor());
    registerProcessor(new XPOIFontStrikeProcessor());
    registerProcessor(new XPOIFontSizeProcessor());
    registerProcessor(new XPOIFontUnderlineProcessor());
    registerProcessor(new XPOIColorProcessor());
    registerProcessor(new XPOIBGColorProcessor());
    registerProcessor(new XPOIFGColorProcessor());
  }

  /**
   * This methods cleans main containers.
   */
  private void cleanContainers(){
    // These containers are reached through static calls, so their contents outlive any single
    // walker. Clearing them in the constructor, before any processor is registered or any element
    // is walked, keeps data from a styles part walked earlier out of this one. It also means that
    // creating a second walker wipes what the first one collected.
    XPOIFontsContainer.clean();
    XPOIBordersContainer.clean();
    XPOICellFormatsContainer.clean();
    XPOIFillsContainer.clean();
    XPOINumberFormatsContainer.clean();
  }
}
