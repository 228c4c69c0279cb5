/*
 * Maps a gesture fraction onto a linear zoom range and writes the result straight into the
 * zoom-level table. The current and previous indices pick which table entry a gesture or a step
 * edits. After each change the other index is parked on the default level, so a later swap can
 * return to it. The gesture setters and the swap call zoom(), but the step methods do not.
 */
package com.qo.android.quickcommon.zoom;

public abstract class ZoomLevelsGestureManager extends ZoomLevelsManager {

    /**
     * Both range fields are static, so each construction overwrites the range for every instance,
     * and the constructor arguments replace these initial values.
     */
    private static float ZOOM_MAX = 0.1f;
    private static float ZOOM_MIN = 10f;
    private static final float ZOOM_STEP = 0.1f;

    public ZoomLevelsGestureManager(float[] _zoomLevels, int _DEFAULT_ZOOM_LEVEL, float _ZOOM_MAX, float _ZOOM_MIN) {
        super(null, _zoomLevels, _DEFAULT_ZOOM_LEVEL);
        // This overrides the super constructor's start at the default level, so the table needs at
        // least indices 0 and 1.
        currentZoomLevel = 0;
        previousZoomLevel = 1;
        
        ZOOM_MAX = _ZOOM_MAX;
        ZOOM_MIN = _ZOOM_MIN;
    }

    public void setCurrentZoomScale(float _scale) {
        float boundScale = boundScale(_scale);
        
        if (currentZoomLevel == DEFAULT_ZOOM_LEVEL) {
            currentZoomLevel = previousZoomLevel;

            previousZoomLevel = DEFAULT_ZOOM_LEVEL;
        }

        zoomLevels[currentZoomLevel] = boundScale;

        zoom();
    }

    private float boundScale(float _scale) {
        // Linear map: 0 gives the ZOOM_MIN value and 1 gives ZOOM_MAX. With a range of 0.5 to 2, a
        // fraction of 0.5 gives 0.5 + 1.5 * 0.5 = 1.25.
        return ZOOM_MIN + (ZOOM_MAX - ZOOM_MIN) * _scale;
    }

    public void setPreviousZoomScale(float _scale) {
        float boundScale = boundScale(_scale);
        
        if (previousZoomLevel == DEFAULT_ZOOM_LEVEL) {
            previousZoomLevel = currentZoomLevel;

            currentZoomLevel = DEFAULT_ZOOM_LEVEL;
        }

        zoomLevels[previousZoomLevel] = boundScale;

        zoom();
    }

    public void incZoomLevel() {
        currentZoomLevel = previousZoomLevel;
        previousZoomLevel = DEFAULT_ZOOM_LEVEL;

        // After one call, previous is the default level, so a second call adjusts the default
        // entry itself.
        zoomLevels[currentZoomLevel] += ZOOM_STEP;
    }

    public void decZoomLevel() {
        // Steps down only while the entry exceeds the step, so 0.15 becomes 0.05 but 0.1 is left
        // alone, which keeps the scale above zero.
        if (zoomLevels[previousZoomLevel] > ZOOM_STEP) {
            currentZoomLevel = previousZoomLevel;

            previousZoomLevel = DEFAULT_ZOOM_LEVEL;

            zoomLevels[currentZoomLevel] -= ZOOM_STEP;
        }
    }

    public void swapDefaultAndPrevious() {
        if (currentZoomLevel != DEFAULT_ZOOM_LEVEL) {
            previousZoomLevel = currentZoomLevel;
            currentZoomLevel = DEFAULT_ZOOM_LEVEL;
        }
        else {
            if (previousZoomLevel == DEFAULT_ZOOM_LEVEL) {
                currentZoomLevel = DEFAULT_ZOOM_LEVEL + 1;
            }
            else {
                currentZoomLevel = previousZoomLevel;
            }
            previousZoomLevel = DEFAULT_ZOOM_LEVEL;
        }
        zoom();
    }
}
