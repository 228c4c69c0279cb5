/*
 * Holds the character formatting of a text run, filled by init from the run-properties element's
 * attributes and children. init maps sz, b, i, u, strike, baseline and cap onto the setters, then
 * takes colour from a SolidFill child and a font name from any child with a typeface attribute.
 * Six boolean setters also set a bit in settedProps, so getSettedProps can tell an explicit false
 * from a default false. Outline, shadow, emboss, vanish, engrave, spacing, highlight, shading,
 * style id and direction return fixed values, and their setters, where present, store nothing.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IShading;
import org.apache.poi.xslf.model.Color;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xwpf.usermodel.Shading;
import org.xmlpull.v1.XmlPullParser;

public class CharacterRunProperties extends XPOIStubObject implements
		ICharacterProperties {
	public static final String SUB_SCRIPT = "sub";
	public static final String SUPER_SCRIPT = "super";
	// bit mask of the MASK_* flags for the properties that have been set
	private byte settedProps;

	/**
	 * One flag per boolean setter, OR-ed into settedProps; the six values 1 to 32 fit in the byte.
	 * Underline, size, font, colour and vertical alignment have no bit.
	 */
	public static byte MASK_BOLD = 1;
	public static byte MASK_ITALIC = 1 << 1;
	public static byte MASK_SINGLE_STRIKE = 1 << 2;
	public static byte MASK_DOUBLE_STRIKE = 1 << 3;
	public static byte MASK_CAPS = 1 << 4;
	public static byte MASK_SMALL_CAPS = 1 << 5;

	private boolean isBold = false;
	private boolean isItalic = false;
	private boolean isSingleStrike = false;
	private boolean isDoubleStrike = false;
	private boolean isCaps = false;
	private boolean isSmallCaps = false;
	private float floatFontSize;
	private String fontString;
	private Color color;

	private static final String strikeSingle = "sngStrike";
	private static final String strikeDouble = "dblStrike";
	private static final String capSmall = "small";
	private static final String capAll = "all";
	private String underlineString;
	private String verticalString;

	public  CharacterRunProperties() {
	};

	public CharacterRunProperties(XmlPullParser xpp) {
		super(xpp);

	}

	@Override
	public void init() throws StorageException {
		super.init();

		// The sz value is stored as parsed, with no unit conversion; a non-numeric value makes
		// Float.parseFloat throw NumberFormatException out of init.
		if (hasAttribute("sz")) {
			setFloatFontSize(Float.parseFloat(getAttribute("sz")));
		}
		// Only the exact string "1" turns bold on; any other value, such as "0", leaves isBold
		// false and the MASK_BOLD bit unset. Italic below follows the same rule.
		if (hasAttribute("b") && getAttribute("b").equals("1")) {
			setBooleanBold(true);
		}
		if (hasAttribute("i") && getAttribute("i").equals("1")) {
			setBooleanItalic(true);
		}
		if (hasAttribute("u")) {
			setStringUnderline(getAttribute("u"));
		}
		if (hasAttribute("strike")) {
			String strike = getAttribute("strike");

			// Only sngStrike and dblStrike are recognised; any other value leaves both strike
			// flags and their bits untouched.
			if (strike.equals(strikeSingle)) {
				setBooleanStrike(true);
			}
			if (strike.equals(strikeDouble)) {
				setBooleanDoubleStrike(true);
			}
		}
		if (hasAttribute("baseline")) {
			// Only the sign of baseline is used: 30000 gives super, -25000 gives sub, and 0 leaves
			// verticalString null. A non-integer value throws NumberFormatException.
			int baseLine = Integer.parseInt(getAttribute("baseline"));
			if (baseLine > 0) {
				setStringVerticalAlign(SUPER_SCRIPT);
			}
			if (baseLine < 0) {
				setStringVerticalAlign(SUB_SCRIPT);
			}
		}
		if (hasAttribute("cap")) {
			String cap = getAttribute("cap");

			// Values other than small and all change neither cap flag.
			if (cap.equals(capSmall)) {
				setBooleanSmallCaps(true);
			}
			if (cap.equals(capAll)) {
				setBooleanCaps(true);
			}
		}
		if (getChildren() != null) {

			// Children are scanned in order, so a later SolidFill or typeface child overwrites the
			// colour or font name set by an earlier one.
			for (XPOIStubObject m_child : getChildren()) {
				if (m_child instanceof SolidFill) {
					color = ((SolidFill) m_child).getColor();
				}
				if (m_child.hasAttribute("typeface")) {
					setStringFontName(m_child.getAttribute("typeface"));
				}

			}
		}
	}

	@Override
	public boolean isBooleanBold() {
		return isBold;

	}

	@Override
	public void setBooleanBold(boolean booleanBold) {

		// The bit is set even when false is passed, recording that bold was given explicitly.
		settedProps |= MASK_BOLD;
		isBold = booleanBold;

	}

	@Override
	public boolean isBooleanItalic() {

		return isItalic;
	}

	@Override
	public void setBooleanItalic(boolean booleanItalic) {

		settedProps |= MASK_ITALIC;
		isItalic = booleanItalic;

	}

	@Override
	public String getStringUnderline() {

		return underlineString;
	}

	@Override
	public void setStringUnderline(String stringUnderline) {
		underlineString = stringUnderline;

	}

	@Override
	public float getFloatFontSize() {

		return floatFontSize;
	}

	@Override
	public void setFloatFontSize(float floatFontsize) {
		floatFontSize = floatFontsize;
	}

	@Override
	public String getStringFontName() {

		return fontString;
	}

	@Override
	public void setStringFontName(String stringFontName) {
		fontString = stringFontName;

	}

	public Color getFontColor() {

		return color;
	}

	public void setFontColor(Color color) {
		this.color = color;
	}

	@Override
	public String getStringFontColor() {

		// Null when no SolidFill was found and setFontColor was not called; otherwise the colour's
		// getValue() rendered through String.valueOf.
		return color == null ? null : String.valueOf(color.getValue());
	}

	@Override
	public void setStringFontColor(String stringFontColor) {
		// Colour can only be set as a Color object through setFontColor or init; the string form
		// always throws.
		throw new UnsupportedOperationException();

	}

	@Override
	public boolean isBooleanCaps() {

		return isCaps;

	}

	@Override
	public void setBooleanCaps(boolean booleanCaps) {

		settedProps |= MASK_CAPS;
		isCaps = booleanCaps;

	}

	@Override
	public boolean isBooleanSmallCaps() {

		return isSmallCaps;
	}

	@Override
	public void setBooleanSmallCaps(boolean booleanSmallCaps) {

		settedProps |= MASK_SMALL_CAPS;
		isSmallCaps = booleanSmallCaps;

	}

	@Override
	public boolean isBooleanStrike() {

		return isSingleStrike;
	}

	@Override
	public void setBooleanStrike(boolean booleanStrike) {

		settedProps |= MASK_SINGLE_STRIKE;
		isSingleStrike = booleanStrike;

	}

	@Override
	public boolean isBooleanDoubleStrike() {

		return isDoubleStrike;

	}

	@Override
	public void setBooleanDoubleStrike(boolean booleanDoubleStrike) {

		settedProps |= MASK_DOUBLE_STRIKE;
		isDoubleStrike = booleanDoubleStrike;

	}

	/**
	 * Fixed false: outline is not read from the XML, and the setter below ignores its argument.
	 */
	@Override
	public boolean isBooleanOutline() {

		return false;
	}

	@Override
	public void setBooleanOutline(boolean booleanOutline) {

	}

	@Override
	public boolean isBooleanShadow() {

		return false;
	}

	@Override
	public void setBooleanShadow(boolean booleanShadow) {

	}

	@Override
	public boolean isBooleanEmboss() {
		
		return false;
	}

	@Override
	public void setBooleanEmboss(boolean booleanEmboss) {

	}

	@Override
	public boolean isBooleanVanish() {

		return false;

	}

	@Override
	public void setBooleanVanish(boolean booleanVanish) {

	}

	@Override
	public String getStringHighlightColor() {

		return null;
	}

	@Override
	public void setStringHighlightColor(String stringHighlightColor) {
	}

	@Override
	public String getStringVerticalAlign() {

		return verticalString;
	}

	@Override
	public void setStringVerticalAlign(String stringVerticalAlign) {
		this.verticalString = stringVerticalAlign;
		
	}

	@Override
	public float getFloatSpacing() {

		return 0;
	}

	@Override
	public void setFloatSpacing(float floatSpacing) {

	}

	@Override
	public boolean isBooleanEngrave() {

		return false;
	}

	@Override
	public void setBooleanEngrave(boolean booleanEngrave) {

	}

	@Override
	public void setShading(Shading shading) {
		
	}

	@Override
	public IShading getShading() {

		return null;

	}

	@Override
	public String getStyleId() {

		return null;

	}

	@Override
	public void setStyleId(String styleId) {

	}

	@Override
	public boolean isRtl() {

		return false;
	}

	@Override
	public String getBidi() {

		return null;

	}

	/**
	 * Test against the MASK_* constants, e.g. (getSettedProps() & MASK_ITALIC) != 0 holds once
	 * setBooleanItalic ran, whatever value it was given.
	 */
	public byte getSettedProps() {
		return this.settedProps;
	}

}
