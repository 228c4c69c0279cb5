/*
 * Adapter for binary slide shows read through HSLF. openDocument maps the stream into a buffer,
 * builds the HSLF document and its SlideShow, caches the slide array and moves to the first
 * visible slide. drawSlide records the zoom, and drawSlideContent saves the canvas matrix before
 * drawing the slide with any pending selection. onTouch inverts that matrix to turn screen points
 * into slide coordinates. Moving between slides also frees the cached bitmaps of three picture
 * painters.
 */
package com.qo.android.quickpoint;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.qo.android.filesystem.FileSystemUtil;
import com.qo.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.LayoutHolder;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.BitmapPainter;
import org.apache.poi.hslf.usermodel.PictureData;
import org.apache.poi.hslf.usermodel.SlideShow;

public class PPTAdapter extends DocumentAdapter {
    /**
     * The index DocumentAdapter.drawSlide treats as no slide. The constructor starts here so the
     * first nextSlide lands on the first visible slide.
     */
    public static final int NO_CURRENT_SLIDE = -1;
    /**
     * Zoom of the most recent drawSlide call; onTouch uses it to scale its vertical offset.
     */
    float zoomScaleGl;
    private boolean isSelected = false;
    /**
     * Replaced on each drawSlideContent. It is the identity until the first draw, so touches
     * before then are mapped unchanged.
     */
    private Matrix savedMatrix = new Matrix();
    private HSLFSlideShow slideShowDocument = null;
    private SlideShow slideShow = null;
    private Slide[] slides = null;
    private int totalSlides = 0;
    private List<RectF> selectionRect;
    private int shapeNumber;
    private boolean loadingFinished;

    public PPTAdapter(Handler handler) {
        super(handler);
        this.setCurrentSlide(NO_CURRENT_SLIDE);
        this.setAvailableWidth(0);
        this.setAvailableHeight(0);
    }

    @Override
    public void openDocument(InputStream is, Quickpoint.ProgressCallback pc) throws Exception {
        ByteBuffer bb = FileSystemUtil.streamToMappedBuffer(is);
        slideShowDocument = new HSLFSlideShow(bb, pc);
        slideShowDocument.initHSLFAndroid(pc);
        slideShow = new SlideShow(slideShowDocument);
        slides = slideShow.getSlides();
        // nextSlide starts at -1, so it picks the first visible slide and also clears the image
        // caches. If every slide is hidden, the current slide stays -1.
        if (slides != null && slides.length > 0) {
            totalSlides = slides.length;
            nextSlide(); //to set current slide and flags
        }
        // Set before the zero-slide check, so it is true even when the exception below is thrown.
        // An exception from parsing above leaves it false.
        loadingFinished = true;
        Log.debug("Total slides loaded = " + totalSlides);
        if (totalSlides == 0) {
            throw new RuntimeException("Error in parsing PPT/PPTX document! Total parsed slides is 0!");
        }
    }

    @Override
    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    @Override
    public HSLFSlideShow getSlideShowDocument() {
        return slideShowDocument;
    }

    @Override
    public int getTotalSlides() {
        return totalSlides;
    }

    @Override
    public boolean isHiddenSlide(int i) {
        Slide slide = getSlide(i);
        return slide == null ? false : slide.isHidden();
    }

    private Slide getSlide(int currentSlide) {
        // Out-of-range indexes, -1 included, give null, which isHiddenSlide reports as not hidden.
        return currentSlide < 0 || currentSlide >= totalSlides ? null : slides[currentSlide];
    }

    @Override
    public RectF getPageSize() {
        return slideShow.getPageSize();
    }

    @Override
    public LayoutHolder onTouch(float x, float y) {
        Slide slide = getSlide(getCurrentSlide());
        if (slide == null) {
            return null;
        }

        //map touch coordinates back through the matrix
        //saved in drawSlideContent
        float point[]={x,y};
        Matrix inverse = new Matrix();
        savedMatrix.invert(inverse);
        inverse.mapPoints(point);

        //vertical offset correction
        point[1]=(float)(point[1]+48.7/zoomScaleGl);
        return slide.onTouch(point[0], point[1]);
    }

    @Override
    public void setSelection(List<RectF> rect, int shapeNumber) {
        this.selectionRect = rect;
        // Stays true once set, so every later draw applies the latest selection to the current
        // slide.
        isSelected = true;
        this.shapeNumber = shapeNumber;
    }

    @Override
    public void drawSlide(Canvas canvas, float zoomScale, boolean withoutContent) {
        // Stored before the parent draws, so onTouch uses the zoom of the latest frame.
        zoomScaleGl = zoomScale;
        super.drawSlide(canvas, zoomScale, withoutContent);
    }

    @Override
    public void drawSlideContent(Canvas canvas) {
        int currentSlide = getCurrentSlide();
        Slide slide = getSlide(currentSlide);
        //save matrix to draw selection
        savedMatrix = canvas.getMatrix();
        if (isSelected) {
            slide.setSelection(selectionRect, shapeNumber);
        }

        slide.draw(canvas);

    }


    @Override
    public void prepareSlideContent() {
        int currentSlide = getCurrentSlide();
        Slide slide = getSlide(currentSlide);
        // Called from run() on the preparation thread and expects the current index to name an
        // existing slide.
        slide.prepareContent();
    }

    @Override
    public void nextSlide() {
        super.nextSlide();
        // Runs after the parent has moved, even when no visible slide was found and the index
        // stayed the same.
        cleanImagesHash();
    }

    @Override
    public void prevSlide() {
        super.prevSlide();
        cleanImagesHash();
    }

    /**
     * Clean images from posible picture sources in document
     */
    public void cleanImagesHash() {
        BitmapPainter bp = (BitmapPainter) PictureData.getImagePainter(5);
        bp.freeMemory();
        bp = (BitmapPainter) PictureData.getImagePainter(6);
        bp.freeMemory();
        bp = (BitmapPainter) PictureData.getImagePainter(7);
        bp.freeMemory();
    }

    @Override
    public void saveDocument(OutputStream out) throws IOException {
        // Writes the HSLF document that openDocument built.
        getSlideShowDocument().write(out);
    }
}
