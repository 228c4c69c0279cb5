/*
 * Holds the Y value, editor position and size, touch point and the editor's string builder, set
 * either field by field or all at once through the full constructor.
 */
package com.qo.android.text;

import com.qo.android.utils.QOSerializableStringBuilder;

public class TextEditorReplaceParams {
	
	public int	Y;
	public int	editorX;
	public int	editorY;
	public int	touchX;
	public int	touchY;
	public int	editorW;
	public int	editorH;
	public QOSerializableStringBuilder editorSb;
	
	/**
	 * Every int except Y starts at -1, while Y keeps Java's default of 0 and editorSb is null.
	 */
	public TextEditorReplaceParams() {
		editorH=-1;
		editorW=-1;
		editorY=-1;
		editorX=-1;
		touchY=-1;
		touchX=-1;
		editorSb = null;
	}
	
	public TextEditorReplaceParams(int Y, int editorX, int editorY, int editorW, int editorH, int touchX, int touchY,
			QOSerializableStringBuilder editorSb) {
		this.Y = Y;
		this.editorX = editorX;
		this.editorY = editorY;
		this.editorW = editorW;
		this.editorH = editorH;
		this.editorSb= editorSb;
		this.touchX= touchX;
		this.touchY= touchY;
	}

}
