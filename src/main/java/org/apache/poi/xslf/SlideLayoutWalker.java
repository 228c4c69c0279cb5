/*
 * Sets up the walker for a slide layout part on top of the AbstractSlideWalker setup. It adds
 * default processors for DrawingML text (t) and bodyPr, a layout-specific color-map processor and
 * the default paragraph properties processor.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.processors.ColorMapLayoutProcessor;
import org.apache.poi.xslf.processors.DefaultParagraphPropertiesProcessor;

public class SlideLayoutWalker extends AbstractSlideWalker {

	public SlideLayoutWalker(XPOIBlockHelper helper) {
		// The second argument is fixed at false here and in SlideMasterWalker, whereas SlideWalker
		// passes the editing feature flag.
		super(helper, false);
		
		/* register text processor */
		XPOIDefaultProcessor defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_TEXT_TAG));
		registerProcessor(defaultProcessor);
		
		ColorMapLayoutProcessor layoutClrMapProcessor = new ColorMapLayoutProcessor();
		registerProcessor(layoutClrMapProcessor);
		
		defaultProcessor = new XPOIDefaultProcessor(PPTXTags.PPT_BODY_PROPERTIES_NAME);
		registerProcessor(defaultProcessor);
		
		DefaultParagraphPropertiesProcessor defaultParagraphPropertiesProcessor = new DefaultParagraphPropertiesProcessor();
		registerProcessor(defaultParagraphPropertiesProcessor);
	}
}
