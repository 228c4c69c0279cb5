/*
 * Builds a font formatting dialog from an inflated layout. The bold and italic boxes start
 * checked, the size spinner defaults to 12, the face spinner defaults to Calibri, and two swatches
 * open a color picker for the highlight and font colors. The picked colors are kept in instance
 * fields that the picker callbacks update and the swatches display. The OK and Cancel buttons both
 * just dismiss the dialog.
 */
package com.qo.android.quicksheet.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.dialogs.QOAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Format font dialog.
 */
public class QSFormatFontDlg {

	private Dialog dialog;
	private View view;
	/**
	 * Last highlight color picked; it starts at 0 and also seeds the picker's initial color.
	 */
	private int previewHightlightColor;
	/**
	 * Font color shown on its swatch; the int default of 0 is applied at construction and passed
	 * to the picker.
	 */
	private int previewFontColor;
	
	/**
	 * Create format font dialog
	 * 
	 * @param context
	 * @param availableFonts
	 */
		public QSFormatFontDlg(final Context context, ArrayList<String> availableFonts) {

		LayoutInflater factory = LayoutInflater.from(context);
		view = factory.inflate(ResourceHelper.getLayoutId("dlg_format_font"), null);

		CheckBox checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("bold_cb"));
		checkBox.setChecked(true);
		checkBox = (CheckBox) view.findViewById(ResourceHelper.getViewId("italic_cb"));
		checkBox.setChecked(true);
////////////////////////////////////////////////// Font size /////////////////////////////////////////////////////////////////  
		String[] fontSizes = context.getResources().getStringArray(ResourceHelper.getArrayId("font_sizes"));
		ArrayList<String> fontSizesList = new ArrayList<String>();
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list, and the
		// default size may need to be appended.
		fontSizesList.addAll(Arrays.asList(fontSizes));

		String defaultFondSize = String.valueOf(12);
		// The default size is appended and the list re-sorted only when the resource array lacks
		// "12"; otherwise the resource order is kept as is.
		if(!fontSizesList.contains(defaultFondSize)) {
			fontSizesList.add(defaultFondSize);
			//sort items
			Collections.sort(fontSizesList, new Comparator<String>() {

				@Override
				public int compare(String font1, String font2) {
					// Empty entries sort first, and every other entry must parse as a float, or
					// the sort throws NumberFormatException. The comparison is numeric: 8, 10 and
					// 14 plus 12 sort as 8, 10, 12, 14, whereas string order would give 10, 12,
					// 14, 8.
					if (font1.equals("")) {
						return -1;
					} else if (font2.equals("")) {
						return 1;
					}
					Float floatSizeLeft = Float.parseFloat(font1);
					Float floatSizeRight = Float.parseFloat(font2);
					return floatSizeLeft.compareTo(floatSizeRight);
				}
			});
		}
		
		Spinner fontSpinner = (Spinner) view.findViewById(ResourceHelper.getViewId("font_spinner"));
		ArrayAdapter<String> fontSizeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fontSizesList);
		fontSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontSpinner.setAdapter(fontSizeAdapter);
		int selectionPos = fontSizesList.indexOf(defaultFondSize);
		// indexOf returns -1 only when the default is absent, and it was added above, so the fall
		// back to position 0 is defensive.
		fontSpinner.setSelection(selectionPos >= 0 ? selectionPos : 0);

//////////////////////////////////////////////////Font Faces/////////////////////////////////////////////////////////////////     
		String defaultFontFace = "Calibri";
		
		ArrayList<String> fontFacesList = new ArrayList<String>(Arrays.asList("Arial","Calibri","Cambria","DroidSans","DroidSerif","Times New Roman"));

		Spinner fontFaceSpinner = (Spinner) view.findViewById(ResourceHelper.getViewId("font_face_spinner"));
		ArrayAdapter<String> faceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, fontFacesList);

		faceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontFaceSpinner.setAdapter(faceAdapter);

		selectionPos = fontFacesList.indexOf(defaultFontFace);
		fontFaceSpinner.setSelection(selectionPos >= 0 ? selectionPos : 0);

		final TextView tv = (TextView) view.findViewById(ResourceHelper.getViewId("highlight_color_view"));
		tv.setText(ResourceHelper.getStringId("no_color"));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ColorPickerDlg(context, new ColorPickerDlg.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						// A picked value of 0 is ignored, so the highlight keeps its last color
						// and the no_color label stays until a non-zero color is chosen.
						if (color!=0) {
							previewHightlightColor = color;
							tv.setBackgroundColor(previewHightlightColor);
							tv.setText("");
						}
					}
				}, previewHightlightColor).show();
			}
		});
		
		final View fontColorView = view.findViewById(ResourceHelper.getViewId("font_color_view"));
		fontColorView.setBackgroundColor(previewFontColor);
		fontColorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ColorPickerDlg colorPickerDlg = new ColorPickerDlg(context, new ColorPickerDlg.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						// Unlike the highlight, any value here is accepted, including 0.
						previewFontColor = color;
						fontColorView.setBackgroundColor(previewFontColor);
					}

				}, previewFontColor);
				colorPickerDlg.show();
			}
		});


		dialog = new QOAlertDialogBuilder(context).setView(view).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Dismisses through the dialog field, which holds this same dialog once create()
				// has returned; the OK listener uses its parameter instead.
				dialog.dismiss();
			}
		}).create();
	}

	/**
	 * Display format font dialog
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
}
