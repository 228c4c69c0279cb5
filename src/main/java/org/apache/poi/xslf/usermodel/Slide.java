/*
 * Represents one slide, holding its 1-based number and a link to its slide layout. The master and
 * theme are reached through the layout. The background falls back to the layout's when the slide
 * has no fill of its own, and colour resolution is delegated to the layout.
 */
package org.apache.poi.xslf.usermodel;

import java.util.Map;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xslf.model.Fill;

public class Slide extends AbstractSlide {
    private int slideNumber;
    private Integer slideLayoutKey;
    /**
     * Transient, so only the key is kept with the object. getSlideLayout reloads the layout
     * through the presentation when this field is null.
     */
    private transient SlideLayout slideLayout;


    public Slide(XPOIBlockHelper blockHelper, Integer key, SlideLayout layout, Map<String, Integer> mediaIds, int slideNumber) {
        super(blockHelper, key, mediaIds);
        this.slideNumber = slideNumber;
        this.slideLayout = layout;
        this.slideLayoutKey = layout.getKey();
    }


    public int getSlideNumber() {
        return slideNumber;
    }

    public boolean isHidden() {
        return false;
    }

    /**
     * @return slide layout
     */
    public SlideLayout getSlideLayout() {
        // The presentation must have been set, which Presentation does on every getSlide call.
        assert (presentation != null);
        if (slideLayout == null) {
            slideLayout = presentation.getSlideLayout(slideLayoutKey);
        }

        return slideLayout;
    }

    /**
     * @return slide master that this slide refers to through the slide layout
     */
    public SlideMaster getSlideMaster() {
        return getSlideLayout().getSlideMaster();
    }

    public Theme getTheme() {
        return getSlideLayout().getSlideMaster().getTheme();
    }

    public Fill getBackground() {
        // Uses the slide's own fill if it has one, otherwise the layout's background.
        return fill != null ? fill : getSlideLayout().getBackground();
    }

    public int resolveColor(String schemeAlias) {
        return getSlideLayout().resolveColor(schemeAlias);
    }

    /**
     * <p> Override this method to perform additional actions please call super.prepareContent
     */
    @Override
    public void prepareContent() {
        // Cached images are dropped before the slide's content is prepared, and then the layout's
        // content is prepared.
        presentation.clearBitmaps();
        super.prepareContent();
        getSlideLayout().prepareContent();
    }

}
