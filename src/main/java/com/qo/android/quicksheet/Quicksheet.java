/*
 * Opens a spreadsheet from a file or stream, hands it to DocAdapter with a progress callback, and
 * reveals the grid, formula bar and fx label once sheet data is ready. Loading is reported through
 * listener callbacks: first row, active sheet loaded, other sheets loaded, pictures loaded and
 * screen redraw. Several of these post their UI work through the grid control. A Handler
 * dispatches numeric message codes for zoom, errors, out-of-memory, sheet change and load
 * completion. Sheet switching runs on a worker thread coordinated with the static lock, and a
 * SheetProperties array remembers each sheet's selected cell.
 */
package com.qo.android.quicksheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.DiscardOrSaveDlg;
import com.qo.android.dialogs.WarningDlg;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.quicksheet.dialogs.menu.QSMenuItemAction;
import com.qo.android.quicksheet.dialogs.menu.SheetProperties;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.ForceCloseException;
import com.qo.android.utils.sih.SummaryInformationHelper;
import com.qo.android.utils.sih.SummaryInformationHelperFactory;
import com.qo.logger.Log;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.poi.common.RSProgress;
import org.apache.poi.hssf.record.formula.function.FunctionMetadataReader;
import org.apache.poi.ssf.IWorkbook;

/**
 * Activity for the Quick Sheet application
 */
public class Quicksheet extends OfficeActivity implements QSSheetGridView.RenderListener, DocAdapter.DocumentListener,
        IScreenRedrawListener {
    /**
     * Notified inside changeSheet, under the lock, before the active sheet index changes; onCreate
     * sets the UndoRedoContainer instance as the default and setWorkbookActionsListener replaces
     * it.
     */
    public interface WorkbookActionListener {
        void activeSheetChanged();
    }

    /**
     * Maps the loader's item count onto the window progress scale of 0 to 10000, and lets the
     * loader poll loaderShouldStop on every item.
     */
    public class ProgressCallback implements RSProgress {

        private int currentProgress = 0;
        private int progressStep = 1;

        public ProgressCallback(Context ctx) {
        }

        /**
         * Adds one step per item and posts the capped value to the grid control's thread. With 4
         * items the step is 2500, so the fourth call reaches 10000 and 9999 is shown. The return
         * value tells the loader whether to stop.
         */
        public boolean nextItemCallback() {
            currentProgress += progressStep;

            sheetGridControl.post(new Runnable() {
                public void run() {
                    // progress is capped at 9999
                    setProgress(currentProgress >= 10000 ? 9999 : currentProgress);
                }
            });
            return loaderShouldStop;
        }

        public void setTotalItems(final int totalItems) {
            Log.debug("QS: total items=" + totalItems);
            currentProgress = 0;
            // A zero count is treated as 1 to avoid dividing by zero, so the first item gives a
            // step of 10000.
            int _totalItems = totalItems != 0 ? totalItems : 1;

            // With 10000 or more items the step keeps its current value, which is 1 on a fresh
            // callback, so the bar moves one unit per item and reaches the cap after 10000 items.
            // With 3 items the step is 3333 and three calls show 9999.
            if (_totalItems < 10000) {
                progressStep = 10000 / _totalItems;
            }

        }
    }

    /**
     * Volatile because it is read from the loader's progress callback and from posted runnables.
     * When true, initDocument throws ForceCloseException and the posted grid setup is skipped.
     */
    private volatile boolean loaderShouldStop = false;

    /**
     * Indexed by workbook sheet index; holds each sheet's name and remembered selection, with -1
     * meaning the sheet has not been visited. initDocument, onFirstRow and
     * onNotActiveSheetFullyLoaded rebuild it.
     */
    private SheetProperties[] sheetProperties;
    private DocAdapter docAdapter = null;
    private QSSheetGridControl sheetGridControl;
    private ZoomListener zoomListener;
    private TextView fxLabelView;
    private QSBarControl barControl;

    /**
     * Static reference set in initOnCreate, so updateProgressBar and the static stopProgressBar
     * can reach the window progress bar.
     */
    private static Activity mActivity = null;
    /**
     * Captured on each onPrepareOptionsMenu call so refreshMenu can re-evaluate item states
     * outside the menu callback.
     */
    private Menu menuToRefresh;

    /** true - if user has all sheets loaded and could choose between them */
    private volatile boolean userCanChangeSheets = false;
    /**
     * Captured from the configuration in onCreate and exposed through the static getLocale.
     */
    private static Locale locale;
    /**
     * Shared monitor that serializes sheet changes and carries the wait/notify handshake between
     * changeSheet's caller and its worker thread.
     */
    public static final Object lock = new Object();
    private WorkbookActionListener workbookActionListener;
	/**
	 * Static, so onNewRowScreenUpdate does its one-time grid setup only once while the class stays
	 * loaded; nothing here resets it.
	 */
	private static boolean sheetDataInitedCustom = false;
	/**
	 * Baselines recorded by onOpenDocument and compared in onRenderEnd.
	 */
	private static long startRenderTime;
	private static long startUsedMemorySize;
	
    private ProgressCallback progressCallback;

    /**
     * The handler is built in the constructor so it already exists when onCreate passes it to the
     * base activity.
     */
    public Quicksheet() {
        super();
        createHandler();
    }
    
    protected void createMenuItemAction(){
        menuItemAction = new QSMenuItemAction(this);
    }

    private void createHandler() {
        // Messages the base class handles are consumed first; the switch handles only the codes
        // specific to this activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handleCommonMessage(msg)) {
                    return;
                }
                switch (msg.what) {
                    // Codes 9 and 10 both forward the message to the grid's zoom and then hide the
                    // spinner.
                    case 9:
                    case 10:

                        sheetGridControl.zoom(msg);
                        Quicksheet.this.setProgressBarIndeterminateVisibility(false);
                        break;

                    case 11:
                        zoomListener.showZoomControl(true);
                        break;

                    // This goes through the overridden finish, so unsaved edits still trigger the
                    // discard-or-save prompt.
                    case 14:
                        finish();
                        break;
                    case 15:
                        showErrorDialog();
                        break;
                case 16:

                    showOOMDialog();
                    break;

                    // Sent by clickSelectSheet with the target sheet index in arg1. After
                    // changeSheet returns, the spinner becomes cancellable and the formula bar
                    // shows the new selection's formula.
                    case 18:
                        try {
                            changeSheet(msg.arg1);
                        } catch (IOException e) {
                            Log.error("Error changing sheet: ", e);
                            showErrorDialog();
                        }
                        sheetGridControl.spinnerCanBeCancelled = true;
                        barControl.updateSelectedCellFormula(sheetGridControl.getSelectedCellFormula());
                        break;

                    case 36:
                        showSheetTypeNotSupportedWarningDialog();
                        break;

                    // Load completed: switches the bar to indeterminate, hides both progress
                    // indicators and re-evaluates menu item states.
                    case 3:
                        Quicksheet.this.setProgressBarIndeterminate(true);
                        Quicksheet.this.setProgressBarVisibility(false);
                        Quicksheet.this.setProgressBarIndeterminateVisibility(false);
                        refreshMenu();
                        Log.debug("TESTPOINT: STATE_LOAD_COMPLETED");
                        break;

                    default:
                        break;
                }
            }
        };
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The overload receives the handler and the "quicksheet" tag after the platform onCreate
        // has run.
        onCreate(icicle, handler, "quicksheet");

        workbookActionListener = UndoRedoContainer.getInstance();
        Configuration config = getResources().getConfiguration();
        locale = config.locale;

    }

    @Override
    public void onDestroy() {
        // Storage cleanup runs before the base destroy.
        StorageHelper.cleanup();
        
        super.onDestroy();
    }

    @Override
    public void initOnCreate(Bundle savedInstanceState) {
        // The zoom manager is shared by the adapter, the grid view and the zoom listener. The bar
        // control is registered both with the undo container and with the cell grid, and the cell
        // grid also holds the bar control, so bar actions reach both.
        mActivity = this;
        StorageHelper.init(this, "qs");
        StorageHelper.storePid();
        SheetZoomLevelsManager zoomManager = new SheetZoomLevelsManager(this);
        docAdapter = new DocAdapter(zoomManager);
        sheetGridControl = new QSSheetGridControl(this, docAdapter);
        docAdapter.addRedrawListener(this);
        sheetGridControl.getSheetGridView().setZoomLevelManager(zoomManager);
        barControl = new QSBarControl(this, sheetGridControl.getCellGridControl());
        barControl.addBarControlActionsListener(UndoRedoContainer.getInstance());
        barControl.addBarControlActionsListener(sheetGridControl.getCellGridControl());
        sheetGridControl.getCellGridControl().setBarControl(barControl);

        int id = ResourceHelper.getViewId("sheet_fx_label");
        fxLabelView = (TextView) findViewById(id);
        // Hidden until sheet data is ready; initDocument, onNewRowScreenUpdate and
        // onActiveSheetFullyLoaded make it visible.
        fxLabelView.setVisibility(View.INVISIBLE);
        ZoomControls zoomControl = (ZoomControls) findViewById(ResourceHelper.getViewId("qs_zoom_controls"));

        zoomListener = new ZoomListener(zoomManager, handler, zoomControl, false);
        sheetGridControl.setZoomControls(zoomListener);
        initMTZoom(sheetGridControl.getSheetGridView(), zoomListener);

        docAdapter.setDocumentListener(this);
        sheetGridControl.getSheetGridView().addRenderListener(this);
        // sets the grid view on the zoom manager
        zoomManager.setView(sheetGridControl.getSheetGridView());
    }

    @Override
    public void setDocumentFilename(Intent intent, String filename) {
        // The passed filename is ignored; only the intent's MIME type decides. The spreadsheetml
        // type gives "Sheet1.xlsx" and any other type gives "Sheet1.xls". openDocument and
        // initDocument branch on this extension.
        documentFilename = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(intent.getType())
                ? "Sheet1.xlsx" : "Sheet1.xls";
    }
    @Override
    public void openDocument(File fileName) throws Exception, OutOfMemoryError {
        FileInputStream fis = new FileInputStream(fileName);
        openDocument(fis);
    }

    @Override
    public void openDocument(InputStream stream) throws Exception, OutOfMemoryError {
        // Function metadata is registered with the reader before the workbook stream is parsed.
        int id = ResourceHelper.getRawId("function_metadata");
        InputStream isMetadata = getResources().openRawResource(id);

        FunctionMetadataReader.setFunctionMetadataIS(isMetadata);

        progressCallback = new ProgressCallback(this);
        // In view-only builds, user input stays locked until initDocument or
        // onActiveSheetFullyLoaded unlocks it.
        if(!FeatureHelper.hasExcelEditingFunctionality()){
            sheetGridControl.lockUserActions();
        }
        // The check is case-insensitive, so "Sheet1.XLSX" also selects the 2007 factory; every
        // other name uses the 2003 factory.
        WorkbookFactory factory = documentFilename.toLowerCase().endsWith(".xlsx") ? new Workbook2007Factory():new Workbook2003Factory();
        docAdapter.openFileStream(stream, progressCallback, factory, documentUri.getPath());
        initDocument();
    }
/**
 * Initializes the active sheet and shows the grid once the document is opened
 * @throws ForceCloseException 
 * @throws IOException 
 */
    private void initDocument() throws ForceCloseException, IOException {
    	// Checked after openFileStream returns, so a stop request made during loading aborts
    	// before any grid setup.
    	if (loaderShouldStop)
    		throw new ForceCloseException();
        // Only editing builds or .xls names set up the sheet here. Otherwise the grid is revealed
        // by the loader callbacks further down.
        if (FeatureHelper.hasExcelEditingFunctionality() || documentFilename.toLowerCase().endsWith(".xls")) {
			docAdapter.initActiveSheet();
			sheetGridControl.initSheetData();

        	// View changes are posted through the grid control, and loaderShouldStop is checked
        	// again because a stop can arrive before the runnable runs.
        	sheetGridControl.post(new Runnable() {
				public void run() {
		            IWorkbook workBook = docAdapter.getWorkbook();

		            if ( !loaderShouldStop){
		            	sheetProperties = initSheetProperties( workBook);
						sheetGridControl.initScroll();   
						updateTitle();
						barControl.setVisibility(true);
						fxLabelView.setVisibility(View.VISIBLE);
						sheetGridControl.getSheetGridView().setVisibility(View.VISIBLE);
						sheetGridControl.getSheetGridView().requestFocus();
						sheetGridControl.invalidate();
						
						barControl.updateSelectedCellFormula(sheetGridControl.getSelectedCellFormula());
		                sheetGridControl.unlockUserActions();
		                // Enables the Choose Sheet menu item in view-only builds.
		                userCanChangeSheets = true;
		            }
				}
			});
        }
    }
/**
 * init sheet properties with sheet names for Sheets menu;
 * the active sheet gets its active cell as selection,
 * the other sheets get -1
 */
    private SheetProperties[] initSheetProperties( IWorkbook workBook) {
        // Only the active sheet gets a real selection, read from the adapter's active cell and
        // written back as the adapter's selection, so any rebuild moves the selection to that
        // cell. Example: 3 sheets with sheet 1 active at column 2, row 5 give (-1,-1), (2,5),
        // (-1,-1).
        int sheetsCount = workBook.getNumberOfSheets();

        SheetProperties[] sheetProperties = new SheetProperties[sheetsCount];
        int x=0;
        int y=0;
        for (int i = 0; i < sheetsCount; i++) {
            sheetProperties[i] = new SheetProperties(workBook.getSheetName(i), false);
            if (i == docAdapter.getActiveSheetIndex()){
                x = docAdapter.getActiveCellCol();
                y = docAdapter.getActiveCellRow();
                sheetProperties[i].setXSelectCell(x);
                sheetProperties[i].setYSelectCell(y);
                docAdapter.setSelectedColumn(x);
                docAdapter.setSelectedRow(y);
            }
            else{
                sheetProperties[i].setXSelectCell(-1);
                sheetProperties[i].setYSelectCell(-1);
            }
        }
        return sheetProperties;
    }

    public int getSelSheetIndex() {
        // Returns -1 until initOnCreate has created the adapter.
        if (docAdapter == null)
            return -1;
        return docAdapter.getActiveSheetIndex();
    }

    public void onLowMemory() {
        sheetGridControl.onLowMemory();
    }

    /**
     * Called from onActiveSheetFullyLoaded: resets the determinate bar to 0 and shows the
     * indeterminate spinner on the static activity.
     */
    public void updateProgressBar() {
        if (mActivity != null) {
            mActivity.setProgressBarVisibility(true);
            mActivity.setProgress(0);
            mActivity.setProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * Hides only the indeterminate spinner; onPicturesLoaded calls it once pictures are in.
     */
    public static void stopProgressBar() {
        if (mActivity != null) {
            mActivity.setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceHelper.getLayoutId("quicksheet_menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuToRefresh = menu;
        boolean disableMenu = false;
        // All items are disabled until the adapter reports it is completely inited, which
        // onFirstRow and onNotActiveSheetFullyLoaded set.
        if (docAdapter == null || !docAdapter.isCompletelyInited()) {
            disableMenu = true;
        }

        handleOnPrepareOptionsMenu(menu, disableMenu, zoomListener);

        // In view-only builds, Choose Sheet follows userCanChangeSheets, which initDocument and
        // onNotActiveSheetFullyLoaded set.
        if(!FeatureHelper.hasExcelEditingFunctionality()){
            MenuItem menuItemChooseSheet = menu.findItem(ResourceHelper.getMenuItemId("menu_quicksheet_choose_sheet"));
            // in case if none of sheets are not loaded user should not be
            // able to see sheet in which he wants to navigate
            if(!userCanChangeSheets){
                menuItemChooseSheet.setEnabled(false);
            }
            else{
                menuItemChooseSheet.setEnabled(true);
            }
        } 
        return true;
    }

    @Override
    public void handleExtendedOptionsItemSelected(int itemId) {

        // Editing builds save the workbook itself; view-only builds go through the attachment save
        // path with the handler. The next check is a separate if, so the save-as test also runs
        // after a save.
        if (itemId == ResourceHelper.getMenuItemId("menu_quicksheet_save")) {
            if (FeatureHelper.hasExcelEditingFunctionality()){
                ((QSMenuItemAction) menuItemAction).processSave(documentUri, documentFilename, docAdapter.getWorkbook());
            }else{
                menuItemAction.processAttachmentSave(documentUri, documentFilename, handler);
            }
        }
        if (itemId == ResourceHelper.getMenuItemId("menu_quicksheet_save_as")) {
            ( (QSMenuItemAction) menuItemAction).processSaveAs(documentUri, documentFilename);
        }
        if (itemId == ResourceHelper.getMenuItemId("menu_quicksheet_format")) {
            ( (QSMenuItemAction) menuItemAction).processFormatStub();
        }
        else if (itemId == ResourceHelper.getMenuItemId("menu_quicksheet_choose_sheet")) {
            ((QSMenuItemAction) menuItemAction).processChooseSheet(sheetProperties, getSelSheetIndex());
        } else if (itemId == ResourceHelper.getMenuItemId("menu_properties")) {

            // The size comes from the file object when the document came from a file, otherwise
            // from the saved stream size.
            long size;
            if(documentFileObject != null){
                size = documentFileObject.size();
            }
            else{
                size = savedStreamSize;
            }
            
            SummaryInformationHelper sih = SummaryInformationHelperFactory.createSummaryInformationHelper(docAdapter
                    .getWorkbook());
            menuItemAction.processProperties(documentFileObject, sih, size, this.documentFilename);
        } else if (itemId == ResourceHelper.getMenuItemId("menu_picker")) {
            menuItemAction.processOpen(this);
        }
    }

    /** Called when item in Choose Sheet option menu was selected */
    public void clickSelectSheet(int i) {
        // The progress dialog starts first, and the actual switch runs 200 ms later when the
        // handler receives code 18.
        startShowingProgressDialog();

        Message message = new Message();
        message.arg1 = i;
        message.what = 18;

        handler.sendMessageDelayed(message, 200);
    }

    /**
     * loads new selected sheet
     * 
     * @throws IOException
     */
    private void changeSheet(final int index) throws IOException {
    	   // The caller holds the lock while starting the worker, so the worker cannot enter its
    	   // own synchronized block until lock.wait releases the monitor. The caller then stays
    	   // blocked until the worker's notify. Errors are reported through the handler rather
    	   // than thrown.
    	   synchronized (lock){
    	        // Informing about active sheet change
    	        workbookActionListener.activeSheetChanged();
    	        
    	        final StringBuffer errorBuffer = new StringBuffer("");
    	        final Message message = new Message();
    	        // -1 means nothing to report; the finally block sends the message only if the
    	        // catch set an error code.
    	        message.what = -1;

    	        new Thread(new Runnable() {

    	            public void run() {
    	                synchronized (lock) {
    	                    try {
    	                        docAdapter.setCompletelyInited(false);
    	                        int col = docAdapter.getSelectedColumn();
    	                        int row = docAdapter.getSelectedRow();
    	                        int oldIndex = getSelSheetIndex();
    	                        // The leaving sheet keeps its current selection so it is restored
    	                        // on return. Example: leaving sheet 0 at (3,7) and later returning
    	                        // selects (3,7) again.
    	                        sheetProperties[oldIndex].setXSelectCell(col);
    	                        sheetProperties[oldIndex].setYSelectCell(row);
    	                        docAdapter.setActiveSheetIndex(index);
    	                        col = sheetProperties[index].getXSelectCell();
    	                        row = sheetProperties[index].getYSelectCell();
    	                        // A sheet not yet visited still holds -1, so it starts at the
    	                        // workbook's active cell, which is then remembered.
    	                        if (col==-1 || row==-1){
    		                        col = docAdapter.getActiveCellCol();
    		                        row = docAdapter.getActiveCellRow();
    		                        sheetProperties[index].setXSelectCell(col);
    		                        sheetProperties[index].setYSelectCell(row);
    	                        }
    	                        docAdapter.setSelectedColumn(col);
    	                        docAdapter.setSelectedRow(row);

    	                        // UI refresh is posted because this runs on the worker thread; it
    	                        // closes the progress dialog and rebuilds the grid for the new
    	                        // sheet.
    	                        sheetGridControl.post(new Runnable() {

    	                            public void run() {
    	                                stopShowingProgressDialog();
    	                                updateTitle();
    	                                sheetGridControl.initSheetData();
    	                                sheetGridControl.initScroll();
    	                                sheetGridControl.invalidate();
    	                                barControl.updateSelectedCellFormula(sheetGridControl.getSelectedCellFormula());
    	                            }

    	                        });
    	                        
    	                    } catch (Throwable t) {
    	                        // Any failure, including OutOfMemoryError, clears recorded
    	                        // document changes and selects code 16 for out of memory or 15 for
    	                        // other errors.
    	                        UndoRedoContainer.getInstance().cleanDocumentChanges();
    	                        Log.error("Can't change sheet: ", t);
    	                        if(t instanceof OutOfMemoryError){
    	                            message.what = 16;
    	                        }
    	                        else{
    	                            message.what = 15;
    	                        }
    	                    } finally {
    	                        if (handler != null && message.what != -1) {
    	                            handler.sendMessage(message);
    	                        }
    	                    }
    	                    // Runs after the finally block on every path, so the waiting caller is
    	                    // always woken.
    	                    lock.notify();
    	                }
    	            }
    	        }).start();

    	        if (errorBuffer != null && errorBuffer.length() > 0) {
    	            throw new IOException(errorBuffer.toString());
    	        }
    	        
    	        try {
    	            // Waiting releases the lock so the worker can proceed; an interrupt simply
    	            // ends the wait.
    	            lock.wait();
    	        } catch (InterruptedException e) {
    	        }
    	    }

    	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Title width is recalculated before the title is redrawn for the new configuration.
        calculateTitleWidth();
        updateTitle();
        super.onConfigurationChanged(newConfig);
    }

    public ZoomListener getZoomListener() {
        return zoomListener;
    }

    public void onZoom() {
        docAdapter.onZoom();
        sheetGridControl.onZoom();
    }

    @Override
    public String getStringTitle() {
        // Once sheet properties exist, the active sheet name is appended, for example "Sheet1.xls
        // : Data".
        String title = documentFilename;
        if (sheetProperties != null) {
            title += " : " + sheetProperties[getSelSheetIndex()].getSheetName();
        }
        return title;
    }

    @Override
    public ArrayList<String> getActivityExtensions() {
        return FileSystemUtil.excelExtensions();
    }

    @Override
    public View getRootFocus() {
        return sheetGridControl.getSheetGridView();
    }

    public void showSheetTypeNotSupportedWarningDialog() {
        String text = getString(ResourceHelper.getStringId("sheet_type_not_supported"));
        WarningDlg.createCustomWarningDlg(this, text).show();
    }

    public static Locale getLocale() {
        return locale;
    }

    @Override
    public void onOpenDocument() {
    	// Start time and used heap (total minus free) are recorded when opening begins, for the
    	// measurements in onRenderEnd.
    	startRenderTime = System.currentTimeMillis();
    	startUsedMemorySize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

	public void onOpenNotSupportedContent() {
        // The warning dialog is raised through the handler with code 36.
        Message message = new Message();
        message.what = -1;
        message.what = 36;
        handler.sendMessage(message);
	}

	public void onRenderStart() {
	}

	public void onRenderEnd() {
		// Logs open plus draw time in milliseconds and heap growth in KB after soft references are
		// cleared; for example, 3,145,728 bytes of growth logs 3072. The listener then removes
		// itself, so only the first completed render is measured.
		long endDrawTime = System.currentTimeMillis();
    	Log.debug("!!!========== QuickSheet: Drawing document completed. Time = " + endDrawTime);
		Log.debug("!!!========== QuickSheet: Total [Open time] + [Draw time] = " + (endDrawTime - startRenderTime) + " ms.=============!!!");
    	VMRuntime.getRuntime().gcSoftReferences();
    	long endUsedMemorySize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

    	Log.debug("!!!========== QuickSheet: Total used memory: " + (endUsedMemorySize-startUsedMemorySize)/1024L + " Kb.=============!!!");
    	sheetGridControl.getSheetGridView().removeRenderListener(this);
	}

    @Override
    public void finish() {
        // Only editing builds with recorded changes prompt; otherwise the activity closes at once.
        if (FeatureHelper.hasExcelEditingFunctionality() && UndoRedoContainer.getInstance().isDocumentChanged()) {
            showDiscardOrSaveDialog();
        } else {
            super.finish();
        }
    }

    private void showDiscardOrSaveDialog() {
        // Posted through the grid control so the dialog is shown from its queue.
        sheetGridControl.post(new Runnable() {

            public void run() {
                new DiscardOrSaveDlg(Quicksheet.this).show();
            }

        });
    }

    public void setWorkbookActionsListener(WorkbookActionListener listener) {
        workbookActionListener = listener;
    }

    /**
     * Initializes and shows the grid on the first screen update only.
     */
	@Override
    public void onNewRowScreenUpdate(final boolean screenRedraw) {
        // The flag is set even when screenRedraw is false, so if the first update is not a redraw,
        // this setup never runs. On the first redraw, the posted block also advances the progress
        // bar by one step.
        if (!sheetDataInitedCustom ) {
    	sheetDataInitedCustom = true;
        	if (screenRedraw){
		        sheetGridControl.initSheetData();
		        sheetGridControl.recalculateVisibleCells();
		        sheetGridControl.post(new Runnable() {
		        	public void run() {
		        		barControl.setVisibility(true);
		        		fxLabelView.setVisibility(View.VISIBLE);
		        		sheetGridControl.getSheetGridView().setVisibility(View.VISIBLE);
		        		updateTitle();
		        		sheetGridControl.getSheetGridView().requestFocus();
		        		sheetGridControl.getSheetGridView().requestLayout();
                        progressCallback.nextItemCallback();
                        sheetGridControl.invalidate();
            		}
		        });
        	}
        }
	}
	
	/**
	 * This is the start point for unlock user 
	 * actions on FIRST OPEN SHEET and also for rendering
	 * after-full-load state
	 */
	@Override
    public void onActiveSheetFullyLoaded() {
      // Order matters: scroll limits and sheet data are set, and merged cells prepared, before
      // visible cells are recalculated; then the posted block shows the views, unlocks input and
      // restarts the progress indicators.
      sheetGridControl.calcMaxScroll();
      sheetGridControl.initSheetData();
      docAdapter.prepareMergedCells();
      sheetGridControl.recalculateVisibleCells();
      sheetGridControl.post(new Runnable() {
        public void run() {
              barControl.updateSelectedCellFormula(sheetGridControl.getSelectedCellFormula());
              barControl.setVisibility(true);
              fxLabelView.setVisibility(View.VISIBLE);
              sheetGridControl.getSheetGridView().setVisibility(View.VISIBLE);
              sheetGridControl.getSheetGridView().requestFocus();
              sheetGridControl.invalidate();
              sheetGridControl.unlockUserActions();
              updateProgressBar();
	        }
	     });
	}
	/**
	 * Called when loading of any but NOT ONLY FIRST sheet is finished.
	 * activates sheets choosing menu option.
	 */
	@Override
	public void onNotActiveSheetFullyLoaded() {
        // Only view-only builds act here: the adapter is marked complete, sheet switching is
        // enabled and the properties are rebuilt with all sheet names.
        if (!FeatureHelper.hasExcelEditingFunctionality()){
	        docAdapter.setCompletelyInited(true);
	        userCanChangeSheets = true;
	        IWorkbook workBook = docAdapter.getWorkbook();
	        sheetProperties = initSheetProperties( workBook);
        }
	}
	/**
	 * method invoked when all pictures are loaded
	 */
	@Override
	public void onPicturesLoaded() {
	    // The adapter receives the grid's current size before adding cells to fill the screen, and
	    // scroll limits are recomputed for the new cells.
	    docAdapter.setAvailableWidth(sheetGridControl.getWidth());
        docAdapter.setAvailableHeight(sheetGridControl.getHeight());
        docAdapter.addCellsToFitScreen();
        sheetGridControl.calcMaxScroll();
	    refreshMenu();
	    sheetGridControl.post(new Runnable() {
            @Override
            public void run() {
                sheetGridControl.invalidate();
                Quicksheet.stopProgressBar();
            }
        });
	}
	/**
	 * Called on the first row of the opened sheet; marks the document
	 * as inited and builds the sheet properties.
	 */
    @Override
    public void onFirstRow() {
        // Marks the adapter complete so the menu enables, and builds the sheet properties with the
        // active sheet's selection.
        docAdapter.setCompletelyInited(true);
        sheetGridControl.initSheetData();

        IWorkbook workBook = docAdapter.getWorkbook();
        sheetProperties = initSheetProperties( workBook);
    }

    private void refreshMenu(){
        if (menuToRefresh != null){
            // First applies the disabled state to every item, then onPrepareOptionsMenu re-enables
            // them according to the current load state.
            handleOnPrepareOptionsMenu(menuToRefresh, true, getZoomListener());
            onPrepareOptionsMenu(menuToRefresh);
        }
    }
}
