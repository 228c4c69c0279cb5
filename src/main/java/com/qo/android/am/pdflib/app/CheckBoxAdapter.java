package com.qo.android.am.pdflib.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qo.android.base.ResourceHelper;

/**
 * A single-choice list shown in a dialog. Any choice other than leaving the default as it is
 * records the position and closes the dialog.
 */
public class CheckBoxAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {

    private Context ctx;
    private Dialog dlg;
    private int defaultPos;
    /**
     * Stays -1 unless a row is picked.
     */
    private int selectedPos = -1;
    private String[] list;

    public CheckBoxAdapter(Context context, Dialog dlg, int defaultPos, String[] strings) {
        super(context, ResourceHelper.getLayoutId("cer_checkbox_row"), strings);
        this.ctx = context;
        this.dlg = dlg;
        this.defaultPos = defaultPos;
        this.list = strings;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(ctx);
            v = vi.inflate(ResourceHelper.getLayoutId("cer_checkbox_row"), null);
        } else {
            v = convertView;
        }

        CheckBox checkBox = (CheckBox) v.findViewById(android.R.id.checkbox);
        // The tag carries the row position into the shared listener, because row views are
        // recycled.
        checkBox.setTag(position);
        checkBox.setText(list[position]);
        // On a recycled view the listener is still attached and may fire here. With the default
        // row set to true and other rows set to false, the condition in onCheckedChanged is never
        // met during binding.
        checkBox.setChecked(position == defaultPos);
        checkBox.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag();
        // Unchecking the default row or checking any other row counts as choosing that row.
        if (((position == defaultPos) && !isChecked) || ((position != defaultPos) && isChecked)) {
            selectedPos = position;
            dlg.dismiss();
        }
    }

    public void onItemClick(int position) {
        selectedPos = position;
        dlg.dismiss();
    }
}
