/*
 * Shows a dialog for renaming a file or folder, prefilled with the current name, or with the name
 * without its extension when rename restrictions apply to a file. On OK the entered name is
 * adjusted under restrictions, validated, and for unrestricted files a change of extension must be
 * confirmed. processReplace then asks before overwriting an existing target, renames through
 * FileSystemUtil and closes the dialog, setting isDismissed, which callers read through dismiss().
 * show brings up the soft keyboard for the name field.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.DlgHelper;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RenameDlg {
	private Dialog dialog;

	private final EditText name;
	private Context context;
	/**
	 * True only after cancel or a completed rename; closing the dialog any other way leaves it
	 * false.
	 */
	private boolean isDismissed = false;

	public RenameDlg(Context context, final FileObject fobj,
			final FileObjectAdapter adapter, final Clipboard clipboard)
			throws Exception {
		this.context = context;
		String title = context.getString(ResourceHelper
				.getStringId("rename_dlg_title"));
		this.dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(DlgHelper.getCorrectedDlgView(context, "rename"));

		name = (EditText) dialog.findViewById(ResourceHelper
				.getViewId("new_name"));
		String filenameWithoutExtension = FileSystemUtil
				.getFilenameWithoutExtension(fobj.getName());
		if (!fobj.isDirectory() && FeatureHelper.hasRestrictionsOnRename()) {
			name.setText(filenameWithoutExtension);
		} else {
			name.setText(fobj.getName());
		}

		Button okButton = (Button) dialog.findViewById(ResourceHelper
				.getViewId("ok_rename"));
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				String newNameWithExtension;

				newNameWithExtension = name.getText().toString();
				String oldNameExtension = FileSystemUtil.getExtension(fobj
						.getName());

				// Restricted file renames go through getCorrectNameByRestriction with the old
				// extension, and a null result fails the next check, so the dialog stays open with
				// no message.
				if (!fobj.isDirectory()
						&& FeatureHelper.hasRestrictionsOnRename()) {
					newNameWithExtension = FileSystemUtil
							.getCorrectNameByRestriction(context,
									oldNameExtension, newNameWithExtension);
				}

				if (newNameWithExtension != null
						&& FileSystemUtil.isValidFileName(context,
								newNameWithExtension)) {

					if (fobj.isDirectory()
							|| FeatureHelper.hasRestrictionsOnRename()) {
						processReplace(newNameWithExtension, fobj, adapter,
								clipboard);
					} else {
						String newNameExtension = FileSystemUtil
								.getExtension(newNameWithExtension);
						if (!newNameExtension.equals(oldNameExtension)) {
							showDialogAboutChangingExtension(
									newNameWithExtension, fobj, adapter,
									clipboard);
						} else {
							processReplace(newNameWithExtension, fobj, adapter,
									clipboard);
						}
					}
				}
			}
		});

		DialogFactory.setReturnKeyAsHidingKeyboard(name, dialog.getWindow());

		Button cancelButton = (Button) dialog.findViewById(ResourceHelper
				.getViewId("cancel_rename"));
		cancelButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						isDismissed = true;
					}
				});
	}

	protected void showDialogAboutChangingExtension(
			final String newNameWithExtension, final FileObject fobj,
			final FileObjectAdapter adapter, final Clipboard clipboard) {
		Dialog dialog = DialogFactory.createAlertDialogBuilder(context)
				.setText(
						ResourceHelper
								.getStringId("Do_you_want_to_change_extension"))
				.setPosButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								processReplace(newNameWithExtension, fobj,
										adapter, clipboard);
							}
						})
				.setNegButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// do nothing
							}
						})
				.createDlg();
		dialog.show();
	}

	/**
	 * The target is built from the old file's parent path plus the new name; an existing target
	 * needs confirmation, and any exception is logged with the dialog left open.
	 */
	private void processReplace(String newName, final FileObject fobjold,
			final FileObjectAdapter adapter, final Clipboard clipboard) {
		try {
			final FileObject fileObjNew = new FileObject(
					getPath(fobjold) + newName);
			if (fileObjNew.exists()) {
				Dialog dialog = DialogFactory.createAlertDialogBuilder(context)
						.setText(
								ResourceHelper.getStringId("Do_you_want_to_replace"))
						.setPosButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The confirmation is closed before the rename, then the
										// rename dialog itself is dismissed.
										dialog.cancel();
										FileSystemUtil.rename(fobjold, adapter,
												fileObjNew, context, clipboard);
										RenameDlg.this.dialog.dismiss();
										isDismissed = true;
									}
								})
						.setNegButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// do nothing
									}
								})
						.createDlg();
				dialog.show();
			} else {
				FileSystemUtil.rename(fobjold, adapter, fileObjNew, context,
						clipboard);
				RenameDlg.this.dialog.dismiss();
				isDismissed = true;
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Cuts the path at the last occurrence of the name, keeping the trailing separator; for
	 * example "/sdcard/docs/a.txt" with name "a.txt" gives "/sdcard/docs/", ready for
	 * concatenation.
	 */
	private String getPath(FileObject fobj) {
		int index = fobj.getPath().lastIndexOf(fobj.getName());
		return fobj.getPath().substring(0, index);
	}

	/**
	 * The soft input mode is set before the window is shown, and the field gets focus before the
	 * simulated key press.
	 */
	public void show() {
		invokeSIP();
		dialog.show();
		name.requestFocus();
		showkeyb();

	}

	/**
	 * Reads SOFT_INPUT_STATE_VISIBLE and calls setSoftInputMode by reflection; if either is
	 * missing on the platform, the failure is logged and the mode stays unchanged.
	 */
	private void invokeSIP() {
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window
				.getAttributes();

		try {
			Field fld = android.view.WindowManager.LayoutParams.class
					.getField("SOFT_INPUT_STATE_VISIBLE");
			int newvalue = fld.getInt(params);
			Method met = Window.class.getMethod("setSoftInputMode", int.class);
			met.invoke(window, newvalue);
		} catch (Exception e) {
			Log.debug("failed to set up SIP" + e);
		}
	}

	private void showkeyb() {
		// After 200 ms, a center-key press and release are sent to the name field through the root
		// view's message queue.
		name.getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_CENTER);
				name.dispatchKeyEvent(event);
				KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_DPAD_CENTER);
				name.dispatchKeyEvent(event2);
			}
		}, 200);
	}
	
	/**
	 * Does not dismiss anything; it only reports whether the dialog was closed by cancel or a
	 * rename.
	 */
	public boolean dismiss(){
		return isDismissed;
	}
}
