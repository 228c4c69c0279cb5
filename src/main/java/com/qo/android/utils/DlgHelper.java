/*
 * Inflates a layout looked up by name, with no parent, and sets its minimum width to 280 pixels
 * before returning it.
 */
package com.qo.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;

public class DlgHelper {

	public static View getCorrectedDlgView(Context context, String layoutString) {
		int id_dlg = ResourceHelper.getLayoutId(layoutString);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(id_dlg, null);
		view.setMinimumWidth(280);
		return view;
	}

}
