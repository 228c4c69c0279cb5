/*
 * Activity that lists folders and office documents in a ListView through a FileObjectAdapter, lets
 * the user move into and back out of folders, and either hands a clicked file back to the caller
 * or copies, cuts, pastes and deletes the checked rows. Navigation keeps currentPath, with "" for
 * the root listing, and a stack of list positions: one is pushed on entering a folder and popped
 * on going back, so the old row can be selected again. Other code talks to the screen through
 * Messages on progressHandler, keyed by msg.what, and UpdateUI refreshes the title and selection
 * after the adapter reloads. The path, sort order, registration fields, clipboard and position
 * stack are written in storeInitialSettings on pause and on saving instance state. They are read
 * back in restoreSettings, which onResume reaches through reinit, so onCreate's setCustomView must
 * already have built the list view, adapter and clipboard.
 */
package com.qo.android.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.dialogs.CopyPasteAlertDlg;
import com.qo.android.dialogs.DialogFactory;
import com.qo.android.dialogs.QOAlertDialogBuilder;
import com.qo.android.dialogs.RegisterDlg;
import com.qo.android.dialogs.menu.LongClickMenuDlg;
import com.qo.android.dialogs.menu.MenuItemAction;
import com.qo.android.filesystem.FileExtensions;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileObjectFactory;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.OfficeDocumentsFilenameFilter;
import com.qo.android.filesystem.RecentFilesStorer;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.filesystem.zip.ZipFileObject;
import com.qo.android.protect.QOProtect;
import com.qo.android.quickcommon.FMBroadcastReceiver;
import com.qo.android.quickoffice.ViewersManager;
import com.qo.android.updates.UpdateManager;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class QuickofficeFileManager extends Activity {

    /**
     * File name under which StorageHelper persists savedItemPositionStack, written by
     * saveItemStack and read by restoreItemStack.
     */
    private static final String NAME_OF_SAVED_ITEM_STACK_FILE = "path_stack.bin";

    /**
     * Preference key for the clipboard action. storeInitialSettings writes it only while the
     * clipboard holds files, and restoreSettings reads it with a default of 0.
     */
    private final static String FILE_COPY_MOVE_ACTION = "FILE_CUT";
    /**
     * Written only outside picker mode, so a picker session does not replace the folder the normal
     * browser reopens.
     */
    private final static String CURRENT_PATH = "current_path";
    private final static String SORT_ORDER_MODE = "sort_order_mode";
    private final static String IS_SORT_ASCENDING = "is_sort_ascending";
    private final static String REGISTER_WAS_CLICKED = "registerWasClicked";
    private final static String REGISTER_FirstName = "REGISTER_FirstName";
    private final static String REGISTER_LastName = "REGISTER_LastName";
    private final static String REGISTER_Email = "REGISTER_Email";
    private final static String REGISTER_IsChecked = "REGISTER_IsChecked";
    /**
     * Meta-data key looked up on this activity's own manifest entry in onCreate.
     */
    private static final String KEY_NOPICKRESTRICTIONS = "noPickRestrictions";

    /**
     * When true, setResultForItemClick skips the extension checks, the position push and the
     * recents update, and returns any clicked file.
     */
    protected boolean noPickRestrictions = false;

    protected Handler handler = null;
    protected Handler progressHandler = null;
    /**
     * Token for handler.removeCallbacksAndMessages in onDestroy and finish. Only messages and
     * callbacks posted with this same object as their token are removed.
     */
    Object token = new Object(); // magic token to handle Handler messages

    /**
     * Row to select after the list reloads. It is reset to 0 on entering a folder and replaced by
     * the popped stack entry on going back.
     */
    private int savedItemPosition = 0; // positions of the files list
    /**
     * One entry is pushed per folder entered or file picked and popped on Back and in reinit, so
     * its depth follows navigation depth; it is persisted to NAME_OF_SAVED_ITEM_STACK_FILE.
     */
    private Stack<Integer> savedItemPositionStack = new Stack<Integer>();

    private FileObjectAdapter fileObjectAdapter;
    private ListView fileListView;
    public final OfficeDocumentsFilenameFilter filter = new OfficeDocumentsFilenameFilter();
    private FMBroadcastReceiver fmBroadcastReceiver;

    public Clipboard clipboard;
    /**
     * "" stands for the root listing, tested by isMemoryCardRootFolder; a parent path of "/" is
     * turned into "" when going back.
     */
    public String currentPath = "";
    ViewersManager serviceConnectionManager;

    /**
     * Persisted flag; once true, showRegisterDlg returns without showing anything.
     */
    public boolean registerWasClicked = false;

    private WebViewManager webViewManager;

    // used to determine whether this FileManager is used in Content.GET_CONTENT
    // or PICK mode
    protected boolean modePicker;

    public int touchPoint = 0;

    private String registerFirstName;
    private String registerLastName;
    private String registerEmail;
    private boolean registerIsChecked;
    private static final String APP_PREFS_NAME = "QOPrefs";

    private ToolbarListener toolbarListener = new ToolbarListener();

    /**
     * Alias of the activity, so anonymous listeners and the handler can reach it as a Context.
     */
    private final Context context = this;

    private MenuItemAction menuItemAction = new MenuItemAction(this);

    private final FileListActions fileListActions = new FileListActions(this);

    /**
     * Builds a FileObject for currentPath on every call; a ZipFileObject result means the user is
     * inside an archive, which disables cut, delete and paste.
     */
    private boolean isCurrentZipFileObject() {
        FileObject currentFolder = FileObjectFactory.createFileObject(currentPath);
        return (currentFolder instanceof ZipFileObject);
    }
    
    /**
     * The constructor creates progressHandler, so it is bound to the thread that constructs the
     * activity, and every case below touches views on that thread.
     */
    public QuickofficeFileManager() {        
        
        progressHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                
                super.handleMessage(msg);

                // Each msg.what value selects one UI update; unknown values are ignored.
                switch (msg.what) {
                // With no obj the dialog gets both int arguments; otherwise it gets arg1 and the
                // text of obj.
                case 44: {
                    CopyPasteAlertDlg cpad;
                    if (msg.obj == null) {
                        cpad = new CopyPasteAlertDlg(context, msg.arg1, msg.arg2);
                    } else {
                        cpad = new CopyPasteAlertDlg(context, msg.arg1, msg.obj.toString());
                    }
                    cpad.show();
                    break;
                }
                // arg1 > 0 shows the multi-selection toolbar and 0 or less hides it.
                // setCurrentPath sends arg1 = 0 when entering recents.
                case 45: {
                    View toolbar = findViewById(ResourceHelper.getViewId("file_list_toolbar"));
                    int visBefore = toolbar.getVisibility();
                    toolbar.setVisibility((msg.arg1 > 0) ? View.VISIBLE : View.GONE);
                    int visAfter = toolbar.getVisibility();

                    Button cutButton = (Button) findViewById(ResourceHelper.getViewId("cut_multiple_selection"));
                    Button deleteButton = (Button) findViewById(ResourceHelper.getViewId("delete_multiple_selection"));

                    // Inside an archive only copy stays enabled, because cut and delete would have
                    // to change the archive.
                    if (isCurrentZipFileObject()) {
                        cutButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                    } else {
                        cutButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }

                    // Scrolls only when the toolbar has just appeared, since that is when it can
                    // newly cover the bottom rows.
                    if ((visBefore != visAfter) && (visAfter == View.VISIBLE)) {
                        scrollListOnSelect(toolbar);
                    }
                    break;
                }
                // Sent by sendClearSelectionMessage after copy, cut or delete; invalidateViews
                // redraws the rows so the checkmarks disappear.
                case 46:{
                    clipboard.clearChecked();
                    fileListView.invalidateViews();
                    break;
                }
                // obj carries a path. Its row is selected first and the adapter is refreshed
                // afterwards.
                case 30: {
                    String path = (String) msg.obj;
                    int positionToSelect = fileObjectAdapter.getItemPosition(path, true);
                    fileListView.setSelection(positionToSelect);
                    fileObjectAdapter.startRefresh(null, false);
                    break;
                }
                case 25:
                    Toast.makeText(context, ResourceHelper.getStringId("paste_finished"), Toast.LENGTH_LONG).show();
                    break;
                // arg1 = -1 means no row. Otherwise the row is placed 60 px above the list's
                // bottom edge: with a list 800 px high, its top lands at y = 740.
                case 31: {
                    if (msg.arg1 != -1) {
                        int height = fileListView.getHeight();
                        int padding = 60;
                        fileListView.setSelectionFromTop(msg.arg1, height - padding);
                        fileObjectAdapter.startRefresh(null, false);
                    }
                    break;
                }
                default:
                    break;
                }
            }
        };
    }

	/**
	 * Takes the last key of the checked array, which is the highest checked position because
	 * SparseBooleanArray keeps its keys in ascending order. If that row is at or next to the last
	 * visible row, it posts message 31 so the list scrolls that row up above the toolbar.
	 */
	private void scrollListOnSelect(View toolbar) {
		SparseBooleanArray checked = clipboard.getCheckedItems();
		final int itemsSize = checked.size();
		if (itemsSize > 0) {
		    int pos = checked.keyAt(itemsSize - 1);
		    int lvp = fileListView.getLastVisiblePosition();
		    // With last visible row 10, a checked row 9 or 11 gives a difference of 1 and scrolls;
		    // row 8 gives 2 and does not.
		    boolean isLastButOne = Math.abs(lvp - pos) < 2;
		    if (pos > 0 && isLastButOne) {
		        Message msg = new Message();
		        msg.what = 31;
		        msg.arg1 = pos;
		        progressHandler.sendMessage(msg);
		    }
		}
	}

    public void showDeleteComplete(String filename) {
        Toast.makeText(this, filename, Toast.LENGTH_LONG).show();
    }

    public FileListActions getFileListActions()
    {
        return fileListActions;
    }
    
    public ListView getFileListView()
    {
        return fileListView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The title path is not refreshed on configuration changes when the HTC file picker
        // feature is present.
        if (!FeatureHelper.hasHTCFilePicker()) {
            setTitlePath();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean returnValue = false;
        QOProtect.bomb();

        // At the root there is nowhere to go back to, so every key, including Back, gets the
        // default Activity handling.
        if (isMemoryCardRootFolder()) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (fileObjectAdapter == null) {
                finish();
            }

            // onSdOut returns true when storage is not mounted, after jumping to the root or
            // finishing, and the key is then consumed.
            if (onSdOut(true)) {
                return true;
            }


            // The parent's saved row is popped before the folder changes, so the selection
            // restored after the reload is the row the user left from.
            pullSavedItemPosition();
            String parentPath = fileObjectAdapter.getCurrentFolder().getParent();
            // An empty parent leaves everything as it is but still consumes Back. "/" becomes ""
            // because the root listing is kept as the empty path.
            if (parentPath.length() > 0) {
                if (parentPath.equals("/")) {
                    parentPath = "";
                }

                // directory is changed!
                setProgressBarIndeterminateVisibility(true);
                fileObjectAdapter.setCurrentFolder(parentPath);
                currentPath = parentPath;
                clipboard.clearChecked();
            }

            returnValue = true;
            break;
        }
        default:
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;

    }

    /**
     * Returns false while external storage is mounted, read-only included. Otherwise it hides the
     * toolbar, empties the clipboard and switches to the root; if already at the root and exit is
     * true, it finishes. Either way it returns true.
     */
    public boolean onSdOut(boolean exit) {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return false;
        } else {
            View toolbar = findViewById(ResourceHelper.getViewId("file_list_toolbar"));
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }

            clipboard.clearClipboard();
            if (!"".equals(currentPath)) {
                currentPath = "";
                // directory is changed!
                fileObjectAdapter.setCurrentFolder(currentPath);
            } else {
                if (exit) {
                    finish();
                }
            }
            return true;
        }
    }

    /**
     * Pushes the caller's row so Back can return to it, and resets the row to 0 so the new folder
     * opens at the top. Checks are cleared because checked positions refer to the old listing.
     */
    public void setCurrentPath(String path, int savedPosition) {
        setProgressBarIndeterminateVisibility(true);
        pushSavedItemPosition(savedPosition);
        savedItemPosition = 0;
        fileObjectAdapter.setCurrentFolder(path);
        currentPath = path;
        if (FileSystemUtil.isInRecents(currentPath)) {
            Message msg = new Message();
            msg.what = 45;
            msg.arg1 = 0;
            progressHandler.sendMessage(msg);
        }
        clipboard.clearChecked();
    }

    /**
     * Extension, MIME type and support are worked out from the displayed name before a zip entry's
     * name is swapped for its temp file path. The result intent carries that path in an "output"
     * String array and the clicked File as its data URI. RESULT_OK replaces the RESULT_CANCELED
     * set in onCreate, and the activity finishes.
     */
    public void setResultForItemClick(File fileItemClicked, int savedPosition, String fileName) {

        
        String extension = FileSystemUtil.getExtension(fileName);
        String mimeType = FileSystemUtil.getMIMEType(fileName);
        boolean unsupportedDocument = FileSystemUtil.isUnsupportedDocument(this, fileName);
        
        if (fileItemClicked instanceof ZipFileObject) {
            fileName = ((ZipFileObject)fileItemClicked).getTempFilePath();
        }
        
        if (!noPickRestrictions) {
            // A known extension that is not openable returns with no message and the activity
            // stays open; unknown extensions go on to the unsupported check.
            if (FileSystemUtil.knownExtensions().contains(extension)) {
                if (!FileSystemUtil.isOpenableDocument(extension)) {
                    return;
                }
            }
            if (unsupportedDocument)
            {
                UpdateManager.showUnsupportedFormatDialog(this);
                return;
            }

            // In restricted mode the row is pushed before finishing, and only QO document types
            // are added to recents.
            pushSavedItemPosition(savedPosition);
            if (FileSystemUtil.isQODocument(extension)) {
                saveAsRecentFile(fileName);
            }
        }

        Intent intent = new Intent();
        String[] result = { fileName };
        intent.putExtra("output", result);

        // The URI is built from the File object even when the "output" extra holds a zip temp
        // path.
        intent.setDataAndType(Uri.fromFile(fileItemClicked), mimeType);
        setResult(RESULT_OK, intent);

        finish();
    }

    public void showLongClickMenu(FileObject fileItemClicked) {

        LongClickMenuDlg longClickMenuDlg = new LongClickMenuDlg(fileItemClicked, fileObjectAdapter, currentPath, context,
                clipboard);
        longClickMenuDlg.show();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When the window loses focus the list drops its focus; when focus returns, the selected
        // row, if any, gets it back.
        if (!hasFocus) {
            fileListView.clearFocus();
            return;
        }
        View v = fileListView.getSelectedView();
        if (v != null) {
            v.requestFocus();
        }
    }

    private void setTitlePath() {
        // The root shows the app name instead of "". With RTL support a left-to-right mark is put
        // before each "/", so a path such as /sdcard/docs keeps its left-to-right order in an RTL
        // title.
        String toShow = this.isMemoryCardRootFolder() ? getString(ResourceHelper.getStringId("app_name1")) : currentPath;
        setTitle(FeatureHelper.hasRTLSupport() ? toShow.replaceAll("/", "\u200e/") : toShow);
        manageWebView();
    }

    /**
     * The banner web view is updated only at the root and when the banner feature is on;
     * everywhere else it is disabled.
     */
    private void manageWebView() {
        if (FeatureHelper.hasBanner() && this.isMemoryCardRootFolder()) {
            webViewManager.updateWebView();
        } else {
            webViewManager.disableWebView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        // Paired with initProtectionAPI in onCreate.
        QOProtect.deinitProtectionAPI();
        super.onStop();
    }
    

    /**
     * Returns true while storage is mounted, read-only included. Otherwise it shows an alert,
     * logs, and moves the adapter to the root listing before returning false.
     */
    boolean isCardAvailable() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else {
            Dialog ad = DialogFactory.createAlertDialogBuilder(QuickofficeFileManager.this)
                    .setText(ResourceHelper.getStringId("sdcard_not_available"))
                    .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).createDlg();
            ad.show();
            Log.log("SD-card is not available now!");
            currentPath = "";
            fileObjectAdapter.setCurrentFolder(currentPath);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        VersionHelper.init(this);
        QOProtect.initProtectionAPI(this);
        // Listens for mount, unmount and eject; these broadcasts carry file: URIs, so without the
        // data scheme the filter would not match them. The receiver is unregistered in onDestroy.
        fmBroadcastReceiver = new FMBroadcastReceiver(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        registerReceiver(fmBroadcastReceiver, intentFilter);
        
        Intent intent = getIntent();
        
        FileSystemUtil.setOfficeFileTypes(new FileExtensions(this));
        StorageHelper.init(this, "qo");
        
        String intentAction = intent.getAction();

        // Optional "filter" extra of extensions; it is null when the caller sends none.
        ArrayList<String> extensions = intent.getStringArrayListExtra("filter");
        filter.setCustomExtensions(extensions);

        // When the trial has expired, an alert is shown and dismissing it finishes the activity;
        // onCreate itself goes on running.
        if (FeatureHelper.hasCheckTrial()) {
            boolean ableToWork = ExpireChecker.canProceedWorking(this);
            if (!ableToWork) {
                Dialog ad = DialogFactory.createAlertDialogBuilder(this)
                        .setText(ResourceHelper.getStringId("Expired_Beta_Version"))
                        .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).createDlg();

                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        QuickofficeFileManager.this.finish();
                    }

                });
                ad.show();
            }
        }

        // For GET_CONTENT and PICK the default result is RESULT_CANCELED, so leaving without
        // picking tells the caller nothing was chosen.
        if (Intent.ACTION_GET_CONTENT.equals(intentAction) || Intent.ACTION_PICK.equals(intentAction)) {
            modePicker = true;
            setResult(RESULT_CANCELED);
        } else {
            modePicker = false;
        }

        showSplash(intent);

        serviceConnectionManager = new ViewersManager(this);

        FileSystemUtil.updateFSPaths(this);

        RecentFilesStorer recentsStorer = RecentFilesStorer.getInstance();
        recentsStorer.setContextAndReadRecentFiles(this);

        // Created only if nothing has set it yet. setCustomView gives it to the adapter.
        if (handler == null) {
            handler = new Handler();
        }

        FileSystemUtil.initExtMappingTable(context);

        setCustomView();

        // Reads noPickRestrictions from this activity's manifest meta-data. On any exception it
        // logs and leaves the default false.
        try {
            ActivityInfo actInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle options = actInfo.metaData;
            if (options != null) {
                this.noPickRestrictions = options.getBoolean(KEY_NOPICKRESTRICTIONS);
            }
        } catch (Exception e) {
            Log.error("getPackageInfo: ", e);
        }

    }

    private void showSplash(Intent intent) {
        if (needSplash(intent)) {
            showRegisterDlg();
        }
    }

    /**
     * Loads the saved registration fields, then returns when there is no banner, registration was
     * already clicked, or the activity is a picker. Otherwise it shows a welcome dialog whose
     * dismissal opens the RegisterDlg.
     */
    private final void showRegisterDlg() {

        SharedPreferences settings = getSharedPreferences(this);

        restoreRegisterSettings(settings);

        if (!FeatureHelper.hasBanner() || registerWasClicked || modePicker) {
            return;
        }
        final RegisterDlg regDlg = new RegisterDlg(this, registerFirstName, registerLastName, registerEmail, registerIsChecked,
                this.getCurrentFocus()) {

            // Stores the flag at once through storeInitialSettings instead of waiting for onPause.
            public void dontaskagain() {
                registerWasClicked = true;
                storeInitialSettings();
            }

            @Override
            public void onDismiss(String firstName, String lastName, String emailName, boolean isChecked, boolean always) {
                registerFirstName = firstName;
                registerLastName = lastName;
                registerEmail = emailName;
                registerIsChecked = isChecked;
                
                // Finishes the activity when registration is mandatory, the user did not pick
                // "always" and registration was never clicked.
                if (!always && FeatureHelper.isRegistrationMandatory() && !registerWasClicked) {
                    finish();
                }                
            }
        };

        LayoutInflater factory = LayoutInflater.from(context);
        int id = ResourceHelper.getLayoutId("dlg_welcome");
        View entryView = factory.inflate(id, null);

        entryView.setMinimumWidth(280);

        TextView url = (TextView) entryView.findViewById(ResourceHelper.getViewId("welcome_url"));

        // Returning true consumes the touch, so opening the site is driven by the touch listener;
        // the click listener covers clicks that do not come from touch.
        url.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                goToLegacySite(context);
                return true;
            }
        });

        url.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToLegacySite(context);
            }
        });

         Dialog dialog = new QOAlertDialogBuilder(context).setView(entryView).setPositiveButton(
                ResourceHelper.getStringId("Continue"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
         dialog.setTitle(context.getResources().getString(
         ResourceHelper.getStringId("Register")));

        // Dismissing the welcome dialog, by Continue or otherwise, opens the registration dialog
        // next.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                regDlg.show();
            }
        });
        dialog.show();
    }

    /**
     * Reads the URL from resources, turns it into an Intent with Intent.getIntent and starts it
     * through the context field; the parameter is not read. Any Throwable, such as a malformed URL
     * or no matching activity, is logged.
     */
    protected void goToLegacySite(Context context) {

        try {
            String url = this.context.getResources().getString(ResourceHelper.getStringId("QO_WELCOME_URL"));

            Intent newActivity = Intent.getIntent(url);
            this.context.startActivity(newActivity);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Loads the class by reflection and calls every public method named getAccount statically with
     * (this, 123, true). Request code 123 is the one onActivityResult checks; each reflection
     * failure is printed and the loop goes on.
     */
    @SuppressWarnings("unchecked")
    private void getMail() {
        Class cls;
        try {
            cls = Class.forName("com.google.android.googlelogin.GoogleLoginServiceHelper");

            Method[] meths = cls.getMethods();
            for (Method mt : meths) {
                try {
                    if (mt.getName().equals("getAccount")) {
                        mt.invoke(null, this, 123, true);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * For request 123, reads the "accounts" String array from the returned extras and logs each
     * entry.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {

            Log.log("resultCode " + resultCode);
            String key = "accounts";
            Log.log(key + ":" + Arrays.toString(data.getExtras().getStringArray(key)));
            String[] values = data.getExtras().getStringArray(key);
            for (int i = 0; i < values.length; i++) {
                Log.log("You are : " + values[i]);
            }
        }
    }

    /**
     * Returns true for any intent, so showSplash always calls showRegisterDlg, which applies its
     * own conditions.
     */
    private boolean needSplash(Intent intent) {
        return true;
    }

    /**
     * requestWindowFeature must come before setContentView, which Android enforces by throwing.
     * After the layout is set, the list, clipboard, adapter and toolbar buttons are wired, and the
     * clipboard gets progressHandler.
     */
    protected void setCustomView() {
    	fileObjectAdapter = new FileObjectAdapter(this);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        if (!FeatureHelper.hasNoIndeterminateProgress()) {
        	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        setProgressBarIndeterminateVisibility(true);

        int id = ResourceHelper.getLayoutId("quickoffice");
        setContentView(id);

        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ResourceHelper.getDrawableId("qo"));

        fileListView = (ListView) findViewById(ResourceHelper.getViewId("filelist"));
        clipboard = new Clipboard(this, progressHandler);
        fileObjectAdapter.setUiHandler(handler);
        fileObjectAdapter.setQO(this);

        fileListView.setOnItemClickListener(fileListActions);
        fileListView.setOnItemLongClickListener(fileListActions);
        fileListView.setOnItemSelectedListener(fileListActions);
        fileListView.setOnFocusChangeListener(fileListActions);        
        fileListView.setOnScrollListener(fileListActions);
        
        Button deleteButton = (Button) findViewById(ResourceHelper.getViewId("delete_multiple_selection"));
        deleteButton.setOnClickListener(toolbarListener);

        Button copyButton = (Button) findViewById(ResourceHelper.getViewId("copy_multiple_selection"));
        copyButton.setOnClickListener(toolbarListener);

        Button cutButton = (Button) findViewById(ResourceHelper.getViewId("cut_multiple_selection"));
        cutButton.setOnClickListener(toolbarListener);

        webViewManager = new WebViewManager(this);

        manageWebView();

    }

    /**
     * The root listing is kept as the empty path, not "/".
     */
    public boolean isMemoryCardRootFolder() {
        return currentPath.equals("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        reinit();
    }

    private void setPreviousSelection(int position) {
        // set selection to the previously active item

        if (!"".equals(currentPath)) {
            fileListView.setSelection(position);
        }
    }

    /**
     * Binds the adapter and reloads saved state. It selects the current saved row, checks storage
     * when away from the root, then pops the stack top into savedItemPosition and selects again;
     * setPreviousSelection does nothing at the root.
     */
    protected void reinit() {
        fileListView.setAdapter(fileObjectAdapter);
        fileObjectAdapter.setQO(this);
        restoreSettings();
        setPreviousSelection(getSavedItemPosition());

        if (!isMemoryCardRootFolder()) {
            onSdOut(true);
        }
        manageWebView();
        pullSavedItemPosition();
        setPreviousSelection(getSavedItemPosition());
    }

    @Override
    protected void onPause() {
        // Saves before the activity can be killed in the background.
        storeInitialSettings();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(fmBroadcastReceiver);

        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State goes to SharedPreferences and the stack file, not into outState, so it survives
        // even when no Bundle comes back.
        storeInitialSettings();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceHelper.getLayoutId("quickoffice_menu"), menu);
        return true;
    }

    /**
     * Rebuilds the menu each time it opens: clear, inflate, then remove items. Paste is removed in
     * recents or at the root, inside an archive, or when the clipboard is empty; sort is removed
     * in recents and at the root.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        onCreateOptionsMenu(menu);

        if (FileSystemUtil.isInRecents(currentPath) || "".equals(currentPath)) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_quickoffice_sort"));
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));
        }
        
        if (isCurrentZipFileObject()) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));
        }
        
        if (clipboard.isEmpty()) {
            menu.removeItem(ResourceHelper.getMenuItemId("menu_paste"));            
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItemId = item.getItemId();
        handleOptionsItemSelected(selectedItemId);
        // The action is handled here in full, but false is returned.
        return false;

    }

    /**
     * Matches the item id against the resource ids looked up by name. Copy passes operation 1 and
     * cut 2, the same codes ToolbarListener uses.
     */
    private void handleOptionsItemSelected(int selectedItemId) {
        if (selectedItemId == ResourceHelper.getMenuItemId("menu_quickoffice_sort")) {
            menuItemAction.processSortFiles(fileObjectAdapter);
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_about")) {
            menuItemAction.processAbout();
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_quickoffice_register")) {
            menuItemAction.processRegister();
        } else if (selectedItemId == ResourceHelper.getMenuItemId("check_for_updates")) {
            UpdateManager.processUpdate(fileListView, this, false);
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_copy")) {
            processCopyCut(1);
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_cut")) {
            processCopyCut(2);
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_paste")) {
            menuItemAction.processPaste(currentPath, clipboard);
        } else if (selectedItemId == ResourceHelper.getMenuItemId("menu_help")) {
            menuItemAction.processHelp();
        }
    }

    /**
     * The clipboard is emptied first, so a new copy or cut replaces earlier contents. Only keys
     * whose value is true are taken, as adapter positions; message 46 then clears the checks.
     */
    private void processCopyCut(int operation) {
        SparseBooleanArray check = clipboard.getCheckedItems();
        if (check.size() != 0) {
            clipboard.clearClipboard();
            for (int i = 0; i < check.size(); i++) {
                if (check.get(check.keyAt(i))) {
                    FileObject copyFile = (FileObject) fileObjectAdapter.getItem(check.keyAt(i));
                    menuItemAction.processCopyCut(operation, copyFile, clipboard);
                }
            }
            sendClearSelectionMessage();
        }
    }

    /**
     * All checked items are gathered into a single list, so MenuItemAction gets one delete request
     * for them.
     */
    private void processDelete() {
        SparseBooleanArray check = clipboard.getCheckedItems();
        if (check.size() != 0) {
            ArrayList<FileObject> filesToDelete = new ArrayList<FileObject>();
            for (int i = 0; i < check.size(); i++) {
                if (check.get(check.keyAt(i))) {
                    FileObject deleteFile = (FileObject) fileObjectAdapter.getItem(check.keyAt(i));
                    filesToDelete.add(deleteFile);
                }
            }
            menuItemAction.processDelete(filesToDelete, fileObjectAdapter, clipboard);
            sendClearSelectionMessage();
        }
    }

    private void sendClearSelectionMessage() {
        Message msg = new Message();
        msg.what = 46;
        progressHandler.sendMessage(msg);
    }

    /**
     * Full display width in pixels from the default display's metrics, not the window's content
     * area.
     */
    public int getAvailableWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Full display height in pixels, from the same metrics as getAvailableWidth.
     */
    public int getAvailableHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Static, so other classes can open the same private "QOPrefs" file from any Context.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void saveItemStack() {
        StorageHelper.storePersistentInfo(NAME_OF_SAVED_ITEM_STACK_FILE, context, savedItemPositionStack);
    }

    @SuppressWarnings("unchecked")
    private void restoreItemStack() {
        // A missing or unreadable file gives null, which becomes an empty stack, so later pushes
        // and pops are safe.
        savedItemPositionStack = (Stack<Integer>) StorageHelper.getPersistentInfo(NAME_OF_SAVED_ITEM_STACK_FILE, context);
        if (savedItemPositionStack == null) {
            savedItemPositionStack = new Stack<Integer>();
        }
    }

    /**
     * Everything runs inside one catch of Throwable, so a failure is only logged and the rest of
     * the save for that call is skipped. The clipboard action and files are written only while the
     * clipboard is non-empty, and the stack file is written separately from the preferences.
     */
    public void storeInitialSettings() {
        try {
            
            RecentFilesStorer rfs = RecentFilesStorer.getInstance();
            rfs.storeNames(this);
            SharedPreferences prefs = getSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            if (!modePicker) {
                editor.putString(CURRENT_PATH, currentPath);
            }

            editor.putBoolean(REGISTER_WAS_CLICKED, registerWasClicked);

            editor.putString(REGISTER_FirstName, registerFirstName);
            editor.putString(REGISTER_LastName, registerLastName);
            editor.putString(REGISTER_Email, registerEmail);
            editor.putBoolean(REGISTER_IsChecked, registerIsChecked);

            saveItemStack();

            editor.putBoolean(IS_SORT_ASCENDING, fileObjectAdapter.isAscending());

            if (!clipboard.isEmpty()) {
                clipboard.storeClipboardFiles();
                editor.putInt(FILE_COPY_MOVE_ACTION, clipboard.getClipboardAction());
            }
            editor.putInt(SORT_ORDER_MODE, fileObjectAdapter.getCurrentSortMode());

            editor.commit();

            // A null name written with putString removes the key, so reading it back turns nulls
            // into "" for later use.
            registerFirstName = prefs.getString(REGISTER_FirstName, "");
            registerLastName = prefs.getString(REGISTER_LastName, "");
            registerEmail = prefs.getString(REGISTER_Email, "");
            registerIsChecked = prefs.getBoolean(REGISTER_IsChecked, false);
            
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * When no value is stored, registerIsChecked defaults to true here, while storeInitialSettings
     * reads it back with a default of false.
     */
    private final void restoreRegisterSettings(SharedPreferences prefs) {
        registerWasClicked = prefs.getBoolean(REGISTER_WAS_CLICKED, false);
        registerFirstName = prefs.getString(REGISTER_FirstName, "");
        registerLastName = prefs.getString(REGISTER_LastName, "");
        registerEmail = prefs.getString(REGISTER_Email, "");
        registerIsChecked = prefs.getBoolean(REGISTER_IsChecked, true);
    }

    /**
     * A picker always starts at the root instead of the saved path. For ACTION_VIEW intents the
     * folder is not reloaded here, and the title is set only away from the root.
     */
    public void restoreSettings() {
        SharedPreferences prefs = getSharedPreferences(this);

        if (modePicker) {
            currentPath = "";
        } else {
            currentPath = prefs.getString(CURRENT_PATH, "");
        }

        restoreRegisterSettings(prefs);
        restoreItemStack();

        // check the previous state of cut file
        clipboard.setAction(prefs.getInt(FILE_COPY_MOVE_ACTION, 0));        
        clipboard.restoreClipboardFiles();

        // directory is changed!
        setProgressBarIndeterminateVisibility(true);
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            fileObjectAdapter.setCurrentFolder(currentPath);
            clipboard.clearChecked();
        }

        if (!isMemoryCardRootFolder()) {
            setTitle(currentPath);
        }

        // resrore preferences of SORT
        int sortMode = prefs.getInt(SORT_ORDER_MODE, 0);
        // Without saved values the sort mode is 0, descending.
        boolean isAscending = prefs.getBoolean(IS_SORT_ASCENDING, false);
        if (fileObjectAdapter != null) {
            fileObjectAdapter.setCurrentSortMode(sortMode, isAscending);
        }

        if (fileObjectAdapter != null && currentPath.length() > 0) {
            clipboard.clearChecked();
        }
    }

    protected void saveAsRecentFile(String lastSavedFile) {
        RecentFilesStorer rfs = RecentFilesStorer.getInstance();
        rfs.addName(lastSavedFile, this);
    }

    protected int getSavedItemPosition() {
        return savedItemPosition;
    }

    public void setSavedItemPosition(int pos) {
        savedItemPosition = pos;
    }

    /**
     * An empty stack gives row 0, the top of the list.
     */
    private void pullSavedItemPosition() {
        if (!savedItemPositionStack.isEmpty()) {
            savedItemPosition = savedItemPositionStack.pop().intValue();
        } else {
            savedItemPosition = 0;
        }
    }

    /**
     * Called when entering a folder or picking a file; popped by pullSavedItemPosition.
     */
    protected void pushSavedItemPosition(int position) {
        savedItemPositionStack.push(Integer.valueOf(position));
    }
    
    /**
     * Allows restoring current path and scrolling to previously used one
     */
    public class UpdateUI extends Thread {
        /**
         * When false, the previously saved row is not selected again after the refresh.
         */
        private boolean resetFilePosition = true;
        private boolean needToShowToastAboutDeletedFile = false;

        public UpdateUI(boolean resetFilePosition, boolean needToShowToastAboutDeletedFile) {
            this.resetFilePosition = resetFilePosition;
            this.needToShowToastAboutDeletedFile = needToShowToastAboutDeletedFile;
        }

        @Override
        public void run() { 
            // A current folder with path "" forces currentPath back to "", so the title and banner
            // follow the root state.
            FileObject f = fileObjectAdapter.getCurrentFolder();
            if (f.getPath().equals("")) {
                currentPath = "";
            }

            setTitlePath();
            if (needToShowToastAboutDeletedFile) {
                String toastTitle = context.getString(ResourceHelper.getStringId("file_deleted"));
                showDeleteComplete(toastTitle.toString());
            }
            // The empty-folder toast is left out when the delete toast is shown. Otherwise, or
            // after a delete, the saved row is selected if resetFilePosition is set.
            if (fileObjectAdapter.isEmpty() && !needToShowToastAboutDeletedFile) {
                String toastTitle = getString(ResourceHelper.getStringId("empty_folder"));              
                Toast toast = Toast.makeText(context, toastTitle, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                if (resetFilePosition) {
                    setPreviousSelection(getSavedItemPosition());
                }
            }
            // disabling animation of update progress
            setProgressBarIndeterminateVisibility(false);
        }
    }
    
    /**
     * Sends the three multi-selection buttons to the same handlers as the menu: delete, copy (1)
     * and cut (2).
     */
    private class ToolbarListener implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId(); 
            if (id == ResourceHelper.getViewId("delete_multiple_selection")) {
                processDelete();
            } else if (id == ResourceHelper.getViewId("copy_multiple_selection")) {
                processCopyCut(1);
            } else if (id == ResourceHelper.getViewId("cut_multiple_selection")) {
                processCopyCut(2);
            }
        }
        
    }

}
