/*
 * Shows the leave-with-unsaved-changes choice for an OfficeActivity with four buttons. Discard
 * clears recorded document changes and finishes the activity. Save and Save As set the
 * save-with-exit feedback state, then run the activity's own menu handler for the matching menu
 * item, so saving takes the same path as the menu. Cancel only closes the dialog, and each button
 * dismisses the dialog before acting.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.UndoRedoContainer;
import com.qo.android.utils.DlgHelper;

public class DiscardOrSaveDlg {
    private Dialog dialog;

    public DiscardOrSaveDlg(final OfficeActivity officeActivity) {
        String title = officeActivity.getString(ResourceHelper.getStringId("DiscardDlgTitle"));
        dialog = new Dialog(officeActivity);
        dialog.setTitle(title);
        View dlgView = DlgHelper.getCorrectedDlgView(officeActivity, "dlg_discard_or_save");
        dlgView.setMinimumWidth(220);
        dialog.setContentView(dlgView);
        
        // The buttons are looked up in the dialog's content, so these setup calls must come after
        // setContentView.
        setupDiscardButton(officeActivity);
        setupSaveButton(officeActivity);
        setupSaveAsButton(officeActivity);
        setupCancelButton();
    }

    private void setupCancelButton() {
        Button cancelButton = (Button)dialog.findViewById(ResourceHelper.getViewId("cancel_discard"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setupSaveAsButton(final OfficeActivity officeActivity) {
        Button saveAsButton = (Button)dialog.findViewById(ResourceHelper.getViewId("saveas_discard"));
        saveAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The feedback state is switched before the menu action runs, so it is already set
                // when the save begins.
                officeActivity.getFeedbackState().enableSaveFeedbackWithExit();
                officeActivity.handleOptionsItemSelected(ResourceHelper
                .getMenuItemId("menu_quicksheet_save_as"));
            }
        });
    }

    private void setupSaveButton(final OfficeActivity officeActivity) {
        Button saveButton = (Button)dialog.findViewById(ResourceHelper.getViewId("save_discard"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                officeActivity.getFeedbackState().enableSaveFeedbackWithExit();
                officeActivity.handleOptionsItemSelected(ResourceHelper
                           .getMenuItemId("menu_quicksheet_save"));

            }
        });
    }

    private void setupDiscardButton(final OfficeActivity officeActivity) {
        Button discardButton = (Button)dialog.findViewById(ResourceHelper.getViewId("discard_discard"));
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Changes are cleared in the undo/redo container, a singleton reached through
                // getInstance rather than owned by the activity, before the activity finishes.
                UndoRedoContainer.getInstance().cleanDocumentChanges();
                officeActivity.finish();
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
