package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qo.android.utils.FeatureHelper;

/**
 * Formula bar edit text for the spreadsheet grid.
 * 
 */
public class QSBarView extends EditText {
	private QSBarModel barModel;

	public QSBarView(Context context) {
		super(context);
		init();
	}

	public QSBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QSBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** Makes the view focusable and disables it when editing is not available */
	private void init() {
		setFocusable(true);
		// Focusable in touch mode, so a tap gives the bar focus before editing.
		setFocusableInTouchMode(true);
		if (!FeatureHelper.hasExcelEditingFunctionality()) {
			// When editing is unavailable, the bar still shows the formula but does not accept
			// input.
			setEnabled(false);
		}
	}

	/**
	 * Set the bar model this view uses to obtain the formula of the selected cell.
	 * 
	 * @param barModel
	 *        model of the formula bar
	 */
	public void setBarModel(QSBarModel barModel) {
		this.barModel = barModel;
	}

	/**
	 * Does nothing until setBarModel is called. A null formula shows as empty text.
	 */
	public void updateFormulaBar() {
		if (barModel != null) {
			setText(barModel.getSelectedCellFormula());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

}
