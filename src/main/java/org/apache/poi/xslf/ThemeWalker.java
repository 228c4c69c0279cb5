/*
 * Sets up the walker for a theme part. It adds color processors for sysClr and srgbClr, one scheme
 * color entry processor per name in SCHEME_COLOR_ID_TAGS, and a default processor for DrawingML
 * text.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.processors.ColorProcessor;
import org.apache.poi.xslf.processors.SchemeColorEntryProcessor;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripWalker;

public class ThemeWalker extends XSLFRoundtripWalker {

	public ThemeWalker(XPOIBlockHelper helper) {
		// The base constructor takes only a flag, here false.
		super(false);
		
		/* register color processors */
		ColorProcessor colorProcessor = new ColorProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_SYSTEM_COLOR_TAG));
		registerProcessor(colorProcessor);
		colorProcessor = new ColorProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_SRGB_COLOR_TAG));
		registerProcessor(colorProcessor);
		
		// Twelve entries, dk1 through folHlink, each matched in the DrawingML namespace.
		for(int i=0; i<PPTXTags.SCHEME_COLOR_ID_TAGS.length; i++){
			SchemeColorEntryProcessor schemeColorEntryProcessor = new SchemeColorEntryProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.SCHEME_COLOR_ID_TAGS[i]));
			registerProcessor(schemeColorEntryProcessor);
		}
		
		XPOIDefaultProcessor defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_TEXT_TAG));
		registerProcessor(defaultProcessor);
	}
}
