package org.apache.poi.xwpf.filter2003;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qo.android.utils.ImageUtil;

import java.io.IOException;
import java.util.List;

import org.apache.poi.commonxml.container.XPOIRelationshipManager;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XPicture;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POICharacterRunFilter extends HWPFBaseConverter<ICharacterRun> {

	XParagraph m_paragraphX;
	CharacterRun m_characterRunH;
	// Set while inside a field code; kept across the runs of the document being read.
	private static boolean ignore;

	public POICharacterRunFilter(IWPFDocument xdocument,
			HWPFDocument hdocument, XParagraph paragraphX,
			CharacterRun characterRunH) {
		super(xdocument, hdocument);
		m_paragraphX = paragraphX;
		m_characterRunH = characterRunH;
	}

	public void convert(ICharacterRun characterRunX) throws IOException,
			ClassNotFoundException {

		XCharacterProperties xCharacterProperties = (XCharacterProperties) characterRunX
				.getProps();
		if (xCharacterProperties == null) {
			xCharacterProperties = new XCharacterProperties();
		}

		xCharacterProperties
				.convert(new POICharacterRunPropertiesFilter(m_xdocument,
						m_hdocument, m_characterRunH));
		((XCharacterRun) characterRunX).setProps(xCharacterProperties);

		String strH = characterRunX.getText();
		final String[] strPageBreak = { "\f\r", "\f" };

		for (int i = 0; i < strPageBreak.length; i++) {
			if (strH.endsWith(strPageBreak[i])) {
				characterRunX.setPageBreak(true);
				strH = strH
						.substring(0, strH.length() - strPageBreak[i].length())
						+ "\n";
				break;
			}
		}

		if (strH.endsWith("\r")) {
			strH = strH.substring(0, strH.length() - 1);
		}

		strH = strH.replace("\u0009", "        ");
		strH = cutIgnoredFields(strH);

		if (!ignoreField(strH)) {

			byte[] byteArray = null;
			Picture pictureH = m_hdocument.getPicturesTable().extractPicture(
					m_characterRunH, true);
			if (pictureH != null) {
				byteArray = pictureH.getContent();
			}

			if (pictureH != null && byteArray != null) { // Picture
				((XWPFDocument) m_xdocument).setHasJpeg(true);

				int widthPic = -1;
				int heightPic = -1;

				if (pictureH.getWidth() > 0) {
					widthPic = pictureH.getWidth()*10000;
					heightPic = pictureH.getHeight()*10000;
				} else {
					// Only the image bounds are decoded here
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
					widthPic = options.outWidth*10000;
					heightPic = options.outHeight*10000;
				}
				if (widthPic < 0 || heightPic < 0){
					Bitmap bmp = ImageUtil.getScaledBySystemBitmap(byteArray, null, 1);
					if (bmp != null){
						widthPic = bmp.getWidth()*10000;
						heightPic = bmp.getHeight()*10000;
					}
				}

				int aspectRatioX = pictureH.getAspectRatioX();
				int aspectRatioY = pictureH.getAspectRatioY();

				String suggestFileExtension = pictureH.suggestFileExtension();

				pictureH.suggestFullFileName();

				widthPic = (int) ((long) widthPic * aspectRatioX / 137 * CORRECT_KOEF);
				heightPic = (int) ((long) heightPic * aspectRatioY / 137 * CORRECT_KOEF);

				XPicture picX = new XPicture(byteArray, widthPic, heightPic,
						suggestFileExtension, (XWPFDocument) m_xdocument);
				picX.setAspectRatioX(aspectRatioX);
				picX.setAspectRatioY(aspectRatioY);

				XPOIRelationshipManager relationshipManager = ((XWPFDocument)m_xdocument).getRelationshipManager();
				List<XPOIStubObject> relationships = relationshipManager.getAllRelationships();
				PictureRelationship relPic = new PictureRelationship(picX);
				if (relationships != null) { 
					relationships.add(relPic);
				}

				characterRunX.setPicture(picX);
				m_paragraphX.addCharacterRun(characterRunX);
			} else if (strH.indexOf('\u0001') == -1 && strH.indexOf('\b') == -1) { // Text
				strH = strH.replaceAll("\u0000", "");
				strH = strH.replaceAll("\u0007", "");
				strH = strH.replaceAll("\f", "\n");
				strH = strH.replaceAll("\u000b", " ");
				StringBuffer sb = new StringBuffer(strH);
				for (int i = 0; i < sb.length(); i++) {
					switch (sb.charAt(i)) {
					case '\u0000':case '\u0001':case '\u0002':case '\u0003':case '\u0004':case '\u0005':case '\u0006':
					case '\u0007':case '\b':    case '\t':    case '\n':    case '\u000b':case '\f':    case '\r':
					case '\u000e':case '\u000f':case '\u0010':case '\u0011':case '\u0012':case '\u0013':case '\u0014':
					case '\u0015':case '\u0016':case '\u0017':case '\u0018':case '\u0019':case '\u001a':case '\u001b':
					case '\u001c':case '\u001d':case '\u001e':case '\u001f':
						sb.setCharAt(i, ' ');
						break;
					}
				}
				strH = sb.toString();

				characterRunX.setText(strH);
				if (strH != null && strH.length() > 0) {
					m_paragraphX.addCharacterRun(characterRunX);
				}
			}
		}
	}// end convert

	private String cutIgnoredFields(String text) {
		text.replaceAll(new String("\u0007"), "");
		String strRslt = text.replaceAll("\r", " ");
		boolean has13, has14, has15;
		has13 = has14 = has15 = false;

		int pos13 = strRslt.indexOf((char) 0x13);
		if (pos13 > -1) {
			has13 = true;
		}
		int pos14 = strRslt.indexOf((char) 0x14);
		if (pos14 > -1) {
			has14 = true;
		}
		int pos15 = strRslt.indexOf((char) 0x15);
		if (pos15 > -1) {
			has15 = true;
		}

		while (has13 && has14 && has15) {
			String strTmp = strRslt.substring(0, pos13);
			strTmp += strRslt.substring(pos14 + 1, pos15);
			strTmp += strRslt.substring(pos15 + 1, strRslt.length());
			strRslt = strTmp;
			pos13 = strRslt.indexOf((char) 0x13);
			if (pos13 > -1) {
				has13 = true;
			} else {
				has13 = false;
			}
			pos14 = strRslt.indexOf((char) 0x14);
			if (pos14 > -1) {
				has14 = true;
			} else {
				has14 = false;
			}
			pos15 = strRslt.indexOf((char) 0x15);
			if (pos15 > -1) {
				has15 = true;
			} else {
				has15 = false;
			}
		}
		return strRslt;
	}

	private boolean ignoreField(String text) {
		boolean rslt = false;
		if (text.contains("\u0000")) {
			ignore = false;
			rslt = false;
		} else if (text.length() == 1 && text.indexOf('\u0002') > -1) {
			rslt = true;
		} else if (text.length() == 1 && text.indexOf('\u0007') > -1) {
			rslt = true;
		} else {
			if (text.indexOf('\u0013') > -1) {
				ignore = true;
			}
			if (text.indexOf('\u0014') > -1 || text.indexOf('\u0015') > -1) {
				ignore = false;
			}

			rslt = ignore || text.indexOf('\u0013') != -1
					|| text.indexOf('\u0015') != -1
					|| text.indexOf('\u0014') != -1;
		}
		return rslt;
	}

	private static final String FIELD_PICTURE_PATTERN = "";
	private final double CORRECT_KOEF = 0.87;
}
