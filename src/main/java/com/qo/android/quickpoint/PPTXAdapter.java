/*
 * Adapter for OOXML presentations. The constructor puts the shared block store in keep-in-memory
 * mode and empties it. openDocument builds an XSLFDocument backed by blocks in the temporary
 * directory, initialises it and converts the slide size from EMU to points. Drawing and
 * preparation look the slide up by the current index inherited from DocumentAdapter. Slides are
 * never reported hidden. Touch, selection and saving do nothing.
 */
package com.qo.android.quickpoint;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickpoint.painter.Painter;
import com.qo.android.quickpoint.painter.SlidePainter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hslf.model.LayoutHolder;
import org.apache.poi.xslf.usermodel.Slide;
import org.apache.poi.xslf.usermodel.XSLFDocument;

public class PPTXAdapter extends DocumentAdapter {

    private XSLFDocument document = null;
    /**
     * One painter reused for every slide draw.
     */
    private Painter<Slide> slidePainter = new SlidePainter();
    /**
     * Stays null until openDocument succeeds, so getZoomScaleToFit returns 1 before then.
     */
    private RectF pageSize;
    private boolean loadingFinished;

    public PPTXAdapter(Handler handler) {
        super(handler);
        // The current slide keeps the int default 0, unlike PPTAdapter, which starts at -1;
        // drawing therefore targets slide 0 after opening.
        SmartStorageHelper.getInstance().setStrategy(new KeepInMemoryStrategy());
        // The block keys of a new document start again at 1, so the store must not hold those of
        // a document opened before in this process.
        SmartStorageHelper.getInstance().free();
    }

    @Override
    public void openDocument(InputStream is, Quickpoint.ProgressCallback pc) throws Exception {
        document = new XSLFDocument(is, new StoreBlockHelper(StorageHelper.getTempDir()));
        openDocument(document, pc);
    }

    @Override
    public void openDocument(File file, Quickpoint.ProgressCallback pc) throws Exception {
        document = new XSLFDocument(file, new StoreBlockHelper(StorageHelper.getTempDir()));
        openDocument(document, pc);
    }
    
    /**
     * Shared by both public overloads. The parameter shadows the field of the same name, which the
     * callers have already assigned.
     */
    private void openDocument(XSLFDocument document, Quickpoint.ProgressCallback pc) throws Exception {
        if (document != null) {
            document.initDocument(pc);
            // EMU to points
            int SLIDE_WIDTH = document.getPresentation().getSlideWidth() / 12700;
            int SLIDE_HEIGHT = document.getPresentation().getSlideHeight() / 12700;
            pageSize = new RectF(0, 0, SLIDE_WIDTH, SLIDE_HEIGHT);
        }
        // Set even when no document was given, in which case pageSize stays null.
        loadingFinished = true;
    }

    @Override
    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    @Override
    public int getTotalSlides() {
        // Reports 0 before a document is opened.
        return document == null ? 0 : document.getPresentation().getNumberOfSlides();
    }

    @Override
    public boolean isHiddenSlide(int i) {
        // With no hidden slides, nextSlide and prevSlide always step by one within range.
        return false;
    }

    @Override
    public RectF getPageSize() {
        return pageSize;
    }

    @Override
    public LayoutHolder onTouch(float x, float y) {
        //Not implemented yet
        return null;
    }

    public void setSelection(RectF rect, int shapeNumber) {
      //Not implemented yet
    }

    @Override
    public void drawSlideContent(Canvas canvas) {
        // Uses the index from DocumentAdapter; it runs on the drawing thread once dataReady is
        // set.
        Slide slide = document.getPresentation().getSlide(getCurrentSlide());
        slidePainter.draw(slide, canvas);
    }

    @Override
    public Object getSlideShowDocument() {
        return document;
    }

    @Override
    public void prepareSlideContent() {
        // Runs on the preparation thread started by drawSlide.
        Slide slide = document.getPresentation().getSlide(getCurrentSlide());
        slide.prepareContent();
    }

    @Override
    public void setSelection(List<RectF> rects, int shapeNumber) {
        // TODO implement
    }

    @Override
    public void saveDocument(OutputStream out) throws IOException {
        // TODO implement
    }

}
