/*
 * Connects a ZoomLevelsManager to the slide view and the activity. It redraws the view and shows a
 * progress dialog on updateView, recalculates scroll limits on zoom, toggles the slide number and
 * hides the zoom control through a posted task.
 */
package com.qo.android.quickpoint;

import android.view.View;

import com.qo.android.quickcommon.zoom.ZoomLevelsManager;

/**
 * Controller for managing zoom operation.
 * 
 */
public class PointZoomLevelsManager extends ZoomLevelsManager {

    static final int DEFAULT = 0;
    QuickpointView pageControl;
    Quickpoint uiNotifyInterface;

    public PointZoomLevelsManager(Quickpoint _uiNotifyInterface, QuickpointView _pageControl, float[] _zoomLevels) {
        // Cloned so that later changes to the caller's array leave the base class's levels
        // unchanged; DEFAULT is the starting level index.
        super(_uiNotifyInterface, _zoomLevels.clone(), DEFAULT);
        uiNotifyInterface = _uiNotifyInterface;
        pageControl = _pageControl;
    }
    
    @Override
    public void updateView() {
        pageControl.updateView();
        uiNotifyInterface.startShowingProgressDialog();
    }
    
    public boolean canGestureTurnSlide() {
        //slide can only be gesture-turned when zoom level is at or below DEFAULT_ZOOM_LEVEL.
        return getCurrentZoomLevel() <= DEFAULT_ZOOM_LEVEL;
    }

    @Override
    public void zoom() {
        pageControl.calcMaxScroll();
    }

    @Override
    public void setVisibilityOfPageNumber(int visibility) {
        if (visibility == View.VISIBLE) {
            pageControl.showSlideNumber = true;
            pageControl.showPageNumber(false);
        } else if (visibility == View.INVISIBLE) {
            pageControl.hideSlideNumber();
        }
    }

    @Override
    public void startTaskHidingZoom() {
        // Posted so the zoom control is hidden on the view's own thread.
        pageControl.post(new Runnable() {
            @Override
            public void run() {
                pageControl.getZoomListener().showZoomControl(false);
            }
        });
    }
}
