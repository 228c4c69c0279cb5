/*
 * Shows a dialog where the user types a page or slide number and jumps there through the
 * activity's INavigable interface. The constructor builds the dialog only when the activity
 * implements INavigable, and reads the upper bound once at that point. show() then wires the OK
 * button. Pressing OK parses the number, clamps it and passes it on before the dialog is
 * dismissed.
 */
package com.qo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.INavigable;

public class GoToDialog {
	
	/**
	 * Highest number accepted, read once at construction; any parsed input is clamped to the range
	 * 1 to this value.
	 */
	private int maxValidNumber;
	private Dialog dialog;
	private INavigable	navigableActivity;
	private EditText gotoTextField;
	
	public GoToDialog(Activity activity) {
		
		// For any other activity the dialog stays null, so show() does nothing.
		if(activity instanceof INavigable){
		
			this.navigableActivity = (INavigable)activity;
			maxValidNumber = navigableActivity.getMaxNavigationNumber();
			// init View
			LayoutInflater factory = LayoutInflater.from(activity);
			View entryView = factory.inflate(ResourceHelper.getLayoutId("dlg_goto"), null);
			
			// init dialog
			dialog = new QOAlertDialogBuilder(activity).setView(entryView)
					.setIcon(ResourceHelper.getDrawableId("ic_dialog_menu_generic"))
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(android.R.string.cancel, null)
					.create();
	
			// set title
			switch (navigableActivity.getNavigationType()) {
			// Page case
			case 0:
				dialog.setTitle(ResourceHelper.getStringId("gotopage_dlg_enter_page_number"));
				break;
			// Slide case
			case 1:
				dialog.setTitle(ResourceHelper.getStringId("gotoslide_dlg_enter_slide_number"));
				break;
			// NON_NAVIGATION
			default:
				break;
			}
		}
	}

	public void show(){
		
		if(dialog != null){
			
			// Buttons are looked up only after show(), because AlertDialog creates its button
			// views then.
			dialog.show();
			final Button okButton = (Button)dialog.findViewById(android.R.id.button1);
			// OK starts disabled. onTextChanged enables it, and afterTextChanged, which runs after
			// it, disables it again if the field became empty.
			okButton.setEnabled(false);
			
			gotoTextField = (EditText)dialog.findViewById(ResourceHelper.getViewId("dlg_goto_field"));
			gotoTextField.requestFocus();
			gotoTextField.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					okButton.setEnabled(true);
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					if(s.length() == 0){
						okButton.setEnabled(false);
					}
				}
			});

			// This listener replaces the one the builder set on the button, so the dialog no
			// longer dismisses itself; dismiss() is called explicitly after navigating.
			okButton.setOnClickListener(new View.OnClickListener() {    	
				public void onClick(View v) {
					goTo();
					dialog.dismiss();
				}
			});
		}
	}
	
	private void goTo(){
	
		String pageValue = gotoTextField.getText().toString();
		if(isNotEmptyValue(pageValue)){
			int pageNum = parsePageNumber(pageValue);
			navigableActivity.goTo(pageNum);
		}
	}
	
	/**
	 * Example: "00042" trims to "42", and with maxValidNumber 30 the result is 30. "000" trims to
	 * "0" and is raised to 1. A six-digit entry fails the length check and returns maxValidNumber.
	 */
	private int parsePageNumber(String pageValue){
		
		int pageNum;
		pageValue = trimZero(pageValue);
		
		if(isValidIntegerValue(pageValue)){
			
			pageNum = Integer.parseInt(pageValue);
			if(pageNum < 1){
				pageNum = 1;
			} else if(pageNum > maxValidNumber){
				pageNum = maxValidNumber;
			}
		
		} else {
			// 999999 case
			pageNum = maxValidNumber;
		}
		
		return pageNum;
	}
	
	// trim all begin symbols 0
	private String trimZero(String pageValue){
		
		pageValue = pageValue.replaceFirst("^0+", "");
		// Turns an all-zero entry into "0" so it can still be parsed.
		if(pageValue.length() == 0){
			return "0";
		} else {
			return pageValue;
		}
	}
	
	private boolean isNotEmptyValue(String pageValue){
		
		return (pageValue != null && pageValue.length() != 0);
	}
	
	private boolean isValidIntegerValue(String pageValue){
		
		// Checks length only; after the zeros are trimmed, five digits always fit in an int.
		return (pageValue.length() <= 5);
	}
}
