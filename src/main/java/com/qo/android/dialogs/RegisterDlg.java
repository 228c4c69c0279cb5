/*
 * Collects a first name, last name and email in a registration dialog, and the register button is
 * enabled only while all three fields are non-empty. Pressing it checks the email against a
 * pattern, then builds a request URL from a configured base address, extra version parameters and
 * the encoded field values, and sends it on a worker thread while a progress dialog with a cancel
 * button is shown. The HTTP status and the parsed reply choose the outcome: success calls
 * dontaskagain and closes the dialog, and a failed request or a 500 or 400 reply closes it with
 * askLater set. Subclasses supply dontaskagain and onDismiss, and onDismiss receives the final
 * field values on every dismissal.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.updates.UpdateManager;
import com.qo.android.updates.UpdateXMLWrapper;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegisterDlg {

	private final Button regButton;
	private final EditText name;
	private final EditText last;
	private final EditText email;
	private final CheckBox check;
	/**
	 * Set by a long press on the updates checkbox in mandatory-registration mode; a long press on
	 * cancel exits without registering only once this is true.
	 */
	private boolean startNoRegister;
	private Dialog dialog;
	/**
	 * Static, so it is shared by every instance; hideProgressDlg dismisses whichever progress
	 * dialog was created last.
	 */
	private static ProgressDlg progressDlg;
	/**
	 * Written on the UI thread by the progress cancel button and read on the worker thread, hence
	 * volatile.
	 */
	private volatile boolean canceledByUser;
	/**
	 * View whose post() carries the worker's result back to the UI thread; filled in the
	 * constructor, show and openBrowser, only while still null.
	 */
	private View currentView = null;

	/**
	 * Passed to onDismiss; becomes true only in continueUsingButAskLater.
	 */
	private boolean askLater = false;

	public RegisterDlg(final Context context, String fname, String lname,
			String nemail, boolean subscribe, View aCurrentView) {

		LayoutInflater factory = LayoutInflater.from(context);
		int layoutId = ResourceHelper.getLayoutId("dlg_register");
		View entryView = factory.inflate(layoutId, null);
		
		dialog = DialogFactory.createAlertDialogBuilder(context)
						.setViewDlg(entryView).createDlg();
		
		dialog.setTitle(context.getResources().getString(
				ResourceHelper.getStringId("Register")));

		regButton = (Button) entryView.findViewById(ResourceHelper
				.getViewId("ok_register"));
		// Starts disabled; enablingButton below recomputes it once the initial values are filled
		// in, so prefilled non-empty name, last name and email enable it at once.
		regButton.setEnabled(false);

		name = (EditText) entryView.findViewById(ResourceHelper
				.getViewId("dlg_register_first_name"));
		last = (EditText) entryView.findViewById(ResourceHelper
				.getViewId("dlg_register_last_name"));
		email = (EditText) entryView.findViewById(ResourceHelper
				.getViewId("dlg_register_email"));

		check = (CheckBox) entryView.findViewById(ResourceHelper
				.getViewId("dlg_register_updates"));

		settingListeners(name);
		settingListeners(last);
		settingListeners(email);
		name.setText(fname);
		last.setText(lname);
		email.setText(nemail);
		check.setChecked(subscribe);
		enablingButton();

		regButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				okClicked(context);
			}
		});
		Button cancelButton = (Button) entryView.findViewById(ResourceHelper
				.getViewId("cancel_register"));

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				cancelClicked(context);
			}
		});

		// The values are read at dismiss time, so every dismissing path (cancel, back key,
		// success, failure) reports the fields as they are at that moment.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				RegisterDlg.this.onDismiss(name.getText().toString(),
						last.getText().toString(),
						email.getText().toString(), check.isChecked(), askLater);
			}
		});

		// In this mode cancel exits only through the two long presses, and the order matters: the
		// checkbox must be long-pressed before the cancel button.
		if(FeatureHelper.isRegistrationMandatory()){
			cancelButton
			.setOnLongClickListener(new android.view.View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Log.log("cancelButton");
					if (startNoRegister) {
						dontaskagain();
						dialog.dismiss();
					}
					return true;
				}
			});

			check.setOnLongClickListener(new android.view.View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Log.log("check");
					startNoRegister = true;
					return true;
				}
			});
		}

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dInterface, int keyCode,
					KeyEvent event) {
				return enterPress(context, keyCode, event);
			}
		});

		DialogFactory.setReturnKeyAsHidingKeyboard(email, dialog.getWindow());
		DialogFactory.setReturnKeyAsHidingKeyboard(last, dialog.getWindow());
		DialogFactory.setReturnKeyAsHidingKeyboard(name, dialog.getWindow());

		//to have ability to show progress dlg within its parent's view
		if (currentView == null) {
			currentView = aCurrentView;
		}
		if (currentView == null) {
			currentView = entryView;
		}
	}

	/**
	 * Rechecks the button after every key event and every focus change; returning false lets the
	 * key still reach the field.
	 */
	private void settingListeners(EditText editField) {
		editField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				enablingButton();
				return false;
			}
		});

		editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				enablingButton();
			}
		});
	}

	public void okClicked(Context context) {
		Pattern pattern = Pattern.compile("(\\w|[_.\\-])+@((\\w|-)+\\.)+\\w{2,4}+");
		Matcher m = pattern.matcher(email.getText().toString());
		// On a mismatch only an alert is shown and the register dialog stays open.
		if (!m.matches()) {
			String title = context.getString(ResourceHelper
					.getStringId("invalid_input_data"));
			Dialog sdialog = UpdateManager.createAlertDialog(context,
					"Register", title);
			sdialog.show();
		} else {
			openBrowser(context);			
		}
	}

	private static void hideProgressDlg() {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}

	/**
	 * Sends the registration request rather than opening anything, and always returns true.
	 */
	private boolean openBrowser(final Context context) {
		// Reads the same checkbox id as check, via the dialog.
		CheckBox signup = (CheckBox) dialog
				.findViewById(ResourceHelper
						.getViewId("dlg_register_updates"));

		// Each parameter is encoded on its own with an empty prefix and appended in the order
		// fname, lname, email, news, where news is 1 when checked and 0 otherwise.
		String params = VersionHelper.addEncodeParameter("", "fname", name.getText().toString());
		params += VersionHelper.addEncodeParameter("", "lname", last.getText().toString());
		params += VersionHelper.addEncodeParameter("", "email", email.getText().toString());
		params += VersionHelper.addEncodeParameter("", "news", "" + (signup.isChecked() ? 1 : 0));
		
		final String url = context.getResources().getString(
				ResourceHelper.getStringId("QO_REGISTER_URL"))
				+ VersionHelper.getAdditionalParametres(context)
				+ params;
		// Filled by getResponseFromServer on the worker thread and parsed later by afterPing.
		final StringBuilder outputBuilder = new StringBuilder();
		
		if (currentView == null) {
			currentView = dialog.getCurrentFocus();
		}
		if (currentView == null && dialog.getOwnerActivity() != null) {
			currentView = dialog.getOwnerActivity().getCurrentFocus();
		}
		
		String title = context.getString(ResourceHelper
				.getStringId("registering"));
		// Reset before every request so that a cancel during an earlier attempt does not suppress
		// this result.
		canceledByUser = false;
		final Thread work = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int pingServer = UpdateManager.getResponseFromServer(context, url, outputBuilder);
					hideProgressDlg();
					// A cancelled request drops its result; the worker only hides the progress
					// dialog.
					if (!canceledByUser) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								afterPing(context, outputBuilder, progressDlg, pingServer);
							}
						};
						Log.log("currentView " + currentView);
						// Posting moves afterPing onto the UI thread, where it dismisses and shows
						// dialogs; it runs directly only when there is no view.
						if (currentView != null) {
							currentView.post(r);
						} else {
							r.run();
						}
					}
				} catch (Exception e) {
					Log.error(e);
				}
			}
		});		 
		

		progressDlg = new ProgressDlg(context, title,
				work, true);
		progressDlg.setButton(context.getString(android.R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.debug("work.interrupt");
						// The flag is set before the interrupt, so a response that arrives after
						// this click is discarded by the check on the worker.
						canceledByUser = true;
						work.interrupt();
						hideProgressDlg();
					}
				});
		progressDlg.show();
		return true;
	}


	/**
	 * After showing, falls back to the focused view for currentView if it is still null.
	 */
	public void show() {
		dialog.show();
		//to have ability to show progress dlg within its parent's view
		if (currentView == null) {
			currentView = dialog.getCurrentFocus();
		}
		if (currentView == null && dialog.getOwnerActivity() != null) {
			currentView = dialog.getOwnerActivity().getCurrentFocus();
		}
	}

	protected void continueUsingButAskLater(Context context) {
		// Set before dismiss so that the dismiss listener reports askLater as true.
		askLater = true;
		dialog.dismiss();
		Dialog sdialog = UpdateManager.createAlertDialog(context,
				"Register", context.getString(
						ResourceHelper.getStringId("Registrationfailed")));
		sdialog.show();
	}

	/**
	 * Cancelling records dontaskagain before closing, and onDismiss then gets askLater false.
	 */
	private void cancelClicked(final Context context) {
		dontaskagain();
		dialog.dismiss();
	}

	/**
	 * Asks for confirmation; Exit dismisses the register dialog, while Continue leaves it open.
	 */
	private void showExitDialog(final Context context) {
		Dialog dialog = new QOAlertDialogBuilder(context)
				.setText(
						context.getResources().getString(
								ResourceHelper.getStringId("Cancel_registration")))
				.setPosButton(ResourceHelper.getStringId("Continue"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
					}
				})
				.setNegButton(ResourceHelper.getStringId("Exit"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RegisterDlg.this.dialog.dismiss();
					}
				})
				.createDlg();
		dialog.show();
	}

	/**
	 * Only exact emptiness disables the button, so a field holding just " " counts as filled.
	 */
	private void enablingButton() {
		if (   "".equals(email.getText().toString()) 
			|| "".equals(last.getText().toString())
			|| "".equals(name.getText().toString())) {
			regButton.setEnabled(false);
		} else {
			regButton.setEnabled(true);
		}
	}

	/**
	 * A non-200 HTTP status goes straight to ask-later; otherwise the code inside the parsed reply
	 * decides, with 200 showing the reply's registration message after dontaskagain, 500 and 400
	 * asking later, and any other code leaving the register dialog open.
	 */
	private void afterPing(Context context,
			StringBuilder outputBuilder, ProgressDlg progressDlg, 
			int pingServer) {
		if (pingServer != 200) {
			continueUsingButAskLater(context);
		} else {
			UpdateXMLWrapper urlFromXML = UpdateManager
					.urlFromXML(outputBuilder);

			Log.log("outputBuilder = " + outputBuilder.toString());

			int returnCode = urlFromXML.code;
			if (returnCode == 200) {
				dontaskagain();
				dialog.dismiss();
				Dialog sdialog = UpdateManager.createAlertDialog(context,
						"Register", urlFromXML.registration);
				sdialog.show();
			} else if (returnCode == 500) {
				continueUsingButAskLater(context);
			} else if (returnCode == 400) {
				continueUsingButAskLater(context);
			}
		}

	}

	/**
	 * Only a back key press (ACTION_DOWN) dismisses and is consumed; any other key or the release
	 * returns false and keeps default handling.
	 */
	private boolean enterPress(final Context context, int keyCode,
			final KeyEvent event) {

		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.dismiss();
			res = true;
		}
		return res;
	}

	/**
	 * Called on cancel, on a successful registration and on the mandatory-mode long-press exit.
	 */
	public abstract void dontaskagain();

	/**
	 * Called on every dismissal with the field values at that moment and whether registration
	 * should be asked for later.
	 */
	public abstract void onDismiss(String name, String last, String email,
			boolean subscribe, boolean askLater);

}
