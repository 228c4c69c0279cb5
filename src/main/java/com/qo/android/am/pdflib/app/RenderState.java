/*
 * Holds one document's view state in mutable public fields: the source URI and paths, load flags,
 * renderer, current page, zoom, reading, rotation settings and render context.
 * RenderView.getRenderState hands it out, and RenderScreen reads its fields directly. The
 * constructor fills in the viewing defaults, while the renderer and context are assigned later.
 */
package com.qo.android.am.pdflib.app;

import android.net.Uri;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.render.RenderContext;
import com.qo.android.am.pdflib.render.RgxFontDict;
import com.qo.android.am.pdflib.render.XYPoint;

import java.io.File;

public class RenderState {
    public Uri uri;
    public String pathName;
    public String savedPathName;
    /**
     * Local copy of streamed content, or null. RenderScreen sends and describes this file in
     * preference to the original URI.
     */
    public File tempFile;
    public String password;
    public String docTitle;
    public boolean docLoaded;
    public boolean vertScroll;
    public boolean horzScroll;
    public boolean pageBlocked;
    public boolean pageOptimized;
    public boolean docCancelled;
    public boolean docPending;
    public boolean docError;
    public PDFHandler ph;
    public boolean continuousMode;
    public CpdfRender pdfRender;
    public int pageNum;
    public int zoomLevel;
    public int readingLevel;
    public boolean readMode;
    public RenderContext rc;
    public XYPoint scroll;
    public XYPoint readingOffsetPt;
    /**
     * 0,90,180,270
     */
    public int rotation;
    public int readingLevels[];
    public int zoomLevels[];
    public RgxFontDict rgxFontDict;
    
    public RenderState(boolean continuousMode) {
        this.continuousMode = continuousMode;
        zoomLevel = 0;
        // Reading view starts at 9000, which is one of the readingLevels entries.
        readingLevel = 9000; 
        readMode = false;
        scroll = new XYPoint();
        rotation = 0;
        readingLevels = new int[] { 5000, 6600, 7500, 9000, 10000, 12500,
            15000 };
        // Zoom values use the performZoom scale, where 0 means fit page and 10000 means 100%.
        zoomLevels = new int[] { 0, 2500, 3300, 4000, 5000, 6600, 7500,
            9000, 10000, 12500, 15000, 20000, 30000 };
        
        zoomLevels = new int[] { 0, 2500, 3300, 4000, 5000, 6600, 7500,
                9000, 10000, 12500, 15000};
        
        rgxFontDict = new RgxFontDict();
    }

    public int getNumPages() {
        // Reports 0 pages until a renderer is attached.
        return (pdfRender != null) ? pdfRender.getCachedNumPages() : 0;
    }
}
