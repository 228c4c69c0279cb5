/*
 * Collects the namespace URIs and the element, attribute and value names of the SpreadsheetML,
 * relationship and DrawingML parts of an xlsx package as string constants, so that parsing code
 * can compare names against one shared set. As interface fields, all of them are implicitly
 * public, static and final. Several names share the same literal, so matching the string alone
 * does not tell which item was found; the enclosing element or the namespace must also be checked.
 */
package org.apache.poi.xssf;

public interface XSLXTags {
    
    /**
     * Namespace of the workbook, worksheet, styles and shared-string names below; theme colour
     * names belong to XSLXML_THEMES_NS and picture anchor names to XSLXML_DRAWINGS_NS.
     */
    String XSLXML_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    /**
     * Relationships namespace, where attributes such as id on a sheet and embed on a blip live;
     * their values are relationship ids resolved through the part's relationships, not paths.
     */
    String XSLXML_RELS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    String XSLXML_THEMES_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
    String XSLXML_DRAWINGS_NS = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";

    String WORKBOOK_PREFIXED_TAG = "workbook";
    String SHEET_ID_LIST_TAG = "sheets";
    String SHEET_ID_TAG = "sheet";
    /**
     * sheetId is the workbook's own sheet number and is distinct from the relationship id in
     * ID_ATTR that locates the sheet part; sheet order follows element order, not this number.
     */
    String SHEET_ID_ATTR = "sheetId";
    String NAME_ATTR = "name";
    String R1_ATTR = "r1";
    String R2_ATTR = "r2";
    String COUNT = "count";
    String ID_ATTR = "id";
    String BOOKVIEWS_TAG = "bookViews";
    String WORKBOOK_VIEW_TAG = "workbookView";
    String WORKBOOK_VIEW_ID_ATTR = "workbookViewId";
    /**
     * activeTab is a zero-based index into the sheets list, so 0 selects the first sheet.
     */
    String ACTIVE_TAB_ATTR = "activeTab";
    String EXTERNAL_REFERENCES_TAG = "externalReference";
    String EXTERNAL_BOOK_TAG = "externalBook";
    String CHART_SHEET_TAG = "chartsheet";
    String EXTLST_TAG = "extLst";

    String WORKSHEET_PREFIXED_TAG = "worksheet";
    String SHEETDATA_TAG = "sheetData";
    String ROW_TAG = "row";
    String ROW_HEIGHT_ATTR = "ht";
    String COLS_TAG = "cols";
    String COL_TAG = "col";
    /**
     * Cell reference in A1 form, e.g. B3 for column 2, row 3; the same literal r also names a
     * rich-text run and a red colour component.
     */
    String REFERENCE_ATTR = "r";
    /**
     * Index into cellXfs; the same literal s is also the shared-string cell type, which is told
     * apart by being a value of t rather than an attribute name.
     */
    String STYLE_ATTR = "s";
    String CELL_TAG = "c";
    /**
     * Same literal as TEXT_TAG: as an attribute of c it is the cell type, and as a child element
     * of is or si it holds text.
     */
    String TYPE_ATTR = "t";
    String FORMULA_TAG = "f";
    String VALUE_TAG = "v";
    String INLINE_STRING_TAG = "is";
    String TEXT_TAG = "t";
    /**
     * Cell type values: n also applies when t is absent. For s, v holds a zero-based index into
     * sst, so v of 4 means the fifth string item. str marks a formula result stored as text, and
     * inlineStr keeps the text in an is child instead of v.
     */
    String CELLTYPE_NUMBER = "n";
    String CELLTYPE_SHARED_STRING = "s";
    String CELLTYPE_BOOLEAN = "b";
    String CELLTYPE_ERROR = "e";
    String CELLTYPE_INLINESTR = "inlineStr";
    String CELLTYPE_STRING = "str";
    String VALUE_METADATA_ATTR = "vm";
    String CELL_METADATA_ATTR = "cm";
    /**
     * Space-separated list of ranges, e.g. A1 C3:D5.
     */
    String SQREF_ATTR = "sqref";
    String ACTIVE_CELL_ATTR = "activeCell";
    String CELL_OUTLINE_ATTR = "outline";
    /**
     * min and max on a col element give an inclusive one-based column range, so min 2 and max 4
     * cover B to D.
     */
    String MIN_ATTR = "min";
    String MAX_ATTR = "max";
    String SHEET_MERGE_CELLS_TAG = "mergeCells";
    String SHEET_MERGE_CELL_REF_ATTR = "ref";
    String SHEET_MERGE_CELL_TAG = "mergeCell";
    String SHEET_DIMENSION_TAG = "dimension";
    String SHEET_DIMENSION_REF_ATTR = "ref";
    String SHEET_FORMAT_TAG = "sheetFormatPr";
    String SHEET_DEFAULT_ROW_HEIGHT_ATTR = "defaultRowHeight";
    String SHEET_DEFAULT_COL_WIDTH_ATTR = "defaultColWidth";
    String WIDTH_ATTR = "width";
    String SHEET_VIEWS_TAG = "sheetViews";
    String SHEET_VIEW_TAG = "sheetView";
    String CELL_SELECTION_TAG = "selection";

    //formula attributes
    String REF_ATTR = "ref";
    String SI_ATTR = "si";
    String CA_ATTR = "ca";
    String ACA_ATTR = "aca";
    String BX_ATTR = "bx";
    String DT2D_ATTR = "dt2D";
    String DTR_ATTR = "dtr";
    String DEL_1_ATTR = "del1";
    String DEL_2_ATTR = "del2";

    //shared strings
    String SST_TAG = "sst";
    /**
     * Same literal as SI_ATTR; here it is an element of sst, one per shared string, addressed by
     * its position.
     */
    String STRING_ITEM_TAG = "si";
    String TEXT_RUN_TAG = "r";
    String PHONETIC_RUN_TAG = "rPh";
    String PHONETIC_PR_TAG = "phoneticPr";
    String PHONETIC_PR_TYPE_ATTR = "type";
    String PHONETIC_ATTR = "ph";

    //drawings
    String SHEET_DRAWING_TAG = "drawing";
    /**
     * The from and to elements each give col and row as zero-based cell indices, plus colOff and
     * rowOff offsets in EMU within that cell.
     */
    String SHEET_DRAWING_TWOCELLANCHOR_TAG = "twoCellAnchor";
    String SHEET_DRAWING_FROM_TAG = "from";
    String SHEET_DRAWING_TO_TAG = "to";
    String SHEET_DRAWING_COL_TAG = "col";
    String SHEET_DRAWING_COLOFF_TAG = "colOff";
    String SHEET_DRAWING_ROW_TAG = "row";
    String SHEET_DRAWING_ROWOFF_TAG = "rowOff";
    String SHEET_DRAWING_PIC_TAG = "pic";
    String SHEET_DRAWING_BLIPFILL_TAG = "blipFill";
    String SHEET_DRAWING_BLIP_TAG = "blip";
    /**
     * Relationship id of the image part, read in the XSLXML_RELS_NS namespace.
     */
    String SHEET_DRAWING_EMBED_ATTR = "embed";

	//styles
    String STYLESHEET_PREFIXED_TAG = "styleSheet";
    String NUMBER_FORMAT_TAG = "numFmt";
    String NUMBER_FORMATS_TAG = "numFmts";
    /**
     * A numFmt entry binds a formatCode to this id; cell formats that cite an id without a numFmt
     * entry refer to built-in formats.
     */
    String NUM_FORMAT_ID_ATTR = "numFmtId";
    String FORMATS_CODE_ATTR = "formatCode";
    String STYLE_FONTS_TAG = "fonts";
    String STYLE_FONT_TAG = "font";
    String NAME_TAG = "name";
    String SZ_TAG = "sz";
    /**
     * val carries the value of font property elements such as sz, name and u; a boolean property
     * like b or i that is present without val counts as true.
     */
    String VALUE_ATTR = "val";
    String FAMILY_TAG = "family";
    String COLOR_TAG = "color";
    String CHARSET_TAG = "charset";
    String B_TAG = "b";
    String ITALIC_TAG = "i";
    String STRIKE_TAG = "strike";
    String OUTLINE_TAG = "outline";
    String SHADOW_TAG = "shadow";
    String CONDENSE_TAG = "condense";
    String EXTEND_TAG = "extend";
    String UNDERLINE_TAG = "u";
    String VERTALIGN_TAG = "vertAlign";
    String SCRIPT_ATTR = "script";
    //SCHEME
    String SCHEME_TAG = "scheme";
    String TYPEFACE_ATTR = "typeface";
    String CS_FONT = "cs";
    String EA_FONT = "ea";
    /**
     * The case differs from CELL_STYLE_FONT_ID_ATTR, and XML names are case-sensitive, so the two
     * never match the same attribute.
     */
    String FONT_ID_ATTR = "fontID";
    String RFONT_TAG = "rFont";
    String RUN_PR_TAG = "rPr";
    //BORDERS
    String BORDERS = "borders";
    String BORDER = "border";
    String BORDER_LEFT = "left";
    String BORDER_RIGHT = "right";
    String BORDER_TOP = "top";
    String BORDER_BOTTOM = "bottom";
    String BORDER_DIAGONAL = "diagonal";
    String BORDER_VERTICAL = "vertical";
    String BORDER_HORIZONTAL = "horizontal";
    String CELL_DIAG_UP_ATTR = "diagonalUp";
    String CELL_DIAG_DOWN_ATTR = "diagonalDown";
    //CELL STYLE
    String CELL_XF = "xf";
    String CELL_XFS = "cellXfs";
    String CELL_STYLE = "cellStyle";
    String CELL_STYLES = "cellStyles";
    //CELL_STYLE_ATTRS
    String CELL_STYLE_APPLY_NUMBER_FORMAT_ATTR = "applyNumberFormat";
    String CELL_STYLE_APPLY_FONT_ATTR = "applyFont";
    String CELL_STYLE_NUMBER_FORMAT_ID_ATTR = "numFmtId";
    String CELL_STYLE_NUMBER_XF_ID_ATTR = "xfId";
    String CELL_STYLE_FONT_ID_ATTR = "fontId";
    String CELL_STYLE_BORDER_ID_ATTR = "borderId";
    String CELL_STYLE_FILL_ID_ATTR = "fillId";

    String CELL_STYLE_APPLY_ALIGNMENT_ATTR="applyAlignment";
    String CELL_STYLE_APPLY_BORDER_ATTR="applyBorder";
    String CELL_STYLE_APPLY_FILL_ATTR="applyFill";
    String CELL_STYLE_APPLY_PROTECTION_ATTR="applyProtection";


    //HYPERLINK
    String HLINK_COLOR = "hlink";
    String FOLLOWED_HLINK_COLOR = "folHlink";

    //CELL_ALIGNMENT
    String CELL_ALIGNMENT_TAG="alignment";
    /**
     * Same literals as BORDER_HORIZONTAL and BORDER_VERTICAL: inside alignment they are
     * attributes, and inside border they are child elements.
     */
    String CELL_ALIGNMENT_HORIZONTAL="horizontal";
    String CELL_ALIGNMENT_VERTICAL="vertical";
    String ALIGMENT_ATTR = "alignment";
    String TEXT_WRAP_ATTR = "wrapText";

    //CELL_BORDER
    String CELL_BORDER_COLORS="colors";
    String CELL_BORDER_STYLE_ATTR="style";

    //FILLS
    String CELL_FILLS = "fills";
    String CELL_FILL = "fill";
    String CELL_GRADIENT_FILL = "gradientFill";
    /**
     * A patternType of none means no fill; for a solid pattern, fgColor is the visible colour.
     */
    String CELL_PATTERN_FILL = "patternFill";
    String CELL_PATTERN_TYPE = "patternType";
    String CELL_PATTERN_TYPE_NONE = "none";
    String CELL_FILL_FGCOLOR = "fgColor";
    String CELL_FILL_BGCOLOR = "bgColor";

    String LEFT_VAL = "left";

    //COLOR
    String CELL_COLOR_AUTO = "auto";
    /**
     * A colour is auto, indexed (a position in indexedColors or the default palette), rgb (ARGB
     * hex, e.g. FF0000FF for opaque blue) or theme (an index into the scheme colours); a tint from
     * -1 to 1 then darkens it or lightens it toward white.
     */
    String CELL_COLOR_INDEXED = "indexed";
    String CELL_COLOR_RGB = "rgb";
    String CELL_COLOR_THEME = "theme";
    String CELL_COLOR_TINT = "tint";
    String CELL_COLOR_RGBCOLOR="rgbColor";
    String INDEXED_COLORS = "indexedColors";
    String MRU_COLORS = "mruColors";


    String FALSE_VAL = "false";
    String TRUE_VAL = "true";
    String ON_VAL = "on";
    String CENTER_VAL = "center";
    String DISTRIBUTED_VAL = "distributed";
    String NO_CONTROL_VAL = "noControl";

    String ONE_VAL = "1";
    String FONT_SCHEME = "fontScheme";
    String MINOR_FONT = "minorFont";
    String LATIN_FONT = "latin";
    String MAJOR_FONT = "majorFont";
    String CELL_PROPERTIES_PROTECTION_TAG = "protection";


	//Theme
	String THEME_ELEMENTS = "themeElements";
	/**
	 * clrScheme under themeElements holds the twelve scheme colours: dk1, lt1, dk2, lt2, accent1
	 * to accent6, hlink and folHlink.
	 */
	String COLOR_SCHEME = "clrScheme";
	//Scheme Color
	String DK1_COLOR = "dk1";
	String DK2_COLOR = "dk2";
	String LT1_COLOR = "lt1";
	String LT2_COLOR = "lt2";
	String ACCENT1_COLOR = "accent1";
	String ACCENT2_COLOR = "accent2";
	String ACCENT3_COLOR = "accent3";
	String ACCENT4_COLOR = "accent4";
	String ACCENT5_COLOR = "accent5";
	String ACCENT6_COLOR = "accent6";
	//Color Adjustments
	String RED_OFFSET_ATTR = "redOff";
	String RED_MOD_ATTR = "redMod";
	String GREEN_OFFSET_ATTR = "greenOff";
	String GREEN_MOD_ATTR = "greenMod";
	String BLUE_OFFSET_ATTR = "blueOff";
	String BLUE_MOD_ATTR = "blueMod";
	String ALPHA_OFFSET_ATTR = "alphaOff";
	String ALPHA_MOD_ATTR = "alphaMod";
	String HUE_OFFSET_ATTR = "hueOff";
	String HUE_MOD_ATTR = "hueMod";
	String SATURATION_OFFSET_ATTR = "satOff";
	String SATURATION_MOD_ATTR = "satMod";
	String LUMINANCE_OFFSET_ATTR = "lumOff";
	String LUMINANCE_MOD_ATTR = "lumMod";
	String TINT_ATTR = "tint";
	String SHADE_ATTR = "shade";
	String COMPLEMENT_ATTR = "comp";
	String INVERSE_ATTR = "inv";
	String GRAY_ATTR = "gray";
	String ALPHA_ATTR = "alpha";
	String GAMMA_ATTR = "gamma";
	String INVERSE_GAMMA_ATTR = "invGamma";
	
	
	//Elements
	String RGB_PERCENTAGE_COLOR = "scrgbClr";
	String RGB_HEX_COLOR = "srgbClr";
	String HSL_COLOR = "hslClr";
	String SYSTEM_COLOR = "sysClr";
	String SCHEME_COLOR = "schemeClr";
	String PRESET_COLOR = "prstClr";
	//Attributes
	String COLOR_R_ATTR = "r";
	String COLOR_G_ATTR = "g";
	String COLOR_B_ATTR = "b";
	String RED_ATTR = "red";
	String GREEN_ATTR = "green";
	String BLUE_ATTR = "blue";
	String HUE_ATTR = "hue";
	String SATURATION_ATTR = "sat";
	String LUMINANCE_ATTR = "lum";
	String LAST_COLOR_ATTR = "lastClr";
	String SYS_COLOR_VALUE_ATTR = "val";

}
