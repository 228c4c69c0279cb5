/*
 * Builder contract for alert dialogs. It has setters for the message, up to three buttons given by
 * string resource id, and a custom view, each returning the builder for chaining; createDlg
 * produces the Dialog.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public interface IAlertDialogBuilder {
	

	public IAlertDialogBuilder setText(int stringId);
	
	public IAlertDialogBuilder setText(CharSequence text);

	public IAlertDialogBuilder setPosButton(int LocStringId, DialogInterface.OnClickListener listener);
	
	public IAlertDialogBuilder setNegButton(int LocStringId, DialogInterface.OnClickListener listener);
	
    public IAlertDialogBuilder setNeuButton(int LocStringId, DialogInterface.OnClickListener listener);
	
	public Dialog createDlg();
	
	public IAlertDialogBuilder setViewDlg(View v);

}
