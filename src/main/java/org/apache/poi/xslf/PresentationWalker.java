/*
 * Configures a walker for the presentation part entirely in its constructor. Two processors
 * receive the given Presentation: one for slide IDs and one for slide size. It also registers a
 * default paragraph properties processor and nine level processors, one each for lvl1pPr to
 * lvl9pPr. The walker keeps no fields of its own.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.xslf.processors.DefaultParagraphPropertiesProcessor;
import org.apache.poi.xslf.processors.LevelPropertiesProcessor;
import org.apache.poi.xslf.processors.SlideIDProcessor;
import org.apache.poi.xslf.processors.SlideSizeProcessor;
import org.apache.poi.xslf.usermodel.Presentation;

public class PresentationWalker extends XPOIBaseWalker {
	
	/**
	 * presentation goes only to the ID and size processors; the paragraph processors are created
	 * without it.
	 */
	public PresentationWalker(Presentation presentation){
		
		/* register ID processor */
		SlideIDProcessor slideIDProcessor = new SlideIDProcessor(presentation);
		registerProcessor(slideIDProcessor);
		
		/* register slide size processor */
		SlideSizeProcessor slideSizeProcessor = new SlideSizeProcessor(presentation);
		registerProcessor(slideSizeProcessor);
		
		DefaultParagraphPropertiesProcessor defaultParagraphPropertiesProcessor = new DefaultParagraphPropertiesProcessor();
		registerProcessor(defaultParagraphPropertiesProcessor);
		
		// Each level element is matched in the DrawingML namespace and given its zero-based level,
		// so lvl1pPr maps to 0 and lvl9pPr to 8. The local variable is reused, but every
		// assignment creates a new processor, so nine distinct instances are registered.
		LevelPropertiesProcessor levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_1_LEVEL_TAG), 0);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_2_LEVEL_TAG), 1);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_3_LEVEL_TAG), 2);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_4_LEVEL_TAG), 3);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_5_LEVEL_TAG), 4);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_6_LEVEL_TAG), 5);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_7_LEVEL_TAG), 6);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_8_LEVEL_TAG), 7);
		registerProcessor(levelPropertiesProcessor);
		levelPropertiesProcessor = new LevelPropertiesProcessor(
				new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_PARAGRAPH_9_LEVEL_TAG), 8);
		registerProcessor(levelPropertiesProcessor);
	}

}
