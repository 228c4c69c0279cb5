/*
 * Mutable holder for eight character-format values: bold, italic, underline name, strikethrough,
 * size, face, text color and highlight color. It offers a field-by-field equals and a copy method
 * that duplicates the values.
 */
package com.qo.android.quickword;

public class FontFormatSettings {
	private boolean bold;
	private int fontColor;
	private String fontFace;
	private float fontSize;
	private int highlightColor;
	private boolean italic;
	private boolean strikethrough;
	private String underline = "";
	
	public static String UNKNOWN_FONT_FACE = "";
	public static int UNKNOWN_FONT_SIZE = -1;
	public static int NO_HIGHLIGHT_COLOR = 0;

	/**
	 * Fields not set here keep Java defaults: false, color 0, size 0 and the empty underline name.
	 * Face and highlight take the UNKNOWN_FONT_FACE and NO_HIGHLIGHT_COLOR values.
	 */
	public FontFormatSettings() {
		// default values
		fontFace = UNKNOWN_FONT_FACE;
		highlightColor = NO_HIGHLIGHT_COLOR;
	}

	/**
	 * The parameter order differs from the field order, and copy passes its values in this same
	 * order.
	 */
	public FontFormatSettings(boolean isBold, boolean isItalic,
			String underlineType, boolean strikethrough, float fontSize,
			String fontFace, int fontColor, int highlightColor) {
		this.bold = isBold;
		this.fontColor = fontColor;
		this.fontFace = fontFace;
		this.fontSize = fontSize;
		this.highlightColor = highlightColor;
		this.italic = isItalic;
		this.strikethrough = strikethrough;
		this.underline = underlineType;

	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public String getFontFace() {
		return fontFace;
	}

	public void setFontFace(String fontFace) {
		this.fontFace = fontFace;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public String getUnderline() {
		return underline;
	}

	public void setUnderline(String underline) {
		this.underline = underline;
	}

	@Override
	public boolean equals(Object o) {
		// Two settings are equal only when all eight values match, with the float font size
		// compared exactly.
		FontFormatSettings another = ((FontFormatSettings) o);
		return another.isBold() == isBold()
				&& another.isItalic() == isItalic()
				&& another.getUnderline().equals(getUnderline())
				&& another.isStrikethrough() == isStrikethrough()
				&& another.getFontSize() == getFontSize()
				&& another.getFontFace().equals(getFontFace())
				&& another.getFontColor() == getFontColor()
				&& another.getHighlightColor() == getHighlightColor();
	}

	/**
	 * Values go into a new instance, so setters on the copy leave this one unchanged. The two
	 * strings are shared references, and Java strings are immutable.
	 */
	public FontFormatSettings copy() {
		return new FontFormatSettings(this.isBold(), this.isItalic(),
				this.getUnderline(), this.isStrikethrough(),
				this.getFontSize(), this.getFontFace(), this.getFontColor(),
				this.getHighlightColor());

	}
}
