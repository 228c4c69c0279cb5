/*
 * Represents a slide master, holding its theme, a colour alias map and paragraph-level text
 * defaults for titles, bodies and other text. init collects the defaults from the txStyles child's
 * titleStyle, bodyStyle and otherStyle groups into three maps keyed by paragraph level. Colours
 * are resolved by first translating an alias through the master's own map and then asking the
 * theme. Layouts reach these defaults and colours through this object.
 */
package org.apache.poi.xslf.usermodel;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.model.ColorScheme;

public class SlideMaster extends AbstractSlide implements ColorScheme {
    /**
     * Maps a colour alias to the theme scheme name that putColorMapping recorded for it.
     */
    private HashMap<String, String> colorMap = new HashMap<String, String>();
    /**
     * Transient like Slide's layout. themeKey allows getTheme to reload the theme through the
     * presentation.
     */
    private transient Theme theme;
    private Integer themeKey;
    private HashMap<Integer, LevelParagraphProperties> titleLevelProperties = new HashMap<Integer, LevelParagraphProperties>();
    private HashMap<Integer, LevelParagraphProperties> bodyLevelProperties = new HashMap<Integer, LevelParagraphProperties>();
    private HashMap<Integer, LevelParagraphProperties> otherLevelProperties = new HashMap<Integer, LevelParagraphProperties>();

    public SlideMaster(XPOIBlockHelper blockHelper, Integer key, Theme theme, Map<String, Integer> mediaIds) throws StorageException {
        super(blockHelper, key, mediaIds);
        this.theme = theme;
        this.themeKey = theme.getKey();
    }

    public Theme getTheme() {
        if (theme == null) {
            theme = presentation.getTheme(themeKey);
        }
        return theme;
    }

    public void init() {
        super.init();
        // Only children named txStyles in the presentationml namespace are examined. Other
        // children are skipped.
        for (XPOIStubObject child : m_children ) {
            if (new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "txStyles").equals(child.getFullName())) {
                for (XPOIStubObject propTypeLable : child.getChildren()) {
                    if (new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "titleStyle").equals(propTypeLable.getFullName())) {
                        for (XPOIStubObject levelPr : propTypeLable.getChildren()) {
                            if (levelPr instanceof LevelParagraphProperties) {
                                LevelParagraphProperties lvlPpr = (LevelParagraphProperties)levelPr;
                                // If a level appears twice in one style group, the later entry
                                // wins.
                                titleLevelProperties.put(lvlPpr.getParagraphLevel(), lvlPpr);
                            }
                        }

                    } else if (new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "bodyStyle").equals(propTypeLable.getFullName())) {
                        for (XPOIStubObject levelPr : propTypeLable.getChildren()) {
                            if (levelPr instanceof LevelParagraphProperties) {
                                LevelParagraphProperties lvlPpr = (LevelParagraphProperties)levelPr;
                                bodyLevelProperties.put(lvlPpr.getParagraphLevel(), lvlPpr);
                            }
                        }
                    } else if (new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "otherStyle").equals(propTypeLable.getFullName())) {
                        for (XPOIStubObject levelPr : propTypeLable.getChildren()) {
                            if (levelPr instanceof LevelParagraphProperties) {
                                LevelParagraphProperties lvlPpr = (LevelParagraphProperties)levelPr;
                                otherLevelProperties.put(lvlPpr.getParagraphLevel(), lvlPpr);
                            }
                        }
                    }
                }

            }
        }
    }

    public void putColorMapping(String alias, String scheme) {
        colorMap.put(alias, scheme);
    }

    /**
     * An alias with no mapping is passed to the theme unchanged. For example, with bg1 mapped to
     * lt1 the theme resolves lt1, while an unmapped accent1 is resolved as accent1.
     */
    public int resolveColor(String schemeAlias) {
        //check color mapping
        String s = colorMap.get(schemeAlias);
        if (s == null) s = schemeAlias;

        //now take the actual color by its scheme
        return getTheme().resolveColor(s);
    }

    /**
     * Writes the same map that init fills, so whichever runs last wins for that level. The body
     * and other setters behave the same way.
     */
    public void setTitleLevelProperties(int level, LevelParagraphProperties pPr){
        titleLevelProperties.put(new Integer(level), pPr);
    }

    public LevelParagraphProperties getTitleLevelProperties(int level) {
        // Returns null when no title properties exist for the level. The body and other getters
        // behave the same way.
        return  titleLevelProperties.get(new Integer(level));
    }

    public void setBodyLevelProperties(int level, LevelParagraphProperties pPr){
        bodyLevelProperties.put(new Integer(level), pPr);
    }

    public LevelParagraphProperties getBodyLevelProperties(int level) {
        return  bodyLevelProperties.get(new Integer(level));

    }
    public void setOtherLevelProperties(int level, LevelParagraphProperties pPr){
        otherLevelProperties.put(new Integer(level), pPr);
    }

    public LevelParagraphProperties getOtherLevelProperties(int level) {
        return  otherLevelProperties.get(new Integer(level));
    }

    @Override
    public void prepareContent() {
        super.prepareContent();
    }
}
