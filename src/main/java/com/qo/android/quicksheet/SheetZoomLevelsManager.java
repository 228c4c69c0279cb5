package com.qo.android.quicksheet;

import android.util.DisplayMetrics;
import android.view.View;

import com.qo.android.quickcommon.zoom.ZoomLevelsManager;
import com.qo.android.utils.FeatureHelper;

/**
 * QuickSheet's implementation of the {@link ZoomLevelsManager} class.
 * <p>
 * The class overrides {@link #updateView()} method so that it only starts showing the progress dialog
 * of the spreadsheet instead of updating the view directly.
 */
public class SheetZoomLevelsManager extends ZoomLevelsManager {

	/**
	 * Every zoom table has six entries, so the DEFAULT position passed to the superclass exists in
	 * each of them.
	 */
	private static final float[] HVGA_320x480_BASE_G1_ZOOM_LEVELS = { 0.75F, 1, 1.25F, 1.5F, 2, 2.5F };

	private static final float[] HVGA_320x480_ZOOM_LEVELS = { .5F, .75F, 1, 1.25F, 1.5F, 2 };

	private static final float[] WSVGA_1024x600_ZOOM_LEVELS = { .25F, .5F, .75F, 1, 1.25F, 1.5F };

	/**
	 * Read as a position in the chosen table, 3 picks 1.5 from the base table, 1.25 from the 320px
	 * table and 1 from the wide table.
	 */
	private static final int DEFAULT = 3;

	private View view;

	private Quicksheet uiNotifyInterface;

        /**
         * @param _uiNotifyInterface
         *           {@link SheetZoomLevelsManager#uiNotifyInterface}
         */
        public SheetZoomLevelsManager(Quicksheet _uiNotifyInterface) {
		super(_uiNotifyInterface, applyMetrics(_uiNotifyInterface), DEFAULT);
		uiNotifyInterface = _uiNotifyInterface;
	}

        /**
         * @param view
         *           {@link SheetZoomLevelsManager#view}
         */
        public void setView(View view) {
		this.view = view;
	}

	/**
	 * Determines the correct zoom-levels by the device metrics.
	 * <p>
	 * If {@link FeatureHelper#hasExtendedQSZoomLevels()} returns
	 * {@code false} then always the base zoom-levels are used.
	 * <p>
	 * Otherwise the zoom-levels are determined on basis of the devices' display dimensions. If the smallest side of the devices' display is higher then 320px (i.e. not HVGA)
	 * then the wide zoom-levels are used.
	 * 
         * @param _uiNotifyInterface
         * @return array of zoom-levels
	 */
	private static float[] applyMetrics(Quicksheet _uiNotifyInterface) {
		float[] zoomLevels = HVGA_320x480_BASE_G1_ZOOM_LEVELS;
		if (FeatureHelper.hasExtendedQSZoomLevels()) {
			zoomLevels = HVGA_320x480_ZOOM_LEVELS;
			DisplayMetrics dm = new DisplayMetrics();
			_uiNotifyInterface.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The smaller side decides, so 320x480 portrait and 480x320 landscape both keep the
			// 320px table, while 600x1024 moves to the wide one.
			if (Math.min(dm.widthPixels, dm.heightPixels) > 320) {
				zoomLevels = WSVGA_1024x600_ZOOM_LEVELS;
			}
		}
		return zoomLevels;
	}

	@Override
	public void updateView() {
		uiNotifyInterface.startShowingProgressDialog();
	}

	@Override
	public void zoom() {
		uiNotifyInterface.onZoom();
	}

	@Override
	public void setVisibilityOfPageNumber(int visibility) {
		// empty implementation
	}

	@Override
	public void startTaskHidingZoom() {
		// Posted to the view's queue so the hiding runs on the UI thread; setView must have been
		// called before this, or view is null here.
		view.post(new Runnable() {

                        /**
                         * Hides the zoom control on the UI thread
                         */
                        @Override
			public void run() {
				uiNotifyInterface.getZoomListener().showZoomControl(false);
			}
		});
	}

}
