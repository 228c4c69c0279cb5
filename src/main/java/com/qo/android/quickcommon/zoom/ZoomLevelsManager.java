/*
 * Keeps a table of zoom scales addressed by level index, together with a current and a previous
 * index, an optional fit scale and a free scale. getZoomScale resolves the effective scale in
 * priority order: a set fit scale, then the current level's entry, then the free scale when the
 * current index equals FREE_ZOOM. Methods that change the level keep previous as the place to
 * return to, and setting or stepping a level clears the fit scale. Subclasses supply zoom() and
 * the view hooks that ZoomListener calls after each change.
 */
package com.qo.android.quickcommon.zoom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.qo.logger.Log;

public abstract class ZoomLevelsManager {

    /**
     * This is a marker stored in currentZoomLevel, not a real table index; getZoomScale reads
     * freeZoom instead of the table for it.
     */
    public static final int FREE_ZOOM = 100;

    protected int currentZoomLevel;

    protected int previousZoomLevel;

    protected float freeZoom;

    protected int DEFAULT_ZOOM_LEVEL;

    /**
     * This is compared against a float, so a fit scale of exactly -1 cannot be told apart from
     * having no fit.
     */
    public final int NO_FIT_SCALE = -1;

    float[] zoomLevels;

    float fitZoomScale = -1f;

    /**
     * Only setZoomLevels applies this value, and it stays 1.0 if initScreenDensities is overridden
     * without setting it.
     */
    private float screenDensityScale = 1.0f;

    public ZoomLevelsManager(Context context, float[] _zoomLevels, int _DEFAULT_ZOOM_LEVEL) {
        zoomLevels = _zoomLevels;
        DEFAULT_ZOOM_LEVEL = _DEFAULT_ZOOM_LEVEL;

        currentZoomLevel = _DEFAULT_ZOOM_LEVEL;
        previousZoomLevel = currentZoomLevel;

        fitZoomScale = NO_FIT_SCALE;

        initScreenDensities(context);

        // The fit scale was just cleared and current is the default level, so freeZoom starts at
        // the default level's table scale.
        freeZoom = getZoomScale();
    }

    /**
     * Sets proper display-depended density scale
     * 
     * @param context
     */
    protected void initScreenDensities(Context context) {
        // The context must be an Activity, because the cast fails for any other Context.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensityScale = metrics.scaledDensity;
    }

    public void setFitZoomScale(float fitScale) {
        fitZoomScale = fitScale;
    }

    public void clearFitZoomScale() {
        fitZoomScale = NO_FIT_SCALE;
    }

    public float getZoomScale() {
        // Example: with levels {0.5, 1, 2}, no fit and current 2, this returns 2; with current
        // FREE_ZOOM it returns freeZoom; any fit scale wins over both.
        return fitZoomScale != NO_FIT_SCALE ? fitZoomScale : currentZoomLevel != FREE_ZOOM ? zoomLevels[currentZoomLevel] : freeZoom;
    }

    public int getCurrentZoomLevel() {
        return currentZoomLevel;
    }

    public float getPrevZoomScale() {
        // There is no FREE_ZOOM handling here, so previous must be a real table index.
        return zoomLevels[previousZoomLevel];
    }

    public void setCurrentZoomLevel(int _currentZoomLevel) {
        currentZoomLevel = _currentZoomLevel;
        fitZoomScale = NO_FIT_SCALE;
    }

    public int getPrevZoomLevel() {
        return previousZoomLevel;
    }
    
    public void setZoomLevels(float[] _zoomLevels) {
        // Copies the array so the caller's values are not scaled in place, unlike the constructor,
        // which keeps the passed reference unscaled.
        zoomLevels = new float[_zoomLevels.length];
        System.arraycopy(_zoomLevels, 0, zoomLevels, 0, _zoomLevels.length);
        
        // amend metrics-depended scale for Android
        for (int i = 0; i < zoomLevels.length; i++) {
            zoomLevels[i] *= screenDensityScale;
        }
    }

    public void setPrevZoomLevel(int _previousZoomLevel) {
        fitZoomScale = NO_FIT_SCALE;
        previousZoomLevel = _previousZoomLevel;
    }

    public void reCalcZoomLevels(float baseScale, float[] _zoomLevels) {
        freeZoom = getZoomScale();
        // The check runs before the table is rescaled, so a view at the old minimum, or below the
        // new base, moves to baseScale. For example, with minimum 0.5, current scale 0.5 and base
        // 0.8, freeZoom becomes 0.8.
        if (freeZoom == getMinimumZoom() || baseScale > freeZoom) {
            freeZoom = baseScale;
        }

        for (int i = 0; i < zoomLevels.length; i++) {
            // The table is rebuilt from the template without the density factor, so the template
            // needs at least as many entries as the table.
            zoomLevels[i] = _zoomLevels[i] * baseScale;
        }
    }

    public void swapDefaultAndPrevious(int levelForSwap) {
        // Away from the default level, this remembers the level and goes to the default. At the
        // default, it returns to previous, or to levelForSwap if previous is also the default.
        // With default 1 and current 3, one call gives current 1 and previous 3; a second call
        // gives current 3 and previous 1.
        if (currentZoomLevel != DEFAULT_ZOOM_LEVEL) {
            previousZoomLevel = currentZoomLevel;
            currentZoomLevel = DEFAULT_ZOOM_LEVEL;
        }
        else {
            if (previousZoomLevel == DEFAULT_ZOOM_LEVEL) {
                currentZoomLevel = levelForSwap;
            }
            else {
                currentZoomLevel = previousZoomLevel;
            }
            previousZoomLevel = DEFAULT_ZOOM_LEVEL;
        }
        zoom();
    }

    public void incZoomLevel(int by) {
        Log.debug("incZoomLevel " + by);

        if (by >= 0) {
            if (fitZoomScale != NO_FIT_SCALE) {
                // Finds the pair of levels that strictly encloses the fit scale and moves to the
                // upper one. A fit equal to a level, or outside the table, changes no index, but
                // the fit is still cleared below.
                for (int i = 0; i < zoomLevels.length - 1; i++) {
                    if (fitZoomScale > zoomLevels[i] && fitZoomScale < zoomLevels[i + 1]) {
                        previousZoomLevel = i;
                        currentZoomLevel = i + 1;
                        break;
                    }
                }
            }
            else {
                if (currentZoomLevel < zoomLevels.length - 1) {
                    previousZoomLevel = currentZoomLevel;

                    // The result is clamped to the last index: with three levels, current 1 and by
                    // 5 gives 2.
                    currentZoomLevel = Math.min(currentZoomLevel + by, zoomLevels.length - 1);
                }
            }
        }
        else {
            if (fitZoomScale != NO_FIT_SCALE) {
                for (int i = 0; i < zoomLevels.length - 1; i++) {
                    if (fitZoomScale > zoomLevels[i] && fitZoomScale < zoomLevels[i + 1]) {
                        previousZoomLevel = i + 1;
                        currentZoomLevel = i;
                        break;
                    }
                }
            }
            else {
                // A free scale is first mapped to a table index, so the step starts from a real
                // level.
                int level = currentZoomLevel == FREE_ZOOM ? nearestZoom(freeZoom) : currentZoomLevel;
                if (level > 0) {
                    previousZoomLevel = level;

                    // The result is clamped at 0: level 1 with by -3 gives 0.
                    currentZoomLevel = Math.max(level + by, 0);
                }
            }
        }
        // The fit is always cleared, so afterwards the scale comes from the current index.
        clearFitZoomScale();
    }

    public int getZoomLevelsSize() {
        return zoomLevels.length;
    }

    public boolean canZoomOut() {
        return fitZoomScale == NO_FIT_SCALE ? getCurrentZoomLevel() > 0 : fitZoomScale > zoomLevels[0];
    }

    public boolean canZoomIn() {
        return fitZoomScale == NO_FIT_SCALE ? getCurrentZoomLevel() < getZoomLevelsSize() - 1 : fitZoomScale < zoomLevels[zoomLevels.length - 1];
    }

    public void setFreeZoom(float zoom) {
        setCurrentZoomLevel(ZoomLevelsManager.FREE_ZOOM);
        freeZoom = zoom;
    }

    public int nearestZoom(float zoom) {
        int index;
        // Assumes ascending levels. It returns the first level, among all but the last, that is at
        // least zoom; otherwise the last index if zoom reaches it, else the one before. With {0.5,
        // 1, 2}, 0.7 gives 1, 1.5 gives 1 and 3 gives 2.
        for (index = 0; index < zoomLevels.length - 1; index++) {
            if (zoom <= zoomLevels[index]) {
                return index;
            }
        }
        index = zoom >= zoomLevels[zoomLevels.length - 1] ? zoomLevels.length - 1 : zoomLevels.length - 2;

        return index;
    }

    public float getMinimumZoom() {
        return zoomLevels[0];
    }

    public float getMaximumZoom() {
        return zoomLevels[zoomLevels.length - 1];
    }

    public abstract void zoom();

    public abstract void updateView();

    public abstract void startTaskHidingZoom();

    public abstract void setVisibilityOfPageNumber(int visiblity);
}
