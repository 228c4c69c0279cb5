/*
 * Maps its own alignment enum onto the Android layout alignment reported for the paragraph range
 * it covers.
 */
package com.qo.android.spans;

import android.text.Layout;
import android.text.style.AlignmentSpan;

/**
 * Span used to set alignment to a certain interval.
 */
public class QOAlignmentSpan extends QOAbstractSpan implements AlignmentSpan {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 213214551L;
	
	private QOAlignment qoAlignment;
	
	public QOAlignmentSpan(QOAlignment qoalign) {
		qoAlignment = qoalign;
	}
	public QOAlignment getQOAlignment() {
		return qoAlignment;
	}
	
	/**
	 * The value is fixed when the span is built, since no setter exists.
	 */
	public enum QOAlignment {ALIGN_NORMAL, ALIGN_OPPOSITE, ALIGN_CENTER, ALIGN_JUSTIFY};
	

	/**
	 * @see android.text.style.AlignmentSpan#getAlignment()
	 */
	@Override
	public Layout.Alignment getAlignment() {
		Layout.Alignment alignment;
		
		// ALIGN_JUSTIFY has no case and ends in the default branch like ALIGN_NORMAL; a null
		// qoAlignment makes the switch throw NullPointerException.
		switch (qoAlignment) {
		case ALIGN_OPPOSITE:
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		case ALIGN_CENTER:
			alignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case ALIGN_NORMAL:
		default:
			alignment = Layout.Alignment.ALIGN_NORMAL;
		}
		return alignment;
	}
	
}
