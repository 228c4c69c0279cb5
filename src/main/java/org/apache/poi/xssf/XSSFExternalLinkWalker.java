/*
 * Sets up a base walker with one external-book processor, which receives the target workbook, the
 * link's relationship id and its index.
 */
package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.xssf.processors.XPOIExternalBookProcessor;
import org.apache.poi.xssf.usermodel.XSSFDocument;

public class XSSFExternalLinkWalker extends XPOIBaseWalker {
	
	public XSSFExternalLinkWalker(XSSFDocument workbook, String linkRelId, int externalLinkIndex) {
		super();
		registerProcessor(new XPOIExternalBookProcessor(workbook, linkRelId, externalLinkIndex));
	}

}
