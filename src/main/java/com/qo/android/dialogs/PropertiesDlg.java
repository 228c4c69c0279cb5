/*
 * Builds and shows a read-only properties dialog for a document. It lists file name, size, author
 * and subject as lines, each with a bold label. The constructor first composes the text view from
 * the given values and summary information, then wraps it in an alert dialog whose OK button
 * dismisses it. show() displays the result. Each protected step can be overridden separately to
 * change the layout, the lines or the dialog style.
 */
package com.qo.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileItemViewUtil;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.sih.SummaryInformationHelper;

public class PropertiesDlg {
	
	private Dialog dialog;
	
	/**
	 * These resource ids are resolved through ResourceHelper once, when the class is initialized,
	 * so the resources must be resolvable by then.
	 */
	private static final int DLG_PROPERTIES_STRING_ID		= ResourceHelper.getStringId("dlg_properties");
	private static final int DLG_PROPERTIES_IMG_TYPE_ID		= ResourceHelper.getViewId("dlg_properties_img_type");
	private static final int SIZE_KB_STRING_ID				= ResourceHelper.getStringId("size_KB");

	//Labels
    private static final int AUTHOR							= ResourceHelper.getStringId("dlg_file_author");
    private static final int MODIFIED						= ResourceHelper.getStringId("dlg_file_last_modified");
    private static final int SIZE							= ResourceHelper.getStringId("dlg_file_size");
    private static final int FILE_NAME						= ResourceHelper.getStringId("dlg_file_name");
    private static final int SUBJECT						= ResourceHelper.getStringId("dlg_file_subject");

	
	
	public PropertiesDlg(final Context context, final FileObject fobj, final SummaryInformationHelper sih, final long fileSizeValue, final String documentFilename) throws Exception{
		
		View entryView = initPropertiesDialogView(context, fobj, sih, fileSizeValue, documentFilename);
		createPropertiesDialog(context, entryView);

	}
	
	
	/**
	 * Lines are added in a fixed order: name, size, author, subject. Author and subject come from
	 * the summary information, so any Throwable there is caught and replaced by the bare label.
	 * This keeps the dialog usable when that metadata is missing or unreadable.
	 */
	protected View initPropertiesDialogView(final Context context, final FileObject fobj, final SummaryInformationHelper sih, final long fileSizeValue, final String documentFilename) {
		
		View entryView = getPropertiesDlgView(context, "dlg_properties2");
        
		SpannableStringBuilder string = new SpannableStringBuilder();
		
		string.append(updateFileNameValue(documentFilename, fobj, context));
		string.append(updateFileSizeValue(context, fileSizeValue));
		
		try {
			string.append(updateAuthorValue(sih, context));
		} catch (Throwable e) {
			string.append(this.makeLine(context.getString(AUTHOR), ""));
		}


		try {
			string.append(updateSubjectValue(sih, context));
		} catch (Throwable e) {
			string.append(this.makeLine(context.getString(SUBJECT), ""));
		}
		
		TextView field = (TextView) entryView.findViewById(ResourceHelper.getViewId("file_properties"));
		
		field.setText(string);
		field.setGravity(Gravity.LEFT | Gravity.TOP);
		
		return entryView;
	}
	
	
	/**
	 * Produces "label value\n" with only the label bold, and treats a null value as empty.
	 * Example: label "Size:" with value null gives "Size: \n", with a bold span over characters 0
	 * to 5.
	 */
	private Spannable makeLine(String label, String value) {
		value = value == null ? "" : value;
		Spannable spannableString = new SpannableString(label + " " + value + "\n");
		spannableString.setSpan(new StyleSpan(Typeface.DEFAULT_BOLD.getStyle()), 0, label.length(), 0);
		return spannableString;
	}
	
	protected void createPropertiesDialog(final Context context, final View view) {
		
		// The feature flag chooses between the platform builder and QOAlertDialogBuilder. Both get
		// the same title, icon and view, plus an OK button that dismisses the dialog.
		if (FeatureHelper.hasPropertiesByHTC()) {
            dialog = new AlertDialog.Builder(context).setTitle(context.getString(DLG_PROPERTIES_STRING_ID)).setIcon(ResourceHelper.getDrawableId("ic_dialog_info")).setView(view).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create();
        } else {
            dialog = new QOAlertDialogBuilder(context).setTitle(context.getString(DLG_PROPERTIES_STRING_ID)).setIcon(ResourceHelper.getDrawableId("ic_dialog_info")).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create();
        }
		
	}
	
	/**
	 * Inflated without a parent. The minimum width of 280 is in pixels, as View.setMinimumWidth
	 * expects.
	 */
	protected View getPropertiesDlgView(final Context context, final String addStr) {
		
		LayoutInflater factory = LayoutInflater.from(context);
        View entryView = factory.inflate(ResourceHelper.getLayoutId(addStr), null);
        entryView.setMinimumWidth(280);
        return entryView;
	}
	
	/**
	 * Sets the file-type icon only when the feature is enabled and an icon is found; otherwise the
	 * layout's own image stays. The view must contain an image with that id.
	 */
	protected void updateImageIcon(final Context context, final FileObject fobj, final String documentFilename, View entryView) {
		
		if (FeatureHelper.hasFileTypeIconInProperties()){
            ImageView imageView = (ImageView) entryView.findViewById(DLG_PROPERTIES_IMG_TYPE_ID);           
            Drawable drwbl = FileSystemUtil.getIconByFullName(context, fobj, documentFilename);
            if (drwbl != null) {
            	imageView.setImageDrawable(drwbl);
            }
        }

	}
	
	protected Spannable updateFileNameValue(final String documentFilename, final FileObject fobj, final Context context) {
		
        String label = context.getString(FILE_NAME);          
        return this.makeLine(label, documentFilename);
        
	}
	
	/**
	 * The value is the result of getFileSizeValueKB followed directly by the localized KB unit,
	 * with no space added between them.
	 */
	protected Spannable updateFileSizeValue(final Context context, final long fileSizeValue) {
		
        String label = context.getString(SIZE);
        return this.makeLine(label, FileItemViewUtil.getFileSizeValueKB(fileSizeValue) + context.getString(SIZE_KB_STRING_ID));
        
	}
	
	protected Spannable updateAuthorValue(final SummaryInformationHelper sih, final Context context){
		
        String label = context.getString(AUTHOR);		
        String value = "";

        // Without summary information the author line still appears, with an empty value.
        if (sih != null){
        	 value = sih.getAuthor();
        }
               
        return this.makeLine(label, value);
	}
	
	protected Spannable updateSubjectValue(final SummaryInformationHelper sih, final Context context){
		
        String label = context.getString(SUBJECT);
        String value = ""; 

        if (sih != null){
        	// A null subject becomes an empty value in makeLine.
        	value = sih.getSubject();
        } 
        
        return this.makeLine(label, value);
	}

	public void show(){

		// Guards against an override of createPropertiesDialog that leaves no dialog.
		if (dialog!= null){
			dialog.show();
		}
   }

}
