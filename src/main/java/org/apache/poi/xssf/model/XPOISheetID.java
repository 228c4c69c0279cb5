/*
 * Holds one sheet entry's id, name and numeric sheet id, which init() copies from the parsed
 * element's attributes, plus a share id that callers set and read themselves.
 */
package org.apache.poi.xssf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOISheetID extends XPOIStubObject {
	/**
	 * init() never sets this field, so it stays 0 until setShareID is called.
	 */
	private int shareID;

	protected String m_id = "";

	protected int m_sheetId = 0;

	protected String m_name = "";

	public XPOISheetID(XmlPullParser xpp) {
		super(xpp);
	}

	public String getId() {
		return m_id;
	}

	public int getSheetId() {
		return m_sheetId;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * initalization of the object
	 */
	@Override
	public void init() {
		m_id = this.getAttribute("id");
		m_name = this.getAttribute("name");
		// A missing or non-numeric sheetId makes Integer.parseInt throw NumberFormatException
		// after id and name are already assigned.
		m_sheetId = Integer.parseInt(this.getAttribute("sheetId"));
		clear();
	}

	public int getShareID() {
		return shareID;
	}

	public void setShareID(int shareID) {
		this.shareID = shareID;
	}
}
