/*
 * Base for the character spans: it gives empty measure and draw updates and ignores scale,
 * orientation and width-to-fit changes, so a subclass overrides only the hooks it affects.
 */
package com.qo.android.spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.qo.logger.Log;

public abstract class QOAbstractSpan extends MetricAffectingSpan implements QOCommonSpanInterface, Cloneable {

	private static final long serialVersionUID = 1L;

	/** (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Because the class implements Cloneable, super.clone() makes a shallow field copy; null
		// is returned only if that call throws.
		Object copy = null;
		try {
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.error(e);
		}
		return copy;
	}

	/** (non-Javadoc)
	 * @see android.text.style.MetricAffectingSpan#updateMeasureState(android.text.TextPaint)
	 */
	@Override
	public void updateMeasureState(TextPaint textPaint){
	}

	/** (non-Javadoc)
	 * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
	 */
	@Override
	public void updateDrawState(TextPaint textPaint){
	}

	@Override
	public void setOrientationScale(float orientationScale) {
	}

	@Override
	public void setScale(float scale) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWidth2Fit(int width2Fit) {
	}

}
