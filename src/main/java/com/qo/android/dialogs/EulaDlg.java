/*
 * Shows the given license text in a titled alert dialog whose OK button dismisses it. Callers can
 * attach key and dismiss listeners before show to react to the user's response.
 */
package com.qo.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

public class EulaDlg {
    private AlertDialog dialog;

    public EulaDlg(final Context context, String eula) {
        LayoutInflater factory = LayoutInflater.from(context);
        int about = ResourceHelper.getLayoutId("dlg_eula");
        final View entryView = factory.inflate(about, null);
        entryView.setMinimumWidth(280);
        
        TextView textView = (TextView)entryView.findViewById(ResourceHelper.getViewId("dlg_eula_text"));
        textView.setText(eula);

        dialog = new AlertDialog.Builder(context).setView(entryView)
                .setTitle(context.getString(ResourceHelper.getStringId("eula_title")))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * The listener is set on the AlertDialog itself, so it sees key presses such as Back while the
     * dialog is shown.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener l) {
        dialog.setOnKeyListener(l);
    }
    /**
     * Fires when OK closes the dialog and also when it is dismissed any other way.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        dialog.setOnDismissListener(l);
    }
    public void show() {
        dialog.show();
    }
}
