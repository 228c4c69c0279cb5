/*
 * Sets up the walker for a slide master part. It adds processors for DrawingML text, the master
 * color map, the txStyles container with its title, body and other style children, and default
 * paragraph properties.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.processors.ColorMapProcessor;
import org.apache.poi.xslf.processors.DefaultParagraphPropertiesProcessor;

public class SlideMasterWalker extends AbstractSlideWalker {

	public SlideMasterWalker(XPOIBlockHelper helper) {
		super(helper, false);
		
		/* register text processor */
		XPOIDefaultProcessor defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_TEXT_TAG));
		registerProcessor(defaultProcessor);
		
		// Masters use ColorMapProcessor, while SlideLayoutWalker uses ColorMapLayoutProcessor.
		ColorMapProcessor clrProcs = new ColorMapProcessor();
		registerProcessor(clrProcs);
		
		// The text style elements are matched in the presentation namespace rather than DrawingML,
		// since txStyles and its children belong to the slide master markup.
		defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_NS, PPTXTags.PPT_TEXT_STYLES));
		registerProcessor(defaultProcessor);
		
		defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_NS, PPTXTags.PPT_TITLE_STYLE));
		registerProcessor(defaultProcessor);
		
		defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_NS, PPTXTags.PPT_BODY_STYLE));
		registerProcessor(defaultProcessor);
		
		defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_NS, PPTXTags.PPT_OTHER_STYLE));
		registerProcessor(defaultProcessor);
		
		DefaultParagraphPropertiesProcessor defaultParagraphPropertiesProcessor = new DefaultParagraphPropertiesProcessor();
		registerProcessor(defaultParagraphPropertiesProcessor);
	}
}
