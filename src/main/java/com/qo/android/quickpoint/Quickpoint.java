/*
 * Shows PowerPoint presentations inside the shared office activity framework. initOnCreate wires
 * the slide view, sets Apache POI system properties and, from the intent's MIME type, loads
 * autoshape definitions and builds either a PPT or a PPTX adapter. The adapter is then the hub:
 * openDocument parses through it while a ProgressCallback drives the progress bar, goTo moves it
 * to a visible slide, and the menu handlers read its document. The adapter exists only after
 * initOnCreate has accepted the MIME type, so navigation, opening and menu actions that touch it
 * rely on that step having succeeded. The handler built in the constructor turns message codes
 * sent from here and elsewhere into finishing the activity or showing dialogs.
 */
package com.qo.android.quickpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.INavigable;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.utils.sih.SummaryInformationHelper;
import com.qo.android.utils.sih.SummaryInformationHelperFactory;
import com.qo.logger.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.common.RSProgress;
import org.apache.poi.hslf.model.ShapeFactory;
import org.apache.poi.xslf.usermodel.Presentation;

public class Quickpoint extends OfficeActivity implements INavigable
{
    private QuickpointView quickPointView = null;

    private View view = null;
    private DocumentAdapter adapter = null;
    private Menu menuToRefresh;
    private ProgressCallback progressCallback;
    private TextView slideNumber;

    private final static String PPT_MIME_TYPE = "application/vnd.ms-powerpoint";
    private final static String PPTX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    public Quickpoint()
    {
        // Messages that handleCommonMessage does not consume are dispatched on their what code: 14
        // finishes the activity, 15 shows the error dialog, 16 shows the out-of-memory dialog, and
        // any other code is ignored. openDocument sends 15 when parsing throws.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (!handleCommonMessage(msg))
                {
                    switch (msg.what)
                    {
                        case 14:
                            finish();
                            break;
                        case 15:
                            showErrorDialog();
                            break;
                        case 16:
                            showOOMDialog();
                            break;
                    }
                }
            }
        };
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Passes this activity's handler and the "quickpoint" tag to the shared OfficeActivity
        // setup.
        onCreate(icicle, handler, "quickpoint");
    }

    public DocumentAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Navigates to a passed slide. If the slide is hidden, sets to the first next not hidden slide,
     * or else to the nearest previous not hidden slide.
     */
    @Override
    public void goTo(int slideNumber)
    {
        final int total;
        // Callers pass 1-based slide numbers and the adapter uses 0-based indices, so goTo(3)
        // starts from index 2.
        int i = slideNumber - 1;
        if (adapter.isHiddenSlide(i))
        {
            total = adapter.getTotalSlides();
            boolean found = false;
            // Searches forward from the hidden index first. With 5 slides and indices 2 and 3
            // hidden, goTo(3) starts at 2, skips 3 and lands on index 4.
            for (int j = i; j < total; j++)
            {
                if (!adapter.isHiddenSlide(j))
                {
                    i = j;
                    found = true;
                    break;
                }
            }
            // Only when every later slide is hidden does it search backward. If all slides are
            // hidden, neither loop changes i and the requested index is kept.
            if (!found)
            {
                int j;
                for (j = i; j >= 0; j--)
                {
                    if (!adapter.isHiddenSlide(j))
                    {
                        i = j;
                        break;
                    }
                }
            }
        }
        // After the adapter moves, the view is told to redo its first paint and show the slide
        // number, the busy indicator starts, and invalidate schedules the redraw.
        adapter.setCurrentSlide(i);
        ((QuickpointView) view).setInitFirstRepaint();
        ((QuickpointView) view).setShowsSlideNumber(true);
        startShowingProgressDialog();
        view.invalidate();
    }

    @Override
    public int getMaxNavigationNumber()
    {
        return adapter.getTotalSlides();
    }

    @Override
    public int getNavigationType()
    {
        return 1;
    }

    @Override
    public void initOnCreate(Bundle savedInstanceState)
    {

        // Instantiate a QuickPointView which handels drawing
        // onto screen.
        quickPointView = (QuickpointView) findViewById(ResourceHelper.getViewId("quickpointview"));
        quickPointView.setParentContext(this);
        quickPointView.setFocusable(true);
        quickPointView.setFocusableInTouchMode(true);
        quickPointView.requestFocus();
        view = quickPointView;

        // Set system properties that control poi behavior
        System.setProperty("org.apache.poi.util.POILogger", "org.apache.poi.util.AndroidPOILogger");
        // Set before either adapter is created below, so they are in place before any parse.
        System.setProperty("org.apache.poi.hslf.DropUnknownRecords", "true");
        System.setProperty("org.apache.poi.hslf.DropZipRecords", "true");

        // Store process id
        StorageHelper.init(this, "qp");
        // The storage helper is initialised with the "qp" tag before the pid is stored; onDestroy
        // calls cleanup on it.
        StorageHelper.storePid();

        // Load autoshapes from xml and create apropry adapter
        Intent intent = getIntent();
        // A null MIME type makes the equals call throw, which the catch below turns into a logged
        // error and finish.
        String type = intent.getType();
        try
        {
            // Each branch loads the same autoshapes XML resource into the static table of the
            // library it uses, then builds its adapter around the view's handler.
            if (type.equals(PPT_MIME_TYPE))
            {
                ShapeFactory.autoShapesXML.loadFromXML(getResources().getXml(ResourceHelper.getXmlId("autoshapes")));
                adapter = new PPTAdapter(quickPointView.getHandler());
            }
            else if (type.equals(PPTX_MIME_TYPE))
            {
                Presentation.autoShapesXML.loadFromXML(getResources().getXml(ResourceHelper.getXmlId("autoshapes")));
                adapter = new PPTXAdapter(quickPointView.getHandler());
            }
            else
            {
                // Any other type ends the activity, and the return skips attaching an adapter to
                // the view.
                Log.error("Wrong MIME type for QP: " + type);
                finish();
                return;
            }
        }
        catch (Exception e)
        {
            Log.error(e);
            finish();
            return;
        }

        // Put adapter to our view
        quickPointView.setPPTAdapter(adapter);
        adapter.setNoSlideString(getString(ResourceHelper.getStringId("presentation_has_no_displayable_slides")));

        // Initialize various view for notifying user about current slide
        slideNumber = (TextView) this.findViewById(ResourceHelper.getViewId("slide_number"));
        quickPointView.setSlideNumber(slideNumber);
        // The slide number label starts hidden; the view receives it above and goTo asks the view
        // to show it.
        slideNumber.setVisibility(View.INVISIBLE);
        ZoomControls zoomControls = (ZoomControls) this.findViewById(ResourceHelper.getViewId("qp_zoom_controls"));
        quickPointView.setZoomControls(zoomControls);
    }

    @Override
    public void onDestroy()
    {
        // onStop also stops the view, so a normal shutdown reaches quickPointView.stop() more than
        // once.
        StorageHelper.cleanup();
        quickPointView.stop();
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        quickPointView.stop();
        super.onStop();
    }

    @Override
    public void onStart()
    {
        // Multitouch zoom is set up on every start, before the superclass start logic runs.
        super.initMTZoom(quickPointView, quickPointView.getZoomListener());
        super.onStart();
    }

    /** Opens document from a stream. */
    @Override
    public void openDocument(InputStream is) throws Exception, OutOfMemoryError
    {
        openDocument(is, null);
    }

    /** Opens document from a file. */
    @Override
    public void openDocument(File file) throws Exception, OutOfMemoryError
    {
        openDocument(null, file);
    }

    /** Opens document. */
    private void openDocument(InputStream inputStream, File file) throws Exception, OutOfMemoryError
    {
        // A fresh callback is created for each open, so progress state never carries over between
        // documents.
        progressCallback = new ProgressCallback((Context) this);

        long measureMsStart = System.currentTimeMillis();
        try
        {
            // A non-null file wins. The two public overloads each pass exactly one non-null
            // source.
            if (file != null)
                adapter.openDocument(file, progressCallback);
            else
                adapter.openDocument(inputStream, progressCallback);
        }
        catch (Exception ex)
        {
            // A parse exception is not rethrown. It is logged and reported as message 15, and
            // execution continues, so the timing log and the posted UI reset run in both cases.
            // OutOfMemoryError is not caught here and reaches the caller.
            Log.error("openDocument: ", ex);
            Message msg = new Message();
            msg.what = 15;
            handler.sendMessage(msg);
        }

        Log.info("Document was parsed by POI in " + (System.currentTimeMillis() - measureMsStart) + " ms.");

        // Progress and menu updates are posted to the view's message queue instead of being done
        // inline.
        view.post(new Runnable()
        {
            public void run()
            {
                setProgressBarIndeterminate(true);
                setProgressBarVisibility(false);
                refreshMenu();
                setProgressBarIndeterminateVisibility(false);
                view.requestLayout();
            }
        });
    }

    private void refreshMenu()
    {
        // menuToRefresh is set only once onPrepareOptionsMenu has run, so nothing is refreshed
        // before the menu first appears. The call with true is followed by onPrepareOptionsMenu,
        // which repeats it with the flag computed from the adapter's current document.
        if (menuToRefresh != null)
        {
            handleOnPrepareOptionsMenu(menuToRefresh, true, quickPointView.getZoomListener());
            onPrepareOptionsMenu(menuToRefresh);
        }
    }

    /** Handler of the options menu creation. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(ResourceHelper.getLayoutId("quickpoint_menu"), menu);
        return true;
    }

    @Override
    protected void handleExtendedOptionsItemSelected(int id)
    {
        if (id == ResourceHelper.getMenuItemId("menu_properties"))
        {
            long size;
            // Opening from a file gives the size from the file object. Otherwise the size of the
            // saved stream is used.
            if (documentFileObject != null)
            {
                size = documentFileObject.size();
            }
            else
            {
                size = savedStreamSize;
            }
            // Document properties come from the adapter's parsed slideshow, which
            // onPrepareOptionsMenu checks against null.
            SummaryInformationHelper sih = SummaryInformationHelperFactory.createSummaryInformationHelper(adapter.getSlideShowDocument());
            menuItemAction.processProperties(documentFileObject, sih, size, documentFilename);
        }
        else if (id == ResourceHelper.getMenuItemId("menu_picker"))
        {
            menuItemAction.processOpen(this);
        }
        else if (id == ResourceHelper.getMenuItemId("menu_quickpoint_save"))
        {
            menuItemAction.processAttachmentSave(documentUri, documentFilename, handler);
        }
    }

    /** Handler of the options menu preparation. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Kept so refreshMenu can re-prepare this menu after a document finishes loading.
        menuToRefresh = menu;
        handleOnPrepareOptionsMenu(menu, adapter == null || adapter.getSlideShowDocument() == null, quickPointView.getZoomListener());
        return true;
    }

    @Override
    public void startShowingProgressDialog()
    {
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void stopShowingProgressDialog()
    {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void setDocumentFilename(Intent intent, String title)
    {
        // Ignores both arguments and always sets the same file name, which getStringTitle returns.
        documentFilename = "Presentation1.ppt";
    }

    @Override
    public String getStringTitle()
    {
        return this.documentFilename;
    }

    @Override
    public ArrayList<String> getActivityExtensions()
    {
        return FileSystemUtil.pointExtensions();
    }

    @Override
    public View getRootFocus()
    {
        return quickPointView;
    }

    /**
     * Receives per-item progress from the POI loader and maps it onto the activity's progress bar
     * on a 0 to 10000 scale. setTotalItems resets the counter and picks a step, and each
     * nextItemCallback adds one step. Both post their updates to the view, so progress and step
     * are only changed on that queue.
     */
    public class ProgressCallback implements RSProgress
    {
        private Context context;

        private float progress;
        private float step;

        public ProgressCallback(Context context)
        {
            this.context = context;
        }

        public boolean nextItemCallback()
        {
            view.post(new Runnable()
            {
                public void run()
                {
                    progress += step;
                    // Values that reach 10000 or more are not passed on to the progress bar.
                    if (progress < 10000f)
                        setProgress((int) progress);
                }
            });
            // Returns the stop flag so the loader can check after each item whether to abandon
            // loading.
            return loaderShouldStop;
        }

        public void setTotalItems(final int count)
        {
            view.post(new Runnable()
            {
                public void run()
                {
                    progress = 0f;
                    // Under 1000 items the bar can reach the full 10000: 200 items give a step of
                    // 50. From 1000 items on, all the items together fill only 3500: 2000 items
                    // give 1.75 each. Zero items give an infinite step by float division, so the
                    // range check above then skips every update.
                    step = count < 1000 ? 10000f / count : 3500f / count;
                }
            });
        }

        public Context getContext()
        {
            return context;
        }
    }

    /**
     * Volatile so a value written on one thread is visible to the thread running nextItemCallback.
     */
    private volatile boolean loaderShouldStop = false;

}
