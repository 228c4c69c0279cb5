/*
 * An AlertDialog.Builder preset with the app icon and app-name title that also implements
 * IAlertDialogBuilder. Each interface method delegates to the matching builder call and returns
 * this, so chains keep the interface type.
 */
package com.qo.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.qo.android.base.ResourceHelper;

public class QOAlertDialogBuilder extends AlertDialog.Builder implements IAlertDialogBuilder {

    public QOAlertDialogBuilder(final Context context) {
        super(context);
        // These are defaults only. A later setIcon or setTitle on the builder, or Dialog.setTitle
        // on the result, replaces them.
        setIcon(ResourceHelper.getDrawableId("qo"));
        super.setTitle(ResourceHelper.getStringId("app_name1"));
    }

    public IAlertDialogBuilder setText(int stringId) {
    	setMessage(stringId);
    	return this;
    }
    
	public IAlertDialogBuilder setText(CharSequence text) {
		setMessage(text);
		return this;
	}
	
	
	public IAlertDialogBuilder setPosButton(int LocStringId, DialogInterface.OnClickListener listener) {
		setPositiveButton(LocStringId, listener);
		return this;
	}
	
	public IAlertDialogBuilder setNegButton(int LocStringId, DialogInterface.OnClickListener listener) {
		setNegativeButton(LocStringId, listener);
		return this;
	}

	public IAlertDialogBuilder setNeuButton(int LocStringId, DialogInterface.OnClickListener listener) {
		setNeutralButton(LocStringId, listener);
		return this;
	}

	/**
	 * Same as create(); each call builds a new dialog from the current settings.
	 */
	public Dialog createDlg() {
		return create();
	}

	public IAlertDialogBuilder setViewDlg(View v) {
		setView(v);
		return this;
	}

}
