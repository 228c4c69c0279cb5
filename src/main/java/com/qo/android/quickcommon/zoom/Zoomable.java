package com.qo.android.quickcommon.zoom;

public interface Zoomable {
    
    float getZoom();
    
    /**
     * Sets a preview for the given zoom, used during gestures
     */
    void setPreviewZoom(float zoom);
    
    /**
     * Permanently sets the zoom, putting it into free zoom.
     */
    void setFreeZoom(float zoom);
    
    float getMinimumZoom();
    
    float getMaximumZoom();
}
