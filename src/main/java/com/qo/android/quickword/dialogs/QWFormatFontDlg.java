/*
 * Shows a font formatting dialog seeded from a FontFormatSettings value, and reports a new value
 * to the listener only when the user confirms a real change. The constructor copies the input
 * settings, sets the style check boxes and fills the size and face spinners, adding the current
 * value when the resource lists lack it. It also wires two colour swatches that open colour
 * pickers. Picked colours stay in the two preview fields until OK. On OK, applyChanges reads the
 * widgets and those fields, builds a fresh settings object and compares it with the untouched
 * input.
 */
package com.qo.android.quickword.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.dialogs.QOAlertDialogBuilder;
import com.qo.android.quickword.FontFormatChangeListener;
import com.qo.android.quickword.FontFormatSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class QWFormatFontDlg
{
    private Dialog dialog;
    /**
     * Original settings, kept unchanged for the equality test in applyChanges.
     */
    FontFormatSettings inputFormatSettings;
    /**
     * Working copy, used only while the constructor seeds the widgets.
     */
    FontFormatSettings currentFormatSettings;
    private FontFormatChangeListener listener;
    /**
     * Colours picked so far; they reach the listener only through applyChanges, so Cancel discards
     * them.
     */
    private int previewFontColor;
    private int previewHightlightColor;
    private View view;

    public QWFormatFontDlg(final Context context, FontFormatChangeListener listener, FontFormatSettings ffs,
            ArrayList<String> availableFonts)
    {
        this.inputFormatSettings = ffs;
        this.currentFormatSettings = ffs.copy();
        this.listener = listener;
        previewFontColor = currentFormatSettings.getFontColor();
        previewHightlightColor = currentFormatSettings.getHighlightColor();
        LayoutInflater factory = LayoutInflater.from(context);
        view = factory.inflate(ResourceHelper.getLayoutId("dlg_format_font"), null);
        if (currentFormatSettings.isBold())
        {
            final CheckBox checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("bold_cb"));
            checkBox.setChecked(true);
        }
        if (currentFormatSettings.isItalic())
        {
            final CheckBox checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("italic_cb"));
            checkBox.setChecked(true);
        }
        // Any non-null, non-empty underline value counts as underlined. On OK a checked box always
        // maps back to "single", so any other underline style returns as "single".
        if (currentFormatSettings.getUnderline() != null && !"".equals(currentFormatSettings.getUnderline()))
        {
            final CheckBox checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("underline_cb"));
            checkBox.setChecked(true);
        }
        if (currentFormatSettings.isStrikethrough())
        {
            final CheckBox checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("strikethrough_cb"));
            checkBox.setChecked(true);
        }

        String[] fontArray = context.getResources().getStringArray(ResourceHelper.getArrayId("font_sizes"));
        ArrayList<String> fontSizesList = new ArrayList<String>();
        fontSizesList.addAll(Arrays.asList(fontArray));

        // A whole size is shown without a fraction so it can match list entries: 12.0 becomes
        // "12", while 10.5 stays "10.5".
        int fontSizeInt = (int) currentFormatSettings.getFontSize();
        boolean isInt = currentFormatSettings.getFontSize() - fontSizeInt == 0;
        String tmp = isInt ? String.valueOf(fontSizeInt) : String.valueOf(currentFormatSettings.getFontSize());
        // A size missing from the list is added and the list is resorted. The unknown size is
        // added as an empty string, not as its number.
        if (!fontSizesList.contains(tmp))
        {
            fontSizesList.add(currentFormatSettings.getFontSize() == FontFormatSettings.UNKNOWN_FONT_SIZE ? "" : tmp);
            // Entries are compared as numbers, not text, so "9" sorts before "10" and the empty
            // entry sorts first. Every other entry must parse as a float.
            Collections.sort(fontSizesList, new Comparator<String>()
            {
                @Override
                public int compare(String o1, String o2)
                {
                    int i = 0;
                    if (o1.equals(""))
                    {
                        i = -1;
                    }
                    else if (o2.equals(""))
                    {
                        i = 1;
                    }
                    else
                    {
                        Float q = Float.parseFloat(o1);
                        Float w = Float.parseFloat(o2);
                        i = q.compareTo(w);
                    }
                    return i;

                }
            });

        }

        Spinner fontSpinner = (Spinner) view.findViewById(ResourceHelper.getViewId("font_spinner"));
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fontSizesList);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(fontAdapter);
        // For the unknown size, tmp was never added (the empty string was), so indexOf gives -1.
        // The selection then falls back to index 0, which after sorting is that empty entry.
        int sizeIndex = fontSizesList.indexOf(tmp);
        fontSpinner.setSelection(sizeIndex >= 0 ? sizeIndex : 0);

        String[] stringArray = context.getResources().getStringArray(ResourceHelper.getArrayId("font_faces"));
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(stringArray));
        // Caller fonts are merged without duplicates. The list is sorted only when such fonts are
        // given; otherwise the resource order is kept.
        if (availableFonts != null)
        {
            for (Iterator<String> iter = availableFonts.iterator(); iter.hasNext();)
            {
                String font = iter.next();
                if (!list.contains(font))
                {
                    list.add(font);
                }
            }
            Collections.sort(list);
        }

        // The current face is added when missing, so the spinner can preselect it below.
        if (!list.contains(currentFormatSettings.getFontFace()))
        {
            list.add(currentFormatSettings.getFontFace());
            Collections.sort(list);
        }

        Spinner fontFaceSpinner = (Spinner) view.findViewById(ResourceHelper.getViewId("font_face_spinner"));
        ArrayAdapter<String> fontFaceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        fontFaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontFaceSpinner.setAdapter(fontFaceAdapter);
        int faceIndex = list.indexOf(currentFormatSettings.getFontFace());
        fontFaceSpinner.setSelection(faceIndex >= 0 ? faceIndex : 0);

        final TextView tv = (TextView) view.findViewById(ResourceHelper.getViewId("highlight_color_view"));
        // No highlight is shown as the "no color" text instead of a coloured swatch.
        if (previewHightlightColor == FontFormatSettings.NO_HIGHLIGHT_COLOR)
        {
            tv.setText(ResourceHelper.getStringId("no_color"));
        }
        else
        {
            tv.setBackgroundColor(previewHightlightColor);
        }
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new ColorPickerDlg(context, new ColorPickerDlg.OnColorChangedListener()
                {
                    @Override
                    public void colorChanged(int color)
                    {
                        // A NO_HIGHLIGHT_COLOR choice clears the highlight and shows the "no color"
                        // text in the preview.
                        previewHightlightColor = color;
                        if (color != FontFormatSettings.NO_HIGHLIGHT_COLOR)
                        {
                            tv.setBackgroundColor(previewHightlightColor);
                            tv.setText("");
                        }
                        else
                        {
                            tv.setBackgroundColor(Color.TRANSPARENT);
                            tv.setText(ResourceHelper.getStringId("no_color"));
                        }
                    }
                }, previewHightlightColor).show();
            }
        });

        final View fontColorView = view.findViewById(ResourceHelper.getViewId("font_color_view"));
        fontColorView.setBackgroundColor(previewFontColor);
        fontColorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on the current preview colour, and its result only updates the
                // preview field and swatch.
                new ColorPickerDlg(context, new ColorPickerDlg.OnColorChangedListener()
                {
                    @Override
                    public void colorChanged(int color)
                    {
                        previewFontColor = color;
                        fontColorView.setBackgroundColor(previewFontColor);
                    }
                }, previewFontColor).show();
            }
        });

        // OK applies the widget state before dismissing. Cancel only dismisses, so the listener is
        // not called.
        dialog = new QOAlertDialogBuilder(context).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        applyChanges();
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int whichButton)
                    {
                        dialog.dismiss();
                    }
                }).create();

    }

    public void show()
    {
        if (dialog != null)
        {
            dialog.show();
        }
    }

    private void applyChanges()
    {
        boolean isBold = ((CheckBox) view.findViewById(ResourceHelper.getViewId("bold_cb"))).isChecked();
        boolean isItalic = ((CheckBox) view.findViewById(ResourceHelper.getViewId("italic_cb"))).isChecked();
        // An unchecked box becomes the empty string, which the constructor's test reads back as no
        // underline.
        String underline = ((CheckBox) view.findViewById(ResourceHelper.getViewId("underline_cb"))).isChecked() ? "single" : "";
        boolean isStrikethrough = ((CheckBox) view.findViewById(ResourceHelper.getViewId("strikethrough_cb"))).isChecked();
        String strFontSize = (String) ((Spinner) view.findViewById(ResourceHelper.getViewId("font_spinner"))).getSelectedItem();
        // The empty entry maps back to UNKNOWN_FONT_SIZE; every other entry is parsed as a float.
        float fontSize = strFontSize.equals("") ? FontFormatSettings.UNKNOWN_FONT_SIZE : Float.parseFloat(strFontSize);
        String fontFace = (String) ((Spinner) view.findViewById(ResourceHelper.getViewId("font_face_spinner"))).getSelectedItem();
        int fontColor = previewFontColor;
        int highlightColor = previewHightlightColor;
        FontFormatSettings ffs = new FontFormatSettings(isBold, isItalic, underline, isStrikethrough, fontSize, fontFace, fontColor,
                highlightColor);
        // The listener is called only when FontFormatSettings.equals reports a difference from the
        // input, so pressing OK without edits sends nothing.
        if (!ffs.equals(inputFormatSettings))
        {
            listener.onFontFormatChanges(ffs);
        }
    }
}
