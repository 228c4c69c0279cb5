package com.qo.android.quickcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.DialogFactory;
import com.qo.android.dialogs.menu.MenuItemAction;
import com.qo.android.filesystem.FileExtensions;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.multitouch.MultiTouchHelper;
import com.qo.android.multitouch.QOMTEngine;
import com.qo.android.multitouch.TouchEventListener;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.android.quickoffice.ViewersManager;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.LoaderThread;
import com.qo.android.utils.VersionHelper;
import com.qo.android.utils.mail.MailHelper;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base of the three document viewers. It lays out the viewer, reads the document named by the
 * intent, loads it on a LoaderThread, and handles the menu items, messages, dialogs and pinch
 * zoom the viewers share. Subclasses create their handler in their constructor and call
 * onCreate(Bundle, Handler, String) from onCreate(Bundle).
 */
public abstract class OfficeActivity extends Activity
{
    /** Window title text size in scaled pixels, used to fit the title to the screen width. */
    private static final float TITLE_TEXT_SIZE = 18;

    protected Handler handler;
    protected MenuItemAction menuItemAction;

    /** Shown in the title; the name of the opened document, or the viewer's default name. */
    public String documentFilename;
    /** The opened document: a file URI, or the content URI the document was read from. */
    public Uri documentUri;
    /** Null when the document was read from a content URI. */
    protected FileObject documentFileObject;
    /** Size in bytes of the opened document, file or stream. */
    protected long savedStreamSize;

    /** Pinch state of the view set up by initMTZoom. */
    protected TouchEventListener listener;
    private QOMTEngine mtEngine;

    private final FeedbackState feedbackState = new FeedbackState();
    private Dialog dialog;
    private int titleWidth;

    /**
     * What the viewer does after a save reports back (message 38): 0 stays and shows the toast,
     * 1 returns the toast text to the caller as "exitFeedback" and finishes, 2 shows the toast and
     * opens the file picker.
     */
    public static class FeedbackState
    {
        private int state = 0;

        public int getState()
        {
            return state;
        }

        public void reset()
        {
            state = 0;
        }

        public void enableSaveFeedbackWithExit()
        {
            state = 1;
        }

        public void enableSaveFeedbackWithOpenDocument()
        {
            state = 2;
        }
    }

    /**
     * Sets up the viewer and starts loading the document. A "document" extra (a path, mangled or
     * not) or a file URI is opened as a file; any other URI is read as a stream, named as the mail
     * attachment it came from. setDocumentFilename gives the viewer's default name first, which
     * the real name then replaces when there is one.
     */
    protected void onCreate(Bundle savedInstanceState, Handler handler, String layoutName)
    {
        this.handler = handler;
        requestWindowFeature(Window.FEATURE_PROGRESS);
        if (!FeatureHelper.hasNoIndeterminateProgress())
        {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        VersionHelper.init(this);
        // Viewers run in their own process, so the file system tables are set up again here.
        FileSystemUtil.updateFSPaths(this);
        if (FileSystemUtil.isNotInited())
        {
            FileSystemUtil.setOfficeFileTypes(new FileExtensions(this));
        }
        setContentView(ResourceHelper.getLayoutId(layoutName));
        createMenuItemAction();
        initOnCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String document = intent.getStringExtra("document");
        String path = null;
        InputStream stream = null;
        String name = null;
        if (document != null)
        {
            path = FileSystemUtil.demanglePath(document);
        }
        else if (uri != null && "file".equals(uri.getScheme()))
        {
            path = uri.getPath();
        }

        if (path != null)
        {
            documentFileObject = new FileObject(path);
            documentUri = Uri.fromFile(new File(path));
            savedStreamSize = new File(path).length();
            name = new File(path).getName();
        }
        else if (uri != null)
        {
            documentUri = uri;
            try
            {
                stream = getContentResolver().openInputStream(uri);
                // A provider's stream is usually a file descriptor, whose channel knows the size.
                savedStreamSize = stream instanceof FileInputStream ? ((FileInputStream) stream).getChannel().size()
                        : stream.available();
            }
            catch (Exception e)
            {
                Log.error("Can't read " + uri + ": ", e);
            }
            name = new MailHelper().getAttachmentName(this, uri);
        }

        setDocumentFilename(intent, name);
        if (name != null && name.length() > 0)
        {
            documentFilename = name;
        }
        calculateTitleWidth();
        updateTitle();

        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        // The loader reports 3, 14, 15 or 16 to the handler when it is done.
        new LoaderThread(path, stream, this, handler).start();
    }

    /**
     * Creates the menu actions; viewers with actions of their own override it.
     */
    protected void createMenuItemAction()
    {
        menuItemAction = new MenuItemAction(this);
    }

    /**
     * Finds the viewer's views once its layout is set, before the document is read.
     */
    public abstract void initOnCreate(Bundle savedInstanceState);

    /**
     * Gives the viewer's default document name for the intent's type; the name of the document
     * replaces it afterwards when one is known.
     */
    public abstract void setDocumentFilename(Intent intent, String filename);

    /** Called by LoaderThread on its own thread. */
    public abstract void openDocument(File file) throws Exception, OutOfMemoryError;

    /** Called by LoaderThread on its own thread. */
    public abstract void openDocument(InputStream stream) throws Exception, OutOfMemoryError;

    public abstract String getStringTitle();

    /** The extensions the file picker offers when "Open" is chosen in this viewer. */
    public abstract ArrayList<String> getActivityExtensions();

    public abstract View getRootFocus();

    /** Menu items that are not common to every viewer. */
    protected abstract void handleExtendedOptionsItemSelected(int selectedItemId);

    public Handler getHandler()
    {
        return handler;
    }

    public FeedbackState getFeedbackState()
    {
        return feedbackState;
    }

    public void startShowingProgressDialog()
    {
        setProgressBarIndeterminateVisibility(true);
    }

    public void stopShowingProgressDialog()
    {
        setProgressBarIndeterminateVisibility(false);
    }

    public void updateProgressBar()
    {
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Handles the messages every viewer shares: 49 shows the string whose id is in arg1, and 38
     * ends a save whose toast text is in obj, as the feedback state in arg1 says. Returns false
     * for any other message.
     */
    public boolean handleCommonMessage(Message message)
    {
        switch (message.what)
        {
            case 49:
                Toast.makeText(this, getString(message.arg1), Toast.LENGTH_SHORT).show();
                return true;
            case 38:
                String text = (String) message.obj;
                switch (message.arg1)
                {
                    case 1:
                        Intent data = new Intent();
                        data.putExtra("exitFeedback", text);
                        setResult(ViewersManager.RESULT_EXIT_FEEDBACK_MESSAGE_FROM_VIEWER, data);
                        finish();
                        break;
                    case 2:
                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                        menuItemAction.processOpen(this);
                        break;
                    default:
                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The width the title may take: the width of the screen.
     */
    public void calculateTitleWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        titleWidth = metrics.widthPixels;
    }

    /**
     * Shows getStringTitle, shortened in the middle so that both of its ends stay visible.
     */
    public void updateTitle()
    {
        String title = getStringTitle();
        if (title != null)
        {
            TextPaint paint = new TextPaint();
            paint.setTextSize(TITLE_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);
            setTitle(TextUtils.ellipsize(title, paint, titleWidth, TextUtils.TruncateAt.MIDDLE));
        }
    }

    /**
     * The document could not be opened; the viewer closes when the dialog does.
     */
    public void showErrorDialog()
    {
        showMessageDialog(ResourceHelper.getStringId("document_cannot_be_opened"), true);
    }

    /**
     * Shows the string with the given id; the viewer stays open.
     */
    public void showErrorDialog(int stringId)
    {
        showMessageDialog(stringId, false);
    }

    /**
     * The document did not fit in memory; the viewer closes when the dialog does.
     */
    public void showOOMDialog()
    {
        showMessageDialog(ResourceHelper.getStringId("out_of_memory"), true);
    }

    private void showMessageDialog(int stringId, final boolean finishOnClose)
    {
        releaseDialogs();
        setProgressBarVisibility(false);
        setProgressBarIndeterminateVisibility(false);
        dialog = DialogFactory.createAlertDialogBuilder(this).setText(stringId)
                .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                    }
                }).createDlg();
        if (finishOnClose)
        {
            // OK and Back both close the dialog, and either way the viewer closes with it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface d)
                {
                    finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Closes the dialog this activity shows, without its closing action.
     */
    public void releaseDialogs()
    {
        if (dialog != null)
        {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Sets up pinch zoom on the view: its pinch state is kept in listener, and where the build
     * has multi-touch the engine turns the activity's touch events into zoom on the view.
     */
    protected void initMTZoom(View view, ZoomListener zoomListener)
    {
        listener = new TouchEventListener(view, zoomListener);
        if (FeatureHelper.hasMultiTouch())
        {
            try
            {
                mtEngine = MultiTouchHelper.getEngine();
                mtEngine.setListener(listener);
                mtEngine.initEngine(this, (Zoomable) view);
            }
            catch (Exception e)
            {
                mtEngine = null;
                Log.error("initMTZoom: ", e);
            }
        }
    }

    public boolean isMultiTouchStarted()
    {
        return listener != null && listener.isMultitouchStarted();
    }

    /**
     * True from the start of a pinch until shortly after its end.
     */
    public boolean isWaitingMultiTouchStop()
    {
        return listener != null && listener.isMultitouchReadyToStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mtEngine != null)
        {
            mtEngine.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the zoom control while the menu is open, and enables every item but About and Help
     * only when disable is false.
     */
    public void handleOnPrepareOptionsMenu(Menu menu, boolean disable, ZoomListener zoomListener)
    {
        if (zoomListener != null)
        {
            zoomListener.showZoomControl(false);
        }
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != ResourceHelper.getMenuItemId("menu_about")
                    && item.getItemId() != ResourceHelper.getMenuItemId("menu_help"))
            {
                item.setEnabled(!disable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        handleOptionsItemSelected(item.getItemId());
        return true;
    }

    /**
     * About, Help and Go to are handled here; every other item goes to
     * handleExtendedOptionsItemSelected.
     */
    public void handleOptionsItemSelected(int selectedItemId)
    {
        if (selectedItemId == ResourceHelper.getMenuItemId("menu_about"))
        {
            menuItemAction.processAbout();
        }
        else if (selectedItemId == ResourceHelper.getMenuItemId("menu_help"))
        {
            menuItemAction.processHelp();
        }
        else if (selectedItemId == ResourceHelper.getMenuItemId("menu_goto"))
        {
            menuItemAction.processGoTo(this);
        }
        else
        {
            handleExtendedOptionsItemSelected(selectedItemId);
        }
    }

    /**
     * A document chosen in the picker that "Open" started goes back to the dispatcher, which
     * opens it, and this viewer closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ViewersManager.REQUEST_FILEPICKER && resultCode == RESULT_OK && data != null)
        {
            setResult(ViewersManager.RESULT_FILEPICKER_FROM_VIEWER, data);
            finish();
        }
    }

    @Override
    protected void onStop()
    {
        if (mtEngine != null)
        {
            mtEngine.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        releaseDialogs();
        super.onDestroy();
    }
}
