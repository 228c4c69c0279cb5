/*
 * Shows a one-button warning dialog for an activity, after hiding the activity's progress
 * indicators.
 */
package com.qo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.qo.logger.Log;

public class WarningDlg {

	private Dialog dialog;

	/**
	 * Private, so instances come only from createCustomWarningDlg. If building the dialog throws,
	 * the error is logged and dialog stays null.
	 */
	private WarningDlg(final Activity activity, String titleValue) {
		
		activity.setProgressBarVisibility(false);
		activity.setProgressBarIndeterminateVisibility(false);
		try {
			dialog = DialogFactory.createAlertDialogBuilder(activity).setText(titleValue)
					.setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).createDlg();
		} catch (Throwable t) {
			 Log.error(t);
		}
	}

	public static WarningDlg createCustomWarningDlg(final Activity activity, String titleValue) {
		return new WarningDlg(activity, titleValue);
	}

	public void show() {
		 // A dialog that failed to build is skipped silently.
		 if (dialog != null) {
			 dialog.show();
		 }
	}
}
