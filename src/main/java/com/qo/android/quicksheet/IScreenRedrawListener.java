/*
 * Five void callbacks for loading events and row updates; one flags a full-screen redraw.
 */
package com.qo.android.quicksheet;

public interface IScreenRedrawListener {
	void onActiveSheetFullyLoaded();

	void onPicturesLoaded();

	void onNotActiveSheetFullyLoaded();

	void onFirstRow();

	void onNewRowScreenUpdate(boolean needFullScreenRedraw);
}
