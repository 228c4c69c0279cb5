package com.qo.android.quicksheet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.dialogs.menu.SheetProperties;

/**
 * Dialog for choosing active sheet
 */
public class ChooseSheetDlg {
    private Dialog dialog;

    /**
     * @param sheetList
     *           list of sheet
     * @param selected
     *           selected sheet
     * @param context
     *           context
     * @param dlgTitle
     *           title for current dialog
     * @throws Exception
     */
    public ChooseSheetDlg(final SheetProperties[] sheetList, final int selected, final String dlgTitle, final Context context)
            throws Exception {
        // Items follow sheetList order, so the index the dialog reports is a position in
        // sheetList; selected must be in range, or -1 for no checked item.
        String[] items = new String[sheetList.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = sheetList[i].getSheetName();
        }

        dialog = new AlertDialog.Builder(context).setTitle(dlgTitle).setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int selectedNew) {
                // Tapping the current sheet only closes the dialog; the context must be a
                // Quicksheet activity for this cast to hold.
                if (selected != selectedNew) {
                    ((Quicksheet) context).clickSelectSheet(selectedNew);
                }
                dialog.dismiss();
            }
        }).setCancelable(true).create();
    }

    /**
     * Display choose sheet dialog
     */
    public void show() {
        dialog.show();
    }

}
