/*
 * Holds the paragraph settings read from a slide paragraph-properties element: alignment, indent,
 * left margin and level attributes, line spacing and spacing before and after from child elements,
 * and a bullet colour. init() parses these after the base parse, and every public setter also sets
 * a matching "is..." flag, so callers can tell a value that was set from a default of 0 or null.
 * Many methods required by IParagraphProperties return a fixed null or false, and their setters
 * ignore the argument.
 */
package org.apache.poi.xslf.usermodel;

import java.util.Iterator;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBorderProperties;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IIndentationProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.IShading;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.model.Color;
import org.apache.poi.xslf.model.SchemeColor;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xwpf.usermodel.FrameProperties;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.SpacingProperties;
import org.xmlpull.v1.XmlPullParser;

public class ParagraphProperties extends XPOIStubObject implements IParagraphProperties{

	public static final int FIRST_PARAGRAPH = 2;
	public static final int LAST_PARAGRAPH = 1;
	/**
	 * Each of the three spacing values is either the spcPts value or, when its percent flag is
	 * set, the spcPct value divided by SPACE_LINE_PERCENT_DIVIDER; 0 is both the default and a
	 * possible parsed value.
	 */
	private int spacingLine = 0;
	private int spacingBefore = 0;
	private int spacingAfter = 0;
	private static final int SPACE_LINE_PERCENT_DIVIDER = 10000;
	private String alignment;
	/**
	 * Hand-off flag: getSpacingValue sets it when it reads spcPct, and init reads it and clears it
	 * for the child just parsed, so that child's value gets divided.
	 */
	private boolean isInPercents;
	private boolean isSpacingInPercents;
	private boolean isBeforeInPercents;
	private boolean isAfterInPercents;
	private int marginLeftAttr;
	private int indentAttr;
	private int paraLevel;
	private boolean isParaLevel = false;
	/**
	 * Set by the matching setters, including when init calls them, so a value of 0 can be told
	 * apart from one never given.
	 */
	private boolean isAlignment;
	private boolean isSpacingLine;
	private boolean isMarginLeft;
	private boolean isIndent;
	private boolean isBullet = false;
	private boolean isSpacingBefore;
	private boolean isSpacingAfter;
	public static final int DEFAULT_LVL_POINTS = 12*3;
	private Bullet bullet;
	private boolean noBullet = false;
	
	public ParagraphProperties(){
		super();
	}

	public ParagraphProperties(XmlPullParser xpp){
		super(xpp);
	}
	
	/**
	 * Calls super.init first, then reads the attributes, then walks the children twice: once for
	 * the spacing elements and once for the bullet colour.
	 */
	@Override
	public void init()throws StorageException{
		super.init();
		if (hasAttribute("algn")){
			setAlignment(getAttribute("algn"));
		}
		if (hasAttribute("indent")){
			// getAttributeValue truncates to whole points before the int cast, so an indent below
			// 12700 EMU becomes 0.
			setIndentAttribute((int)getAttributeValue("indent"));
		}
		if (hasAttribute("marL")){
			setMarginLeftAttribute((int)getAttributeValue("marL"));
		}
		if (hasAttribute("lvl")){
			// lvl must be a decimal integer, or Integer.parseInt throws NumberFormatException.
			setParaLevel(Integer.parseInt(getAttribute("lvl")));
		}
		if (m_children != null){
			for (XPOIStubObject child: m_children){
				XPOIFullName fullName = child.getFullName();
				if (fullName.equals(PPTXTags.PPT_LINE_SPACING_NAME)){
					// Assigned to the field directly, so isSpacingLine is set below rather than by
					// setSpacingLine.
					spacingLine = getSpacingValue(child);
					if (isInPercents){
						isSpacingInPercents = true;
						isInPercents = false;
						// Worked example: spcPct val 150000 gives 150000 / 10000 = 15, and integer
						// division drops any remainder.
						spacingLine = spacingLine/SPACE_LINE_PERCENT_DIVIDER;
					}
					isSpacingLine = true;
				}else if (fullName.equals(PPTXTags.PPT_SPACING_BEFORE_NAME)){
					// The setter stores the raw value and sets isSpacingBefore; the division below
					// then rewrites the field in place.
					setSpacingBefore(getSpacingValue(child));
					if (isInPercents){
						isBeforeInPercents = true;
						isInPercents = false;
						spacingBefore = spacingBefore/SPACE_LINE_PERCENT_DIVIDER;
					}
					isSpacingBefore = true;
				}else if (fullName.equals(PPTXTags.PPT_SPACING_AFTER_NAME)){
					setSpacingAfter(getSpacingValue(child));
					if (isInPercents){
						isAfterInPercents = true;
						isInPercents = isAfterInPercents;
						spacingAfter = spacingAfter/SPACE_LINE_PERCENT_DIVIDER;
					}
					isSpacingAfter = true;	
				}	
			}		
		}
		// Second pass: a SchemeColor child is taken as the colour itself, and a buClr child is
		// read through its SolidFill colour.
		if (getChildren() != null){
			for (XPOIStubObject m_child: getChildren()){
				if (m_child instanceof SchemeColor){
					Color color = (SchemeColor)m_child;
					setBulletColor(color);
				} else {
					XPOIFullName fullName = m_child.getFullName();
					if (fullName.equals(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "buClr"))){
						// The cast expects the buClr child to be a SolidFill; any other type
						// throws ClassCastException.
						Color color = ((SolidFill)m_child).getColor();
						setBulletColor(color);
					}
				}
			}
		}
		clear();
	}
	
	/**
	 * Creates the Bullet on first use and sets isBullet, so a colour can arrive before any other
	 * bullet data.
	 */
	public void setBulletColor(Color color){
		if (!isBullet()){
			this.bullet = new Bullet();
			isBullet = true;
		}
		bullet.setBulletColor(color);
	}

	// Converts an EMU attribute value to points (12700 EMU per point)
	private float getAttributeValue(String attributeName){
		// The division is integer division, done before the float conversion, so 19050 EMU yields
		// 1.0 rather than 1.5.
		return Integer.parseInt(getAttribute(attributeName))/12700;
	}

	/**
	 * Reads the val of the first spcPct or spcPts grandchild and stops there; it returns 0 when
	 * there are no grandchildren or neither is found.
	 */
	private int getSpacingValue(XPOIStubObject child){
		int retVal = 0;
		XPOIStubObject attr;
		String valueName;
		if (child.getChildren() != null){
			for(Iterator<XPOIStubObject> iterator = child.getChildren().iterator(); iterator.hasNext(); ){
				attr = iterator.next();
				valueName = attr.getFullName().getName();
				// Only this branch sets isInPercents, and init clears it in the line-spacing and
				// spacing-before branches.
				if (valueName.equals("spcPct")){
					retVal = Integer.parseInt(attr.getAttribute("val"));
					isInPercents = true;
					break;
				} else if (valueName.equals("spcPts")){
					retVal = Integer.parseInt(attr.getAttribute("val"));
					break;
				}
			}
		}
		return retVal;
	}

	public boolean isSpacingInPercents() {
		return isSpacingInPercents;
	}

	public boolean isBeforeInPercents() {
		return isBeforeInPercents;
	}

	public boolean isAfterInPercents() {
		return isAfterInPercents;
	}

	/**
	 * These setters change only the percent flags; the stored spacing values keep whatever scale
	 * they already have.
	 */
	public void setSpacingPercents(boolean isPercents) {
		this.isSpacingInPercents = isPercents;
	}

	public void setBeforePercents(boolean isPercents) {
		this.isBeforeInPercents = isPercents;
	}

	public void setAfterPercents(boolean isPercents ) {
		this.isAfterInPercents = isPercents;
	}

	public int getIndentAttribute() {
		return indentAttr;
	}

	/**
	 * Also sets isIndent, which is how isIndent() reports that an indent was given.
	 */
	public void setIndentAttribute(int indentAttr) {
		this.indentAttr = indentAttr;
		isIndent = true;
	}

	public int getMarginLeftAttribute() {
		return marginLeftAttr;
	}

	public void setMarginLeftAttribute(int marginLeftAttr) {
		this.marginLeftAttr = marginLeftAttr;
		isMarginLeft = true;
	}

	@Override
	public String getAlignment() {
		return alignment;
	}

	@Override
	public void setAlignment(String align) {
		this.alignment = align;
		isAlignment = true;
	}

	/**
	 * From here on, any method this class does not store data for returns null or false, and its
	 * setter ignores the value passed.
	 */
	@Override
	public String getVerticalAlignment() {
		return null;
	}

	@Override
	public void setVerticalAlignment(String align) {
	}

	@Override
	public boolean isKeepOnPage() {
		return false;
	}

	@Override
	public void setKeepOnPage(boolean booleanKeepOnPage) {
	}

	@Override
	public boolean isKeepWithNext() {
		return false;
	}

	@Override
	public void setKeepWithNext(boolean booleanKeepNext) {
	}

	@Override
	public boolean isKeepLines() {
		return false;
	}

	@Override
	public void setKeepLines(boolean booleanKeepLines) {
	}

	@Override
	public boolean isPageBreakBefore() {
		return false;
	}

	@Override
	public void setPageBreakBefore(boolean booleanPageBreakBefore) {
	}

	@Override
	public boolean isWidow() {
		return false;
	}

	@Override
	public void setWidow(boolean booleanWidow) {
	}

	@Override
	public IBorderProperties getBorderLeft() {
		return null;
	}

	@Override
	public IBorderProperties getBorderRight() {
		return null;
	}

	@Override
	public IBorderProperties getBorderBottom() {
		return null;
	}

	@Override
	public IBorderProperties getBorderBetween() {
		return null;
	}

	@Override
	public IBorderProperties getBorderTop() {
		return null;
	}

	@Override
	public IIndentationProperties getIndentationProperties() {
		return null;
	}

	@Override
	public void setIndentationProperties(IIndentationProperties indentProps) {
	}

	/**
	 * True only when all three spacing values are nonzero, so a single zero value makes this false
	 * even when it was parsed.
	 */
	@Override
	public boolean hasSpacingProperties() {
		return (spacingBefore != 0 && spacingAfter != 0 && spacingLine != 0);
	}

	@Override
	public int getSpacingBefore() {
		return spacingBefore;
	}

	@Override
	public void setSpacingBefore(int spacingBefore) {
		this.spacingBefore = spacingBefore;
		isSpacingBefore = true;
	}

	@Override
	public int getSpacingAfter() {
		return spacingAfter;
	}

	@Override
	public void setSpacingAfter(int spacingAfter) {
		this.spacingAfter = spacingAfter;
		isSpacingAfter = true;
	}

	@Override
	public int getSpacingLine() {
		return spacingLine;
	}

	/**
	 * Like the other setters, this takes the value as given and applies no percent division.
	 */
	@Override
	public void setSpacingLine(int spacingLine) {
		this.spacingLine = spacingLine;
		isSpacingLine = true;	
	}

	@Override
	public String getSpacingLineRule() {
		return null;
	}

	@Override
	public void setSpacingLineRule(String spaceLineRule) {
	}

	@Override
	public boolean isBreakBefore() {
		return false;
	}

	@Override
	public void setBreakBefore(boolean booleanBreakBefore) {
	}

	@Override
	public boolean isBreakAfter() {
		return false;
	}

	@Override
	public void setBreakAfter(boolean booleanBreakAfter) {
	}

	@Override
	public boolean isWordWrapped() {
		return false;
	}

	@Override
	public void setWordWrapped(boolean wrap) {
	}

	@Override
	public String getFontAlignment() {
		return null;
	}

	@Override
	public void setFontAlignment(String align) {
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	@Override
	public void setVertical(boolean vertical) {
	}

	@Override
	public boolean isBackward() {
		return false;
	}

	@Override
	public void setBackward(boolean bward) {
	}

	@Override
	public IShading getShading() {
		return null;
	}

	@Override
	public void setShading(Shading shading) {
	}

	@Override
	public String getDropCap() {
		return null;
	}

	@Override
	public void setDropCap(String dcs) {
	}

	@Override
	public ICharacterProperties getCharacterProperties() {
		return null;
	}

	public ISectionDescription getSectionDescription() {
		return null;
	}

	@Override
	public void setListProps(IListProperties listProperties) {
	}

	@Override
	public boolean isContextualSpacing() {
		return false;
	}

	@Override
	public void setContextualSpacing(boolean contextulaSpacing) {
	}

	@Override
	public String getStyleId() {
		return null;
	}

	/**
	 * Replaces any bullet made by setBulletColor, so a colour set earlier is lost unless the new
	 * Bullet carries one.
	 */
	public void setBullet(Bullet bullet) {
		this.bullet = bullet;
		isBullet = true;
	}

	public Bullet getBullet() {
		return bullet;
	}

	/**
	 * Changes only the flag and leaves the bullet field as it is, so isBullet() can be true while
	 * getBullet() returns null.
	 */
	public void setBullet(boolean isBullet) {
		this.isBullet = isBullet;
	}

	public boolean isBullet() {
		return isBullet;
	}

	@Override
	public Boolean getBackward() {
		return null;
	}

	@Override
	public Boolean getBreakAfter() {
		return null;
	}

	@Override
	public Boolean getBreakBefore() {
		return null;
	}

	@Override
	public Boolean getContextualSpacing() {
		return null;
	}

	@Override
	public Boolean getKeepLines() {
		return null;
	}

	@Override
	public Boolean getKeepOnPage() {
		return null;
	}

	@Override
	public Boolean getKeepWithNext() {
		return null;
	}

	@Override
	public Boolean getPageBreakBefore() {
		return null;
	}

	@Override
	public Boolean getVertical() {
		return null;
	}

	@Override
	public Boolean getWidow() {
		return null;
	}

	@Override
	public Boolean getWordWrapped() {
		return null;
	}

	/**
	 * Sets only the flag and keeps paraLevel, while setParaLevel(int) sets both.
	 */
	public void setParaLevel(boolean isParaLevel) {
		this.isParaLevel = isParaLevel;
	}

	public boolean isParaLevel() {
		return isParaLevel;
	}
	@Override
	public boolean isMirrorIndents() {
		return false;
	}
	@Override
	public boolean isAdjustRightInd() {
		return false;
	}
	@Override
	public boolean isAutoSpaceDE() {
		return false;
	}
	@Override
	public boolean isAutoSpaceDN() {
		return false;
	}
	@Override
	public boolean isBidi() {
		return false;
	}
	@Override
	public String getCnfStyle() {
		return null;
	}
	@Override
	public String getDivID() {
		return null;
	}
	@Override
	public boolean isKinsoku() {
		return false;
	}
	@Override
	public String getOutlineLvl() {
		return null;
	}
	@Override
	public boolean isOverflowPunct() {
		return false;
	}
	@Override
	public IBorderProperties getBorderBar() {
		return null;
	}
	@Override
	public FrameProperties getFrameProperties() {
		return null;
	}
	@Override
	public IListProperties getListProperties() {
		return null;
	}

	@Override
	public boolean isSaveSectionDescription() {
		return false;
	}

	/**
	 * Called by init with the parsed lvl attribute; it also sets isParaLevel.
	 */
	public void setParaLevel(int paraLevel) {
		this.paraLevel = paraLevel;
		isParaLevel = true;
	}

	public int getParaLevel() {
		return paraLevel;
	}

	public boolean isAlignment() {
		return isAlignment;
	}

	public boolean isIndent() {
		return isIndent;
	}

	public boolean isMarginLeft() {
		return isMarginLeft;
	}

	public boolean isSpacingLine() {
		return isSpacingLine;
	}

	public boolean isSpacingBefore() {
		return isSpacingBefore;
	}

	public boolean isSpacingAfter() {
		return isSpacingAfter;
	}

	/**
	 * Stored apart from isBullet and bullet; neither setter changes the other's state.
	 */
	public void setNoBullet(boolean val) {
		this.noBullet = val;
	}

	public boolean isNoBullet() {
		return noBullet;
	}

	public SpacingProperties getSpacingProperties() {
		return null;
	}
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	@Override
	public String getBackColor() {
		return null;
	}

}
