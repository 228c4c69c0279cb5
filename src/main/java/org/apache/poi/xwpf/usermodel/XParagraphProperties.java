/*
 * Holds the formatting of a single paragraph or paragraph style: alignment, keep and break flags,
 * spacing, indentation, borders, frame, shading, drop cap and nested character properties. Most
 * on/off settings are Boolean fields where null means not specified. Each get method returns the
 * raw value and each is method maps null to false. Structured settings come from parsed child
 * elements that init matches by namespaced element name. List-related calls are forwarded to the
 * owning paragraph or style held as parent, because the list state is stored there.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBorderProperties;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IIndentationProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.xwpf.model.Style;
import org.xmlpull.v1.XmlPullParser;

public class XParagraphProperties extends XPOIStubObject   implements IParagraphProperties
{

	/**
	 * Filled only by init from a framePr child; there is no setter.
	 */
	private FrameProperties frameProperties;


	/**
	 * Tri-state flag: null means absent, so through the Boolean overloads callers can tell "not
	 * set" from "explicitly off".
	 */
	private Boolean adjustRightInd = null;

	private Boolean autoSpaceDE = null;

	private Boolean autoSpaceDN = null;

	private Boolean bidi = null;

	/**
	 * -1 marks these numeric fields as unset. Their getters use String.valueOf, so an unset
	 * cnfStyle or divID reads as "-1" and an unset outlineLvl as "-1.0".
	 */
	private int cnfStyle = -1;

	private Boolean contextualSpacing = null;

	private int divID = -1;


	private Boolean kinsoku = null;

	private float outlineLvl = -1;

	private Boolean overflowPunct = null;

	/**
	 * An empty string means no alignment was given; the setter stores whatever it receives,
	 * including null.
	 */
	private String stringAlignment = "";


	private String pStyle = "";

	private String stringVerticalAlignment = "";


	private Boolean booleanKeepOnPage = null;

	private Boolean booleanKeepNext = null;

	private Boolean booleanKeepLines = null;


	private Boolean booleanPageBreakBefore = null;

	private Boolean booleanWidow = null;

	private IndentationProperties indProperties = null;

	private Boolean mirrorIndents = null;

	private ParagraphBorders borders = null;

	private SpacingProperties spacingProperties = null;

	private Boolean booleanBreakBefore = null;

	private Boolean booleanBreakAfter = null;

	private Boolean booleanWordWrapped = null;

	private String stringFontAlignment = "";

	private Boolean booleanVertical = null;

	private Boolean booleanBackward = null;

	private String stringDropCap= "";

	/**
	 * Filled only by init from an rPr child.
	 */
	private XCharacterProperties characterProperties = null;

	private Shading shading = null;

	/**
	 * Only forceSaveSectionDescription changes this, and nothing here resets it to false.
	 */
	private boolean saveSectionDescription = false;

	private String backColor = "";

	/**
	 * A null value counts as true. Otherwise the match is exact and case-sensitive, so "true",
	 * "on" and "1" give true while "True", "off" or "0" give false.
	 */
	public static boolean isTrueValue(final String value) {
		return value == null
				|| value.equals("true")
				|| value.equals("on")
				|| value.equals("1");
	}

	public XParagraphProperties(final XmlPullParser xpp) {
		super(xpp);
	}

	public XParagraphProperties() {
	}

	public void forceSaveSectionDescription() {
		saveSectionDescription = true;
	}

	@Override
	public boolean isSaveSectionDescription() {
		return saveSectionDescription;
	}

	@Override
	public String getAlignment() {
		return stringAlignment;
	}

	@Override
	public void init() throws StorageException
	{
		super.init();
		// Each child is compared with five element names in the main wordprocessing namespace and
		// cast to its model type. A later child with the same name replaces an earlier one, and
		// unmatched children are skipped.
		if(m_children != null) {
			for (final XPOIStubObject o : m_children) {
				// A NumberFormatException raised while handling one child is swallowed, so the
				// remaining children are still examined.
				try {
					if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","ind"))) {
						indProperties =  (IndentationProperties) o;
					}
					else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","pBdr"))) {
						borders =  (ParagraphBorders) o;
					}
					else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","framePr"))) {
						frameProperties =  (FrameProperties) o;
					}
					else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","spacing"))) {
						spacingProperties =  (SpacingProperties) o;
					}
					else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main","rPr"))) {
						characterProperties =  (XCharacterProperties) o;
					}
				} catch (final NumberFormatException e) {
				}
			}
		}
		// Called after all children have been scanned, as XParagraph.init does after its own scan.
		this.clear();

	}

	@Override
	public FrameProperties getFrameProperties() {
		return frameProperties;
	}

	@Override
	public void setAlignment(final String align) {
		this.stringAlignment = align;
	}

	@Override
	public String getVerticalAlignment() {
		return stringVerticalAlignment;
	}

	@Override
	public void setVerticalAlignment(final String align) {
		this.stringVerticalAlignment = align;
	}

	@Override
	public Boolean getKeepOnPage() {
		return booleanKeepOnPage;
	}

	@Override
	public boolean isKeepOnPage() {
		// Null (not specified) reads as false; every is method below follows the same rule.
		return booleanKeepOnPage == null ? false : booleanKeepOnPage;
	}

	/**
	 * @param booleanKeepOnPage the booleanKeepOnPage to set
	 */
	public void setKeepOnPage(final Boolean booleanKeepOnPage) {
		// The Boolean overload accepts null, which returns the flag to unspecified. The primitive
		// overload from the interface always sets a definite value.
		this.booleanKeepOnPage = booleanKeepOnPage;
	}

	@Override
	public void setKeepOnPage(final boolean booleanKeepOnPage) {
		this.booleanKeepOnPage = booleanKeepOnPage;
	}

	@Override
	public Boolean getKeepWithNext() {
		return booleanKeepNext;
	}
	@Override
	public boolean isKeepWithNext() {
		return booleanKeepNext == null ? false : booleanKeepNext;
	}
	/**
	 * @param booleanKeepNext the booleanKeepNext to set
	 */
	public void setKeepWithNext(final Boolean booleanKeepNext) {
		this.booleanKeepNext = booleanKeepNext;
	}

	@Override
	public void setKeepWithNext(final boolean booleanKeepNext) {
		this.booleanKeepNext = booleanKeepNext;
	}

	@Override
	public Boolean getKeepLines() {
		return booleanKeepLines;
	}
	@Override
	public boolean isKeepLines() {
		return booleanKeepLines == null ? false : booleanKeepLines;
	}
	/**
	 * @param booleanKeepLines the booleanKeepLines to set
	 */
	public void setKeepLines(final Boolean booleanKeepLines) {
		this.booleanKeepLines = booleanKeepLines;
	}
	@Override
	public void setKeepLines(final boolean booleanKeepLines) {
		this.booleanKeepLines = booleanKeepLines;
	}

	@Override
	public Boolean getPageBreakBefore() {
		return booleanPageBreakBefore;
	}
	@Override
	public boolean isPageBreakBefore() {
		return booleanPageBreakBefore == null ? false : booleanPageBreakBefore;
	}

	/**
	 * @param booleanPageBreakBefore the booleanPageBreakBefore to set
	 */
	public void setPageBreakBefore(final Boolean booleanPageBreakBefore) {
		this.booleanPageBreakBefore = booleanPageBreakBefore;
	}

	@Override
	public void setPageBreakBefore(final boolean booleanPageBreakBefore) {
		this.booleanPageBreakBefore = booleanPageBreakBefore;
	}

	@Override
	public Boolean getWidow() {
		return booleanWidow;
	}

	@Override
	public boolean isWidow() {
		return booleanWidow == null ? false : booleanWidow;
	}

	/**
	 * @param booleanWidow the booleanWidow to set
	 */
	public void setWidow(final Boolean booleanWidow) {
		this.booleanWidow = booleanWidow;
	}

	@Override
	public void setWidow(final boolean booleanWidow) {
		this.booleanWidow = booleanWidow;
	}

	@Override
	public IBorderProperties getBorderLeft() {
		// All six border getters return null when no pBdr child was parsed, and otherwise the
		// matching side of that element.
		return borders != null ? borders.getLeft() : null;
	}

	@Override
	public IBorderProperties getBorderRight() {
		return  borders != null ? borders.getRight() : null;
	}

	@Override
	public IBorderProperties getBorderBottom() {
		return  borders != null ? borders.getBottom() : null;
	}

	@Override
	public IBorderProperties getBorderBetween() {
		return  borders != null ? borders.getBetween() : null;
	}

	@Override
	public IBorderProperties getBorderTop() {
		return  borders != null ? borders.getTop() : null;
	}

	@Override
	public IBorderProperties getBorderBar() {
		return  borders != null ? borders.getBar() : null;
	}

	@Override
	public IIndentationProperties getIndentationProperties() {
		return indProperties;
	}

	@Override
	public void setIndentationProperties(final IIndentationProperties indentProps) {
		// Null input is ignored. Otherwise eight values are copied into this object's own
		// IndentationProperties, created on first use, so later changes to the argument do not
		// show here.
		if (indentProps != null) {
			if (indProperties == null) indProperties = new IndentationProperties();

			indProperties.setFirstLine(indentProps.getFirstLine());
			indProperties.setFirstLineChars(indentProps.getFirstLineChars());
			indProperties.setHanging(indentProps.getHanging());
			indProperties.setHangingChars(indentProps.getHangingChars());
			indProperties.setLeft(indentProps.getLeft());
			indProperties.setLeftChars(indentProps.getLeftChars());
			indProperties.setRight(indentProps.getRight());
			indProperties.setRightChars(indentProps.getRightChars());
		}
	}

	@Override
	public int getSpacingBefore() {
		// -1 means no spacing element exists; the line and after getters use the same value.
		return spacingProperties != null ? spacingProperties.getBefore() : -1;
	}

	@Override
	public boolean hasSpacingProperties() {
		return spacingProperties != null;
	}

	public SpacingProperties getSpacingProperties() {
		return spacingProperties;
	}

	@Override
	public void setSpacingBefore(final int spacingBefore) {
		// Each spacing setter creates the spacing object on first use. After any of them,
		// hasSpacingProperties returns true and the other spacing getters read that object instead
		// of returning -1.
		if (spacingProperties == null) spacingProperties = new SpacingProperties();
		spacingProperties.setBefore(spacingBefore);
	}

	@Override
	public int getSpacingLine() {
		return spacingProperties != null ? spacingProperties.getLine() : -1;
	}

	@Override
	public void setSpacingLine(final int spacingLine) {
		if (spacingProperties == null) spacingProperties = new SpacingProperties();
		spacingProperties.setLine(spacingLine);
	}

	@Override
	public int getSpacingAfter() {
		return spacingProperties != null ? spacingProperties.getAfter() : -1;
	}

	@Override
	public void setSpacingAfter(final int spacingAfter) {
		if (spacingProperties == null) spacingProperties = new SpacingProperties();
		spacingProperties.setAfter(spacingAfter);
	}

	@Override
	public String getSpacingLineRule() {
		String lineRule  = spacingProperties != null ? spacingProperties.getLineRule() : "";
		// Both a missing spacing element and a null rule read as the empty string.
		return  lineRule == null ? "" : lineRule;
	}

	@Override
	public void setSpacingLineRule(final String lineRule) {
		if (spacingProperties == null) spacingProperties = new SpacingProperties();
		spacingProperties.setLineRule(lineRule);
	}

	@Override
	public Boolean getBreakBefore() {
		return booleanBreakBefore;
	}
	@Override
	public boolean isBreakBefore() {
		return booleanBreakBefore == null ? false : booleanBreakBefore;
	}
	/**
	 * @param booleanBreakBefore the booleanBreakBefore to set
	 */
	public void setBreakBefore(final Boolean booleanBreakBefore) {
		this.booleanBreakBefore = booleanBreakBefore;
	}
	@Override
	public void setBreakBefore(final boolean booleanBreakBefore) {
		this.booleanBreakBefore = booleanBreakBefore;
	}

	@Override
	public Boolean getBreakAfter() {
		return booleanBreakAfter;
	}
	@Override
	public boolean isBreakAfter() {
		return booleanBreakAfter == null ? false : booleanBreakAfter;
	}
	/**
	 * @param booleanBreakAfter the booleanBreakAfter to set
	 */
	public void setBreakAfter(final Boolean booleanBreakAfter) {
		this.booleanBreakAfter = booleanBreakAfter;
	}
	@Override
	public void setBreakAfter(final boolean booleanBreakAfter) {
		this.booleanBreakAfter = booleanBreakAfter;
	}

	@Override
	public Boolean getWordWrapped() {
		return booleanWordWrapped;
	}

	@Override
	public boolean isWordWrapped() {
		return booleanWordWrapped == null ? false : booleanWordWrapped;
	}

	/**
	 * @param wrap the wordWrapped to set
	 */
	public void setWordWrapped(final Boolean wrap) {
		this.booleanWordWrapped = wrap;
	}

	@Override
	public void setWordWrapped(final boolean wrap) {
		this.booleanWordWrapped = wrap;
	}

	@Override
	public String getFontAlignment() {
		return stringFontAlignment;
	}

	@Override
	public void setFontAlignment(final String align) {
		this.stringFontAlignment = align;
	}

	@Override
	public Boolean getVertical() {
		return booleanVertical;
	}
	@Override
	public boolean isVertical() {
		return booleanVertical == null ? false : booleanVertical;
	}
	/**
	 * @param vertical the vertical to set
	 */
	public void setVertical(final Boolean vertical) {
		this.booleanVertical = vertical;
	}

	@Override
	public void setVertical(final boolean vertical) {
		this.booleanVertical = vertical;
	}

	@Override
	public Boolean getBackward() {
		return booleanBackward;
	}
	@Override
	public boolean isBackward() {
		return booleanBackward == null ? false : booleanBackward;
	}
	/**
	 * @param bward the backward to set
	 */
	@Override
	public void setBackward(final boolean bward) {
		this.booleanBackward = bward;
	}

	public void setBackward(final Boolean bward) {
		this.booleanBackward = bward;
	}

	@Override
	public Shading getShading() {
		return shading;
	}

	@Override
	public void setShading(final Shading shading) {
		this.shading = shading;
	}

	@Override
	public String getDropCap() {
		return this.stringDropCap;
	}

	@Override
	public void setDropCap(final String dcs) {
		this.stringDropCap = dcs;
	}

	@Override
	public ICharacterProperties getCharacterProperties() {
		return characterProperties;
	}

	/**
	 * @param mirrorIndents the mirrorIndents to set
	 */
	public void setMirrorIndents(final boolean mirrorIndents) {
		// There is only a primitive setter, so once this flag is set it cannot return to
		// unspecified; overflowPunct behaves the same way.
		this.mirrorIndents = mirrorIndents;
	}

	@Override
	public boolean isMirrorIndents() {
		return mirrorIndents == null ? false : mirrorIndents;
	}


	/**
	 * @param adjustRightInd the adjustRightInd to set
	 */
	public void setAdjustRightInd(final Boolean adjustRightInd) {
		this.adjustRightInd = adjustRightInd;
	}

	public void setAdjustRightInd(final boolean adjustRightInd) {
		this.adjustRightInd = adjustRightInd;
	}

	@Override
	public boolean isAdjustRightInd() {
		return adjustRightInd == null ? false : adjustRightInd;
	}



	/**
	 * @param autoSpaceDE the autoSpaceDE to set
	 */
	public void setAutoSpaceDE(final Boolean autoSpaceDE) {
		this.autoSpaceDE = autoSpaceDE;
	}


	public void setAutoSpaceDE(final boolean autoSpaceDE) {
		this.autoSpaceDE = autoSpaceDE;
	}

	@Override
	public boolean isAutoSpaceDE() {
		return autoSpaceDE == null ? false : autoSpaceDE;
	}





	/**
	 * @param autoSpaceDN the autoSpaceDN to set
	 */
	public void setAutoSpaceDN(final Boolean autoSpaceDN) {
		this.autoSpaceDN = autoSpaceDN;
	}

	public void setAutoSpaceDN(final boolean autoSpaceDN) {
		this.autoSpaceDN = autoSpaceDN;
	}

	@Override
	public boolean isAutoSpaceDN() {
		return autoSpaceDN == null ? false : autoSpaceDN;
	}





	public void setCnfStyle(final int cnfStyle) {
		this.cnfStyle = cnfStyle;
	}


	public void setCnfStyle(final String cnfStyle) {
		// Integer.parseInt accepts only a decimal integer within int range; anything else throws
		// NumberFormatException to the caller.
		this.cnfStyle = Integer.parseInt(cnfStyle);
	}

	@Override
	public String getCnfStyle() {
		return String.valueOf(cnfStyle);
	}





	public void setContextualSpacing(final Boolean contextualSpacing) {
		this.contextualSpacing = contextualSpacing;
	}
	@Override
	public void setContextualSpacing(final boolean contextualSpacing) {
		this.contextualSpacing = contextualSpacing;
	}

	@Override
	public Boolean getContextualSpacing() {
		return contextualSpacing;
	}
	@Override
	public boolean isContextualSpacing() {
		return contextualSpacing == null ? false : contextualSpacing;
	}




	public void setDivID(final int divID) {
		this.divID = divID;
	}

	public void setDivID(final String divIDStr) {
		// Same parsing rule as setCnfStyle: a non-integer string throws NumberFormatException.
		this.divID = Integer.parseInt(divIDStr);
	}

	@Override
	public String getDivID() {
		return  String.valueOf(divID);
	}


	/**
	 * @param kinsoku the kinsoku to set
	 */
	public void setKinsoku(final Boolean kinsoku) {
		this.kinsoku = kinsoku;
	}

	public void setKinsoku(final boolean kinsoku) {
		this.kinsoku = kinsoku;
	}

	@Override
	public boolean isKinsoku() {
		return kinsoku == null ? false : kinsoku;
	}



	/**
	 * @param outlineLvl the outlineLvl to set
	 */
	public void setOutlineLvl(final float outlineLvl) {
		this.outlineLvl = outlineLvl;
	}

	/**
	 * @param outlineLvl the outlineLvl to set
	 */
	public void setOutlineLvl(final String outlineLvl) {
		// Parsed as a float, so "2" is stored as 2.0 and getOutlineLvl then returns "2.0".
		this.outlineLvl = Float.parseFloat(outlineLvl);
	}

	@Override
	public String getOutlineLvl() {
		return  String.valueOf(outlineLvl);
	}




	public void setOverflowPunct(final boolean overflowPunct) {
		this.overflowPunct = overflowPunct;
	}

	@Override
	public boolean isOverflowPunct() {
		return overflowPunct == null ? false : overflowPunct;
	}



	@Override
	public IListProperties getListProperties() {
		// An XParagraph or Style parent supplies the list properties, and any other parent gives
		// null.
		if(parent instanceof XParagraph) {
			return ((XParagraph)parent).getListProps();
		}
		else if(parent instanceof Style) {
			return ((Style)parent).getListProps();
		}
		return null;
	}

	public void setNonExistentList(final boolean nonExistentList) {

		// Only a paragraph parent records the flag; with a Style or any other parent the call does
		// nothing.
		if(parent instanceof XParagraph)
			((XParagraph)parent).setNonExistentList(nonExistentList);

	}




	@Override
	public void setListProps(final IListProperties listProps) {
		// Forwarded in the same way as getListProperties; with any other parent the value is
		// discarded.
		if(parent instanceof XParagraph) {
			((XParagraph)parent).setListProps(listProps);
		}
		else if(parent instanceof Style) {
			((Style)parent).setListProps(listProps);
		}

	}




	@Override
	public String getStyleId() {
		// A null style ID is reported as the empty string, so this getter never returns null.
		return pStyle == null ? "" : pStyle;
	}

	public void setStyleId(final String pStyle) {
		this.pStyle = pStyle;
	}

	/**
	 * @return the bidi
	 */
	public Boolean getBidi()
	{
		return bidi;
	}

	@Override
	public boolean isBidi() {
		return bidi == null ? false : bidi;
	}

	/**
	 * @param bidi the bidi to set
	 */
	public void setBidi(final Boolean bidi)
	{
		this.bidi = bidi;
	}

	public void setBidi(final boolean bidi)
	{
		this.bidi = bidi;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Relies entirely on the superclass clone, and no field of this class is copied
		// separately. This method therefore does not duplicate referenced objects such as spacing,
		// borders or shading.
		final XParagraphProperties pp = (XParagraphProperties) super.clone();

		return pp;
	}

	@Override
	public String getBackColor() {
		// Returns the fill of the shading, or the empty string when no shading was set.
		return shading != null ? shading.fill : "";
	}

}
