/*
 * Builds the dialog's view tree in code: a vertical layout of swatch rows, four swatches to a row,
 * then a row of two buttons. Every clickable view gets its own listener through pickOnClick, which
 * sends a fixed colour to the listener and then dismisses the dialog.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;

/**
 * A palette of colours; a tap on one hands it to the listener and closes the dialog. "No color"
 * hands 0, "Auto" black. The initial colour is framed.
 */
public class ColorPickerDlg extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int[] COLORS = {
        Color.BLACK, 0xFF808080, 0xFFC0C0C0, Color.WHITE,
        Color.RED, 0xFF800000, Color.YELLOW, 0xFF808000,
        Color.GREEN, 0xFF008000, Color.CYAN, 0xFF008080,
        Color.BLUE, 0xFF000080, Color.MAGENTA, 0xFF800080 };
    private static final int COLUMNS = 4;

    private final OnColorChangedListener listener;

    public ColorPickerDlg(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Swatch side is 40 density-independent pixels; at density 1.5 that is 60 pixels,
        // truncated to an int.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indexes 0, 4, 8 and 12, so the 16 colours make four rows; row is
            // set at index 0 before it is first used.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            FrameLayout frame = new FrameLayout(context);
            frame.setPadding(4, 4, 4, 4);
            // Only an exact ARGB match gets the grey frame; 0 for no colour, or a colour with
            // another alpha, frames no swatch.
            frame.setBackgroundColor(COLORS[i] == initialColor ? Color.LTGRAY : Color.TRANSPARENT);
            View swatch = new View(context);
            swatch.setBackgroundColor(COLORS[i]);
            pickOnClick(swatch, COLORS[i]);
            frame.addView(swatch, new FrameLayout.LayoutParams(size, size));
            row.addView(frame);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button noColor = new Button(context);
        noColor.setText(ResourceHelper.getStringId("no_color"));
        // 0 is fully transparent black, a value that no swatch in the palette holds.
        pickOnClick(noColor, 0);
        buttons.addView(noColor);
        Button auto = new Button(context);
        auto.setText(ResourceHelper.getStringId("auto"));
        // Auto sends the same value as the black swatch, so the listener cannot tell the two
        // apart.
        pickOnClick(auto, Color.BLACK);
        buttons.addView(auto);
        content.addView(buttons);
        setContentView(content);
    }

    /**
     * color is final so the anonymous listener can capture it; the listener is called before the
     * dialog is dismissed.
     */
    private void pickOnClick(View view, final int color) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.colorChanged(color);
                dismiss();
            }
        });
    }
}
