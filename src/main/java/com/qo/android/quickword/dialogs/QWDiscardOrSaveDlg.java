/*
 * Builds a four-button dialog offered before a document is left, either by finishing the activity
 * or by opening the file picker. The from value given to the constructor decides what happens
 * after each button. Save and Save As set the matching feedback state and then dispatch the save
 * or save-as menu action. Discard clears the document-changed flag, then opens the picker or
 * finishes. Cancel only dismisses. The dialog appears only once show is called.
 */
package com.qo.android.quickword.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickword.Quickword;
import com.qo.android.utils.DlgHelper;

public class QWDiscardOrSaveDlg
{
   /**
    * Values for the from argument; any value other than FROM_OPEN_MENU takes the same path as
    * FROM_FINISH.
    */
   public static final int FROM_FINISH = 0;
   public static final int FROM_OPEN_MENU = 1;

   private Dialog dialog;

   private int m_from;

   /**
    * Create discard dialog.
    * 
    * @param officeActivity
    *           - current activity.
    * @param from
    *           -indicates from where dialog was invoked - finishing activity or
    *           opening the picker.
    */
   public QWDiscardOrSaveDlg(final OfficeActivity officeActivity, final int from)
   {
      this.m_from = from;
      String title = officeActivity.getString(ResourceHelper.getStringId("DiscardDlgTitle"));
      dialog = new Dialog(officeActivity);
      dialog.setTitle(title);

      View v = DlgHelper.getCorrectedDlgView(officeActivity, "dlg_discard_or_save");
      // setMinimumWidth takes pixels, so this is 220 pixels, not density-independent units.
      v.setMinimumWidth(220);
      dialog.setContentView(v);

      setupDiscardButton(officeActivity);
      setupSaveButton(officeActivity);
      setupSaveAsButton(officeActivity);
      setupCancelButton();
   }

   private void setupCancelButton()
   {
      Button closeButton = (Button) dialog.findViewById(ResourceHelper.getViewId("cancel_discard"));
      closeButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            dialog.dismiss();
         }
      });
   }

   private void setupSaveAsButton(final OfficeActivity officeActivity)
   {
      Button saveAsButton = (Button) dialog.findViewById(ResourceHelper.getViewId("saveas_discard"));
      saveAsButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            dialog.dismiss();
            // The feedback state is set before the menu action is dispatched, so it is already in
            // place when the save or save-as action starts.
            if (m_from == FROM_OPEN_MENU)
            {
               officeActivity.getFeedbackState().enableSaveFeedbackWithOpenDocument();
            }
            else
            {
               officeActivity.getFeedbackState().enableSaveFeedbackWithExit();
            }
            officeActivity.handleOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quickword_save_as"));
         }
      });
   }

   private void setupSaveButton(final OfficeActivity officeActivity)
   {
      Button saveButton = (Button) dialog.findViewById(ResourceHelper.getViewId("save_discard"));
      saveButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            dialog.dismiss();
            if (m_from == FROM_OPEN_MENU)
            {
               officeActivity.getFeedbackState().enableSaveFeedbackWithOpenDocument();
            }
            else
            {
               officeActivity.getFeedbackState().enableSaveFeedbackWithExit();
            }
            officeActivity.handleOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quickword_save"));
         }
      });
   }

   private void setupDiscardButton(final OfficeActivity officeActivity)
   {
      Button discardButton = (Button) dialog.findViewById(ResourceHelper.getViewId("discard_discard"));
      discardButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            dialog.dismiss();
            // Precondition: the activity passed to the constructor must be a Quickword, or this
            // cast throws ClassCastException.
            Quickword quickword = (Quickword) officeActivity;
            // The changed flag is cleared first, so later checks of it no longer see the discarded
            // edits as pending.
            quickword.getPageControl().getEditorManager().setDocumentChanged(false);
            if (m_from == FROM_OPEN_MENU)
            {
               // Opening the picker goes through the same menu handler as the menu item itself.
               officeActivity.handleOptionsItemSelected(ResourceHelper.getMenuItemId("menu_picker"));
            }
            else
            {
               officeActivity.finish();
            }
         }
      });
   }

   public void show()
   {
      // The constructor always assigns the dialog, so this guard only covers a null field.
      if (dialog != null)
      {
         dialog.show();
      }
   }
}
