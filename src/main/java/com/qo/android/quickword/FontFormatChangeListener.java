/*
 * Callback that receives the changed FontFormatSettings through onFontFormatChanges.
 */
package com.qo.android.quickword;

public interface FontFormatChangeListener {
	public void onFontFormatChanges(FontFormatSettings fontFormat);

}
