/*
 * Collects the element and attribute local names, namespace URIs and relationship-type URIs used
 * to parse PresentationML and DrawingML parts, plus prebuilt namespace-qualified names for the
 * elements that walkers register processors against. Because PPTXTags is an interface extending
 * OfficeXTags, every field is implicitly public, static and final, and any class that implements
 * it can use the constants unqualified. Plain strings are bare local names with no namespace. The
 * XPOIFullName constants at the end pair one of those names with either the presentation namespace
 * or the DrawingML namespace. The walker classes build their processors from these values, so
 * changing a value changes which elements are matched.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.OfficeXTags;

/**
 * Several local names below share one string: "r" is both run and right, "t" both text and top,
 * and "b" is bold, bottom and bottom anchor. A bare name therefore does not identify an element;
 * the enclosing element or the namespace-qualified constants have to tell them apart.
 */
public interface PPTXTags extends OfficeXTags {
	
	// PPTX parsing constants
	// Namespaces
	public static final String PPTXML_NS = "http://schemas.openxmlformats.org/presentationml/2006/main";
	/**
	 * Despite its name, this holds the DrawingML main namespace, used for fills, colors, text
	 * runs, paragraph properties and the other shared drawing elements qualified below.
	 */
	public static final String PPTXML_SLS_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
	/**
	 * Namespace of relationship-reference attributes, such as the embed attribute named by
	 * PPT_EMBED_ARG on a blip.
	 */
	public static final String PPTXML_RELS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	
	// relationship types
	public static final String REL_TYPE_IMAGE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
	public static final String REL_TYPE_THEME = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
	public static final String REL_TYPE_SLIDE_LAYOUT = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout";
	public static final String REL_TYPE_SLIDE_MASTER = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster";
	
	// simple tags
	public static final String SLD_ID_TAG = "sldId";
	public static final String SLD_SIZE_TAG = "sldSz";
	/**
	 * cx and cy are read as attributes of sldSz, giving the slide width and height.
	 */
	public static final String SLD_CX_TAG = "cx";
	public static final String SLD_CY_TAG = "cy";
	public static final String CLR_MAP_TAG = "clrMap";
	public static final String SLD_LAYOUT_ID_TAG = "sldLayoutId";
	public static final String SLD_MASTER_ID_TAG = "sldMasterId";
	public static final String SLD_ID_LIST_TAG = "sldIdLst";
	public static final String SLD_MASTER_ID_LIST_TAG = "sldMasterIdLst";
	public static final String START_AT_TAG = "startAt";
	public static final String TYPE_TAG = "type";
	
	/**
	 * Transform children and attributes: off and ext give position and size, chOff and chExt a
	 * group's child coordinate space, and x, y, rot, flipH and flipV are attribute names on these
	 * elements.
	 */
	public static final String PPT_X_FRAME_TAG = "xfrm";
	public static final String PPT_OFFSET_TAG = "off";
	public static final String PPT_EXTENT_TAG = "ext";
	public static final String PPT_CHILD_OFFSET_TAG = "chOff";
	public static final String PPT_CHILD_EXTENT_TAG = "chExt";
	public static final String PPT_X_TAG = "x";
	public static final String PPT_Y_TAG = "y";
	public static final String PPT_ROT_TAG = "rot";
	public static final String PPT_FLIP_H_TAG = "flipH";
	public static final String PPT_FLIP_V_TAG = "flipV";
	
	/**
	 * Placeholder element and its idx attribute; fmla and name are attribute names on a
	 * preset-geometry guide (gd).
	 */
	public static final String PPT_PH_TAG = "ph";
	public static final String IDX_TAG = "idx";
	public static final String FORMULA_TAG = "fmla";
	public static final String NAME_TAG = "name";
	
	public static final String PPT_PRST_GEOM_TAG = "prstGeom";
	public static final String PPT_PRST_TAG = "prst";
	public static final String PPT_GD_TAG = "gd";
	/**
	 * Color modifier names; val is the shared value attribute and is the same string as
	 * PPT_SPACING_VAL_ATTRIBUTE below.
	 */
	public static final String PPT_AMOUNT_TAG = "amt";
	public static final String PPT_VAL_TAG = "val";
	public static final String PPT_LUM_MOD_TAG = "lumMod";
	public static final String PPT_LUM_OFF_TAG = "lumOff";
	public static final String PPT_ALPHA_TAG = "alpha";
	
	/**
	 * Theme style-matrix references found inside a shape's style element; their qualified names
	 * appear further down.
	 */
	public static final String PPT_FILL_REF_TAG = "fillRef";
	public static final String PPT_FONT_REF_TAG = "fontRef";
	
	/**
	 * fld is a field inside a paragraph, such as a slide number or date; PPT_FLD_TAG_NAME
	 * qualifies it with DrawingML.
	 */
	public static final String PPT_FLD_TAG = "fld";
	
	public static final String PPT_POS_TAG = "pos";
	
	// complex tags
	public static final String SHAPE_GROUP_TAG = "grpSp";
	public static final String CONNECTOR_SHAPE_TAG = "cxnSp";
	public static final String SHAPE_TAG = "sp";
	public static final String SHAPE_TREE_TAG = "spTree";
	public static final String PPT_SHAPE_GROUP_PROPERTIES_TAG = "grpSpPr";
	
	/**
	 * Picture-fill elements; embed is the attribute that carries the relationship id of the image.
	 */
	public static final String PPT_BLIP_FILL_TAG = "blipFill";
	public static final String PPT_BLIP_TAG = "blip";
	public static final String PPT_EMBED_ARG = "embed";
	public static final String PPT_FILL_RECT_TAG = "fillRect";
	public static final String PPT_SHADE_TAG = "shade";
	public static final String PPT_TILE_TAG = "tile";
	public static final String PPT_ROTATE_WITH_SHAPE_TAG = "rotWithShape";
	public static final String PPT_GRAPHICS_TAG = "graphic";
	
	public static final String PPT_PIC_TAG = "pic";
	public static final String PPT_NV_CONNECTOR_SHAPE_PROPERTIES_TAG = "nvCxnSpPr";
	public static final String PPT_SHAPE_PROPERTIES_TAG = "spPr";
	
	// Title Holders tags
	public static final String PH_TITLE = "title";
	public static final String PH_CENTERED_TITLE = "ctrTitle";
	public static final String PH_DATE_AND_TIME = "dt";
	public static final String PH_SLIDE_NUM = "sldNum";
	public static final String PH_FOOTER = "ftr";
	
	/**
	 * txBody holds a shape's text; cNvPr carries the shape's id and name attributes.
	 */
	public static final String PPT_TXBODY_TAG = "txBody";
	public static final String ID_TAG = "id";
	public static final String PPT_C_NV_PROPERTIES_TAG = "cNvPr";
	
	// Theme tags
	public static final String PPT_SOLID_FILL_TAG = "solidFill";
	
	// font scheme
	public static final String PPT_TYPEFACE_TAG = "typeface";
	
	/**
	 * Color and gradient elements. lastClr is the sysClr attribute holding the resolved color. A
	 * gradient's direction comes from lin (with ang and scaled) or from path (with fillToRect).
	 */
	public static final String PPT_SRGB_COLOR_TAG = "srgbClr";
	public static final String PPT_SYSTEM_COLOR_TAG = "sysClr";
	public static final String PPT_LAST_COLOR_TAG = "lastClr";
	public static final String PPT_GRADIENT_FILL_TAG = "gradFill";
	public static final String PPT_GS_TAG = "gs";
	public static final String PPT_LIN_TAG = "lin";
	public static final String PPT_ANGLE_TAG = "ang";
	public static final String PPT_SCALED_TAG = "scaled";
	public static final String PPT_PATH_TAG = "path";
	public static final String PPT_FILL_TO_RECT_TAG = "fillToRect";
	
	/**
	 * style holds a shape's references into the theme's style matrix.
	 */
	public static final String PPT_STYLE_TAG = "style";
	public static final String PPT_LN_REF_TAG = "lnRef";
	public static final String PPT_EFFECT_REF_TAG = "effectRef";
	
	// line
	public static final String PPT_LN_TAG = "ln";
	public static final String PPT_LINE_WIDTH_TAG = "w";
	public static final String PPT_LINE_STYLE_TAG = "prstDash";
	public static final String PPT_LN_HEAD_END_TAG = "headEnd";
	public static final String PPT_LN_TAIL_END_TAG = "tailEnd";
	public static final String PPT_LEN_TAG = "len";
	
	public static final String PPT_SCHEME_COLOR_TAG = "schemeClr";
	
	// slide master
	public static final String PPT_TEXT_STYLES = "txStyles";
	public static final String PPT_TITLE_STYLE = "titleStyle";
	public static final String PPT_BODY_STYLE = "bodyStyle";
	public static final String PPT_OTHER_STYLE = "otherStyle";
	public static final String PPT_PRESENTATION_TEXT_STYLES = "defaultTextStyle";
	public static final String PPT_OVERRIDE_COLOR_MAP_TAG = "overrideClrMapping";
	
	// Generic Flow tags
	public static final String PPT_PARAGRAPH_TAG = "p";
	public static final String PPT_R_TAG = "r";
	public static final String PPT_TEXT_TAG = "t";
	public static final String PPT_BODY_PROPERTIES_TAG = "bodyPr";
	public static final String PPT_BOLD_TAG = "b";
	public static final String PPT_ITALIC_TAG = "i";
	public static final String PPT_UNDERLINE_TAG = "u";
	public static final String PPT_FONT_TAG = "latin";
	public static final String PPT_RIGHT_TAG = "r";
	public static final String PPT_TOP_TAG = "t";
	public static final String PPT_LEFT_TAG = "l";
	/**
	 * b appears three times: as bold (PPT_BOLD_TAG), as the bottom side, and as the bottom anchor
	 * value.
	 */
	public static final String PPT_BOTTOM_TAG = "b";
	public static final String PPT_CAP_TAG = "cap";
	public static final String PPT_FONT_SIZE_TAG = "sz";
	public static final String PPT_STRIKE_TAG = "strike";
	public static final String PPT_BASELINE_TAG = "baseline";
	
	/**
	 * bodyPr insets and anchoring; t, ctr and b are the values of the anchor attribute.
	 */
	public static final String PPT_LEFT_INSET_TAG = "lIns";
	public static final String PPT_RIGHT_INSET_TAG = "rIns";
	public static final String PPT_TOP_INSET_TAG = "tIns";
	public static final String PPT_BOTTOM_INSET_TAG = "bIns";
	public static final String PPT_ANCHOR_TAG = "anchor";
	public static final String PPT_ANCHOR_CTR_TAG = "anchorCtr";
	public static final String PPT_VERTICAL_TOP_TAG = "t";
	public static final String PPT_VERTICAL_CENTER_TAG = "ctr";
	public static final String PPT_VERTICAL_BOTTOM_TAG = "b";
	
	public static final String PPT_RUN_PR_TAG = "rPr";
	public static final String PPT_LANGUAGE_TAG = "lang";
	
	public static final String PPT_GROUP_FILL_TAG = "grpFill";
	
	/**
	 * alphaModFix sets a fixed opacity on a blip, through its amt attribute (PPT_AMOUNT_TAG).
	 */
	public static final String PPT_ALPHA_MOD_FIX_TAG = "alphaModFix";
	
	/**
	 * br is a line break within a paragraph, and endParaRPr holds the run properties of the
	 * paragraph's end mark.
	 */
	public static final String PPT_BREAK_TAG = "br";
	public static final String PPT_PARA_RPR_END_TAG = "endParaRPr";
	
	// paragraph
	public static final String PPT_PARAGRAPH_PROPERTIES_TAG = "pPr";
	/**
	 * Paragraph properties. defRPr holds default run properties. spcPct and spcPts are the
	 * alternative children of lnSpc, spcBef and spcAft, each read through its val attribute.
	 */
	public static final String PPT_PARAGRAPH_DEFAULT_PROPS = "defRPr";
	public static final String PPT_PARAGRAPH_ALIGNMENT_TAG = "algn";
	public static final String PPT_INDENT_TAG = "indent";
	public static final String PPT_MARGIN_LEFT_TAG = "marL";
	public static final String PPT_LINE_SPACING_TAG = "lnSpc";
	public static final String PPT_SPACING_BEFORE_TAG = "spcBef";
	public static final String PPT_SPACING_AFTER_TAG = "spcAft";
	public static final String PPT_SPACING_PERCENTS_TAG = "spcPct";
	public static final String PPT_SPACING_POINTS_TAG = "spcPts";
	public static final String PPT_SPACING_VAL_ATTRIBUTE = "val";
	/**
	 * Bullet settings: none, auto-numbered, a character (given by the char attribute), color, size
	 * percent, font (typeface plus charset and pitchFamily) and a picture bullet.
	 */
	public static final String PPT_NO_BULLET_TAG = "buNone";
	public static final String PPT_BULLET_AUTONUM_TAG = "buAutoNum";
	public static final String PPT_BULLET_CHAR_TAG = "buChar";
	public static final String PPT_BULLET_CHARSET_TAG = "charset";
	public static final String PPT_BULLET_PITCH_FAMILY_TAG = "pitchFamily";
	public static final String PPT_CHAR_TAG = "char";
	public static final String PPT_BULLET_COLOR_TAG = "buClr";
	public static final String PPT_BULLET_SIZE_TAG = "buSzPct";
	public static final String PPT_BULLET_FONT_TAG = "buFont";
	public static final String PPT_BULLET_PICTURE_TAG = "buBlip";
	public static final String PPT_TILE_RECT_TAG = "tileRect";
	
	/**
	 * Attributes of the tile element; algn is the same string as PPT_PARAGRAPH_ALIGNMENT_TAG.
	 */
	public static final String TILE_SY_TAG = "sy";
	public static final String TILE_SX_TAG = "sx";
	public static final String TILE_ALIGN_TAG = "algn";
	public static final String TILE_FLIP_TAG = "flip";
	public static final String TILE_TX_TAG = "tx";
	public static final String TILE_TY_TAG = "ty";
	
	
	// Paragraph tags
	public static final String PPT_PARAGRAPH_1_LEVEL_TAG = "lvl1pPr";
	public static final String PPT_PARAGRAPH_2_LEVEL_TAG = "lvl2pPr";
	public static final String PPT_PARAGRAPH_3_LEVEL_TAG = "lvl3pPr";
	public static final String PPT_PARAGRAPH_4_LEVEL_TAG = "lvl4pPr";
	public static final String PPT_PARAGRAPH_5_LEVEL_TAG = "lvl5pPr";
	public static final String PPT_PARAGRAPH_6_LEVEL_TAG = "lvl6pPr";
	public static final String PPT_PARAGRAPH_7_LEVEL_TAG = "lvl7pPr";
	public static final String PPT_PARAGRAPH_8_LEVEL_TAG = "lvl8pPr";
	public static final String PPT_PARAGRAPH_9_LEVEL_TAG = "lvl9pPr";
	
	public static final String PPT_LVL_TAG = "lvl";
	
	// PPTX tag names
	public static final XPOIFullName SHAPE_NAME = new XPOIFullName(PPTXML_NS, SHAPE_TAG);
	public static final XPOIFullName PICTURE_NAME = new XPOIFullName(PPTXML_NS, PPT_PIC_TAG);
	public static final XPOIFullName CONNECTOR_SHAPE_NAME = new XPOIFullName(PPTXML_NS, CONNECTOR_SHAPE_TAG);
	public static final XPOIFullName SHAPE_GROUP_NAME = new XPOIFullName(PPTXML_NS, SHAPE_GROUP_TAG);
	public static final XPOIFullName SHAPE_TREE_NAME = new XPOIFullName(PPTXML_NS, SHAPE_TREE_TAG);
	
	/**
	 * Fill kinds as DrawingML-qualified names, for matching whichever fill element a properties
	 * element contains.
	 */
	public static final XPOIFullName PPT_SOLID_FILL_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_SOLID_FILL_TAG);
	public static final XPOIFullName PPT_BLIP_FILL_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_BLIP_FILL_TAG);
	public static final XPOIFullName PPT_GRADIENT_FILL_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_GRADIENT_FILL_TAG);
	public static final XPOIFullName PPT_GROUP_FILL_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_GROUP_FILL_TAG);
	public static final XPOIFullName PPT_ALPHA_MOD_FIX_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_ALPHA_MOD_FIX_TAG);
	
	public static final XPOIFullName PPT_FILL_RECT_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_FILL_RECT_TAG);
	public static final XPOIFullName PPT_SHADE_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_SHADE_TAG);
	public static final XPOIFullName PPT_BLIP_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_BLIP_TAG);
	public static final XPOIFullName PPT_TILE_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_TILE_TAG);
	
	/**
	 * The twelve scheme color slots. ThemeWalker registers one SchemeColorEntryProcessor per
	 * entry, qualified with the DrawingML namespace, so adding a slot here adds a processor there.
	 */
	public static final String[] SCHEME_COLOR_ID_TAGS = new String[] {"dk1", "lt1", "dk2", "lt2", 
		"accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink"};
	
	public static final XPOIFullName PPT_FLD_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_FLD_TAG);
	
	/**
	 * style is qualified with the presentation namespace, while its lnRef, fillRef, fontRef and
	 * effectRef children use the DrawingML namespace.
	 */
	public static final XPOIFullName PPT_STYLE_NAME = new XPOIFullName(PPTXML_NS, PPT_STYLE_TAG);
	public static final XPOIFullName PPT_LN_REF_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_LN_REF_TAG);
	public static final XPOIFullName PPT_FILL_REF_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_FILL_REF_TAG);
	public static final XPOIFullName PPT_FONT_REF_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_FONT_REF_TAG);
	public static final XPOIFullName PPT_EFFECT_REF_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_EFFECT_REF_TAG);
	
	/**
	 * These spell out headEnd and tailEnd as literals instead of using PPT_LN_HEAD_END_TAG and
	 * PPT_LN_TAIL_END_TAG; the strings are equal today, so both match the same elements.
	 */
	public static final XPOIFullName PPT_LN_HEAD_END_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, "headEnd");
	public static final XPOIFullName PPT_LN_TAIL_END_TAG_NAME = new XPOIFullName(PPTXML_SLS_NS, "tailEnd");
	
	public static final XPOIFullName PPT_LINE_SPACING_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_LINE_SPACING_TAG);
	public static final XPOIFullName PPT_SPACING_BEFORE_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_SPACING_BEFORE_TAG);
	public static final XPOIFullName PPT_SPACING_AFTER_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_SPACING_AFTER_TAG);
	
	/**
	 * SlideLayoutWalker registers a default processor for bodyPr through this name.
	 */
	public static final XPOIFullName PPT_BODY_PROPERTIES_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_BODY_PROPERTIES_TAG);
	
	public static final XPOIFullName PPT_GS_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_GS_TAG);
	public static final XPOIFullName PPT_LIN_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_LIN_TAG);
	public static final XPOIFullName PPT_PATH_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_PATH_TAG);
	
	public static final XPOIFullName PPT_TILE_RECT_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_TILE_RECT_TAG);
	public static final XPOIFullName PPT_FILL_TO_RECT_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_FILL_TO_RECT_TAG);
	
	/**
	 * SlideWalker registers a FillProcessor on buClr through this name.
	 */
	public static final XPOIFullName PPT_BULLET_COLOR_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_BULLET_COLOR_TAG);
	public static final XPOIFullName PPT_TEXT_BREAK_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_BREAK_TAG);
	
	public static final XPOIFullName PPT_OVERRIDE_COLOR_MAP_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_OVERRIDE_COLOR_MAP_TAG);
	
	public static final XPOIFullName PPT_GRAPHICS_NAME = new XPOIFullName(PPTXML_SLS_NS, PPT_GRAPHICS_TAG);
}
