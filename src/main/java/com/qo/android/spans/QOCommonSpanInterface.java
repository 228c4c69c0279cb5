package com.qo.android.spans;

import java.io.Serializable;

/**
 * Extending the Serializable interface in order to use the spans in the textviews
 */
public interface QOCommonSpanInterface extends Serializable {
	
	/**
	 * Sets the scale for further drawing.
	 * @param scale
	 */
	public void setScale(float scale);
	
	/**
	 * Sets the scale for the orientation.
	 * @param orientationScale
	 */
	public void setOrientationScale(float orientationScale);
	
	/**
	 * Implementations that use this treat -1 as no width cap. Others ignore it.
	 */
	public void setWidth2Fit(int width2Fit);
    
}
