/*
 * Prepares a walker for the theme part of a workbook. The constructor resets the singleton color
 * scheme and font scheme containers, then registers processors with the base walker, which does
 * the walking and dispatch. Processors cover the color scheme, six color notations, the theme name
 * and the font scheme with its CS, EA and Latin font entries. The twelve theme color slots, from
 * dk1 to folHlink, and the majorFont and minorFont elements get plain XPOIDefaultProcessor
 * instances keyed by the DrawingML main namespace.
 */
package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xssf.processors.XPOIColorSchemeProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeCSFontProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeEAFontProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeFontProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeLatinFontProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeNameProcessor;
import org.apache.poi.xssf.processors.XPOIHSLColorProcessor;
import org.apache.poi.xssf.processors.XPOIPresetColorProcessor;
import org.apache.poi.xssf.processors.XPOIRGBHexProcessor;
import org.apache.poi.xssf.processors.XPOIRGBPercentageProcessor;
import org.apache.poi.xssf.processors.XPOISchemeColorProcessor;
import org.apache.poi.xssf.processors.XPOISystemColorProcessor;
import org.apache.poi.xssf.processors.XPOIThemeNameProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeContainer;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * This walker walks through the theme part of the xlsx file.
 */
public class XSSFThemesWalker extends XPOIBaseWalker {

  /**
   * Constructor of the class. Cleans theme containers and registers
   * necessary processors.
   * @param xssfDocument document part being walked.
   * @param blockHelper helper class to control buffer operations.
   */
  public XSSFThemesWalker(XSSFDocument xssfDocument, XPOIBlockHelper blockHelper){
    // Clear up themes containers.
    cleanContainers();
    
    // Register all processors.
    registerProcessor(new XPOIColorSchemeProcessor());
    // In DrawingML a theme color can be written as a system, HSL, preset, RGB hex, RGB percentage
    // or scheme color. Each notation has its own processor.
    registerProcessor(new XPOISystemColorProcessor());
    registerProcessor(new XPOIHSLColorProcessor());
    registerProcessor(new XPOIPresetColorProcessor());
    registerProcessor(new XPOIRGBHexProcessor());
    registerProcessor(new XPOIRGBPercentageProcessor());
    registerProcessor(new XPOISchemeColorProcessor());
    // The theme name processor sits with the color processors, but it is not tied to any color
    // slot.
    registerProcessor(new XPOIThemeNameProcessor());
    
    // The twelve theme color slots are registered here: two dark, two light, six accents, plus the
    // hyperlink and followed hyperlink colors. They use the DrawingML namespace rather than
    // spreadsheetml because the theme part is written with DrawingML element names.
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "dk1")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "dk2")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "lt1")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "lt2")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent1")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent2")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent3")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent4")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent5")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "accent6")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "hlink")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "folHlink")
      )
    );
    // majorFont and minorFont, the theme's two font collections, are also registered as default
    // processors under the DrawingML namespace.
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "majorFont")
      )
    );
    registerProcessor(
      new XPOIDefaultProcessor(
        new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "minorFont")
      )
    );
    // Font scheme processors for the font element, its CS, EA and Latin entries, and the scheme
    // name. Like the others they are created without arguments.
    registerProcessor(new XPOIFontSchemeFontProcessor());
    registerProcessor(new XPOIFontSchemeCSFontProcessor());
    registerProcessor(new XPOIFontSchemeEAFontProcessor());
    registerProcessor(new XPOIFontSchemeLatinFontProcessor());
    registerProcessor(new XPOIFontSchemeNameProcessor());
  }

  /**
   * This method cleans themes containers.
   */
  private void cleanContainers(){
    // Unlike the styles walker's static containers, the theme containers are singletons reached
    // through getInstance, so cleaning them resets state shared by every user of those instances.
    // Doing it first keeps colors and fonts from an earlier theme out of this walk.
    XPOIColorScheme.getInstance().clean();
    XPOIFontSchemeContainer.getInstance().clean();
  }
}
