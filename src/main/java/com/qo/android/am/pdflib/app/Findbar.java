/*
 * Builds the find bar from its layout, binds the find field and the previous, next and close
 * buttons, and gives the field a completion list of earlier searches. show toggles the bar and
 * moves focus into the field. addRecent keeps that list most-recent-first without repeats. Two
 * flags are only stored and returned here; nothing in this class reads them.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;

/**
 * The find bar: the text to find (completed from earlier searches), previous, next and close.
 */
public class Findbar extends LinearLayout {
    AutoCompleteTextView findControl;
    ImageButton prevControl;
    ImageButton nextControl;
    ImageButton closeControl;
    private ArrayAdapter recent;
    private boolean longClicked;
    private boolean shiftPressed;

    public Findbar(Context c, AttributeSet a) {
        super(c, a);
        // Inflates with attachToRoot true, so the layout's views become children of this bar, and
        // the findViewById calls that follow can find them.
        LayoutInflater.from(c).inflate(ResourceHelper.getLayoutId("cer_findbar"), this, true);
        findControl = (AutoCompleteTextView) findViewById(ResourceHelper.getViewId("cer_find_control"));
        prevControl = (ImageButton) findViewById(ResourceHelper.getViewId("cer_prev_control"));
        nextControl = (ImageButton) findViewById(ResourceHelper.getViewId("cer_next_control"));
        closeControl = (ImageButton) findViewById(ResourceHelper.getViewId("cer_close_control"));
        // The completion list starts empty and is filled only through addRecent.
        recent = new ArrayAdapter(c, android.R.layout.simple_dropdown_item_1line);
        findControl.setAdapter(recent);
    }

    void show(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden bar takes no room in the layout.
        setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            findControl.requestFocus();
        }
    }

    /**
     * Puts text first in the completion list.
     */
    void addRecent(String text) {
        // Null or empty text is ignored, so a blank search never enters the list.
        if (text == null || text.length() == 0) {
            return;
        }
        // Removing before inserting moves a repeated search to the top instead of listing it
        // twice: with [b, a], addRecent("a") gives [a, b].
        recent.remove(text);
        recent.insert(text, 0);
    }

    boolean isLongClicked() {
        return longClicked;
    }

    void updateLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }

    boolean isShiftPressed() {
        return shiftPressed;
    }

    void updateShiftPressed(boolean shiftPressed) {
        this.shiftPressed = shiftPressed;
    }
}
