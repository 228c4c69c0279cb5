/*
 * Stores one table cell: its text builder, a width value, vertical alignment, shadow colour,
 * vertical-merge flags and search-highlight state. Unlike MVDrawItemSb, setSelection here only
 * records the start/end lists and the selected flag; this class never adds highlight spans itself.
 * dropSelection removes selection-flagged QOBackgroundColorSpans from sb and clears that state.
 */
package com.qo.android.quickword;

import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.utils.QOSerializableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public final class MVDrawItemTableCell implements IHighlightable, Serializable {
	private static final long serialVersionUID = 12372294134L;

	public static final int VALIGN_TOP = 0;
	public static final int VALIGN_CENTER = 1;
	public static final int VALIGN_BOTTOM = 2;

	private int vAlign;
	
	protected int poiWidth; 

	protected ArrayList<Integer> startSelection;
	protected ArrayList<Integer> endSelection;
	protected int chs = -1;
	protected boolean isSelected;

	protected QOSerializableStringBuilder sb;
	protected int shadowColor;
	
	protected boolean verticallyMerged;
	
	protected boolean firstVerticallyMerged;

	/**
	 * shadowColor -1 marks no colour here, while the two-argument constructor leaves shadowColor
	 * at 0 and vAlign at 0 (VALIGN_TOP) through Java defaults.
	 */
	public MVDrawItemTableCell() {
		sb = null;
		shadowColor = -1;
		verticallyMerged = false;
		firstVerticallyMerged = false;
	}
	
	public MVDrawItemTableCell(QOSerializableStringBuilder _sb, int _poiWidth) {
        sb = _sb;
        poiWidth = _poiWidth;
    }

	public void setVerticallyMerged(boolean verticallyMerged) {
		this.verticallyMerged = verticallyMerged;
	}
	
	public void setFirstVerticallyMerged(boolean firstVerticallyMerged) {
		this.firstVerticallyMerged = firstVerticallyMerged;
	}

	public void setVAlign(int vAlign) {
		this.vAlign = vAlign;
	}
	
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getVAlign() {
		return this.vAlign;
	}

	/**
	 * Matching is exact and case-sensitive; null or any other string, such as "Center", falls back
	 * to VALIGN_TOP.
	 */
	public static int parseAlignString(String strAlign) {
		if ("top".equals(strAlign)) {
			return VALIGN_TOP;
		}
		else if ("center".equals(strAlign)) {
			return VALIGN_CENTER;
		}
		else if ("bottom".equals(strAlign)) {
			return VALIGN_BOTTOM;
		}
		else {
			return VALIGN_TOP;
		}
	}

	public void setSelection(ArrayList<Integer> startSelection, ArrayList<Integer> endSelection) {
		this.startSelection = startSelection;
		this.endSelection = endSelection;
		isSelected = true;
	}

	public void setCurrentHighlightedSpan(int chs) {
		this.chs = chs;
	}

	/**
	 * Delete selection of current DrawItem
	 */
	public void dropSelection() {
		// Needs a non-null sb, which the no-argument constructor does not provide.
		QOBackgroundColorSpan[] spans = sb.getSpans(0, sb.length(), QOBackgroundColorSpan.class);
		int sz = spans.length;
		for (int i = 0; i < sz; i++) {
			QOBackgroundColorSpan span = spans[i];
			if (span.getSelection()) {
				sb.removeSpan(span);
			}
		}
		startSelection = null;
		endSelection = null;
		isSelected = false;
	}

	public int getCurrentHighlightedSpan() {
		return chs;
	}

	public QOSerializableStringBuilder getSb() {
		return sb;
	}

	public int getSelectionArraySize() {
		// -1 means no selection has been set, which is distinct from a set but empty selection of
		// size 0.
		return (endSelection == null) ? -1 : endSelection.size();
	}

	public ArrayList<Integer> getSelectionStart() {
		return startSelection;
	}

	public ArrayList<Integer> getSelectionEnd() {
		return endSelection;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
