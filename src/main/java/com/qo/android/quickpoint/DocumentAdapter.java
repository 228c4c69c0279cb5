/*
 * Base class for slide-document adapters. It holds the state the viewer shares with a document:
 * the current slide index, scroll offsets, the drawable area and the navigation flags. Subclasses
 * supply the slide count, hidden-slide checks, page size and the preparing and drawing of content.
 * drawSlide centres and scales the page, draws shadow strips along its edges and clips to it. When
 * asked to reload, it starts a thread whose run() prepares content under prepareLock and then sets
 * dataReady. Until dataReady is set, a white rectangle is drawn in place of the content.
 * initColors fills the static colours and shader factories that drawSlide uses for the edges.
 */
package com.qo.android.quickpoint;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.LinearShaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hslf.model.LayoutHolder;

public abstract class DocumentAdapter implements Runnable {

    /**
     * Subtracted by setAvailableWidth and setAvailableHeight, and added back in drawSlide when the
     * slide is centred, so the slide keeps this margin inside the view.
     */
    protected static final int SLIDE_MARGIN_PIXELS = 10;

    public static int slideBackgroundColor;
    /**
     * Derived in initColors by adding 0x101010 to the background colour value.
     */
    private static int slideShadowColor;

    /**
     * One factory per slide edge. Left and top run from background to shadow, right and bottom
     * from shadow to background. The boolean is true for the left and right edges and false for
     * the top and bottom.
     */
    private static LinearShaderFactory linearShaderFactoryL;
    private static LinearShaderFactory linearShaderFactoryR;
    private static LinearShaderFactory linearShaderFactoryT;
    private static LinearShaderFactory linearShaderFactoryB;

    /**
     * QP_background is a colour resource, so its value is read through the resources of the view
     * that shows the slides.
     */
    public static void initColors(Resources resources) {
        slideBackgroundColor = resources.getColor(ResourceHelper.getColorId("QP_background"));
        slideShadowColor = slideBackgroundColor + 0x101010;
        linearShaderFactoryL = new LinearShaderFactory(slideBackgroundColor, slideShadowColor, true);
        linearShaderFactoryR = new LinearShaderFactory(slideShadowColor, slideBackgroundColor, true);
        linearShaderFactoryT = new LinearShaderFactory(slideBackgroundColor, slideShadowColor, false);
        linearShaderFactoryB = new LinearShaderFactory(slideShadowColor, slideBackgroundColor, false);
    }
    /** slide number to be drawn */
    private int currentSlide;
    /**
     * Set by nextSlide and prevSlide: after moving forward the previous flag is raised and the
     * next flag cleared, and the reverse after moving back.
     */
    private boolean isGotoNextSlide;
    private boolean isGotoPrevSlide;
    private int scrollX;
    private int scrollY;
    /**
     * Holds the size passed to the setter minus SLIDE_MARGIN_PIXELS, so a setter value of 0 gives
     * -10.
     */
    private int availableWidth;
    private int availableHeight;
    private String noSlideString;
    /**
     * Written by the preparation thread in run() and read by the drawing thread in drawSlide, so
     * it is volatile.
     */
    private volatile boolean dataReady;
    /**
     * Serialises prepareSlideContent, because each drawSlide call with withoutContent set starts a
     * new thread.
     */
    private final Object prepareLock = new Object();
    private boolean completelyInited;
    private Handler handler;

    public void openDocument(File file, Quickpoint.ProgressCallback pc) throws Exception {
        // Wraps the file in a stream and delegates to the abstract stream overload; PPTXAdapter
        // overrides this to open straight from the file.
        openDocument(new FileInputStream(file), pc);
    }

    public abstract void openDocument(InputStream is, Quickpoint.ProgressCallback pc) throws Exception;

    public DocumentAdapter(Handler _handler) {
        handler = _handler;
    }

    public abstract boolean isLoadingFinished();

    public int getSlideMarginPixels() {
        return SLIDE_MARGIN_PIXELS;
    }

    public void setCompletelyInited(boolean _completelyInited) {
        completelyInited = _completelyInited;
    }

    public boolean isCompletelyInited() {
        return completelyInited;
    }

    public abstract int getTotalSlides();

    public abstract boolean isHiddenSlide(int i);

    public void setScrollY(int _scrollY) {
        scrollY = _scrollY;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int _scrollX) {
        scrollX = _scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setCurrentSlide(int _currentSlide) {
        currentSlide = _currentSlide;
    }

    public int getCurrentSlide() {
        return currentSlide;
    }

    public abstract Object getSlideShowDocument();

    public boolean getGotoIsNextSlide() {
        return isGotoNextSlide;
    }

    public void setGotoIsNextSlide(boolean _isGotoNextSlide) {
        isGotoNextSlide = _isGotoNextSlide;
    }

    public boolean getIsGotoPrevSlide() {
        return isGotoPrevSlide;
    }

    public void setGotoIsPrevSlide(boolean _isGotoPrevSlide) {
        isGotoPrevSlide = _isGotoPrevSlide;
    }

    /**
     * Scans forward from the slide after the current one and stops at the first visible slide.
     * Example: current 2, total 5, slide 3 hidden gives current 4. When no visible slide follows,
     * the index and flags stay unchanged. From the index -1 the scan starts at slide 0.
     */
    public void nextSlide() {
        for (int i = getCurrentSlide() + 1; i < getTotalSlides(); i++) {
            if (!isHiddenSlide(i)) {
                setCurrentSlide(i);
                isGotoNextSlide = false;
                isGotoPrevSlide = true;
                break;
            }
        }
    }

    public void prevSlide() {
        // Mirror of nextSlide scanning downwards; from slide 0, or when every earlier slide is
        // hidden, nothing changes.
        for (int i = getCurrentSlide() - 1; i >= 0; i--) {
            if (!isHiddenSlide(i)) {
                setCurrentSlide(i);
                isGotoNextSlide = true;
                isGotoPrevSlide = false;
                break;
            }
        }
    }

    public void setNoSlideString(String _noSlideString) {
        noSlideString = _noSlideString;
    }

    public void setAvailableWidth(int _availableWidth) {
        availableWidth = _availableWidth - SLIDE_MARGIN_PIXELS;
    }

    public void setAvailableHeight(int _availableHeight) {
        availableHeight = _availableHeight - SLIDE_MARGIN_PIXELS;
    }

    public int getAvailableWidth() {
        return availableWidth;
    }

    public int getAvailableHeight() {
        return availableHeight;
    }

    /**
     * Picks the smaller of the two axis ratios so the whole page fits. Example: available 790x470
     * and page 720x540 give 1.097 and 0.870, so 0.870 is returned. Returns 1 when there is no page
     * size.
     */
    public float getZoomScaleToFit() {
        float result = 1;
        RectF slideRect = getPageSize();
        if (slideRect != null) {
            float scaleX = availableWidth / slideRect.width();
            float scaleY = availableHeight / slideRect.height();
            result = Math.min(scaleX, scaleY);
        }
        return result;
    }

    public abstract RectF getPageSize();

    public void drawSlide(Canvas canvas, float zoomScale, boolean withoutContent) {
        int currentSlide = getCurrentSlide();
        // && binds tighter than ||, so the hidden check only runs for indexes of 0 or more. For -1
        // or a hidden slide, noSlideString is drawn centred horizontally and at (height - 40) / 2
        // vertically.
        if (currentSlide == -1 || currentSlide >= 0 && isHiddenSlide(currentSlide)) {
            Paint paint = new Paint();
            paint.setColor(0xFF000000);
            paint.setAntiAlias(true);
            String text = noSlideString;
            canvas.drawText(text, (canvas.getWidth() - paint.measureText(text)) / 2, (canvas.getHeight() - 40) / 2, paint);
        } else {
            canvas.save();
            RectF slideRect = getPageSize();
            // Centres the scaled page in the full area, margin included. Example: availableWidth
            // 790, page width 720 and zoom 1 give (800 - 720) / 2 = 40.
            float dx = (availableWidth + SLIDE_MARGIN_PIXELS - slideRect.width() * zoomScale) / 2;
            float dy = (availableHeight + SLIDE_MARGIN_PIXELS - slideRect.height() * zoomScale) / 2;
            canvas.translate(-scrollX + dx, -scrollY + dy);
            canvas.scale(zoomScale, zoomScale);
            canvas.translate(-scrollX, -scrollY);
            ShapeDrawable rectShapeDrawable = new ShapeDrawable();
            int slideEndX = (int) slideRect.width();
            int slideEndY = (int) slideRect.height();
            // Divided by zoom so that after canvas scaling the shadows stay about 2 and 5 pixels
            // thick. The int cast truncates: at zoom 2.5 the top and left size becomes (int) 0.8 =
            // 0.
            int shaderSizeTopLeft = (int) (2 / zoomScale);
            int shaderSizeRightBottom = (int) (5 / zoomScale);

            RectShape rectShape = new RectShape();

            // The top strip sits just above the slide. The bottom and right strips are shifted by
            // the right/bottom size so the shadow appears offset down and to the right.
            rectShapeDrawable.setShaderFactory(linearShaderFactoryT);
            rectShapeDrawable.setShape(rectShape);
            rectShapeDrawable.setBounds(0, 0 - shaderSizeTopLeft, slideEndX, 0);
            rectShapeDrawable.draw(canvas);

            rectShapeDrawable.setShaderFactory(linearShaderFactoryB);
            rectShapeDrawable.setShape(rectShape);
            rectShapeDrawable.setBounds(0 + shaderSizeRightBottom, slideEndY, slideEndX + shaderSizeRightBottom / 2, slideEndY
                    + shaderSizeRightBottom);
            rectShapeDrawable.draw(canvas);

            rectShapeDrawable.setShaderFactory(linearShaderFactoryL);
            rectShapeDrawable.setShape(rectShape);
            rectShapeDrawable.setBounds(0 - shaderSizeTopLeft, 0, 0, slideEndY);
            rectShapeDrawable.draw(canvas);

            rectShapeDrawable.setShaderFactory(linearShaderFactoryR);
            rectShapeDrawable.setShape(rectShape);
            rectShapeDrawable.setBounds(slideEndX, 0 + shaderSizeRightBottom, slideEndX + shaderSizeRightBottom, slideEndY
                    + shaderSizeRightBottom / 2);
            rectShapeDrawable.draw(canvas);

            // Keeps both the content and the white placeholder inside the slide bounds.
            canvas.clipRect(0, 0, slideEndX, slideEndY);

            // Clears dataReady and starts a new preparation thread. This frame and any drawn
            // before run() finishes show the white placeholder; a later drawSlide call draws the
            // content.
            if (withoutContent) {
                dataReady = false;
                Thread th = new Thread(this);
                th.start();
            }
            if (dataReady) {
                drawSlideContent(canvas);
            } else {
                Paint paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(0, 0, slideEndX, slideEndY, paint);
            }

            // Undoes the translations, scale and clip, so the caller's canvas state is unchanged.
            canvas.restore();
        }
    }

    public abstract void drawSlideContent(Canvas canvas);

    @Override
    public void run() {
        // notify that slide preparation started
        Message msg = new Message();
        // Sent before the lock is taken, so it goes out even while another preparation still holds
        // prepareLock.
        msg.what = 48;
        this.handler.sendMessage(msg);

        synchronized (prepareLock) {
            // Kept false while content is prepared, so concurrent draws show the placeholder. It
            // becomes true only after prepareSlideContent returns; if that throws, it stays false
            // and the second message is not sent.
            dataReady = false;
            prepareSlideContent();
            dataReady = true;
        }

        // notify that slide preparation finished
        Message msg2 = new Message();
        msg2.what = 32;
        this.handler.sendMessage(msg2);
    }

    public abstract void prepareSlideContent();

    public abstract LayoutHolder onTouch(float x, float y);

    public abstract void setSelection(List<RectF> rects, int shapeNumber);

    public abstract void saveDocument(OutputStream out) throws IOException;

}
