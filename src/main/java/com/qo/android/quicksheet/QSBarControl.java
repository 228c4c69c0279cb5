package com.qo.android.quicksheet;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qo.android.base.ResourceHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Control to react to user actions on input text view.
 * 
 */
public class QSBarControl implements View.OnKeyListener, View.OnFocusChangeListener {
	private QSBarView barView;
	protected QSBarModel barModel;
	private QSCellGridControl cellGridControl;
	private List<BarActionsListener> barActionsListeners;
	/** update needed at loss of focus */
	private boolean updateNeeded;

	public QSBarControl(Activity activity, QSCellGridControl qsSpreadSheetCellGridControl) {
		// initModel and initView are protected hooks and run before cellGridControl is assigned,
		// so an override must use the parameter, not the field.
		initModel(qsSpreadSheetCellGridControl);
		initView(activity);
		this.cellGridControl = qsSpreadSheetCellGridControl;
		barView.setOnKeyListener(this);
		barView.setOnFocusChangeListener(this);
		// the model have to be set after the initModel and initView
		barView.setBarModel(barModel);
	}

	protected void initModel(QSCellGridControl qsSpreadSheetCellGridControl) {
		barModel = new QSBarModel(qsSpreadSheetCellGridControl);
	}

	protected void initView(Activity activity) {
		int sheetEdit = ResourceHelper.getViewId("sheet_edit");
		barView = (QSBarView) activity.findViewById(sheetEdit);
		// Every D-pad direction points back at the bar itself, so arrow keys move the cursor
		// inside the text instead of moving focus out of the bar.
		barView.setNextFocusDownId(sheetEdit);
		barView.setNextFocusUpId(sheetEdit);
		barView.setNextFocusLeftId(sheetEdit);
		barView.setNextFocusRightId(sheetEdit);
		// the formula bar is initially invisible
		setVisibility(false);
	}

	/**
	 * Update the formula bar when the cell's text is updated
	 * 
	 * @param selectedCellFormula
	 *        new formula of the selected cell
	 */
	public void updateSelectedCellFormula(String selectedCellFormula) {
		barModel.setSelectedCellFormula(selectedCellFormula);
		if (barView != null) {
			barView.updateFormulaBar();
			barView.invalidate();
		}
	}

	/**
	 * Sets the visibility state for the edit sheet formula bar.
	 * 
	 * @param visible
	 *        flag of the visibility
	 */
	public void setVisibility(boolean visible) {
		if (barView != null) {
			if (visible) {
				barView.setVisibility(View.VISIBLE);
			} else {
				barView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Enter commits on key-up. Clearing updateNeeded first stops the focus loss caused by
		// requestFocus on the grid from committing and notifying a second time.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			updateNeeded = false;
			// This must run before the selection moves down. The model captures the edited cell's
			// row and column here, and notifyBarListeners reports that cell, not the next one.
			barModel.setSelectedCellFormula(barView.getText().toString());
			// simulates pressing Enter in the cell after the data is committed
			if (cellGridControl.getSelectedCellRow() < cellGridControl.getLastRow()) {
				cellGridControl.getDocAdapter().setSelectedRow(cellGridControl.getDocAdapter().getSelectedRow() + 1);
				cellGridControl.checkAndScrollScreenForSelection(cellGridControl.getSelectedCellRow(),
						cellGridControl.getSelectedCellColumn());
				barView.setText(cellGridControl.getSelectedCellFormula());
				barView.invalidate();
			}
			notifyBarListeners();
			hideVirtualKeyboard();
			result = true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			updateNeeded = false;
			barView.setText(cellGridControl.getSelectedCellFormula());
			notifyBarListeners();
			hideVirtualKeyboard();
			cellGridControl.requestFocus();
			result = true;
		} else {
			// Any other key event, including Enter key-down and Back key-up, marks the text as
			// changed. Returning false lets the EditText still handle the key.
			updateNeeded = true;
		}
		return result;
	}

	/**
	 * Hides the virtual keyboard and restores focus to the main grid view.
	 */
	private void hideVirtualKeyboard() {
		InputMethodManager imm = (InputMethodManager) barView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(barView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		cellGridControl.requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Commits on focus loss only when a key arrived after the last Enter or Back.
		if (barModel != null && cellGridControl != null && !hasFocus && updateNeeded) {
			barModel.setSelectedCellFormula(barView.getText().toString());
			notifyBarListeners();
		}
	}

	/**
	 * Set cell formula just pressed on grid to the formula bar and gives focus to it.
	 * 
	 * @param text
	 *        cell's text
	 */
	public void requestViewFocus(String text) {
		if (barView != null) {
			barView.setText(text);
			barView.requestFocus();
		}
	}

	/**
	 * Add listener that is notified when the text of the formula bar is committed
	 * 
	 * @param barControlActionsListener
	 *        listener of events of action bar
	 */
	public void addBarControlActionsListener(BarActionsListener barControlActionsListener) {
		if (barActionsListeners == null) {
			// The list is created on first add. Duplicates are kept, so a listener added twice is
			// notified twice.
			barActionsListeners = new LinkedList<BarActionsListener>();
		}
		barActionsListeners.add(barControlActionsListener);
	}

	/**
	 * Remove listener for bar events
	 * 
	 * @param barControlActionsListener
	 *        listener of events of action bar
	 */
	public void removeBarControlActionsListener(BarActionsListener barControlActionsListener) {
		if (barActionsListeners != null) {
			barActionsListeners.remove(barControlActionsListener);
		}
	}

	/**
	 * Informs listeners about when text in edit text changes and sends them current text (can be different than the one
	 * in the cell) from edit text
	 */
	private void notifyBarListeners() {
		if (barActionsListeners != null) {
			int row = barModel.getSelectedCellRow();
			int column = barModel.getSelectedCellColumn();
			String formula = barModel.getSelectedCellFormula();
			// A listener that adds or removes listeners from inside onBarTextChanged makes this
			// fail-fast iteration throw ConcurrentModificationException.
			for (BarActionsListener barControlActionsListener : barActionsListeners) {
				barControlActionsListener.onBarTextChanged(row, column, formula);
			}
		}
	}

	public interface BarActionsListener {
		/**
		 * Informs listeners about when text in edit text changes and sends them current text (can be different than the
		 * one in the cell) from edit text
		 * 
		 * @param row
		 *        row of text edited cell
		 * @param column
		 *        column of text edited cell
		 * @param formula
		 *        formula from edit text
		 */
		public void onBarTextChanged(int row, int column, String formula);

	}
}
