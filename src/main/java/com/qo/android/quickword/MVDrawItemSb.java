/*
 * Lays out a paragraph's QOSerializableStringBuilder with QOStaticLayout and rasterizes it into an
 * ARGB_4444 bitmap. Both the layout and the bitmap stay cached until flushItem, zoom or a
 * selection change clears them. Search hits are kept as parallel start/end index lists;
 * setSelection drops the caches so the next getBitmap adds background spans, giving the span at
 * index chs the current-highlight colour. dropSelection removes only spans flagged as selection.
 * getHeight measures through a layout alone, while getBitmap reports each new bitmap to
 * IDrawItemsManager.addIndex and fires the one-shot createBmpNotifyInterface.
 */
package com.qo.android.quickword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.spans.QOImageSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.ColorParser;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;

/**
 * Class used to organize Bitmap, which represents different elements and process its methods with it.
 *
 */
public final class MVDrawItemSb extends MVDrawItemBase implements IHighlightable {
	private static final long serialVersionUID = 121529345L;
	private ArrayList<Integer> startSelection;
	private ArrayList<Integer> endSelection;
	/**
	 * Static and shared by all instances; -1 means not yet loaded from resources, and initColors
	 * fills both colours once.
	 */
	private static int highlightColor = -1;
	private static int currentHighlight = -1;
	private int chs = -1; //Current highlighted span
	private boolean isSelected = false;
	
	/**
	 * The only content that is serialized; the layout is transient and rebuilt from this on
	 * demand.
	 */
	private QOSerializableStringBuilder sb;
	private transient QOStaticLayout stLayout;

	/**
	 * Constructor to be used to remap result of Workbook layout
	 */
	public MVDrawItemSb(QOSerializableStringBuilder _sb, int sectionDescrKey,
			UIViewInterface _uiViewInterface, int _leftIndent, int _rightIndent, int index, String strBackColor) {
		super(sectionDescrKey, _uiViewInterface, index);
		leftIndent = _leftIndent;
		rightIndent = _rightIndent;
		sb = _sb;
		stLayout = null;
		setBackGroundColor(strBackColor);
		initColors(_uiViewInterface);
	}

	/**
	 * Constructor used to protect highlighted span in text
	 */
	public MVDrawItemSb(QOSerializableStringBuilder _sb, UIViewInterface _uiViewInterface) {
		super(-1, _uiViewInterface, -1);
		sb = _sb;
		stLayout = null;
		initColors(_uiViewInterface);
	}

	private void initColors(UIViewInterface _uiViewInterface) {
		if (highlightColor == -1) {
			highlightColor  =  _uiViewInterface.getContext().getResources().getColor(ResourceHelper.getColorId("QW_highlightAll"));
		}
		if(currentHighlight == -1) {
			currentHighlight = _uiViewInterface.getContext().getResources().getColor(ResourceHelper.getColorId("QW_highlightCurrent")); 
		}
	}

	public QOSerializableStringBuilder getSb() {
		return sb;
	}
	
	public void setSb(QOSerializableStringBuilder _sb){
	    sb = _sb;
	}

	public void setSelectionRect(RectF rect) {

	}

	public int getHeight(int cxToFit, boolean fitInWidth, IDrawItemsManager manager) {
		// Prefers the cached layout, then the cached bitmap's height, and only otherwise builds a
		// layout, never a bitmap. The layout width is cxToFit minus both unscaled indents, raised
		// to cxToFit minus QWUtils.getIntPercentage(cxToFit, 75) when the indents leave less than
		// that.
		setBitmapParameters(cxToFit, fitInWidth);
		int height;
		if (stLayout != null) {
			height = stLayout.getHeight();
		}
		else if (bmp != null) {
			height = bmp.getHeight();
		}
		else {
			QOAlignmentSpan.QOAlignment sla = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
			Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
			int widthToFit = cxToFit - rightIndent - leftIndent;
			final int minDrawWidth = (cxToFit - QWUtils.getIntPercentage(cxToFit, 75));
			if (widthToFit < minDrawWidth) {
				widthToFit = minDrawWidth;
			}

			stLayout = new QOStaticLayout(sb, getTextPaint(), widthToFit, la, sla, 1f, 1f, false);

			height = stLayout.getHeight();
		}
		return height;
	}

	public int getHeightNoCreate(int width, final IDrawItemsManager manager) {
		// Always replaces any cached layout with one at exactly this width, with no indent
		// subtraction, so later getStaticLayout() calls see this width.
		stLayout = new QOStaticLayout(sb, getTextPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				QOAlignmentSpan.QOAlignment.ALIGN_NORMAL, 1f, 1f, false);
		return (stLayout == null) ? 0 : stLayout.getHeight();
	}
	
	public int getHeightNoCreate(){
	    return (stLayout == null) ? 0 : stLayout.getHeight();
	}
	
	public int getXFrom(int ScreenW, int minDrawWidth, int paddingLeft, float zoomscale){
        // After the base cap, also clamps to paddingLeft so a negative shift never pulls text into
        // the padding: padding 10, indent 0, shift -50 gives -40, which becomes 10.
        xFrom = super.getXFrom(ScreenW, minDrawWidth, paddingLeft, zoomscale);
        if(xFrom < paddingLeft){
            xFrom = paddingLeft;
        }
        return xFrom;
    }

	public QOStaticLayout getStaticLayout() {
		return stLayout;
	}

	public QOStaticLayout getStaticLayout(int width, final float zoomScale) {
		// Builds a layout only when none is cached, and here the indents are scaled by zoom: width
		// 1000, indents 40+60 and zoom 1.5 give 1000 - 150 = 850.
		if (stLayout == null) {
			QOAlignmentSpan.QOAlignment sla = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
			Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
			int cxToFit = width - (int) ((getRightIndent() + getLeftIndent()) * zoomScale);
			stLayout = new QOStaticLayout(sb, getTextPaint(), cxToFit, la, sla, 1f, 1f, false);
		}
		return stLayout;
	}

	public synchronized Bitmap getBitmap(int cxToFit, boolean fitInWidth, boolean inTable, final IDrawItemsManager manager) {
		// Redraws only when there is no bitmap or the cached one is wider than cxToFit; a narrower
		// cached bitmap is returned as is.
		setBitmapParameters(cxToFit, fitInWidth);
		if ((bmp == null) || (bmp.getWidth() > cxToFit)) {
			QWUtils.setStringBuilderDrawWidth(sb, cxToFit);
			final QOAlignmentSpan.QOAlignment sla = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
			final Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
			// A selected item always gets a new layout so the highlight spans added just below
			// take effect.
			if ((stLayout == null) || (stLayout.getWidth() != cxToFit) || isSelected) {
				if(isSelected) {
					int size = startSelection.size();
					for (int i = 0; i < size; i++) {
						QOBackgroundColorSpan cspan;
						if (chs != i) {
							cspan = new QOBackgroundColorSpan(highlightColor);
						} else {
							cspan = new QOBackgroundColorSpan(currentHighlight);
						}
						cspan.setSelection(true);
						sb.setSpan(cspan, startSelection.get(i), endSelection.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					stLayout = new QOStaticLayout(sb, getTextPaint(), cxToFit, la, sla, 1f, 1f, false);
				} else {
                    if (inTable){
                        // Inside a table the builder's own right indent, scaled by the current
                        // zoom, is taken off the drawing width.
                        cxToFit -= sb.getRightIndent() * uiViewInterface.getCurrentZoom();
                    }
                    stLayout = new QOStaticLayout(sb, getTextPaint(), cxToFit, la, sla, 1f, 1f, false);
                }
			}
            // Captures the width after the table adjustment so the bitmap matches the layout it
            // draws.
            final int w = cxToFit;
			if (stLayout == null) {
				return bmp;
			}
            int h = stLayout.getHeight();
            // A table cell holding a single space has its height scaled by the current zoom.
            if (inTable  && sb.toString().equals(" ")) {
                h = (int) (h * uiViewInterface.getCurrentZoom());
            }

				try {
					// Asks storage to free room for w*h*4 bytes before allocating; a zero layout
					// height makes createBitmap throw, which takes the non-OOM branch below and
					// returns null.
					SmartStorageHelper.getInstance().optimizeStore(w*h*4);
					bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
					Canvas cnv = new Canvas(bmp);
					if (shadingColor != -1) {
						cnv.drawColor(shadingColor);
					}
					if (stLayout == null) {
						return bmp;
					}
					stLayout.draw(cnv);
				} catch (Throwable t) {
					// On OutOfMemoryError a placeholder image replaces the bitmap, and the method
					// still registers and notifies below; other errors return null without
					// notifying.
					if (t instanceof OutOfMemoryError) {
						bmp = null;
						bmp = QWDrawUtils.getBadImageBitmap(uiViewInterface);
					} else {
						Log.error("MVDrawItemSb.getBitmap: ", t);
						bmp = null;
						return null;
					}
				}
				manager.addIndex(m_index);
				if (createBmpNotifyInterface != null) {
					createBmpNotifyInterface.notifyBmpCreated();
					// Cleared after the first notification, so each registered listener is told
					// about one bitmap only.
					createBmpNotifyInterface = null;
				}
		}

		return bmp;
	}



	/**
	 * Set ArrayList of starts&ends of spans to be highlighted
	 */
    public void setSelection(ArrayList<Integer> startSelection, ArrayList<Integer> endSelection) {
		this.startSelection = startSelection;
		this.endSelection = endSelection;
		isSelected = true;
		stLayout = null;
		bmp = null;
	}

	public ArrayList<Integer> getSelectionStart() {
		return startSelection;
	}

	public ArrayList<Integer> getSelectionEnd() {
		return endSelection;
	}

	public int getSelectionArraySize() {
		return (endSelection == null) ? -1 : endSelection.size();
	}

	public void setCurrentHighlightedSpan(int chs) {
		this.chs = chs;
	}

	public int getCurrentHighlightedSpan() {
		return chs;
	}

	/**
	 * Delete selection of current DrawItem
	 */
	public void dropSelection() {
		// Only spans created with setSelection(true) are removed, so background spans that come
		// from the document itself stay in place.
		QOBackgroundColorSpan[] spans = sb.getSpans(0, sb.length(), QOBackgroundColorSpan.class);
		int sz = spans.length;
		for (int i = 0; i < sz; i++) {
			QOBackgroundColorSpan span = spans[i];
			if (span.getSelection()) {
				sb.removeSpan(span);
			}
		}
		startSelection = null;
		endSelection = null;
		isSelected = false;
		stLayout = null;
		bmp = null;
	}

	public void zoom(float zoomvalue, final IDrawItemsManager manager) {
		// Rescales the builder, then recomputes m_height with the last stored cxToFit; the layout
		// built for that height is discarded by flushItem.
		if (sb != null && getSectionDescription() != null) {
			// Skipped when getSectionDescription returns null, as no page width is known. The
			// flushItem after the height step discards that layout, keeping only m_height.
			QWUtils.zoomStringBuilder(sb, zoomvalue, getSectionDescription().getPageW(), uiViewInterface);
		}
		setCalculateHeight(cxToFit, manager);
		flushItem();
	}
	
	public void zoom(float zoomValue, int cxToFit, boolean fitInWidth, final IDrawItemsManager manager) {
	    // Storing cxToFit first makes the height step in zoom use the new width.
	    setBitmapParameters(cxToFit, fitInWidth);
	    zoom(zoomValue, manager);
	}

	/**
	 * Clear bitmap of this element Mainly need during re-draw or rotate or page switch
	 */
	public void flushItem() {
		// Besides the bitmap, this drops the layout, clears image spans from sb and resets the y
		// range, so the next getBitmap or getHeight rebuilds everything.
		super.flushItem();
		stLayout = null;
		QWUtils.clearImageSpans(sb);
		yFrom = 0;
		yTo = 0;
	}

	@Deprecated
	public boolean hasImageSpan() {
		QOImageSpan[] spans = sb.getSpans(0, sb.length(), QOImageSpan.class);
		return spans.length > 0;
	}

	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void freeMemory() {
		super.freeMemory();
		// After this sb is null, so methods that dereference it directly, such as dropSelection or
		// hasImageSpan, throw NullPointerException.
		sb.clear();
		sb = null;
		stLayout = null;
	}

	/**
	 * Method used to handle paragraph background color
	 */
	private void setBackGroundColor(String strBackColor) {
		// Unparseable strings are ignored; a parsed value of -1 matches the no-shading marker and
		// is not applied.
		if ((strBackColor != null) && (!"".equals(strBackColor))) {
			int bColor = -1;
			try {
				bColor = ColorParser.parse(strBackColor);
			}
			catch (IllegalArgumentException e) {
			}
			if (bColor != -1) {
				setShadingColor(bColor);
			}
		}
	}
}
