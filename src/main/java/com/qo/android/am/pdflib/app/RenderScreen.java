/*
 * Shows a PDF in a RenderView. onCreate connects the page-number label, find bar and toolbar to
 * the view. After that, every document passes through onNewIntent, whether it comes from the
 * launch intent, a file-picker result or a later intent. onNewIntent works out a readable file
 * path and a title, then calls initView. Menu items, and keyboard shortcuts when isPremierVersion
 * is true, all lead into handleMenu, which reads the view's shared RenderState. The bookmarks
 * screen gets the renderer through a static field and returns a page and a cookie. As INavigable
 * the activity exposes the page count and a goTo jump.
 */
package com.qo.android.am.pdflib.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.TextView;

import com.qo.android.am.pdflib.render.ColorMode;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.ExtMenuItemAction;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.INavigable;
import com.qo.android.quickcommon.PdfActivity;
import com.qo.android.utils.mail.ExtMailHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class RenderScreen extends PdfActivity implements INavigable{

    private static final int MENU_COLOR_MODE = 34;
    private static final int REQUEST_BOOKMARKS_PICK = 10001;

    /**
     * Upper bound for INavigable jumps. Pages are numbered from 1 here, so the page count is also
     * the last valid page.
     */
    @Override
    public int getMaxNavigationNumber() {
        return rv.getNumPages();
    }

    private static final int REQUEST_EXPLORER_PICK = 10000;
    /**
     * Item ids passed to menu.add and switched on in handleMenu. An item added in
     * onPrepareOptionsMenu does nothing unless handleMenu has a case for its id.
     */
    private static final int MENU_OPEN = 1;
    private static final int MENU_SAVE = 2;
    private static final int MENU_SEND = 3;
    private static final int MENU_READING_VIEW = 4;
    private static final int MENU_PAGE_VIEW = 5;
    private static final int MENU_FIT_PAGE = 6;
    private static final int MENU_FIT_WIDTH = 7;
    private static final int MENU_GO_TO_PAGE = 8;
    private static final int MENU_BOOKMARKS = 9;
    private static final int MENU_FIND = 10;
    private static final int MENU_SELECT_TEXT = 11;
    private static final int MENU_ROTATE = 12;
    private static final int MENU_ROTATE_LEFT = 13;
    private static final int MENU_ROTATE_RIGHT = 14;
    private static final int MENU_ROTATE_180 = 15;
    private static final int MENU_PROPERTIES = 16;
    private static final int MENU_REGISTER = 17;
    private static final int MENU_UPDATES = 18;
    private static final int MENU_ABOUT = 19;
    private static final int MENU_FILE = 20;
    private static final int MENU_EDIT = 21;
    private static final int MENU_VIEW = 22;
	private static final int MENU_MORE = 23;
    private static final int MENU_CLOSE = 24;
    private static final int MENU_ZOOM = 25;
    private static final int MENU_HELP = 26;
    private static final int MENU_ZOOM_FIT = 27;
    private static final int MENU_ZOOM_25 = 28;
    private static final int MENU_ZOOM_50 = 29;
    private static final int MENU_ZOOM_75 = 30;
    private static final int MENU_ZOOM_100 = 31;
    private static final int MENU_ZOOM_150 = 32;
    private static final int MENU_ZOOM_200 = 33;
    private static final int MENU_SETTINGS = 35;
    private static final int MENU_BUY_NOW = 36;
    /**
     * Set in onCreate from the enableSpinner extra, which defaults to true. It decides whether the
     * indeterminate-progress window feature is requested.
     */
    private boolean indeterminateProgress = true;
    /**
     * While true, onPrepareOptionsMenu leaves out the settings, open, save and updates items.
     */
    private boolean specialDonutVersion = true;

    /**
     * String returned by the bookmarks screen and sent back to it on the next launch. It is
     * cleared whenever onNewIntent opens a document.
     */
    private String bookmarkCookie;
    /**
     * Owns the document and its RenderState. It is assigned in onCreate, and every other method
     * dereferences it.
     */
    private RenderView rv;

    /**
     * Single dispatcher for menu ids, used by onOptionsItemSelected, onKeyUp and showBookmarks.
     * The RenderState is read once at the start. The bookmarks, properties and settings cases
     * check it for null and docLoaded before touching the renderer.
     */
    private void handleMenu(int id) {
        RenderState rs = rv.getRenderState();
        switch (id) {
            case MENU_OPEN:
                new ExtMenuItemAction(this).processOpen(this);
            
                break;
            case MENU_SAVE:
                rv.doSave();
                break;
            case MENU_SEND:
                // Sends the local copy when onNewIntent streamed the content into tempFile.
                // Otherwise it sends the URI the activity was opened with.
                Uri attachment = (rs.tempFile != null)
                        ? Uri.fromFile(rs.tempFile)
                        : getIntent().getData();
                FileOperation.send(this, rs.docTitle, attachment);
                break;
            case MENU_READING_VIEW:
                rv.setReadMode(true);
                break;
            case MENU_PAGE_VIEW:
                rv.setReadMode(false);
                break;
            case MENU_FIT_PAGE:
                // 0 selects fit page and 1 selects fit width. The W shortcut uses 0 and
                // MENU_ZOOM_FIT uses 1.
                rv.performZoom(0);
                break;
            case MENU_FIT_WIDTH:
                rv.performZoom(1);
                break;
            case MENU_GO_TO_PAGE:
                new ExtMenuItemAction(this).processGoTo(this);
                break;
            case MENU_BOOKMARKS:
                if (rs == null || !rs.docLoaded) {
                    Utils.showWaitPageLoad(this);
                } else {
                    // The renderer reaches BookmarksScreen through a static field rather than the
                    // intent, so it must be set before startActivityForResult.
                    BookmarksScreen.pdfRender = rs.pdfRender;
                    Intent intent = new Intent(this, BookmarksScreen.class);
                    intent.setAction(Intent.ACTION_PICK);
                    // Passed only when a previous bookmark pick returned a cookie for this
                    // document.
                    if (bookmarkCookie != null) {
                        intent.putExtra("cookie", bookmarkCookie);
                    }
                    startActivityForResult(intent, REQUEST_BOOKMARKS_PICK);
                }
                break;
            case MENU_FIND:
                rv.getFindbar().show(true);
                break;
            case MENU_SELECT_TEXT:
                // Text selection starts only when pageBlocked is set and the renderer allows text
                // extraction. If extraction is forbidden, the copy-security alert is shown. If
                // pageBlocked is unset, the wait-for-page dialog is shown.
                if (rs.pageBlocked) {
                    if (rs.pdfRender.okToExtractText()) {
                        rv.startSelectText();
                    } else {
                        Utils.showAlertDlg(this, ResourceHelper.getStringId("cer_security_copy"), false);
                    }
                } else {
                    Utils.showWaitPageLoad(this);
                }
                break;
            case MENU_ROTATE_LEFT:
                rv.rotate(-90);
                break;
            case MENU_ROTATE_RIGHT:
                rv.rotate(90);
                break;
            case MENU_ROTATE_180:
                rv.rotate(180);
                break;
            case MENU_PROPERTIES:
                if (rs == null || !rs.docLoaded) {
                    Utils.showWaitPageLoad(this);
                } else {
                    Uri attachment1 = (rs.tempFile != null)
                        ? Uri.fromFile(rs.tempFile)
                        : getIntent().getData();
                    String title = rs.docTitle ;
                    // Missing subject or author metadata becomes an empty string, so the
                    // properties dialog always receives non-null text.
                    String subject = rs.pdfRender.getSubject();
                    if (subject == null) {
                        subject = "";
                    }
                    String author = rs.pdfRender.getAuthor();
                    if (author == null) {
                        author = "";
                    }
                    new ExtMenuItemAction(this).processProperties(attachment1,title,subject,author);
                }
                break;

            case MENU_HELP:
             new ExtMenuItemAction(this).processHelp();
                break;
            case MENU_UPDATES:
                Utils.showUpdatesDlg(this);
                break;
            case MENU_ABOUT:
                Utils.showAboutDlg(this);
                break;
            case MENU_ZOOM_FIT:
                rv.performZoom(1);
                break;
            case MENU_ZOOM_25:
                // Fixed zoom values are the percentage times 100, so 25% is 2500 and 200% is
                // 20000. RenderState keeps its zoom and reading levels on the same scale.
                rv.performZoom(2500);
                break;
            case MENU_ZOOM_50:
                rv.performZoom(5000);
                break;
            case MENU_ZOOM_75:
                rv.performZoom(7500);
                break;
            case MENU_ZOOM_100:
                rv.performZoom(10000);
                break;
            case MENU_ZOOM_150:
                rv.performZoom(15000);
                break;
            case MENU_ZOOM_200:
                rv.performZoom(20000);
                break;
            case MENU_SETTINGS:
          	  // Settings are ignored until the document has loaded, because the callback below
          	  // changes the loaded renderer's color mode.
          	  if (rs != null && rs.docLoaded) {
	                new ExtMenuItemAction(this).processSettings(new ResultReceiver(null){
	                	  @Override
	                       protected void onReceiveResult(int resultCode, Bundle resultData) {
	                		  ColorMode cm = null;
	                		  // Result code 1 restores a default ColorMode, and 2 or 3 carry BG
	                		  // and FG colors. Any other code leaves cm null, so the colors stay
	                		  // unchanged.
	                		  if (resultCode == 1){
	                			  cm = new ColorMode();
	                		  }	else if (resultCode == 2 || resultCode == 3 ){
	                			  // OR-ing with 0xFF000000 forces full alpha. A color sent as
	                			  // 0x00336699 is therefore used as 0xFF336699 and is never drawn
	                			  // transparent.
	                			  int bg = resultData.getInt("BG") | 0xFF000000;
	                			  int fg = resultData.getInt("FG") | 0xFF000000;
	                			  cm = new ColorMode(bg, fg);
	                		  }
	                		  
	                		  if (cm!=null){
	                			  // After the mode changes, the render context is reset and the
	                			  // view invalidated so the page is drawn again in the new colors.
	                			  rs.pdfRender.setColorMode(cm);
	                			  rs.rc.reset(true);
	                			  rv.invalidate();
	                		  }
	                       } 
	               });
           	  }
             	break;
        }
    }

    /**
     * Gates the reading-view toggle, the bookmarks, find and rotate items, and all keyboard
     * shortcuts. It is also passed to initView. Here it returns false.
     */
    public boolean isPremierVersion() {
        return false;
    }

    public boolean isIndeterminateProgressEnabled(){
    	return indeterminateProgress;
    }
    
    /**
     * Settings appear only when the launching intent sets enableSettings to true. A missing extra
     * counts as false.
     */
    public boolean isSettingsEnabled(){
    	return getIntent().getBooleanExtra("enableSettings", false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so data is read only when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EXPLORER_PICK) {
                // A picked file is reopened by building a view intent and routing it through
                // onNewIntent. This is the same path as an external launch and closes the current
                // document first.
                Intent intent = new Intent(Intent.ACTION_VIEW, data.getData(), this, RenderScreen.class);
                onNewIntent(intent);
            } else if (requestCode == REQUEST_BOOKMARKS_PICK) {
                bookmarkCookie = data.getStringExtra("cookie");
                // A missing page_num defaults to 0, which is below the first page, so no jump
                // happens.
                int pageNum = data.getIntExtra("page_num", 0);
                if (pageNum > 0) {
                    rv.gotoPage(pageNum, null, true, false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, because Android rejects
        // requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Storage helpers are initialized here and cleaned up in onDestroy, which ties their
        // lifetime to the activity.
        StorageHelper.init(this, "qpdf");
        StorageHelper.storePid();
        this.indeterminateProgress = getIntent().getBooleanExtra("enableSpinner", true);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        if(this.indeterminateProgress){
       	  requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        setContentView(ResourceHelper.getLayoutId("cer_render"));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ResourceHelper.getDrawableId("cer_ic_app"));
        
        
        // The view is connected to its page-number label, find bar and toolbar before onNewIntent
        // below loads the first document.
        rv = (RenderView) findViewById(ResourceHelper.getViewId("cer_render_view"));
        rv.setPageNumControl((TextView) findViewById(ResourceHelper.getViewId("cer_page_num")));
        rv.setFindbar((Findbar) findViewById(ResourceHelper.getViewId("cer_findbar")));
        rv.setToolbar((Toolbar) findViewById(ResourceHelper.getViewId("cer_toolbar")));
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StorageHelper.cleanup();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Shortcuts act only in the premier version and only while the find bar is hidden, so
        // letters typed into the find bar are not read as commands. Every key except D-pad center
        // also cancels text selection.
        if (isPremierVersion() && !rv.isFindbarVisible()) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                rv.cancelSelectText(true);
            }

            if (keyCode == KeyEvent.KEYCODE_B) {
                handleMenu(MENU_BOOKMARKS);
            } else if (keyCode == KeyEvent.KEYCODE_F || keyCode == KeyEvent.KEYCODE_SEARCH) {
                handleMenu(MENU_FIND);
            } else if (keyCode == KeyEvent.KEYCODE_G) {
                // Go to page is offered only for documents with more than one page, the same rule
                // as the menu.
                if (rv.getNumPages() > 1) {
                    handleMenu(MENU_GO_TO_PAGE);
                }
            } else if (keyCode == KeyEvent.KEYCODE_I) {
                rv.zoomIn();					// Zoom In
            } else if (keyCode == KeyEvent.KEYCODE_O) {
                rv.zoomOut();					// Zoom Out
            } else if (keyCode == KeyEvent.KEYCODE_N) {
                int numPages = rv.getNumPages();
                int pageNum = rv.getPageNum();
                // Pages are numbered from 1: N stops at the last page and P stops at page 1. For
                // example, on page 5 of 5, N does nothing.
                if (pageNum < numPages) {
                    rv.gotoPage(pageNum + 1, null, true, false);
                }
            } else if (keyCode == KeyEvent.KEYCODE_P) {
                int pageNum = rv.getPageNum();
                if (pageNum > 1) {
                    rv.gotoPage(pageNum - 1, null, true, false);
                }
            } else if (keyCode == KeyEvent.KEYCODE_R) {
                rv.setReadMode(!rv.isReadingView());
            } else if (keyCode == KeyEvent.KEYCODE_W) {
                // leave reading view when the page zooms to fit page
                if (rv.isReadingView()) {
                    rv.setReadMode(false);
                }
                rv.performZoom(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The previous document is closed and the bookmark cookie dropped first, so neither
        // carries over to the next document.
        rv.closeDoc(false);
        bookmarkCookie = null;
        String title;
        String accessibleFilePath = null;
        String password;
        File tempFile;

        title = password = null;
        tempFile = null;

        // The URI scheme picks the branch: content, file, or anything else. Any other scheme
        // leaves both title and path null.
        String action = intent.getScheme();
        Uri uri = intent.getData();
        String path = uri.getLastPathSegment();
        if (action.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            if (path != null && path.toLowerCase().startsWith("file://")) {		// content URI that wraps a file path
            	   String procPath = path.substring(7);
                int index = procPath.lastIndexOf('/');
                title = procPath.substring(index + 1);
                accessibleFilePath = procPath;
            } else {
                // Other content is streamed into a temporary file in 16 KB chunks so that initView
                // receives a local path. The file is named after the attachment, with separators
                // replaced.
                title = new ExtMailHelper().getAttachmentName(this, uri);
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = getContentResolver().openInputStream(uri);
                    tempFile = FileOperation.createTempFile(this, toFileName(title));
                    os = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[16384];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                    os.close();
                    is.close();
                    accessibleFilePath = tempFile.getAbsolutePath();
                } catch (IOException e) {
                    IOUtils.closeQuietly(os);
                    os = null;
                    if (tempFile != null) {
                        tempFile.delete();
                        tempFile = null;
                    }
                } finally {
                    IOUtils.closeQuietly(os);
                    IOUtils.closeQuietly(is);
                }
            }
        } else if (action.equalsIgnoreCase("file")) {
            // For file URIs the last path segment becomes the title, and the decoded path is
            // opened as it is.
            title = path;
            accessibleFilePath = uri.getPath();
        }

        String appName = getResources().getString(ResourceHelper.getStringId("cer_app_name"));
        // Falls back to the app name when no title could be derived.
        setTitle(title != null ? title : appName);

        boolean premierVersion = isPremierVersion();

        // tempFile is passed along so the state keeps the local copy, which MENU_SEND and
        // MENU_PROPERTIES prefer over the intent URI.
        rv.initView(uri, title, accessibleFilePath, password, tempFile, premierVersion);
    }

    /**
     * Replaces both slash kinds with underscores so the name forms a single file name. For
     * example, dir/a\b.pdf becomes dir_a_b.pdf, and null stays null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled, including ids that handleMenu has no case for.
        handleMenu(item.getItemId());
        return true;
    }

    @Override
    protected void onPause() {
        // Recent-document information is saved on every pause, before the superclass call.
        rv.saveRecent();
        super.onPause();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time it opens, after any text selection is
        // cancelled, so the items follow the current page count and view mode.
        rv.cancelSelectText(true);
        menu.clear();
        // id is the order value and goes up once per added item, so items appear in the order they
        // are added here.
        int id = 1;
        {
            if(!specialDonutVersion){
            	if(isSettingsEnabled()){
	            	menu.add(Menu.NONE, MENU_SETTINGS, id++, ResourceHelper.getStringId("cer_menu_settings"))
	                .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_settings"));
            	}
	            ExtMenuItemAction mAction = new ExtMenuItemAction(this);

	            Uri fileUri = getIntent().getData();
	            // Open and Save appear only when ExtMenuItemAction allows them for the launch URI.
	            if(mAction.canOpen(fileUri)){
	            menu.add(Menu.NONE, MENU_OPEN, id++, ResourceHelper.getStringId("cer_menu_open"))
	                    .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_open"));
	            }
	            if(mAction.canSave(fileUri)) {
	            menu.add(Menu.NONE, MENU_SAVE, id++, ResourceHelper.getStringId("cer_menu_save"))
	                    .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_save"));
	            }
            }
        }
        {
        	if (isPremierVersion()) {
                // The toggle offers whichever of reading view and page view is not currently
                // active.
                if (rv.isReadingView()) {
                    menu.add(Menu.NONE, MENU_PAGE_VIEW, id++, ResourceHelper.getStringId("cer_menu_page_view"))
                            .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_page_view"));
                } else {
                    menu.add(Menu.NONE, MENU_READING_VIEW, id++, ResourceHelper.getStringId("cer_menu_reading_view"))
                            .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_reading_view"));
                }
            } else {
            	menu.add(Menu.NONE, MENU_FIT_PAGE, id++, ResourceHelper.getStringId("cer_menu_fit_page"))
                .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_fit_page"));
            	menu.add(Menu.NONE, MENU_FIT_WIDTH, id++, ResourceHelper.getStringId("cer_menu_fit_width"))
                .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_fit_width"));
            }
            if (rv.getNumPages() > 1) {
                menu.add(Menu.NONE, MENU_GO_TO_PAGE, id++, ResourceHelper.getStringId("cer_menu_go_to_page"))
                    .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_go_to_page"));
            }
            if (isPremierVersion()) {
                menu.add(Menu.NONE, MENU_BOOKMARKS, id++, ResourceHelper.getStringId("cer_menu_bookmarks"))
                    .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_bookmarks"));
                // Find is offered only when a find bar was attached in onCreate.
                if (rv.getFindbar() != null) {
                    menu.add(Menu.NONE, MENU_FIND, id++, ResourceHelper.getStringId("cer_menu_find"))
                        .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_find"));
                }
                {
                	// Rotate is a submenu whose left and right children take the next order values
                	// from id.
                	SubMenu subMenu = menu.addSubMenu(Menu.NONE, MENU_ROTATE, id++, ResourceHelper.getStringId("cer_menu_rotate"))
                    	.setIcon(ResourceHelper.getDrawableId("cer_ic_menu_rotate"));
                    subMenu.add(Menu.NONE, MENU_ROTATE_LEFT, id++, ResourceHelper.getStringId("cer_menu_rotate_left"));
                    subMenu.add(Menu.NONE, MENU_ROTATE_RIGHT, id++, ResourceHelper.getStringId("cer_menu_rotate_right"));
                }
            }
        }
        
        {
        	if(!specialDonutVersion){
            menu.add(Menu.NONE, MENU_UPDATES, id++, ResourceHelper.getStringId("cer_menu_updates"))
                .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_updates"));
        	}
        	// Properties, About and Help are always added. Properties shows the wait dialog until
        	// the document has loaded.
        	menu.add(Menu.NONE, MENU_PROPERTIES, id++, ResourceHelper.getStringId("cer_menu_properties"))
            .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_properties"));
            menu.add(Menu.NONE, MENU_ABOUT, id++, ResourceHelper.getStringId("cer_menu_about"))
                .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_about"));
            menu.add(Menu.NONE, MENU_HELP, id++, ResourceHelper.getStringId("cer_menu_help"))
            .setIcon(ResourceHelper.getDrawableId("cer_ic_menu_help"));
        }
        return true;
    }

    @Override
    protected void onStop() {
        // The gesture detector is told about the stop before the superclass handles it.
        rv.multitouchGestureDetector.onStop();
        super.onStop();
    }

    /**
     * Public way into the bookmarks flow, with the same load check as the menu item.
     */
    public void showBookmarks() {
        handleMenu(MENU_BOOKMARKS);
    }

	@Override
	public int getNavigationType() {
		return 0;
	}
	
	@Override
	public void goTo(int page){
		// Jumps straight to the page with the same arguments that key and bookmark navigation use.
		rv.gotoPage(page, null, true, false);
	}
}
