package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.xssf.processors.XPOIActiveSheetProcessor;
import org.apache.poi.xssf.processors.XPOIExternalReferenceProcessor;
import org.apache.poi.xssf.processors.XPOISheetIDProcessor;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * This is the main walker, it extend base xpoi walker
 * and register appropriate processor.
 */
public class XSSFWalker extends XPOIBaseWalker {
  
  /**
   * This is the class constructor. Calls all processors registrations.
   * @param document xssfdocument
   */
  public XSSFWalker(XSSFDocument document) {
    // Unlike the styles and theme walkers, these processors receive the document itself, and no
    // container is cleaned first.
    registerProcessor(new XPOISheetIDProcessor(document));
    registerProcessor(new XPOIActiveSheetProcessor(document));
    registerProcessor(new XPOIExternalReferenceProcessor(document));
  }
}
