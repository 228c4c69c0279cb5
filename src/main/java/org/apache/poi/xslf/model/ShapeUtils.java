/*
 * Converts a paragraph model into an Android styled string. getStringBuilder appends each run's
 * text and marks it with spans for font, color, size, style, strike, underline and vertical
 * position. It then adds paragraph-wide spans for alignment, spacing, leading margins and, when
 * enabled, a bullet or auto-number label built by getPrefix. All spans go through setSpan, which
 * drops empty ranges, and the static fields carry the first run's size and color to the bullet
 * step and the last font size across runs and calls. getShapeTypeByString and getColorScheme are
 * separate lookups, from a preset shape name to an integer code and from that code to a table of
 * factors.
 */
package org.apache.poi.xslf.model;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

import com.qo.android.quickword.ListManager;
import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOForegroundColorSpan;
import com.qo.android.spans.QOLeadingMarginSpan;
import com.qo.android.spans.QOParagraphSpan;
import com.qo.android.spans.QORelativeSizeSpan;
import com.qo.android.spans.QOStyleSpan;
import com.qo.android.spans.QOSubscriptSpan;
import com.qo.android.spans.QOSuperscriptSpan;
import com.qo.android.spans.QOTypefaceSpan;
import com.qo.android.spans.QOUnderlineSpan;
import com.qo.android.spans.QPBulletSpanX;
import com.qo.android.utils.QOSerializableStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.xslf.usermodel.Bullet;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.apache.poi.xslf.usermodel.TextBreak;

public class ShapeUtils {
	private static final float DARK_MORE_COLOR = 0.6f;
	private static final float LIGHT_MORE_COLOR = 1.3f;
	private static final float PARAGRAPH_SPACING_SCALE = 0.01f;
	private static final int TRUE_BIT = 0x01;
	/**
	 * These fields are shared by every call. The bullet fields and flags are reset at the start of
	 * getStringBuilder, but previousFontSize is not, so a paragraph whose first run is a break or
	 * empty text takes the size left by the previous call.
	 */
	private static int previousFontSize;
	private static int bulletChRunSize;
	private static int bulletChRunColor;
	private static boolean isInitBulletSize = false;
	private static boolean isInitBulletColor = false;
	private static final float DARK_COLOR = 0.8f;
	private static final float LIGHT_COLOR = 1.2f;

	public static QOSerializableStringBuilder getStringBuilder(IParagraph par, float DEFAULT_TEXT_SIZE, int paragraphFlag, int fontColor) {
		QOSerializableStringBuilder sb = new QOSerializableStringBuilder();
		int index = 0;
		List<Integer> textBreakes = new ArrayList<Integer>();
		// Reset so that the first run with text in this paragraph, not one from an earlier call,
		// supplies the bullet color and size.
		isInitBulletColor = false;
		isInitBulletSize = false;
		for (ICharacterRun cr : par.getRuns()) {
			// Runs with null text add nothing, not even a break position.
			if (cr.getText() == null) {
				continue;
			}
			int start = index;
			ICharacterProperties prop = cr.getProps();

			String text = cr.getText();
			// end is computed from the transformed text, so the spans stay aligned even if
			// upper-casing changes the length.
			if (prop.isBooleanCaps()) {
				text = text.toUpperCase();
			}
			int end = index + text.length();
			sb.append(text);
			QOTypefaceSpan typefaceSpan = new QOTypefaceSpan(prop.getStringFontName(), Typeface.NORMAL);
			setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);

			// The run starts from the caller's fontColor. A run color string, parsed as a decimal
			// int, replaces it, and a non-numeric string makes parseInt throw
			// NumberFormatException.
			int color = (fontColor != 0xFF000000) ? fontColor : 0xFF000000;
			String colorFont = prop.getStringFontColor();
			if (colorFont != null)
				color = Integer.parseInt(colorFont);
			QOForegroundColorSpan foregroundColorSpan = new QOForegroundColorSpan(color);
			setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);

			// The cast binds before the division, so a stored size of 1850.0 becomes 1850 / 100 =
			// 18. Breaks and empty runs reuse the previous size, and a result of 0 falls back to
			// DEFAULT_TEXT_SIZE truncated to int.
			int fontSize = (int) prop.getFloatFontSize() / 100;
			if (cr instanceof TextBreak || text.length() == 0) {
				fontSize = previousFontSize;
			}
			fontSize = (fontSize == 0) ? (int) DEFAULT_TEXT_SIZE : fontSize;
			previousFontSize = fontSize;
			// The bullet takes its color and size from the first run of the paragraph
			if (!isInitBulletColor) {
				bulletChRunColor = color;
				isInitBulletColor = true;
			}
			if (!isInitBulletSize) {
				bulletChRunSize = fontSize;
				isInitBulletSize = true;
			}

			QORelativeSizeSpan sizeSpan = new QORelativeSizeSpan(fontSize, 1.0f);
			setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);

			// Bold and italic together get one BOLD_ITALIC span rather than two separate style
			// spans.
			boolean isBold = prop.isBooleanBold();
			boolean isItalic = prop.isBooleanItalic();
			if (isBold && isItalic) {
				QOStyleSpan stylespan = new QOStyleSpan(Typeface.BOLD_ITALIC);
				setSpan(stylespan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
			} else {
				if (isBold) {
					QOStyleSpan stylespan = new QOStyleSpan(Typeface.BOLD);
					setSpan(stylespan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
				}
				if (isItalic) {
					QOStyleSpan stylespan = new QOStyleSpan(Typeface.ITALIC);
					setSpan(stylespan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
				}
			}

			// Single and double strike both map to the same strikethrough span.
			if (prop.isBooleanStrike() || prop.isBooleanDoubleStrike()) {
				StrikethroughSpan strikespan = new StrikethroughSpan();
				setSpan(strikespan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
			}

			String underLine = prop.getStringUnderline();
			// Any underline value other than null or "none" gets one plain underline span,
			// whatever the underline style.
			if (underLine != null && !underLine.equals("none")) {
				QOUnderlineSpan underlinespan = new QOUnderlineSpan();
				setSpan(underlinespan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
			}

			// For any non-null vertical alignment, including values other than "super" and "sub",
			// the run also gets a half-size span, so 18 becomes 9.
			QORelativeSizeSpan sizeSpanForSub = new QORelativeSizeSpan(fontSize / 2, 1.0f);
			String verticalAlign = prop.getStringVerticalAlign();
			if (verticalAlign != null) {
				if (verticalAlign.equals("super")) {
					QOSuperscriptSpan superscriptspan = new QOSuperscriptSpan();
					setSpan(superscriptspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
				}
				if (verticalAlign.equals("sub")) {
					QOSubscriptSpan subscriptspan = new QOSubscriptSpan();
					setSpan(subscriptspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
				}
				setSpan(sizeSpanForSub, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb);
			}

			index += text.length();

			// index now points just past the break, so each stored position is where the next line
			// segment starts.
			if (cr instanceof TextBreak) {
				textBreakes.add(Integer.valueOf(index));
			}
		}

		// The cast throws ClassCastException if the paragraph's props are of another type.
		ParagraphProperties paragraphProps = (ParagraphProperties) par.getProps();
		int indentAttr = paragraphProps.getIndentAttribute();
		int marginLeftAttr = paragraphProps.getMarginLeftAttribute();

		// A null or unrecognized alignment string keeps ALIGN_NORMAL.
		QOAlignmentSpan.QOAlignment qoalign = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
		String alignString = par.getProps().getAlignment();
		if (alignString != null) {
			if (alignString.equals("l")) {
				qoalign = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
			} else if (alignString.equals("r")) {
				qoalign = QOAlignmentSpan.QOAlignment.ALIGN_OPPOSITE;
			} else if (alignString.equals("ctr")) {
				qoalign = QOAlignmentSpan.QOAlignment.ALIGN_CENTER;
			} else if (alignString.equals("just")) {
				qoalign = QOAlignmentSpan.QOAlignment.ALIGN_JUSTIFY;
			}
		}
		QOAlignmentSpan alignSpan = new QOAlignmentSpan(qoalign);
		// When the paragraph has no text, index is 0, so setSpan skips this and every other
		// paragraph-wide span.
		setSpan(alignSpan, 0, index, Spanned.SPAN_PARAGRAPH, sb);

		int spacingLine = paragraphProps.getSpacingLine();
		int spacingBefore = paragraphProps.getSpacingBefore();
		int spacingAfter = paragraphProps.getSpacingAfter();
		// Before, after and line spacing are passed with a fixed 200 and the 0.01 scale, and each
		// percent flag switches the matching value to percent.
		QOParagraphSpan spacingSpan = new QOParagraphSpan(spacingBefore, spacingAfter, spacingLine, 200, PARAGRAPH_SPACING_SCALE);
		if (paragraphProps.isSpacingInPercents())
			spacingSpan.setSpacingInPercent(true);
		if (paragraphProps.isBeforeInPercents())
			spacingSpan.setBeforeInPercent(true);
		if (paragraphProps.isAfterInPercents())
			spacingSpan.setAfterInPercent(true);
		// Bit 1 of paragraphFlag marks the first paragraph, bit 0 the last one
		spacingBefore = (paragraphFlag & 0x02) >>> 1;
		if (TRUE_BIT == spacingBefore)
			spacingSpan.setFirstParagraph(true);
		if (TRUE_BIT == (paragraphFlag & TRUE_BIT))
			spacingSpan.setLastParagraph(true);
		setSpan(spacingSpan, 0, index, Spanned.SPAN_PARAGRAPH, sb);

		// The paragraph level is added straight onto the left margin before the indent is combined
		// with it.
		if (paragraphProps.isParaLevel())
			marginLeftAttr += paragraphProps.getParaLevel();

		// Worked example: margin 500 with indent 200 gives indent 700, and indent 0 takes the
		// margin value. A negative indent with zero margin drops to 0 without a bullet and is made
		// positive with one.
		if (marginLeftAttr != 0 && indentAttr > 0)
			indentAttr += marginLeftAttr;
		if (indentAttr == 0)
			indentAttr = marginLeftAttr;
		if (indentAttr < 0 && marginLeftAttr == 0 && !paragraphProps.isBullet())
			indentAttr = 0;
		else if (indentAttr < 0 && marginLeftAttr == 0 && paragraphProps.isBullet())
			indentAttr = Math.abs(indentAttr);
		int bulletMargin = marginLeftAttr;
		// A negative (hanging) indent is converted into positive first-line and rest margins
		if (marginLeftAttr != 0 && indentAttr < 0) {
			if (-indentAttr >= marginLeftAttr) {
				if (!paragraphProps.isBullet()) {
					indentAttr = 0;
				} else {
					bulletMargin = 0;
					indentAttr = Math.abs(indentAttr) - marginLeftAttr + marginLeftAttr;
				}
			} else {
				if (!paragraphProps.isBullet()) {
					indentAttr += marginLeftAttr;
				} else {
					marginLeftAttr = Math.abs(indentAttr + marginLeftAttr);
					indentAttr = Math.abs(indentAttr) + Math.abs(marginLeftAttr);
					bulletMargin = marginLeftAttr;
				}
			}

		}

		if (marginLeftAttr != 0 || indentAttr != 0) {
			// Justified paragraphs get zero margins, but the margin span is still created.
			if (qoalign == QOAlignmentSpan.QOAlignment.ALIGN_JUSTIFY) {
				indentAttr = 0;
				marginLeftAttr = 0;
			}
			QOLeadingMarginSpan marginSpan = new QOLeadingMarginSpan(Math.abs(indentAttr), marginLeftAttr, 1.0f, 1.0f);
			// With line breaks, the segment up to the first break uses the first-line indent, and
			// later segments use marginLeftAttr for both values. For breaks at 5 and 12 in 20
			// characters, spans are requested for [0,5), [5,12) and [12,20).
			if (textBreakes.size() == 0) {
				setSpan(marginSpan, 0, index, Spanned.SPAN_PARAGRAPH, sb);
			} else {
				QOLeadingMarginSpan marginSpanForBreaks = new QOLeadingMarginSpan(marginLeftAttr, marginLeftAttr, 1.0f, 1.0f);
				int spanFlag = Spanned.SPAN_PARAGRAPH;
				setSpan(marginSpan, 0, textBreakes.get(0).intValue(), spanFlag, sb);
				for (int c = 1, len = textBreakes.size(); c < len; c++) {
					setSpan(marginSpanForBreaks, textBreakes.get(c - 1).intValue(), textBreakes.get(c).intValue(), Spanned.SPAN_PARAGRAPH,
							sb);
				}
				// A break at the very end of the text leaves no tail segment to mark.
				if (textBreakes.get(textBreakes.size() - 1).intValue() < index) {
					setSpan(marginSpanForBreaks, textBreakes.get(textBreakes.size() - 1).intValue(), index, Spanned.SPAN_PARAGRAPH, sb);
				}
			}
		}

		// isNoBullet overrides isBullet.
		if (!paragraphProps.isNoBullet() && paragraphProps.isBullet()) {
			Bullet bullet = paragraphProps.getBullet();
			String bulletText = (bullet.getBulletChar() != null) ? bullet.getBulletChar() : "\u2022";
			// Symbol-font bullet characters are shown as a plain bullet
			if (bulletText.codePointAt(0) == '§' || bulletText.codePointAt(0) == '\u00FC' || bulletText.codePointAt(0) == '\u00D8'
					|| bulletText.codePointAt(0) == 'n' || bulletText.codePointAt(0) == 'l' || bulletText.codePointAt(0) == 'v'
					|| bulletText.codePointAt(0) == 'q' || bulletText.codePointAt(0) == '\u2022' || bulletText.codePointAt(0) == '►')
				bulletText = "•";
			// An auto number replaces the character. The stored counter is zero-based, so counter
			// 0 prints as number 1 in the chosen style.
			if (bullet.isAutoNum()) {
				bulletText = getPrefix(bullet.getAutonumType(), bullet.getAutonumCounter() + 1);
			}

			bullet.getBulletSize();
			// The bullet size is divided by 1000 into a percentage, so 75000 gives 75, and 0 means
			// 100. The paint then uses 18 * 75 / 100 = 13 for an 18 first-run size.
			int bulletSize = (bullet.getBulletSize() / 1000);
			bulletSize = (bulletSize == 0) ? 100 : bulletSize;
			// Without its own color, the bullet takes the first text run's color, or opaque black
			// when no run had text.
			int bulletColor = (bullet.getBulletColor() == null) ? (isInitBulletColor ? bulletChRunColor : 0xFF000000) : bullet
					.getBulletColor().getValue();
			Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(bulletChRunSize * bulletSize / 100);
			// The measured width of the label at that size becomes the gap width passed to the
			// bullet span, together with bulletMargin and the first run's size.
			int gapWidth = (int) paint.measureText(bulletText);
			QPBulletSpanX bulletSpan = new QPBulletSpanX(gapWidth, bulletColor, bulletText, bulletSize, bulletMargin, bulletChRunSize);
			int spanFlag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
			// The bullet span covers the whole paragraph text.
			setSpan(bulletSpan, 0, index, spanFlag, sb);
		}
		return sb;
	}

	/**
	 * Dropping empty or reversed ranges keeps zero-length runs and empty paragraphs free of spans.
	 */
	private static void setSpan(Object span, int indexFrom, int indexTo, int flag, QOSerializableStringBuilder builder) {
		if (indexFrom < indexTo) {
			builder.setSpan(span, indexFrom, indexTo, flag);
		}
	}

	/**
	 * Builds the auto-number label for a numbering type and a one-based number. Types not listed
	 * give an empty string.
	 */
	private static String getPrefix(int type, int number) {
		String prefix = "";
		switch (type) {
		case 0:
		case 1:
		case 8:
		case 9:
		case 11:
			boolean isDot;
			boolean isBrecket;
			char baseChar;
			int numLtrs = 1;
			// Only the low 8 bits of the number count. For type 0, number 28 gives numLtrs 2 and i
			// 2, so the label is "b.b." because the whole letter-and-mark unit repeats, and 52
			// gives "z.z.".
			int i = number & 0x000000ff;
			// Past 'z' the letter is repeated (aa, bb, ...)
			if (i > 26) {
				numLtrs = (i / 26) + 1;
				i %= 26;
				if (i == 0) {
					i = 26;
					numLtrs--;
				}
			}
			// Types 0 and 1 end with "." and the others with ")", and type 8 adds "(" in front.
			// Types 0, 8 and 9 use lower case, while 1 and 11 use upper case, so type 8 with
			// number 3 gives "(c)".
			isDot = (type == 1 || type == 0) ? true : false;
			isBrecket = (type == 8) ? true : false;
			baseChar = (type == 8 || type == 9 || type == 0) ? 'a' : 'A';
			char letter = (char) (baseChar + i - 1);
			for (int n = 0; n < numLtrs; n++) {
				prefix += (isBrecket ? "(" : "") + letter + (isDot ? "." : ")");
			}
			break;
		// For number 3, case 2 gives "3)", case 3 gives "3." and case 12 gives "(3)". Roman
		// numerals come from ListManager.arab2Rom, lower-cased for 6 and as returned for 7, both
		// followed by ".".
		case 2:
			prefix += number;
			prefix += ")";
			break;
		case 3:
			prefix += number;
			prefix += ".";
			break;
		case 6:
			prefix += ListManager.arab2Rom(number).toLowerCase();
			prefix += ".";
			break;
		case 7:
			prefix += ListManager.arab2Rom(number);
			prefix += ".";
			break;
		case 12:
			prefix += "(";
			prefix += number;
			prefix += ")";
			break;
		default:
			break;
		}
		return prefix;
	}

	/**
	 * Names are checked top down and the first equal name wins. Unknown names return 0, and a null
	 * type throws NullPointerException.
	 */
	public static int getShapeTypeByString(String type) {
		return type.equals("rect") ? 1
				: type.equals("roundRect") ? 2
				: type.equals("ellipse") ? 3
				: type.equals("diamond") ? 4
				: type.equals("triangle") ? 5
				: type.equals("parallelogram") ? 7
				: type.equals("hexagon") ? 9
				: type.equals("octagon") ? 10
				: type.equals("plus") ? 11
				: type.equals("star5") ? 12
				: type.equals("line") ? 20
				: type.equals("straightConnector1") ? 32
				: type.equals("bentConnector2") ? 33
				: type.equals("bentConnector3") ? 34
				: type.equals("bentConnector4") ? 35
				: type.equals("bentConnector5") ? 36
				: type.equals("curvedConnector2") ? 37
				: type.equals("curvedConnector3") ? 38
				: type.equals("curvedConnector4") ? 39
				: type.equals("curvedConnector5") ? 40
				: type.equals("rtTriangle") ? 6
				: type.equals("pentagon") ? 56
				: type.equals("rightBrace") ? 88
				: type.equals("leftBrace") ? 87
				: type.equals("rightBracket") ? 86
				: type.equals("leftBracket") ? 85
				: type.equals("bracePair") ? 186
				: type.equals("bracketPair") ? 185
				: type.equals("plaque") ? 21
				: type.equals("moon") ? 184
				: type.equals("sun") ? 183
				: type.equals("lightningBolt") ? 73
				: type.equals("smileyFace") ? 96
				: type.equals("foldedCorner") ? 65
				: type.equals("bevel") ? 84
				: type.equals("cube") ? 16
				: type.equals("can") ? 22
				: type.equals("upDownArrowCallout") ? 82
				: type.equals("leftRightArrowCallout") ? 81
				: type.equals("downArrowCallout") ? 80
				: type.equals("upArrowCallout") ? 79
				: type.equals("leftArrowCallout") ? 77
				: type.equals("rightArrowCallout") ? 78
				: type.equals("chevron") ? 55
				: type.equals("homePlate") ? 15
				: type.equals("notchedRightArrow") ? 94
				: type.equals("curvedDownArrow") ? 105
				: type.equals("curvedUpArrow") ? 104
				: type.equals("curvedLeftArrow") ? 103
				: type.equals("curvedRightArrow") ? 102
				: type.equals("upDownArrow") ? 70
				: type.equals("leftRightArrow") ? 69
				: type.equals("downArrow") ? 67
				: type.equals("upArrow") ? 68
				: type.equals("leftArrow") ? 66
				: type.equals("heart") ? 74
				: type.equals("blockArc") ? 95
				: type.equals("noSmoking") ? 57
				: type.equals("donut") ? 23
				: type.equals("trapezoid") ? 8
				: type.equals("flowChartDisplay") ? 134
				: type.equals("flowChartMagneticDrum") ? 133
				: type.equals("flowChartMagneticDisk") ? 132
				: type.equals("flowChartMagneticTape") ? 131
				: type.equals("flowChartDelay") ? 135
				: type.equals("flowChartOnlineStorage") ? 130
				: type.equals("flowChartMerge") ? 128
				: type.equals("flowChartExtract") ? 127
				: type.equals("flowChartSort") ? 126
				: type.equals("flowChartCollate") ? 125
				: type.equals("flowChartOr") ? 124
				: type.equals("flowChartSummingJunction") ? 123
				: type.equals("flowChartPunchedTape") ? 122
				: type.equals("flowChartPunchedCard") ? 121
				: type.equals("flowChartOffpageConnector") ? 177
				: type.equals("flowChartConnector") ? 120
				: type.equals("flowChartManualOperation") ? 119
				: type.equals("flowChartManualInput") ? 118
				: type.equals("flowChartPreparation") ? 117
				: type.equals("flowChartTerminator") ? 116
				: type.equals("flowChartMultidocument") ? 115
				: type.equals("flowChartDocument") ? 114
				: type.equals("flowChartInternalStorage") ? 113
				: type.equals("flowChartPredefinedProcess") ? 112
				: type.equals("flowChartInputOutput") ? 111
				: type.equals("flowChartDecision") ? 110
				: type.equals("flowChartAlternateProcess") ? 176
				: type.equals("flowChartProcess") ? 109
				: type.equals("doubleWave") ? 188
				: type.equals("wave") ? 64
				: type.equals("horizontalScroll") ? 98
				: type.equals("verticalScroll") ? 97
				: type.equals("doubleWave") ? 188
				: type.equals("ellipseRibbon") ? 107
				: type.equals("ellipseRibbon2") ? 108
				: type.equals("ribbon") ? 53
				: type.equals("ribbon2") ? 54
				: type.equals("irregularSeal1") ? 71
				: type.equals("irregularSeal2") ? 72
				: type.equals("accentBorderCallout1") ? 50
				: type.equals("accentBorderCallout2") ? 51
				: type.equals("accentBorderCallout3") ? 52
				: type.equals("borderCallout1") ? 47
				: type.equals("borderCallout2") ? 48
				: type.equals("borderCallout3") ? 49
				: type.equals("callout1") ? 41
				: type.equals("callout2") ? 42
				: type.equals("callout3") ? 43
				: type.equals("accentCallout1") ? 44
				: type.equals("accentCallout2") ? 45
				: type.equals("accentCallout3") ? 46
				: type.equals("wedgeEllipseCallout") ? 63
				: type.equals("wedgeRoundRectCallout") ? 62
				: type.equals("wedgeRectCallout") ? 61
				: type.equals("actionButtonMovie") ? 200
				: type.equals("actionButtonSound") ? 199
				: type.equals("actionButtonDocument") ? 198
				: type.equals("actionButtonReturn") ? 197
				: type.equals("actionButtonEnd") ? 195
				: type.equals("actionButtonBeginning") ? 196
				: type.equals("actionButtonForwardNext") ? 193
				: type.equals("actionButtonBackPrevious") ? 194
				: type.equals("actionButtonInformation") ? 192
				: type.equals("actionButtonHelp") ? 191
				: type.equals("actionButtonHome") ? 190
				: type.equals("actionButtonBlank") ? 189
				: type.equals("cloudCallout") ? 106
				: type.equals("rightArrow") ? 13
				: type.equals("star4") ? 187
				: type.equals("star8") ? 58
				: type.equals("star16") ? 59
				: type.equals("star24") ? 92
				: type.equals("star32") ? 60
				: type.equals("line") ? 20
				: type.equals("bentUpArrow") ? 90
				: type.equals("leftUpArrow") ? 89
				: type.equals("uturnArrow") ? 101
				: type.equals("bentArrow") ? 91
				: type.equals("leftRightUpArrow") ? 182
				: type.equals("quadArrow") ? 76
				: type.equals("stripedRightArrow") ? 93
				: type.equals("quadArrowCallout") ? 83
				: type.equals("circularArrow") ? 99
				: type.equals("arc") ? 19
				: type.equals("snip1Rect") ? 203
				: type.equals("snip2SameRect") ? 204
				: type.equals("snip2DiagRect") ? 205
				: type.equals("snipRoundRect") ? 206
				: type.equals("round1Rect") ? 207
				: type.equals("round2SameRect") ? 208
				: type.equals("round2DiagRect") ? 209
				: 0;
	}

	/**
	 * Returns 50 factors, all 1.0, with only indices 1 to 4 changed for the listed shape codes.
	 * For example, 84 gives 1.0, 0.8, 0.6, 1.2, 1.3, and then 1.0 for the rest.
	 */
	public static float[] getColorScheme(int type) {
		float[] result = new float[50];
		for (int i = 0; i < result.length; i++) {
			result[i] = 1.0f;
		}
		switch (type) {
		// Type 96 keeps its own factors and does not run into the 16 branch.
		case 96:
			result[3] = DARK_COLOR;
			result[2] = DARK_COLOR;
			result[1] = DARK_COLOR;
			break;
		case 16:
			result[2] = DARK_COLOR;
			result[1] = DARK_COLOR;
			result[3] = LIGHT_COLOR;
			break;
		case 22:
			result[3] = LIGHT_COLOR;
			result[2] = LIGHT_COLOR;
			result[1] = LIGHT_COLOR;
			break;
		case 65:
		case 191:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
		case 199:
		case 200:
			result[2] = DARK_MORE_COLOR;
			result[1] = DARK_MORE_COLOR;
			break;
		case 84:
			result[1] = DARK_COLOR;
			result[2] = DARK_MORE_COLOR;
			result[3] = LIGHT_COLOR;
			result[4] = LIGHT_MORE_COLOR;
			break;
		case 102:
		case 103:
		case 104:
		case 105:
		case 190:
		case 198:
			result[1] = DARK_COLOR;
			result[2] = DARK_MORE_COLOR;
			result[3] = DARK_MORE_COLOR;
			break;
		case 192:
			result[1] = DARK_MORE_COLOR;
			result[2] = LIGHT_COLOR;
			result[3] = LIGHT_COLOR;
			break;
		default:
			break;
		}
		return result;
	}
}
