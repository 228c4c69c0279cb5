/*
 * Collects the string names used when reading and writing WordprocessingML. These are local
 * element and attribute names, their "w:"-prefixed qualified forms, the namespace URIs for the
 * main and drawing vocabularies, and attribute values such as on/off spellings and section-break
 * types. Because it is an interface extending OfficeXTags, any implementing class or subinterface
 * can use each constant here by its simple name, alongside the inherited ones. Every field is a
 * compile-time String constant, so there is no state and no call order to respect.
 */
package org.apache.poi.xwpf;

import org.apache.poi.commonxml.container.OfficeXTags;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers on each
 * constant change nothing, and the mix of "public final static" and "public static final" is only
 * spelling.
 */
public interface DOCXTags extends OfficeXTags {

    /**
     * These qualified names carry the "w" prefix directly, so they match only documents that bind
     * "w" to WORDXML_NS. A document that picks another prefix gives the same element a different
     * qualified name, and these strings would miss it.
     */
    public final static String DOCUMENT_PREFIXED_TAG = "w:document";
    public final static String BODY_PREFIXED_TAG = "w:body";
    public final static String UNDERLINE_SINGLE = "single";


    /**
     * There are three spellings each for the on and off states. A reader that checks only one
     * spelling would miss a document written with another, for example a val of "on" where "true"
     * was expected.
     */
    public final static String WORDXML_1_VAL = "1";
    public final static String WORDXML_0_VAL = "0";
    public final static String WORDXML_TRUE_VAL = "true";
    public final static String WORDXML_ON_VAL = "on";
    public final static String WORDXML_FALSE_VAL = "false";
    public final static String WORDXML_OFF_VAL = "off";
    public final static String WORDXML_ORIENT_PORTRAIT = "portrait";
    public final static String WORDXML_AUTO_VAL = "auto";
    public final static String WORDXML_TYPE_CONTINUOUS = "continuous";

    /**
     * These are namespace URIs for the main WordprocessingML vocabulary, DrawingML, and its
     * word-processing drawing part. A namespace-aware parser reports an element's namespace as one
     * of these strings, which pairs with the unprefixed local names below.
     */
    public final static String WORDXML_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    public final static String WORDXML_DRAWING_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
    public final static String WORDXML_WP_NS = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";

    /**
     * Each prefix includes its trailing colon, so a qualified name is built by plain
     * concatenation. For example, WORDXML_PREFIXED_ATTR + "p" gives "w:p".
     */
    public final static String WORDXML_PREFIXED_ATTR = "w:";
    public final static String WORDXML_PREFIXED_R_ATTR = "r:";
    public final static String WORDXML_PREFIXED_A_ATTR = "a:";
    public final static String WORDXML_PREFIXED_WP_ATTR = "wp:";
    public final static String WORDXML_PREFIXED_PIC_ATTR = "pic:";

    public final static String WORDXML_LANG = "lang";
    /**
     * The XML specification binds the "xml" prefix itself and it needs no declaration, so this
     * qualified name stays the same whatever prefixes the document chooses.
     */
    public final static String WORDXML_PREFIXED_SPACE_ATTR = "xml:space";

    /**
     * These initializers name constants declared further down. Qualifying them as DOCXTags.X
     * avoids Java's illegal forward-reference error. Every operand is a compile-time constant, so
     * the compiler folds each concatenation and WORDXML_PREFIXED_BOLD_TAG is exactly "w:b".
     */
    public final static String WORDXML_PREFIXED_BOLD_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_BOLD_TAG;
    public final static String WORDXML_PREFIXED_ITALIC_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_ITALIC_TAG;
    public final static String WORDXML_PREFIXED_UNDERLINE_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_UNDERLINE_TAG;
    public final static String WORDXML_PREFIXED_HIGHLIGHT_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_HIGHLIGHT_TAG;

    public final static String WORDXML_PREFIXED_RPR_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_RPR_TAG;
    public final static String WORDXML_PREFIXED_VAL_ATTR = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_VAL_ATTR;

    public final static String WORDXML_PREFIXED_P_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_P_TAG;


    /**
     * The same forward-reference pattern is chained twice here. WORDXML_PREFIXED_R_TAG uses
     * WORDXML_R_TAG, which uses WORDXML_R_ATTR, so the result is "w:r".
     */
    public final static String WORDXML_PREFIXED_R_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_R_TAG;
    public final static String WORDXML_R_TAG = DOCXTags.WORDXML_R_ATTR;
    public final static String WORDXML_R_ATTR = "r";
    public final static String WORDXML_DEL_TAG = "del";
    public final static String WORDXML_DEL_TEXT_TAG = "delText";
    /**
     * This resolves to "w:t". WORDXML_T_ATTR two lines down is an alias holding the same "t".
     */
    public final static String WORDXML_PREFIXED_T_TAG = WORDXML_PREFIXED_ATTR + DOCXTags.WORDXML_T_TAG;
    public final static String WORDXML_T_TAG = "t";
    public final static String WORDXML_T_ATTR = WORDXML_T_TAG;

    public final static String WORDXML_CODE_ATTR = "code";
    public final static String WORDXML_DATE_ATTR = "date";
    public final static String WORDXML_HISTORY_ATTR = "history";
    public final static String WORDXML_DOC_LOCATION_ATTR = "docLocation";
    public final static String WORDXML_TARGET_FRAME_ATTR = "tgtFrame";

    public final static String WORDXML_L_ATTR = "l";

    /**
     * This is an alias of WORDXML_BOLD_TAG, so both hold "b" and a comparison against either gives
     * the same answer.
     */
    public final static String WORDXML_B_ATTR = DOCXTags.WORDXML_BOLD_TAG;
    public final static String WORDXML_CS_ATTR = "cs";

    public final static String WORDXML_AUTHOR_ATTR = "author";

    public final static String WORDXML_LINE_ATTR = "line";

    public final static String WORDXML_INS_TAG = "ins";
    public final static String WORDXML_BODY_TAG = "body";
    public final static String WORDXML_SECTPR_TAG = "sectPr";
    public final static String WORDXML_PGSZ_TAG = "pgSz";


    public final static String WORDXML_ORIENT_ATTR = "orient";
    /**
     * WORDXML_WIDTH_ATTR and WORDXML_W_ATTR both hold the local name "w", which is separate from
     * the "w:" prefix in WORDXML_PREFIXED_ATTR. An attribute with this local name, written with
     * that prefix, is "w:w".
     */
    public final static String WORDXML_WIDTH_ATTR = "w";
    public final static String WORDXML_HEIGHT_ATTR = "h";
    public final static String WORDXML_W_ATTR = "w";

    /**
     * The attribute and element constants share the value "type", so the string alone cannot say
     * which was meant. Whether it is read as an attribute or an element decides that.
     */
    public final static String WORDXML_TYPE_ATTR = "type";
    public final static String WORDXML_TYPE_TAG = "type";

    public final static String WORDXML_SPACE_ATTR = "space";
    public final static String WORDXML_HEADER_ATTR = "header";
    public final static String WORDXML_FOOTER_ATTR = "footer";
    public final static String WORDXML_GUTTER_ATTR = "gutter";
    public final static String WORDXML_COLS_ATTR = "cols";
    public final static String WORDXML_DOCGRID_ATTR = "docGrid";
    public final static String WORDXML_PGMAR_TAG = "pgMar";
    public final static String WORDXML_BOTTOM_ATTR = "bottom";
    public final static String WORDXML_LEFT_ATTR = "left";
    public final static String WORDXML_RIGHT_ATTR = "right";
    public final static String WORDXML_TOP_ATTR = "top";
    public final static String WORDXML_P_TAG = "p";
    public final static String WORDXML_PPR_TAG = "pPr";
    public final static String WORDXML_RPR_TAG = "rPr";
    public final static String WORDXML_SPPR_TAG = "spPr";
    public final static String WORDXML_RFONTS_TAG = "rFonts";
    public final static String WORDXML_ASCII_ATTR = "ascii";
    public final static String WORDXML_STYLES_TAG = "styles";
    /**
     * The constant's name and its value differ: the element it matches is "docDefaults".
     */
    public final static String WORDXML_DEFAULT_STYLE_TAG = "docDefaults";
    public final static String WORDXML_STYLEID_ATTR = "styleId";

    public final static String WORDXML_DEFAULT_ATTR = "default";

    /**
     * These section-break kinds sit alongside WORDXML_TYPE_CONTINUOUS above. They are values of a
     * type setting, not element names.
     */
    public final static String WORDXML_TYPE_NEXT_PAGE = "nextPage";
    public final static String WORDXML_TYPE_NEXT_COLUMN = "nextColumn";
    public final static String WORDXML_TYPE_EVEN_PAGE = "evenPage";
    public final static String WORDXML_TYPE_ODD_PAGE = "oddPage";

    public final static String WORDXML_BREAK_TAG = "br";
    public final static String WORDXML_TAB_TAG = "tab";


    /**
     * This is the break-type value "page", which pairs with WORDXML_BREAK_TAG ("br").
     */
    public final static String WORDXML_BREAK_TYPE_PAGE = "page";


    public final static String WORDXML_ID_ATTR = "id";
    /**
     * The value is "lastRenderedPageBreak", not "pageBreak". It is a separate element from
     * WORDXML_BREAK_TAG, so a search for one does not find the other.
     */
    public final static String WORDXML_PAGEBREAK_TAG = "lastRenderedPageBreak";
    public final static String WORDXML_STYLE_TAG = "style";


    public final static String WORDXML_HIDDEN_ATTR = "hidden";
    public final static String WORDXML_LOCKED_ATTR = "locked";
    public final static String WORDXML_SEMIHIDDEN_TAG = "semiHidden";
    public final static String WORDXML_UNHIDE_TAG = "unhideWhenUsed";
    public final static String WORDXML_PSTYLE_TAG = "pStyle";
    public final static String WORDXML_OUTLINELVL_TAG = "outlineLvl";
    public final static String WORDXML_VAL_ATTR = "val";
    public final static String WORDXML_CONTSPACE_TAG = "contextualSpacing";

    public final static String WORDXML_DIVID_TAG = "divID";
    public static final String WORDXML_LINK_TAG = "link";
    public final static String WORDXML_QFORMAT_TAG = "qFormat";

    public static final String WORDXML_ABSTRACT_NUM_TAG = "abstractNum";
    public static final String WORDXML_NUM_TAG = "num";
    public static final String WORDXML_LIST_LEVEL_TAG = "lvl";
    public static final String WORDXML_START_TAG = "start";

    /**
     * These element-name constants have the same values as the LEFT, RIGHT, TOP and BOTTOM
     * attribute constants above, so they are interchangeable in string comparisons.
     */
    public final static String WORDXML_LEFT_TAG = "left";
    public final static String WORDXML_RIGHT_TAG = "right";
    public final static String WORDXML_TOP_TAG = "top";
    public final static String WORDXML_BOTTOM_TAG = "bottom";

    public final static String WORDXML_LEFTCHARS_ATTR = "leftChars";
    public final static String WORDXML_RIGHTCHARS_ATTR = "rightChars";
    public final static String WORDXML_FIRSTLINE_ATTR = "firstLine";
    public final static String WORDXML_FIRSTLINECHARS_ATTR = "firstLineChars";
    public final static String WORDXML_HANGING_ATTR = "hanging";
    public final static String WORDXML_HANGINGCHARS_ATTR = "hangingChars";
    public final static String WORDXML_INDENT_TAG = "ind";
    public final static String WORDXML_BEFORE_ATTR = "before";
    public final static String WORDXML_BEFORELINES_ATTR = "beforeLines";

    public final static String WORDXML_AFTER_ATTR = "after";
    public final static String WORDXML_AFTERLINES_ATTR = "afterLines";
    public final static String WORDXML_SPACING_TAG = "spacing";
    public final static String WORDXML_BEFORE_AS_ATTR = "beforeAutospacing";
    public final static String WORDXML_AFTER_AS_ATTR = "afterAutospacing";

    public final static String WORDXML_LINERULE_ATTR = "lineRule";
    public final static String WORDXML_LINES_ATTR = "lines";
    public final static String WORDXML_ALIGN_TAG = "align";
    public final static String WORDXML_JC_TAG = "jc";
    public final static String WORDXML_FRAMEPR_TAG = "framePr";
    public final static String WORDXML_FRAME_ATTR = "frame";
    public final static String WORDXML_WRAP_ATTR = "wrap";
    public final static String WORDXML_VANCHOR_ATTR = "vAnchor";
    public final static String WORDXML_HANCHOR_ATTR = "hAnchor";
    public final static String WORDXML_XALIGN_ATTR = "xAlign";
    public final static String WORDXML_YALIGN_ATTR = "yAlign";
    public static final String WORDXML_HRULE_ATTR = "hRule";
    public final static String WORDXML_DROPCAP_ATTR = "dropCap";
    public final static String WORDXML_ANCHORLOCK_ATTR = "anchorLock";
    public final static String WORDXML_MIRRORIND_TAG = "mirrorIndents";
    /**
     * WORDXML_WIDOW_TAG and WORDXML_WIDOWCONTROL_TAG both hold "widowControl", so either one
     * matches the same element.
     */
    public final static String WORDXML_WIDOW_TAG = "widowControl";
    public static final String WORDXML_KINSOKU_TAG = "kinsoku";
    public static final String WORDXML_WIDOWCONTROL_TAG = "widowControl";
    public static final String WORDXML_OVERFLOWPUNCT_TAG = "overflowPunct";
    public static final String WORDXML_TEXTALIGN_TAG = "textAlignment";
    public static final String WORDXML_NAME_TAG = "name";
    public final static String WORDXML_BASEDON_TAG = "basedOn";
    public static final String WORDXML_UIPRIORITY_TAG = "uiPriority";
    public static final String WORDXML_UNDERLINE_TAG = "u";
    public static final String WORDXML_NUM_FORMAT_TAG = "numFmt";
    public final static String WORDXML_LEVEL_TEXT_TAG = "lvlText";
    public final static String WORDXML_LEVEL_RESTART = "lvlRestart";
    public final static String WORDXML_LEVEL_JUST_TAG = "lvlJc";
    public static final String WORDXML_ILVL_TAG = "ilvl";
    /**
     * Each attribute alias copies its tag constant, so ilvl, numId and abstractNumId each have a
     * tag constant and an attribute constant of equal value. WORDXML_ABSTRACT_NUM_ATTR instead
     * holds "abstractNum", without the Id suffix.
     */
    public final static String WORDXML_ILVL_ATTR = WORDXML_ILVL_TAG;
    public static final String WORDXML_NUMID_TAG = "numId";
    public static final String WORDXML_BLIP_TAG = "blip";
    public static final String WORDXML_NUMID_ATTR = "numId";
    public final static String WORDXML_ABSTRACT_NUMID_TAG = "abstractNumId";
    public final static String WORDXML_ABSTRACT_NUMID_ATTR = WORDXML_ABSTRACT_NUMID_TAG;
    public final static String WORDXML_ABSTRACT_NUM_ATTR = "abstractNum";
    public static final String WORDXML_NUMPR_TAG = "numPr";
    public final static String WORDXML_PBORDER_TAG = "pBdr";
    public static final String WORDXML_NVPICPR_TAG = "nvPicPr";
    public static final String WORDXML_BLIPFILL_TAG = "blipFill";
    public static final String WORDXML_GEOM_TAG = "prstGeom";
    public static final String WORDXML_SIMPLE_TAG = "simplePos";

    public final static String WORDXML_AUTOSPACE_DE_TAG = "autoSpaceDE";
    public final static String WORDXML_AUTOSPACE_DN_TAG = "autoSpaceDN";
    public final static String WORDXML_BIDI_TAG = "bidi";
    public final static String WORDXML_ADJUSTRIGHTIND_TAG = "adjustRightInd";
    public final static String WORDXML_VALIGN_TAG = "vAlign";

    public final static String WORDXML_RSTYLE_TAG = "rStyle";


    public static final String WORDXML_SHD_TAG = "shd";
    public static final String WORDXML_COLOR_TAG = "color";
    public final static String WORDXML_THEMECOLOR_ATTR = "themeColor";
    public final static String WORDXML_THEMETINT_ATTR = "themeTint";
    public final static String WORDXML_THEMESHADE_ATTR = "themeShade";
    public final static String WORDXML_TABS_TAG = "tabs";
    public final static String WORDXML_PAGEBREAKBEFORE_TAG = "pageBreakBefore";
    public final static String WORDXML_CNFSTYLE_TAG = "cnfStyle";
    public final static String WORDXML_OUTLINE_TAG = "outline";
    public final static String WORDXML_HIGHLIGHT_TAG = "highlight";
    /**
     * The value is "gridCol". The trailing W in the constant's name is not part of the element
     * name.
     */
    public static final String WORDXML_GRIDCOLW_TAG = "gridCol";
    public static final String WORDXML_SZ_TAG = "sz";
    public static final String WORDXML_THEME_FILL_ATTR = "themeFill";
    public static final String WORDXML_THEME_FILLTINT_ATTR = "themeFillTint";
    public static final String WORDXML_THEME_FILLSHADE_ATTR = "themeFillShade";


    public static final String WORDXML_TBL_TAG = "tbl";
    public static final String WORDXML_TR_TAG = "tr";
    public static final String WORDXML_TC_TAG = "tc";
    public static final String WORDXML_TBLPR_TAG = "tblPr";
    public static final String WORDXML_TRHEIGHT_TAG = "trHeight";
    public static final String WORDXML_GRIDSPAN_TAG = "gridSpan";
    public static final String WORDXML_TRPR_TAG = "trPr";
    public static final String WORDXML_VMERGE_TAG = "vMerge";
    public static final String WORDXML_TCPR_TAG = "tcPr";
    public static final String WORDXML_TCW_TAG = "tcW";
    public final static String WORDXML_VERTALIGN_TAG = "vertAlign";

    public final static String WORDXML_GRAPHIC_TAG = "graphic";
    public final static String WORDXML_GRAPHICDATA_TAG = "graphicData";
    public final static String WORDXML_PIC_TAG = "pic";
    public final static String WORDXML_DRAWING_TAG = "drawing";
    public final static String WORDXML_INLINE_TAG = "inline";
    public final static String WORDXML_EXTENT_TAG = "extent";
    public final static String WORDXML_EFFEXTENT_TAG = "effectExtent";
    public final static String WORDXML_DSTRIKE_TAG = "dstrike";
    /**
     * WORDXML_ANCHOR_ATTR and WORDXML_ANCHOR_TAG further down both hold "anchor".
     */
    public final static String WORDXML_ANCHOR_ATTR = "anchor";
    public final static String WORDXML_CNVPICPR_TAG = "cNvPicPr";
    public final static String WORDXML_CNVPR_TAG = "cNvPr";
    public final static String WORDXML_EMBED_ATTR = "embed";
    public final static String WORDXML_DOCPR_TAG = "docPr";
    public final static String WORDXML_ANCHOR_TAG = "anchor";
    public final static String WORDXML_CX_ATTR = "cx";
    public final static String WORDXML_CY_ATTR = "cy";
    public final static String WORDXML_DESCR_TAG = "descr";
    public final static String WORDXML_XFRM_TAG = "xfrm";
    public final static String WORDXML_OFF_TAG = "off";
    public final static String WORDXML_EXT_TAG = "ext";
    public final static String WORDXML_PRST_ATTR = "prst";
    public final static String WORDXML_RELFROM_ATTR = "relativeFrom";
    /**
     * These four distance attributes end in a letter for the side. WORDXML_DIST_ATTR, despite its
     * shorter name, is the "distT" one.
     */
    public final static String WORDXML_DIST_ATTR = "distT";
    public final static String WORDXML_DISB_ATTR = "distB";
    public final static String WORDXML_DISL_ATTR = "distL";
    public final static String WORDXML_DISR_ATTR = "distR";
    public final static String WORDXML_X_ATTR = "x";
    public final static String WORDXML_Y_ATTR = "y";
    public final static String WORDXML_POS_ATTR = "pos";
    public final static String WORDXML_BEHIND_ATTR = "behindDoc";
    public final static String WORDXML_LAYOUT_ATTR = "layoutInCell";
    public final static String WORDXML_FILL_ATTR = "fill";
    public final static String WORDXML_CSTATE_ATTR = "cstate";
    public final static String WORDXML_EMBOSS_TAG = "emboss";
    /**
     * The value is "imprint", so match on this string and not on the constant's name.
     */
    public final static String WORDXML_ENGRAVE_TAG = "imprint";
    public final static String WORDXML_SHADOW_TAG = "shadow";
    public static final String WORDXML_RELHEIGHT_ATTR = "relativeHeight";
    public static final String WORDXML_OVERLAP_ATTR = "allowOverlap";
    public static final String WORDXML_HSPACE_ATTR = "hSpace";
    public static final String WORDXML_VSPACE_ATTR = "vSpace";
    public static final String WORDXML_POSV_TAG = "positionV";
    public static final String WORDXML_POSH_TAG = "positionH";
    public static final String WORDXML_POSOFFSET_TAG = "posOffset";
    
    public static final String WORDXML_TOOLTIP_ATTR = "toolTip";
    public static final String WORDXML_HYPERLINK_TAG = "hyperlink";
    public static final String WORDXML_VANISH_TAG = "vanish";

    /**
     * These are declared near the end but used above through DOCXTags-qualified references. Since
     * all of them are compile-time constants, their position in the file does not change any
     * derived value.
     */
    public static final String WORDXML_BOLD_TAG = "b";
    public static final String WORDXML_ITALIC_TAG = "i";

    public final static String WORDXML_STRIKE_TAG = "strike";
    public final static String WORDXML_RTL_TAG = "rtl";
    public final static String WORDXML_CAPS_TAG = "caps";
    public final static String WORDXML_SMALLCAPS_TAG = "smallCaps";

    public static final String WORDXML_BAR_TAG = "bar";
    public static final String WORDXML_BETWEEN_TAG = "between";

    public static final String WORDXML_KEEPLINES_TAG = "keepLines";
    public static final String WORDXML_KEEPNEXT_TAG = "keepNext";

}
