/*
 * Describes one section's page through the ISectionDescription getters: width, height, margins and
 * three break flags. Headers, footers, gutter, orientation, paper code and type are fixed
 * defaults: zeros, an empty string, null collections and a shared id of -1. The state is written
 * and read back by writeExternal and readExternal, which share one fixed field order. hasPageBreak
 * reports a break when any of the three flags is set.
 */
package com.qo.android.quickword;

import android.graphics.Rect;

import com.qo.logger.Log;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import org.apache.poi.wpf.IParagraphCollection;
import org.apache.poi.wpf.ISectionDescription;

public class SectionDescrItem implements Serializable, ISectionDescription {

	/**
	 * Set through setPageBreak and false after the first constructor. The copy constructor instead
	 * takes hasPageBreak() of the source, which may already combine the source's other flags.
	 */
	private boolean pageBreak;

	private boolean realSectionBreak;

	private boolean pageStartUsr;

	protected Rect margins;
	private int pageW;
	private int pageH;
	
	/**
	 * A section break sets both realSectionBreak and pageStartUsr, so hasPageBreak is true for it.
	 * The margins are copied into a new Rect, so later changes to _margins do not reach this item.
	 */
	public SectionDescrItem(int w, int h, Rect _margins, boolean sectionBreak) {
		pageBreak = false;
		realSectionBreak = sectionBreak;
		pageStartUsr = sectionBreak;
		pageW = w;
		pageH = h;
		margins = new Rect(_margins);
	}

	/**
	 * Resets every field to zero or false with empty margins; the copy constructor uses it when
	 * given null.
	 */
	public void init() {
		pageBreak = false;
		pageStartUsr = false;
		realSectionBreak = false;
		pageW = 0;
		pageH = 0;
		margins = new Rect();
	}

	public SectionDescrItem(ISectionDescription _other) {
		if (_other != null) {
			pageBreak = _other.hasPageBreak();
			realSectionBreak = _other.getRealSectionBreak();
			pageStartUsr = _other.getPageStartUser();
			pageW = _other.getPageW();
			pageH = _other.getPageH();
			if (_other.getMargins() != null) {
				margins = new Rect(_other.getMargins());
			} else {
				margins = new Rect();
			}
		} else {
			init();
		}
	}

	/**
	 * The read order must match writeExternal exactly. I/O errors are logged and rethrown to the
	 * caller.
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// Fields read before a failure keep their new values. Errors other than IOException are
		// logged and not thrown.
		try {
			pageBreak = input.readBoolean();
			pageStartUsr = input.readBoolean();
			realSectionBreak = input.readBoolean();
			pageW = input.readInt();
			pageH = input.readInt();
			margins = new Rect();
			margins.left = input.readInt();
			margins.top = input.readInt();
			margins.right = input.readInt();
			margins.bottom = input.readInt();
		} catch (Throwable t) {
			Log.error("", t);
			if (t instanceof IOException) {
				throw (IOException) t;
			}
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		try {
			output.writeBoolean(pageBreak);
			output.writeBoolean(pageStartUsr);
			output.writeBoolean(realSectionBreak);
			output.writeInt(pageW);
			output.writeInt(pageH);
			output.writeInt(margins.left);
			output.writeInt(margins.top);
			output.writeInt(margins.right);
			output.writeInt(margins.bottom);
		} catch (Throwable t) {
			Log.error("", t);
			if (t instanceof IOException) {
				throw (IOException) t;
			}
		}
	}

	@Override
	public int getHeader() {
		return 0;
	}

	@Override
	public int getFooter() {
		return 0;
	}

	@Override
	public int getGutter() {
		return 0;
	}

	@Override
	public int getPageW() {
		return pageW;
	}

	@Override
	public int getPageH() {
		return pageH;
	}

	@Override
	public Rect getMargins() {
		// Returns the stored Rect itself, so a caller that changes it changes this item's margins.
		return margins;
	}

	@Override
	public void setPageBreak(boolean pageBr) {
		pageBreak = pageBr;
	}

	@Override
	public boolean hasPageBreak() {
		// True when any of the three flags is set, so setPageBreak(false) alone does not clear it.
		return pageBreak || pageStartUsr || realSectionBreak;
	}

	@Override
	public String getOrientation() {
		return "";
	}

	@Override
	public int getPaperCode() {
		return 0;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void setType(byte type) {

	}

	@Override
	public void setRealSectionBreak(boolean _realSectBreak) {
		realSectionBreak = _realSectBreak;
	}

	@Override
	public boolean getRealSectionBreak() {
		return realSectionBreak;
	}

	@Override
	public void setPageStartUser(boolean _pageStUsr) {
		pageStartUsr = _pageStUsr;
	}

	@Override
	public boolean getPageStartUser() {
		return pageStartUsr;
	}

	@Override
	public int getSharedId() {
		return -1;
	}

	@Override
	public IParagraphCollection getFirstHeader() {
		return null;
	}

	@Override
	public IParagraphCollection getOddHeader() {
		return null;
	}

	@Override
	public IParagraphCollection getEvenHeader() {
		return null;
	}

	@Override
	public IParagraphCollection getFirstFooter() {
		return null;
	}

	@Override
	public IParagraphCollection getOddFooter() {
		return null;
	}

	@Override
	public IParagraphCollection getEvenFooter() {
		return null;
	}

	public int getLeftMargin() {
		return margins.left;
	}

	public int getTopMargin() {
		return margins.top;
	}

	public int getRightMargin() {
		return margins.right;
	}

	public int getBottomMargin() {
		return margins.bottom;
	}
}
