/*
 * Turns a drawingml cs element's typeface into an XPOIFontSchemeItem tagged "cs". It files the
 * item in the shared XPOIFontSchemeContainer as a major or minor font, depending on the local name
 * of the parent element. An item under any other parent is built but not stored. The parsed stub
 * is returned in every case.
 */
package org.apache.poi.xssf.processors;

import java.io.UnsupportedEncodingException;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeContainer;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeItem;
import org.xmlpull.v1.XmlPullParser;

/**
 * CS font processor.
 */
public class XPOIFontSchemeCSFontProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "cs");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject xpoiStubObject = super.parse(xpp, parent);

		String typefaceAttrib = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// expected to run. If it did, typefaceAttrib would stay null and no item would be
			// built.
			typefaceAttrib = new String(xpoiStubObject.getAttribute("typeface").getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		XPOIFontSchemeItem fontSchemeItem = null;
		if( typefaceAttrib != null ) {
			fontSchemeItem = new XPOIFontSchemeItem("cs", typefaceAttrib);
		}

		// Only the parent's local name is compared, not its namespace. The item is registered only
		// when that name is exactly "majorFont" or "minorFont"; a null parent or null full name
		// leaves it unregistered.
		if( parent != null &&
				parent.getFullName() != null &&
				parent.getFullName().getName().equals("majorFont")) {
			if( fontSchemeItem != null ) {
				XPOIFontSchemeContainer.getInstance().addMajorFont(fontSchemeItem);
			}
		}
		else if( parent != null &&
				parent.getFullName() != null &&
				parent.getFullName().getName().equals("minorFont") ) {
			if( fontSchemeItem != null ) {
				XPOIFontSchemeContainer.getInstance().addMinorFont(fontSchemeItem);
			}
		}

		// The stub is returned rather than null, so the caller gets back the generic object built
		// by super.parse.
		return xpoiStubObject;
	}

}
