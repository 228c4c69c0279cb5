package org.apache.poi.xslf.usermodel;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xslf.model.Fill;

/**
 * Slide layout. The master reference is transient, like the layout reference of Slide: after
 * deserialization only masterKey remains, and the master is fetched again on demand.
 */
public class SlideLayout extends AbstractSlide {
    /**
     * Color map override of this layout (p:clrMapOvr), alias to scheme color, e.g. bg1 to lt1.
     */
    private HashMap<String, String> colorMap = new HashMap<String, String>();
    private transient SlideMaster slideMaster;
    private Integer masterKey;

    public SlideLayout(XPOIBlockHelper blockHelper, Integer key, SlideMaster master, Map<String, Integer> mediaIds) {
        super(blockHelper, key, mediaIds);
        this.slideMaster = master;
        this.masterKey = master.getKey();
    }

    /**
     * @return slide master this layout is based on
     */
    public SlideMaster getSlideMaster() {
        // presentation must already be set, as Presentation.getSlideLayout does.
        assert (presentation != null);
        if (slideMaster == null) {
            slideMaster = presentation.getSlideMaster(masterKey);
        }
        return slideMaster;
    }

    public void putColorMapping(String alias, String scheme) {
        colorMap.put(alias, scheme);
    }

    /**
     * An alias overridden by this layout goes to the theme as its mapped scheme color; any other
     * alias is resolved by the master's own mapping.
     */
    public int resolveColor(String schemeAlias) {
        String s = colorMap.get(schemeAlias);
        if (s != null) {
            return getSlideMaster().getTheme().resolveColor(s);
        }
        return getSlideMaster().resolveColor(schemeAlias);
    }

    public Fill getBackground() {
        // The layout's own fill wins; otherwise the master's background is used.
        return fill != null ? fill : getSlideMaster().getBackground();
    }

    @Override
    public void prepareContent() {
        super.prepareContent();
        getSlideMaster().prepareContent();
    }
}
