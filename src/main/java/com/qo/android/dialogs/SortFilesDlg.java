/*
 * Shows a single-choice dialog of four sort options and applies the chosen one to a
 * FileObjectAdapter. Each option's index in the list is also its sort mode number, 0 to 3. A tap
 * only records the choice; OK applies it and Cancel discards it.
 */
package com.qo.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileObjectAdapter;

public class SortFilesDlg {
	private AlertDialog dialog;
	/**
	 * Starts at the adapter's current mode and follows each radio tap. It is read only when OK is
	 * pressed.
	 */
	private int selectedNew;
 
	public SortFilesDlg(Context context, final FileObjectAdapter adapter) {
		int currentSortMode = adapter.getCurrentSortMode();
		String[] sheets = new String[4];
		sheets[0] = context.getString(ResourceHelper.getStringId("dlg_sort_name"));
		sheets[1] = (context.getString(ResourceHelper.getStringId("dlg_sort_type")));
		sheets[2] = (context.getString(ResourceHelper.getStringId("dlg_sort_size")));
		sheets[3] = (context.getString(ResourceHelper.getStringId("dlg_sort_date_modified")));
		selectedNew = currentSortMode;

		dialog = new AlertDialog.Builder(context).setTitle(context.getString(ResourceHelper.getStringId("Sort_by"))).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(sheets, currentSortMode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				selectedNew = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				processButton(adapter);
			}
		})

		.create();
	}

	public void show() {
		dialog.show();
	}

	private void processButton(FileObjectAdapter adapter ) {
		// Every choice is applied in descending order. Example: current mode 2, tap on the second
		// entry, then OK gives setCurrentSortMode(1, false).
		boolean ascending = false; 
		int sortMode = 0;
		switch (selectedNew) {
		case 0:
			sortMode = 0;
			adapter.setCurrentSortMode(sortMode, ascending);
			break;
		case 1:
			sortMode = 1;
			adapter.setCurrentSortMode(sortMode, ascending);
			break;
		case 2:
			sortMode = 2;
			adapter.setCurrentSortMode(sortMode, ascending);
			break;
		case 3:
			sortMode = 3;
			adapter.setCurrentSortMode(sortMode, ascending);
			break;
		default:
			// Any index outside 0 to 3 falls back to sort mode 0.
			adapter.setCurrentSortMode(sortMode, ascending);
			break;
		}
	}

}
