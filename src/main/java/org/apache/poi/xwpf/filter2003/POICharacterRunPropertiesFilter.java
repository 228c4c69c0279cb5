/*
 * Copies the formatting of one HWPF character run onto an XWPF character-properties object.
 * convert reads the run given to the constructor and calls one setter per attribute. Boolean
 * effects are copied as they are. Underline, size, colors, shading, font name and vertical
 * alignment go through mappings or checks, and some of them are set only in certain cases. Nothing
 * is returned; the work is done by changing the object passed to convert.
 */
package org.apache.poi.xwpf.filter2003;

import com.qo.android.quickword.QWUtils;
import com.qo.android.utils.FontHelper;

import java.io.IOException;

import org.apache.poi.hwpf.usermodel.HwpfUsermodelCompat;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POICharacterRunPropertiesFilter extends
		HWPFBaseConverter<ICharacterProperties> {

	public POICharacterRunPropertiesFilter(IWPFDocument xdocument,
			HWPFDocument hdocument, CharacterRun characterRunH) {
		super(xdocument, hdocument);
		m_characterRunH = characterRunH;
	}

	public void convert(ICharacterProperties characterPropertiesX) throws IOException,
			ClassNotFoundException {

		boolean bold = m_characterRunH.isBold();
		characterPropertiesX.setBooleanBold(bold);

		boolean italic = m_characterRunH.isItalic();
		characterPropertiesX.setBooleanItalic(italic);

		boolean strike = m_characterRunH.isStrikeThrough();
		characterPropertiesX.setBooleanStrike(strike);

		// Each code with a listed case becomes the matching underline name, for example 3 becomes
		// double. Any other code, including 0, leaves the underline unset.
		int underlineCode = m_characterRunH.getUnderlineCode();
		switch (underlineCode) {

		case 1:
			characterPropertiesX.setStringUnderline("single");
			break;
		case 3:
			characterPropertiesX.setStringUnderline("double");
			break;
		case 4:
			characterPropertiesX.setStringUnderline("dotted");
			break;
		case 6:
			characterPropertiesX.setStringUnderline("thick");
			break;
		case 7:
			characterPropertiesX.setStringUnderline("dash");
			break;
		case 9:
			characterPropertiesX.setStringUnderline("dotDash");
			break;
		case 10:
			characterPropertiesX.setStringUnderline("dotDotDash");
			break;
		case 11:
			characterPropertiesX.setStringUnderline("wave");
			break;
		default:
			break;
		}

		// Sizes of zero or below are not copied, so the target keeps whatever size it already had.
		float floatFontsize = m_characterRunH.getFontSize();
		if (floatFontsize > 0)
			characterPropertiesX.setFloatFontSize(floatFontsize);

		int bgr = m_characterRunH.getIco24();
		m_characterRunH.getColor();

		// A negative 24-bit color leaves the font color unset. Otherwise QWUtils turns the color
		// into a string with its second argument set to true, unlike the highlight and shading
		// colors below, which pass false.
		if (bgr >= 0) {
			characterPropertiesX.setStringFontColor(QWUtils
					.colorToString(bgr, true));
		}

		
		// The highlight index is read from a clone of the run's properties and converted to an RGB
		// value, with -1 passed as the helper's second argument.
		if (m_characterRunH.isHighlighted()) {
			int highlightColor = FontHelper.convertWord97ColorToRGBValue(
					m_characterRunH.cloneProperties().getIcoHighlight(), -1);
			characterPropertiesX.setStringHighlightColor(QWUtils
					.colorToString(highlightColor, false));
		}

		// Shading is considered only when the cloned properties carry a shading descriptor. Its
		// background index is then converted the same way as the highlight.
		if (m_characterRunH.cloneProperties().getShd() != null) {
			int backColor = FontHelper.convertWord97ColorToRGBValue(HwpfUsermodelCompat
					.getIcoBack(m_characterRunH.cloneProperties().getShd()), -1);
			// A converted value of -16777216 produces no Shading object, so the target keeps no
			// fill.
			if (backColor != -16777216){
				Shading shading = new Shading();
				shading.setFill(QWUtils.colorToString(backColor, false));
				characterPropertiesX.setShading(shading);
			}
		}

		String stringFontName = m_characterRunH.getFontName();
		// When the run uses the default font name, that name is replaced by the font table's main
		// font at the index stored in the target document's defaultFont[0].
		if (HwpfUsermodelCompat.isDefaultFontName(m_characterRunH)) {
			int indx = ((XWPFDocument) m_xdocument).defaultFont[0];
			stringFontName = m_hdocument.getFontTable().getMainFont(indx);
		}
		characterPropertiesX.setStringFontName(stringFontName);

		// Index 1 maps to superscript and 2 to subscript; any other value leaves the vertical
		// alignment unset.
		short subSuperScriptIndex = m_characterRunH.getSubSuperScriptIndex();
		if (subSuperScriptIndex == 1) {
			characterPropertiesX.setStringVerticalAlign("superscript");
		}
		if (subSuperScriptIndex == 2) {
			characterPropertiesX.setStringVerticalAlign("subscript");
		}

		boolean isCapitalized = m_characterRunH.isCapitalized();
		characterPropertiesX.setBooleanCaps(isCapitalized);
		boolean isEmbossed = m_characterRunH.isEmbossed();
		characterPropertiesX.setBooleanEmboss(isEmbossed);
		boolean booleanEngrave = m_characterRunH.isImprinted();
		characterPropertiesX.setBooleanEngrave(booleanEngrave);
		boolean isDoubleStrikeThrough = m_characterRunH.isDoubleStrikeThrough();
		characterPropertiesX.setBooleanDoubleStrike(isDoubleStrikeThrough);

		boolean isOutlined = m_characterRunH.isOutlined();
		characterPropertiesX.setBooleanOutline(isOutlined);

		boolean isShadowed = m_characterRunH.isShadowed();
		characterPropertiesX.setBooleanShadow(isShadowed);

		boolean isSmallCaps = m_characterRunH.isSmallCaps();
		characterPropertiesX.setBooleanSmallCaps(isSmallCaps);

		boolean isVanished = m_characterRunH.isVanished();
		characterPropertiesX.setBooleanVanish(isVanished);

	}

	/**
	 * The HWPF run whose formatting convert reads, set once in the constructor.
	 */
	CharacterRun m_characterRunH;

}
