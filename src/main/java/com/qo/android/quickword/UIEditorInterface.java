/*
 * Supplies the editor zoom and receives data changes, Enter, Backspace and vertical cursor moves.
 */
package com.qo.android.quickword;

public interface UIEditorInterface {
    public float getCurrentZoom();

    public void onEditorDataChanged();

    public boolean onEditorKeyEnter();
    public boolean onEditorKeyBackspace();
    public boolean onEditorMoveCursorUp();
    public boolean onEditorMoveCursorDown();

}
