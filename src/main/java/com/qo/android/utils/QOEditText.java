/*
 * Text field whose onKeyDown reports Enter as unhandled, so EditText's own key handling is skipped
 * for it and the event goes on elsewhere.
 */
package com.qo.android.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class QOEditText extends EditText
{
    public QOEditText(Context context)
    {
        super (context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER)
            return false;

        return super.onKeyDown(keyCode, event);
    }
}
