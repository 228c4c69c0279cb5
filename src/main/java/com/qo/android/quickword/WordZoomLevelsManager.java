/*
 * Supplies the word view's zoom level arrays to the shared zoom manager and keeps separate zoom
 * state for page layout and for the other layout mode. The constructor picks the level array and
 * default index from the page layout flag. setPageLayout saves the active level, previous level
 * and free zoom into the fields of the mode being left, then restores those of the mode being
 * entered. View updates go to the Quickword activity, while zooming and page number visibility go
 * to the page control.
 */
package com.qo.android.quickword;

import com.qo.android.quickcommon.zoom.ZoomLevelsManager;

public class WordZoomLevelsManager extends ZoomLevelsManager
{
    private static final int DEFAULT_ZOOM_LEVEL_PL = 0;
    private static final int DEFAULT_ZOOM_LEVEL_RL = 2;
    /**
     * Index 2 here is 1.0, so the default outside page layout is 100%. In page layout the default
     * is index 0, which is 0.35.
     */
    private static final float [] zoomLevelsRL = new float [] { 0.50F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F, 2.5F };
    private static final float [] zoomLevelsPL = new float [] { 0.35F, 0.5F, 0.75F, 1F, 1.5F, 2.0F };
    /**
     * Each mode's saved state is only read and written in setPageLayout, and it starts at that
     * mode's default.
     */
    private int currentZoomLevelRL = DEFAULT_ZOOM_LEVEL_RL;
    private int previousZoomLevelRL = DEFAULT_ZOOM_LEVEL_RL;
    private int currentZoomLevelPL = DEFAULT_ZOOM_LEVEL_PL;
    private int previousZoomLevelPL = DEFAULT_ZOOM_LEVEL_PL;
    private float freeZoomRL = zoomLevelsRL[DEFAULT_ZOOM_LEVEL_RL];
    private float freeZoomPL = zoomLevelsPL[DEFAULT_ZOOM_LEVEL_PL];

    PageControl pageControl;
    Quickword uiNotifyInterface;


    public WordZoomLevelsManager(Quickword _uiNotifyInterface, PageControl _pageControl, boolean _pageLayout)
    {
        // The base class receives only the array and default index for the starting mode; the
        // other mode's values wait in the fields above.
        super(_uiNotifyInterface, _pageLayout ? zoomLevelsPL : zoomLevelsRL, _pageLayout ? DEFAULT_ZOOM_LEVEL_PL : DEFAULT_ZOOM_LEVEL_RL);
        this.uiNotifyInterface = _uiNotifyInterface;
        this.pageControl = _pageControl;
    }

    @Override
    public void updateView()
    {
        uiNotifyInterface.updateProgressBar();
    }

    @Override
    public void zoom()
    {
        pageControl.zoom();
    }

    @Override
    public void setVisibilityOfPageNumber(int visibility)
    {
        pageControl.setVisibilityOfPageNumber(visibility);
    }

    public void setPageLayout(boolean pageLayout)
    {
        if (pageLayout)
        {
            // The outgoing mode must be saved before the restore below, because the restore
            // overwrites the base class state that is read here.
            currentZoomLevelRL = getCurrentZoomLevel();
            previousZoomLevelRL = getPrevZoomLevel();
            freeZoomRL = freeZoom;
            
            setCurrentZoomLevel(currentZoomLevelPL);
            setPrevZoomLevel(previousZoomLevelPL);
            freeZoom = freeZoomPL;
            setZoomLevels(zoomLevelsPL);
            // The default index is switched together with the array, so it always points into the
            // active array: 0 for page layout, 2 otherwise.
            DEFAULT_ZOOM_LEVEL = DEFAULT_ZOOM_LEVEL_PL;
        }
        else
        {
            currentZoomLevelPL = getCurrentZoomLevel();
            previousZoomLevelPL = getPrevZoomLevel();
            freeZoomPL = freeZoom;

            setCurrentZoomLevel(currentZoomLevelRL);
            setPrevZoomLevel(previousZoomLevelRL);
            freeZoom = freeZoomRL;
            setZoomLevels(zoomLevelsRL);
            DEFAULT_ZOOM_LEVEL = DEFAULT_ZOOM_LEVEL_RL;
        }
    }

    @Override
    public void startTaskHidingZoom()
    {
        // Hiding the zoom control is posted to the page control's queue, so it runs later on the
        // UI thread instead of inside this call.
        pageControl.post(new Runnable()
        {
            public void run()
            {
                uiNotifyInterface.getZoomListener().showZoomControl(false);
            }
        });
    }

}
