package com.qo.android.quicksheet;

/**
 * Class for getting information about document behavior.
 * For now only determining if document has changed.
 */
public class UndoRedoContainer implements QSBarControl.BarActionsListener, QSCellGridControl.SheetGridActionsListener,
		Quicksheet.WorkbookActionListener, DocAdapter.DocumentListener {	
	
	/**
	 * Created lazily under the class lock in getInstance; the single instance keeps its flag
	 * across documents, so onOpenDocument has to reset it.
	 */
	private static UndoRedoContainer instance = null;
	
	/*
	 * Private's constructor - singleton class
	 */
	private UndoRedoContainer() {
	}
	
	/**
	 * Method for getting singleton of this class.
	 * @return Singleton of quicksheet undo container.
	 */
	public static synchronized UndoRedoContainer getInstance() {
        if (instance == null) {
        	instance = new UndoRedoContainer();
        }
        return instance;
    }
	
	//Actions contains
	private boolean documentChanged = false;
	@Override
	public void onBarTextChanged(int selectedCellRow, int selectedCellColumn, String selectedCellFormula) {
		documentChanged = true;
	}

	@Override
	public void onOpenDocument() {
		//document is new - changes must be cleaned
		cleanDocumentChanges();
	}

	@Override
	public void activeCellChanged() {
		// Moving to another cell or sheet also marks the document changed, not only edits from the
		// bar.
		documentChanged = true;
	}

	@Override
	public void activeSheetChanged() {
		documentChanged = true;
	}

	@Override
	public void onOpenNotSupportedContent() {
		//ignore
	}

	/**
	 * Checks if document is changed after opening
	 * @return true if document is changed
	 * 
	 */
	public boolean isDocumentChanged() {
		return documentChanged;
	}

	/**
	 * Sets documentChanged to false;
	 */
	public void cleanDocumentChanges() {
		documentChanged = false;
	}
}
