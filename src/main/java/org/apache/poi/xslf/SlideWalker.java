/*
 * Sets up the walker for an individual slide part, adding a fill processor for bullet colors and
 * default processors for DrawingML text (t) and latin font elements.
 */
package org.apache.poi.xslf;

import com.qo.android.utils.FeatureHelper;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.processors.FillProcessor;

public class SlideWalker extends AbstractSlideWalker {

	public SlideWalker(XPOIBlockHelper helper) {
		// Unlike the layout and master walkers, the base flag here follows
		// FeatureHelper.hasEditingFunctionality().
		super(helper, FeatureHelper.hasEditingFunctionality());
		
		FillProcessor fillProcessor = new FillProcessor(PPTXTags.PPT_BULLET_COLOR_NAME);
		registerProcessor(fillProcessor);
		
		/* register text processor */
		XPOIDefaultProcessor defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_TEXT_TAG));
		registerProcessor(defaultProcessor);
		
		defaultProcessor = new XPOIDefaultProcessor(new XPOIFullName(PPTXTags.PPTXML_SLS_NS, PPTXTags.PPT_FONT_TAG));
		registerProcessor(defaultProcessor);
	}
}
