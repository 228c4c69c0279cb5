/*
 * Renders PDF pages on a background loader thread and keeps a memory-bounded cache of each page's
 * drawing objects, decoded images, text blocks and page bitmaps. Callers post commands through
 * setNewCommand (load a page, change read mode, change color mode, stop). The loader thread waits
 * on the shared PageLoadInfo, builds a window of up to MAX_PAGES_TO_CACHE pages around the
 * requested one, and loads objects, images, blocks and bitmaps for each page as space allows.
 * PageCache keeps an estimated byte total and evicts the pages farthest from the focus page,
 * weighting pages behind it more heavily. The class is also the PDFObserver for its document and
 * output device, forwarding progress to the parent observer only for the focus page or code 16.
 * loadFile or loadMem must run before any page command so that numPages and the cache exist.
 */
package com.qo.android.am.pdflib.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qo.android.am.pdflib.blocker.Blocker;
import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.blocker.ReflowBlockObj;
import com.qo.android.am.pdflib.blocker.ReflowTextLineObj;
import com.qo.android.am.pdflib.render.ColorMode;
import com.qo.android.am.pdflib.render.EncodedImage;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.ImageObj;
import com.qo.android.am.pdflib.render.PDFObserver;
import com.qo.android.am.pdflib.render.PageBitmapObj;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderComps;
import com.qo.android.am.pdflib.render.RgxFontDict;
import com.qo.android.am.pdflib.render.TextObj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CpdfRender extends CpdfInfo implements PDFObserver {

  /**
   * Cap on a page's estimated encoded-image total; when the estimate exceeds it, loadPageImages
   * sets every image's maxScale to this value divided by the estimate.
   */
  private static final int MAX_TOTAL_IMAGE_SIZE = 4500000;
  /**
   * Used both as the length of the page window the loader visits per command (capped by numPages)
   * and as the number of thumbnail bitmaps kept before the farthest one is reused.
   */
  private static final int MAX_PAGES_TO_CACHE = 11;

  /**
   * Values of loadingPageState, which setNewCommand reads to decide whether to cancel; only
   * LOADING_IMAGES changes its decisions.
   */
  private static final int LOADING_IDLE = 0;
  private static final int LOADING_OBJS = 1;
  private static final int LOADING_IMAGES = 2;
  private static final int LOADING_BLOCKS = 3;

  /**
   * Command codes written into PageLoadInfo.command by setNewCommand and read by the loader
   * thread.
   */
  public static final int CMD_LOADPAGE = 1;
  public static final int CMD_STOP = 2;
  public static final int CMD_SETMODE = 3;
  public static final int CMD_COLORMODE = 4;

  /**
   * Per-document cache indexed by page number (1-based, index 0 unused) with a running size
   * estimate; the range minPageNum..maxPageNum bounds every scan.
   */
  private static class PageCache {

    private CpdfRender pdfRender;
    private PageCacheInfo[] pageCacheInfoArray;
    /**
     * totalSize is a byte estimate without fonts, which getTotalSize adds. The range starts
     * inverted (numPages..0), so scans are empty until setObjs records a page.
     */
    private int totalSize, minPageNum, maxPageNum;

    PageCache(CpdfRender pdfRender) {

      this.pdfRender = pdfRender;
      this.pageCacheInfoArray = new PageCacheInfo[this.pdfRender.numPages + 1];
      // The starting estimate covers fixed document overhead: 7 per xref object plus 1200 per
      // page, e.g. 1000 objects and 20 pages give 7000 + 24000 = 31000.
      this.totalSize = 0;

      // xref table
      this.totalSize += this.pdfRender.doc.getXRef().getNumObjects() * 7;

      // page objects
      this.totalSize += this.pdfRender.numPages * 1200;
      this.minPageNum = this.pdfRender.numPages;
      this.maxPageNum = 0;
    }

    /**
     * Creates the entry on first access, so this never returns null and accepts any page number
     * from 0 to numPages; a larger one throws ArrayIndexOutOfBoundsException.
     */
    private PageCacheInfo getPageCacheInfo(int pageNum) {

      if (this.pageCacheInfoArray[pageNum] == null)
        this.pageCacheInfoArray[pageNum] = new PageCacheInfo();
      return this.pageCacheInfoArray[pageNum];
    }

    /**
     * Decodes one image if it has an encoded source that isn't decoded yet, adding the decoded
     * length to the page's and the total size. Returns true whenever a decode was attempted, even
     * if it yielded null or threw, and false when there was nothing to decode; the two percentages
     * bound the progress the decode reports.
     */
    private boolean loadImage(ImageObj imageObj, PDFObserver pdfObserver, int pageNum, int prevTotalImagePercent,
        int endTotalImagePercent) {

      EncImageObj encImgObj = imageObj.encImgObj;
      int encImgSize;

      if (encImgObj != null) {

        EncodedImage encImg;
        if ((encImg = encImgObj.encImg) == null) {

          try {

            encImg = encImgObj.makeEncodedImage(pdfObserver, imageObj.userBBox.width, imageObj.userBBox.height,
                prevTotalImagePercent, endTotalImagePercent);
            encImgObj.setEncodedImage(encImg);
            if (encImg != null) {

              PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
              encImgSize = encImg.getLength();
              pageCacheInfo.encImagesSize += encImgSize;
              this.totalSize += encImgSize;
            } else if (!pdfObserver.pdfCancelled()) // no image returned and render not cancelled - corrupted stream
              imageObj.flags |= 1;

            return true;

          } catch (Exception e) {
            return true;
          }
        }
      }

      return false;
    }

    /**
     * Registers an image with its page and adds its size estimate. On the focus page, DCT images
     * that pass the readInfo or single-component test are decoded at once instead of waiting for
     * loadPageImages.
     */
    void addToCache(ImageObj imageObj, int pageNum, boolean bPageFocus, PDFObserver pdfObserver) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      pageCacheInfo.imageObjs.addElement(imageObj);

      EncImageObj encImgObj = imageObj.encImgObj;
      if (encImgObj != null) {

        pageCacheInfo.encImagesSizeEstimate += imageObj.encImgObj.getEncImgSizeEstimate(imageObj.userBBox.width,
            imageObj.userBBox.height);
        EncodedImage encImg;
        boolean bPriorityRender = bPageFocus
            && ((encImgObj.str instanceof DCTStream && (((DCTStream) encImgObj.str).readInfo() == 1 || encImgObj.colorMap
                .getNumPixelComps() == 1)));

        if (bPriorityRender) {
          encImg = encImgObj.makeEncodedImage(pdfObserver, imageObj.userBBox.width, imageObj.userBBox.height, 0, 0);
          imageObj.encImgObj.setEncodedImage(encImg);
          if (encImg != null) {

            int encImgSize = encImg.getLength();
            pageCacheInfo.encImagesSize += encImgSize;
            this.totalSize += encImgSize;
          } else
          // no image returned and render not cancelled - corrupted stream
          if (!pdfObserver.pdfCancelled())
            imageObj.flags |= 1;
        }
      }
    }

    /**
     * Releases the page's text-block structure; loadPageBlocks builds a new one when the page is
     * the focus page again.
     */
    void clearBlocker(int pageNum) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      if (pageCacheInfo.blocker != null) {

        pageCacheInfo.blocker.recycleObjs();
        pageCacheInfo.blocker = null;
      }
    }

    /**
     * Drops decoded bitmaps but keeps the image list; only the decoded size is subtracted, while
     * the size estimate stays.
     */
    public void clearImageObjs(int pageNum) {

      Vector imageObjs = this.getImageObjs(pageNum);
      for (Enumeration e = imageObjs.elements(); e.hasMoreElements();) {

        ImageObj imageObj = (ImageObj) e.nextElement();
        imageObj.clearBitmaps();
      }
      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      this.totalSize -= pageCacheInfo.encImagesSize;
      pageCacheInfo.encImagesSize = 0;
    }

    /**
     * Hands the page's drawing objects back to the output device for recycling and forgets the
     * image list and its estimate; decoded image size is left to clearImageObjs, which is why
     * clearPage calls both.
     */
    void clearObjs(int pageNum) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      this.pdfRender.getRenderOutputDev().recycleObjs(pageCacheInfo.objs);
      this.totalSize -= pageCacheInfo.objsSize;
      pageCacheInfo.objs = null;
      pageCacheInfo.objsSize = 0;
      pageCacheInfo.imageObjs.removeAllElements();
      pageCacheInfo.encImagesSizeEstimate = 0;
    }

    /**
     * Frees objects, decoded images and blocker; the error, blank and bitmap flags and the page
     * size survive.
     */
    void clearPage(int pageNum) {

      if (this.getPageCacheInfo(pageNum) != null) {

        this.clearObjs(pageNum);
        this.clearImageObjs(pageNum);
        this.clearBlocker(pageNum);
      }
    }

    /**
     * Used by close and recycleObjs; only pages inside the tracked range are cleared.
     */
    void clearPages() {

      for (int pageNum = this.minPageNum; pageNum <= this.maxPageNum; pageNum++)
        if (this.getPageCacheInfo(pageNum) != null)
          this.clearPage(pageNum);
    }

    /**
     * Rebuilds the font tables from what cached pages still reference: fonts seen in page objects
     * and in the reflow lines of each blocker are kept, other FontObjs lose their glyph caches,
     * other GfxFonts are dropped from the xref object cache, and the renderer's font table is
     * replaced by the kept set. Each dropped GfxFont lowers getTotalSize by 51200.
     */
    void compactCaches() {

      // GfxFonts is keyed by object number, matching the xref cache keys used for removal below;
      // FontObjs is keyed by each FontObj's hashCode field.
      Hashtable GfxFonts = new Hashtable(), FontObjs = new Hashtable();
      for (int pageNum = this.minPageNum; pageNum <= this.maxPageNum; pageNum++) {

        PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);

        Vector objs;
        if ((objs = pageCacheInfo.objs) != null) {

          int objsSize = objs.size();
          for (int objNum = 0; objNum < objsSize; objNum++) {

            Object obj = objs.elementAt(objNum);
            if (obj instanceof TextObj) {

              TextObj textObj = (TextObj) obj;
              // extract gfx font
              GfxFonts.put(textObj.fontObj.gfxFont.id.getNum(), textObj.fontObj.gfxFont);
              FontObjs.put(textObj.fontObj.hashCode, textObj.fontObj);
            }
          }

          // Blockers are scanned only for pages whose objects are still cached.
          if (pageCacheInfo.blocker != null) {

            Vector reflowBlockObjs = pageCacheInfo.blocker.getReflowBlocks();
            if (reflowBlockObjs != null)
              for (Enumeration e = reflowBlockObjs.elements(); e.hasMoreElements();) {
                ReflowBlockObj reflowBlockObj = (ReflowBlockObj) e.nextElement();
                for (Enumeration e2 = reflowBlockObj.objs.elements(); e2.hasMoreElements();) {
                  Object obj = e2.nextElement();
                  if (obj instanceof ReflowTextLineObj) {

                    ReflowTextLineObj reflowTextLineObj = (ReflowTextLineObj) obj;
                    for (Enumeration e3 = reflowTextLineObj.textObjs.elements(); e3.hasMoreElements();) {
                      TextObj textObj = (TextObj) e3.nextElement();
                      // extract gfx font
                      GfxFonts.put(textObj.fontObj.gfxFont.id.getNum(), textObj.fontObj.gfxFont);
                      FontObjs.put(textObj.fontObj.hashCode, textObj.fontObj);
                    }
                  }
                }
              }
          }
        }
      }

      Enumeration e = this.pdfRender.getFontObjHashtable().elements();
      while (e.hasMoreElements()) {

        FontObj fontObj = (FontObj) e.nextElement();
        if (!FontObjs.containsKey(fontObj.hashCode))
          fontObj.clearGlyphCache();
      }

      Hashtable objCache = this.pdfRender.doc.getXRef().objCache;
      e = objCache.elements();

      while (e.hasMoreElements()) {

        // remove font reference from cached objects if not in GfxFonts
        // hashtable, but dont touch non-fonts
        Object obj = e.nextElement();
        if (obj instanceof GfxFont) {

          GfxFont gfxFont = (GfxFont) obj;
          int gfxFontNum = gfxFont.id.getNum();
          if (!GfxFonts.containsKey(gfxFontNum))
            objCache.remove(Integer.valueOf(gfxFontNum));
        }
      }

      // Fonts not referenced by any cached page drop out of the renderer's table here.
      this.pdfRender.setFontObjHashtable(FontObjs);
    }

    /**
     * A text-only blocker is enough for text-only callers such as makeSearchRects, but for a full
     * request it counts as missing, so loadPageBlocks rebuilds it with paths and images.
     */
    Blocker getBlocker(int pageNum, boolean bTextOnly) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      return ((!bTextOnly && pageCacheInfo.bBlockerTextOnly) ? null : pageCacheInfo.blocker);
    }

    public boolean getDrawWithBitmap(int pageNum) {
      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      return pageCacheInfo.bDrawWithBitmap;
    }

    public int getEncImagesSize(int pageNum) {

      return this.getPageCacheInfo(pageNum).encImagesSize;
    }

    public int getEncImagesSizeEstimate(int pageNum) {

      return this.getPageCacheInfo(pageNum).encImagesSizeEstimate;
    }

    public Vector getImageObjs(int pageNum) {

      return this.getPageCacheInfo(pageNum).imageObjs;
    }

    Vector getObjs(int pageNum) {

      return this.getPageCacheInfo(pageNum).objs;
    }

    boolean getPageBlank(int pageNum) {

      return this.getPageCacheInfo(pageNum).bPageBlank;
    }

    boolean getPageError(int pageNum) {

      return this.getPageCacheInfo(pageNum).bPageError;
    }

    int getPageHeight(int pageNum) {

      return this.getPageCacheInfo(pageNum).height;
    }

    int getPageWidth(int pageNum) {

      return this.getPageCacheInfo(pageNum).width;
    }

    /**
     * Recomputed on every call, so fonts added to or removed from the xref cache show up at once.
     */
    int getTotalSize() {

      XRef xref = this.pdfRender.doc.getXRef();
      int totalSize = this.totalSize;

      Enumeration e = xref.objCache.elements();
      while (e.hasMoreElements()) {

        if ((e.nextElement() instanceof GfxFont))
          // estimate for gfx fonts read from the pdf:
          // each font object is counted as 51200 bytes
          totalSize += 51200;
      }

      return totalSize;
    }

    boolean isTextOnly(int pageNum) {

      return this.getPageCacheInfo(pageNum).bBlockerTextOnly;
    }

    /**
     * Narrows the cache to the loader's new page window: pages outside it are cleared completely,
     * pages inside keep objects and images but lose their blockers, except the focus page.
     */
    void optimizeCache(int focusPage, int minPageNum, int maxPageNum) {

      for (int pageNum = this.minPageNum; pageNum <= this.maxPageNum; pageNum++) {

        if (pageNum >= minPageNum && pageNum <= maxPageNum) {

          if (pageNum != focusPage)
            this.clearBlocker(pageNum);
        } else if (this.getPageCacheInfo(pageNum) != null)
          this.clearPage(pageNum);
      }

      // Later scans ignore pages outside the new range, which were just cleared.
      this.minPageNum = minPageNum;
      this.maxPageNum = maxPageNum;
    }

    /**
     * Evicts until getTotalSize is at most size and returns whether it got there. Phase one frees
     * images and blockers from the page with the largest distance: later pages count their
     * distance, the page just before counts 1 and earlier pages count triple, so with focus 10
     * page 13 scores 3 and page 8 scores 6, and page 8 goes first. Phase two clears whole pages
     * the same way and compacts fonts after each.
     */
    boolean optimizeCache(int focusPage, int size) {

      boolean bComplete = false, bCompleteObj = false;

      while (this.getTotalSize() > size && !bComplete) {

        int closestDiff = 0, closestPageNum = 0;
        for (int pageNum = this.minPageNum; pageNum <= this.maxPageNum; pageNum++)
          if (this.pageCacheInfoArray[pageNum] != null && this.pageCacheInfoArray[pageNum].encImagesSize > 0) {

            int diff;
            if (pageNum - focusPage >= 0)
              diff = pageNum - focusPage;
            else if (focusPage - pageNum == 1)
              diff = 1;
            else
              diff = (focusPage - pageNum) * 3;
            if (diff > closestDiff) {

              closestPageNum = pageNum;
              closestDiff = diff;
            }
          }

        // Phase one never evicts the focus page or its direct neighbours (distance at most 1);
        // closestPageNum 0 means no page qualified, since page 0 is unused.
        if (closestPageNum != 0 && closestDiff > 1) {

          this.clearImageObjs(closestPageNum);
          this.clearBlocker(closestPageNum);
        } else
          bComplete = true;
      }

      while (this.getTotalSize() > size && !bCompleteObj) {

        int closestDiff = 0, closestPageNum = 0;
        int newMinPageNum = focusPage, newMaxPageNum = focusPage;

        // clear pages furthest from the focusPage
        for (int pageNum = this.minPageNum; pageNum <= this.maxPageNum; pageNum++)
          if (this.pageCacheInfoArray[pageNum] != null && this.pageCacheInfoArray[pageNum].objsSize > 0) {

            int diff;
            if (pageNum - focusPage >= 0)
              diff = pageNum - focusPage;
            else if (focusPage - pageNum == 1)
              diff = 1;
            else
              diff = (focusPage - pageNum) * 3;
            if (diff > closestDiff) {

              closestPageNum = pageNum;
              closestDiff = diff;
            }

            // track the range of pages that still hold objects
            if (pageNum < newMinPageNum)
              newMinPageNum = pageNum;
            // The scan runs upward, so the last page seen is the highest one still holding
            // objects.
            newMaxPageNum = pageNum;
          }

        // The range shrinks to the pages still holding objects, or to just the focus page when
        // none do.
        this.minPageNum = newMinPageNum;
        this.maxPageNum = newMaxPageNum;

        // Neighbours can be cleared in this phase, but the focus page scores 0 and is never
        // chosen, so the loop ends once only it remains.
        if (closestPageNum != 0) {

          this.clearPage(closestPageNum);
          this.compactCaches();
        } else
          bCompleteObj = true;
      }

      return (this.getTotalSize() <= size);
    }

    /**
     * bTextOnly records whether the blocker holds only text, which getBlocker checks.
     */
    void setBlocker(Blocker blocker, int pageNum, boolean bTextOnly) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      pageCacheInfo.blocker = blocker;
      pageCacheInfo.bBlockerTextOnly = bTextOnly;
    }

    public void setDrawWithBitmap(int pageNum) {

      this.getPageCacheInfo(pageNum).bDrawWithBitmap = true;
    }

    /**
     * objsSize is the output device's size estimate for the objects; a non-null list with estimate
     * 0 marks the page blank. The tracked range also widens to include the page.
     */
    void setObjs(Vector objs, int objsSize, int pageWidth, int pageHeight, int pageNum) {

      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      pageCacheInfo.objs = objs;
      pageCacheInfo.objsSize = objsSize;

      if (objs != null && objsSize == 0)
        pageCacheInfo.bPageBlank = true;
      pageCacheInfo.width = pageWidth;
      pageCacheInfo.height = pageHeight;
      this.totalSize += objsSize;

      if (pageNum < this.minPageNum)
        this.minPageNum = pageNum;
      if (pageNum > this.maxPageNum)
        this.maxPageNum = pageNum;
    }

    /**
     * Objects are cleared before flagging; the loader skips flagged pages from then on, and
     * nothing here resets the flag.
     */
    void setPageError(int pageNum) {

      this.clearObjs(pageNum);
      PageCacheInfo pageCacheInfo = this.getPageCacheInfo(pageNum);
      pageCacheInfo.bPageError = true;
    }
  }

  /**
   * Per-page cache state; sizes are byte estimates in the same units as PageCache.totalSize.
   */
  private static class PageCacheInfo {

    private boolean bDrawWithBitmap;
    private boolean bBlockerTextOnly, bPageBlank, bPageError;
    private int encImagesSize, encImagesSizeEstimate;
    private Vector imageObjs = new Vector();
    public Blocker blocker;
    public Vector objs;
    public int objsSize, height, width;
  }

  /**
   * Mailbox between command callers and the loader thread, guarded by its own monitor;
   * setNewCommand sets bNewCommand and the loader clears it once it takes the command.
   */
  private class PageLoadInfo {

    boolean bNewCommand = false, bTextOnly, bReadMode;
    int command, pageNum, hDPI, vDPI;
  }

  /**
   * SCRATCHPADSIZE equals GLYPHBITMAPWIDTH times GLYPHBITMAPHEIGHT (270 x 180 = 48600), one int
   * per pixel of the shared glyph bitmap.
   */
  public final static int SCRATCHPADSIZE = 48600;
  public final static int GLYPHBITMAPWIDTH = 270;
  public final static int GLYPHBITMAPHEIGHT = 180;

  /**
   * Cache budget compared against PageCache.getTotalSize; 0 makes the loader visit only the
   * requested page and lets thumbnails be reused at any count.
   */
  private int pageCacheSize;
  private int numPages;
  /**
   * loadingPageNum is 0 while no page is being processed, which pdfCancelled and pdfUpdate rely
   * on; focusPageNum is the page of the latest command.
   */
  private int loadingPageNum, loadingPageState, focusPageNum;
  private boolean bitmapCacheEnabled;

  private RenderComps glyphRenderComps;
  private PageBitmapObj reusedPageBitmapObj;
  private Vector thumbPageBitmapObjs = new Vector();
  private PageCache pageCache;
  private PDFObserver parentPdfObserver;
  private RenderOutputDev renderOut;
  private PageLoadInfo pageLoadInfo;
  private ColorMode colorMode = new ColorMode();

  /**
   * Font objects keyed by Integer; compactCaches replaces the whole table, and
   * clearFontObjHashtable sets it to null.
   */
  private Hashtable<Integer, Object> fontObjHashtable;

  Thread loaderThread;

  /**
   * Set from caller threads by setNewCommand and cleared by the loader at the start of each page;
   * rendering reads it through pdfCancelled.
   */
  public boolean bLoadPageCancelled;

  /**
   * Allocates the shared glyph bitmap, canvas, paint and scratch buffer once, wires the output
   * device to report to this object, and starts the loader thread, which then waits for the first
   * command. The document and page cache exist only after loadFile or loadMem.
   */
  public CpdfRender(RgxFontDict rgxFontDict, int pageCacheSize, boolean bitmapCacheEnabled) {

    super(null, rgxFontDict);
    this.pageCacheSize = pageCacheSize;
    this.bitmapCacheEnabled = bitmapCacheEnabled;
    this.fontObjHashtable = new Hashtable<>();

    Bitmap bmp = Bitmap.createBitmap(GLYPHBITMAPWIDTH, GLYPHBITMAPHEIGHT, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    Paint paint = new Paint();
    int[] pixels = new int[SCRATCHPADSIZE]; // reusable memory buffer for
                                            // pixels in special states

    this.glyphRenderComps = new RenderComps(canvas, paint, bmp, pixels);
    this.reusedPageBitmapObj = new PageBitmapObj(this.glyphRenderComps);
    this.renderOut = new RenderOutputDev(this);
    this.renderOut.pdfObserver = this;
    this.focusPageNum = 0;

    this.startLoaderThread();
  }

  /**
   * Called on the loader thread when a color-mode command arrives; a null table after
   * clearFontObjHashtable is skipped.
   */
  private void clearGlyphCaches() {

    if (this.fontObjHashtable != null) {

      Enumeration e = this.fontObjHashtable.elements();
      while (e.hasMoreElements()) {

        // clear the glyph cache of each font
        FontObj fontObj = (FontObj) e.nextElement();
        fontObj.clearGlyphCache();
      }
    }
  }

  /**
   * Returns a thumbnail slot for pageNum. While fewer than MAX_PAGES_TO_CACHE exist and the budget
   * is non-zero, a new one is appended; otherwise the existing bitmap with the largest distance
   * from the focus page, weighted as in PageCache.optimizeCache, is reused. If every candidate
   * scores 0, a new one is appended anyway.
   */
  private PageBitmapObj createThumbPageBitmapObj(int focusPageNum, int pageNum) {

    PageBitmapObj pageBitmapObj = null;
    int closestDiff = 0, pageBitmapSize;
    if ((pageBitmapSize = this.thumbPageBitmapObjs.size()) == MAX_PAGES_TO_CACHE || this.pageCacheSize == 0)
      for (int iBitmap = 0; iBitmap < pageBitmapSize; iBitmap++) {

        PageBitmapObj pageBmpObj = (PageBitmapObj) this.thumbPageBitmapObjs.elementAt(iBitmap);
        int bmpPageNum = pageBmpObj.getPageNum(), diff;

        if (bmpPageNum - focusPageNum >= 0)
          diff = bmpPageNum - focusPageNum;
        else if (focusPageNum - bmpPageNum == 1)
          diff = 1;
        else
          diff = (focusPageNum - bmpPageNum) * 3;
        if (diff > closestDiff) {

          closestDiff = diff;
          pageBitmapObj = pageBmpObj;
        }
      }

    if (pageBitmapObj == null) {

      pageBitmapObj = new PageBitmapObj(this.glyphRenderComps);
      this.thumbPageBitmapObjs.add(pageBitmapObj);
    }

    return pageBitmapObj;
  }

  /**
   * Linear search returning the first thumbnail whose page number matches, or null.
   */
  private PageBitmapObj getThumbPageBitmapObj(int pageNum) {

    int pageBitmapSize = this.thumbPageBitmapObjs.size();
    for (int i = 0; i < pageBitmapSize; i++) {
      PageBitmapObj pageBitmapObj = (PageBitmapObj) this.thumbPageBitmapObjs.elementAt(i);
      if (pageBitmapObj != null && pageBitmapObj.getPageNum() == pageNum)
        return pageBitmapObj;
    }

    return null;
  }

  /**
   * Decodes the page's images one by one, reporting a cumulative percentage after each, e.g. with
   * 4 images the steps end at 25, 50, 75 and 100. Stops early on cancellation and sends one final
   * update only if at least one decode was attempted.
   */
  private void loadPageImages(int pageNum) {

    int prevTotalImagePercent = 0, endTotalImagePercent = 100;
    Vector imageObjs = this.pageCache.getImageObjs(pageNum);
    int imageObjsSize = imageObjs.size();

    int imageObjsSizeEstimate = this.pageCache.getEncImagesSizeEstimate(pageNum);
    // With an estimate of 9000000 the scale below is 4500000 / 9000000 = 0.5.
    if (imageObjsSizeEstimate > MAX_TOTAL_IMAGE_SIZE) {
      // scale the images down so that the page's images stay within
      // MAX_TOTAL_IMAGE_SIZE
      double scale = (double) MAX_TOTAL_IMAGE_SIZE / imageObjsSizeEstimate;
      for (Enumeration e = imageObjs.elements(); e.hasMoreElements();)

      {
        ImageObj imageObj = (ImageObj) e.nextElement();
        if (imageObj.encImgObj != null)
          imageObj.encImgObj.maxScale = scale;
      }
    }

    if (imageObjsSize > 0) {

      boolean bLoadImage = false;
      int imageObjNum = 0;

      for (Enumeration e = imageObjs.elements(); e.hasMoreElements();) {

        ImageObj imageObj = (ImageObj) e.nextElement();
        endTotalImagePercent = ((imageObjNum + 1) * 100) / imageObjsSize;
        if (this.pageCache.loadImage(imageObj, this, pageNum, prevTotalImagePercent, endTotalImagePercent))
          bLoadImage = true;

        // report image loading progress
        this.pdfUpdate(8, endTotalImagePercent);
        if (this.pdfCancelled())
          break;

        prevTotalImagePercent = endTotalImagePercent;
        imageObjNum++;
      }

      if (bLoadImage)
        this.pdfUpdate(9, pageNum);
    }
  }

  /**
   * Reuses cached objects when present; otherwise renders the page through the output device,
   * which collects the objects. On cancellation nothing is stored. The device's list is detached
   * in both cases so the next page starts with an empty list and the cache alone holds the
   * objects.
   */
  private void loadPageObjs(int pageNum, int hDPI, int vDPI, boolean bTextOnly) {

    if (this.pageCache.getObjs(pageNum) != null) {
      this.pdfUpdate(7, pageNum);
    } else { // load page and optimize memory
      this.doc.displayPage(this.renderOut, pageNum, hDPI, vDPI, 0, false, true, false);
      if (!this.bLoadPageCancelled) {
        // pages drawn with a bitmap keep no objects in the cache
        if (this.pageCache.getDrawWithBitmap(pageNum)) {
          this.pageCache.setObjs(null, 0, this.renderOut.getPageWidth(), this.renderOut.getPageHeight(), pageNum);
        } else {
          this.pageCache.setObjs(this.renderOut.getObjs(), this.renderOut.getObjsSize(),
              this.renderOut.getPageWidth(), this.renderOut.getPageHeight(), pageNum);
        }
        this.renderOut.setObjs(null);
        this.pdfUpdate(7, pageNum);
      } else
        this.renderOut.setObjs(null);
    }
  }

  /**
   * Text-only mode feeds text alone; pages with fewer than 500 objects also feed paths and images;
   * larger pages feed text and images but skip paths.
   */
  private Blocker makeBlocks(Vector objs, int blockWidth, int blockHeight, boolean bTextOnly) {

    Blocker blocker = new Blocker(this, blockWidth, blockHeight);
    if (bTextOnly) {

      for (Enumeration e = objs.elements(); e.hasMoreElements();) {

        Object obj = e.nextElement();
        if ((obj instanceof TextObj))
          blocker.addTextObj((TextObj) obj);
      }

      blocker.makeBlocks(this);
    } else if (objs.size() < 500) {

      for (Enumeration e = objs.elements(); e.hasMoreElements();) {

        Object obj = e.nextElement();
        if ((obj instanceof TextObj))
          blocker.addTextObj((TextObj) obj);
        else if ((obj instanceof PathObj))
          blocker.addPath((PathObj) obj);
        else if ((obj instanceof ImageObj))
          blocker.addImage((ImageObj) obj);
      }
      blocker.makeBlocks(this);
    } else {

      for (Enumeration e = objs.elements(); e.hasMoreElements();) {

        Object obj = e.nextElement();
        if ((obj instanceof TextObj))
          blocker.addTextObj((TextObj) obj);
        else if ((obj instanceof ImageObj))
          blocker.addImage((ImageObj) obj);
      }

      blocker.makeBlocks(this);
    }

    return blocker;
  }

  /**
   * Each loop waits for a command, copies its parameters under the PageLoadInfo lock, computes the
   * page window, then processes pages until the window is done or a new command arrives, and
   * returns to the wait.
   */
  private void startLoaderThread() {

    this.pageLoadInfo = new PageLoadInfo();
    this.loaderThread = new Thread() {

      public void run() {

        try {
          while (true) {

            int pageNum, hDPI, vDPI;
            boolean bTextOnly, bReadMode;
            synchronized (pageLoadInfo) {

              // Waits in a loop so the flag is rechecked after each wakeup; a command posted
              // before the wait is picked up without waiting.
              while (pageLoadInfo.bNewCommand == false)
                pageLoadInfo.wait();

              // Leaves the outer loop, ending the thread; stop joins on it.
              if (pageLoadInfo.command == CMD_STOP)
                break;

              if (pageLoadInfo.command == CMD_COLORMODE)
                clearGlyphCaches();

              pageLoadInfo.bNewCommand = false;
              pageNum = pageLoadInfo.pageNum;
              hDPI = pageLoadInfo.hDPI;
              vDPI = pageLoadInfo.vDPI;
              bTextOnly = pageLoadInfo.bTextOnly;
              bReadMode = pageLoadInfo.bReadMode;
            }

            try {

              // The visit order alternates around the requested page, taking the page before it
              // first, and spills to the other side at either end. For page 5 of 20 with a
              // non-zero budget: 5, 4, 6, 3, 7, 2, 8, 1, 9, 10, 11, giving range 1 to 11.
              int[] pageNums;
              if (pageCacheSize > 0)
                pageNums = new int[Math.min(MAX_PAGES_TO_CACHE, numPages)];
              else
                pageNums = new int[1];

              pageNums[0] = pageNum;

              int pageIncNum = pageNum + 1, maxCachePageNum = pageNum, minCachePageNum = pageNum;
              int pageDecNum = pageNum - 1;
              for (int i = 1; i < pageNums.length; i++) {

                // After the requested page or a later one, take the next earlier page; after an
                // earlier one, take the next later page.
                if (pageNums[i - 1] >= pageNum) {

                  if (pageDecNum > 0) {

                    pageNums[i] = pageDecNum;
                    pageDecNum--;
                  } else {

                    pageNums[i] = pageIncNum;
                    pageIncNum++;
                  }
                } else {

                  if (pageIncNum <= numPages) {

                    pageNums[i] = pageIncNum;
                    pageIncNum++;
                  } else {

                    pageNums[i] = pageDecNum;
                    pageDecNum--;
                  }
                }

                if (pageNums[i] < minCachePageNum)
                  minCachePageNum = pageNums[i];
                if (pageNums[i] > maxCachePageNum)
                  maxCachePageNum = pageNums[i];
              }

              // drop cached pages outside the range about to be loaded
              pageCache.optimizeCache(focusPageNum, minCachePageNum, maxCachePageNum);

              int i = 0;
              // bNewCommand is checked before each page so a new command abandons the rest of the
              // window; a CMD_SETMODE absorbed below clears it and does not.
              while (i < pageNums.length && pageLoadInfo.bNewCommand == false) {

                pageNum = pageNums[i];
                // Only the focus page runs at normal priority; prefetched pages run at minimum
                // priority.
                this.setPriority(pageNum == focusPageNum ? NORM_PRIORITY : MIN_PRIORITY);

                loadingPageState = LOADING_IDLE;
                loadingPageNum = pageNum;

                if (!pageCache.getPageError(pageNum)) {

                  bLoadPageCancelled = false;

                  boolean bLoadObjs, bLoadImages = false;
                  // Thresholds on free space: the focus page always loads objects, its neighbours
                  // need more than 100000 free, farther pages more than 500000.
                  int pageCacheOpenSpace = pageCacheSize - pageCache.getTotalSize();

                  if (pageNum == focusPageNum)
                    bLoadObjs = true;
                  else if (pageNum == focusPageNum + 1 || pageNum == focusPageNum - 1)
                    bLoadObjs = (pageCacheOpenSpace > 100000) ? true : false;
                  else
                    bLoadObjs = (pageCacheOpenSpace > 500000) ? true : false;

                  if (bLoadObjs) {

                    // Eviction aims at 200000 of headroom; the focus page loads its objects even
                    // when eviction can't reach that target.
                    if (pageCache.optimizeCache(focusPageNum, pageCacheSize - 200000) || pageNum == focusPageNum) {

                      loadingPageState = LOADING_OBJS;
                      loadPageObjs(pageNum, hDPI, vDPI, bTextOnly);
                      loadingPageState = LOADING_IDLE;
                    }

                    // A read-mode change that arrives mid-page is absorbed here without
                    // restarting, and the page continues in the new mode.
                    synchronized (pageLoadInfo) {

                      if (pageLoadInfo.bNewCommand && pageLoadInfo.command == CMD_SETMODE) {

                        pageLoadInfo.bNewCommand = false;
                        bReadMode = pageLoadInfo.bReadMode;
                      }
                    }

                    // In read mode blocks are built before images; otherwise they are built after
                    // images further down.
                    if (bReadMode && !bLoadPageCancelled && pageNum == focusPageNum) {

                      pageCache.optimizeCache(focusPageNum, pageCacheSize - 300000);
                      loadingPageState = LOADING_BLOCKS;
                      loadPageBlocks(pageNum, bTextOnly);
                      loadingPageState = LOADING_IDLE;
                    }

                    if (!bLoadPageCancelled && !bTextOnly) {

                      // imageSize is the part of the estimate not yet decoded, e.g. an estimate of
                      // 800000 with 300000 decoded leaves 500000.
                      int imageSize = pageCache.getEncImagesSizeEstimate(pageNum)
                          - pageCache.getEncImagesSize(pageNum);
                      pageCacheOpenSpace = pageCacheSize - pageCache.getTotalSize();

                      // Neighbours may evict other pages to make room; farther pages decode images
                      // only if the space is already free.
                      if (pageNum == focusPageNum)
                        bLoadImages = true;
                      else if (pageNum == focusPageNum + 1 || pageNum == focusPageNum - 1)
                        bLoadImages = (pageCacheOpenSpace - imageSize > 100000)
                            || pageCache.optimizeCache(focusPageNum, pageCacheSize - imageSize - 200000);
                      else
                        bLoadImages = (pageCacheOpenSpace - imageSize > 500000) ? true : false;

                      // pages drawn with a bitmap don't load their images
                      if (getDrawWithBitmap(pageNum))
                        bLoadImages = false;

                      if (bLoadImages) {

                        // The eviction target leaves room for exactly the undecoded estimate; the
                        // focus page decodes regardless.
                        if (pageCache.optimizeCache(focusPageNum, pageCacheSize - imageSize) || pageNum == focusPageNum) {

                          loadingPageState = LOADING_IMAGES;
                          loadPageImages(pageNum);
                          loadingPageState = LOADING_IDLE;
                        }
                      }
                    }

                    if (!bReadMode && !bLoadPageCancelled && pageNum == focusPageNum) {

                      pageCache.optimizeCache(focusPageNum, pageCacheSize - 300000);
                      loadingPageState = LOADING_BLOCKS;
                      loadPageBlocks(pageNum, bTextOnly);
                      loadingPageState = LOADING_IDLE;
                    }

                    // For the focus page, a normal page is rendered from its objects into the
                    // shared reused bitmap; a bitmap-drawn page instead gets a thumbnail rendered
                    // from that reused bitmap, redrawn if its color mode differs.
                    if (!bLoadPageCancelled && pageNum == focusPageNum) {

                      pdfUpdate(15, pageNum);
                      if (isBitmapCacheEnabled()) {

                        if (!getDrawWithBitmap(pageNum)) {

                          reusedPageBitmapObj.adjustBitmapSize(pageNum, 1000000, pageCache.getPageWidth(pageNum),
                              pageCache.getPageHeight(pageNum), colorMode);
                          reusedPageBitmapObj.render(pageCache.getObjs(pageNum));
                        } else {
                          if (pageCacheSize > 0) {

                            PageBitmapObj thumbBitmapObj = getThumbPageBitmapObj(pageNum);

                            if (thumbBitmapObj == null) {

                              // create thumb render the reusedBitmapObj into
                              // thumb
                              thumbBitmapObj = createThumbPageBitmapObj(focusPageNum, pageNum);
                              thumbBitmapObj.adjustBitmapSize(pageNum, 100000, pageCache.getPageWidth(pageNum),
                                  pageCache.getPageHeight(pageNum), colorMode);
                              thumbBitmapObj.render(reusedPageBitmapObj);
                            } else {
                              if (!thumbBitmapObj.getColorMode().equals(colorMode)) {

                                // already a thumb, but color mode doesnt
                                // match
                                thumbBitmapObj.setColorMode(colorMode);
                                thumbBitmapObj.clearPageBitmap();
                                thumbBitmapObj.render(reusedPageBitmapObj);
                              }
                            }
                          }
                        }
                      }
                    }

                    // load thumb in bitmap mode only if this page was
                    // eligible for images
                    if (!bLoadPageCancelled && bLoadImages && isBitmapCacheEnabled()) {

                      // A zero budget keeps no thumbnails in this step; code 16 reaches the parent
                      // even for non-focus pages.
                      if (pageCacheSize > 0) {

                        PageBitmapObj thumbBitmapObj = getThumbPageBitmapObj(pageNum);

                        if (thumbBitmapObj == null) {

                          // create thumb and render the cached objs into it
                          thumbBitmapObj = createThumbPageBitmapObj(focusPageNum, pageNum);
                          thumbBitmapObj.adjustBitmapSize(pageNum, 100000, pageCache.getPageWidth(pageNum),
                              pageCache.getPageHeight(pageNum), colorMode);
                          thumbBitmapObj.render(pageCache.getObjs(pageNum));

                          if (pageNum != focusPageNum)
                            pdfUpdate(16, pageNum);
                        } else {

                          if (!thumbBitmapObj.getColorMode().equals(colorMode)) {

                            // already a thumb, but color mode doesnt match
                            thumbBitmapObj.setColorMode(colorMode);
                            thumbBitmapObj.clearPageBitmap();
                            thumbBitmapObj.render(pageCache.getObjs(pageNum));
                            if (pageNum != focusPageNum)
                              pdfUpdate(16, pageNum);
                          }
                        }
                      }
                    }
                  }
                } else {
                  // the page has an error, notify the observer
                  if (pageNum == focusPageNum) {
                    pdfUpdate(5, 0);
                  }
                }

                // Reset to 0 between pages, so pdfCancelled and pdfUpdate defer to the parent
                // observer until the next page starts.
                loadingPageNum = 0;
                i++;

                // Fonts are compacted only after a full, uninterrupted pass over the window.
                if (i == pageNums.length && !pageLoadInfo.bNewCommand)
                  pageCache.compactCaches();
              }
            }

            catch (OutOfMemoryError err) {

              // pageNum here is the page last taken from the window, so that page is marked
              // failed; the rest of the window is abandoned and the thread waits for the next
              // command. Out-of-memory is caught before the general Error clause so it reports its
              // own code.
              pdfUpdate(14, 0);
              // mark the page as failed
              pageCache.setPageError(pageNum);
              loadingPageNum = 0;
            }

            catch (Exception ex) {

              pdfUpdate(5, 0);
              // mark the page as failed
              pageCache.setPageError(pageNum);
              loadingPageNum = 0;
            } catch (Error err) {

              pdfUpdate(5, 0);
              // mark the page as failed
              pageCache.setPageError(pageNum);
              loadingPageNum = 0;
            }

          }
        } catch (Exception ex) {}
      }

    };

    this.loaderThread.setPriority(Thread.NORM_PRIORITY);
    this.loaderThread.start();
  }

  /**
   * PDFObserver callback that attributes the image to loadingPageNum; pages drawn with a bitmap
   * register no images.
   */
  public void addToCache(ImageObj imageObj, PDFObserver pdfObserver) {

    if (!pageCache.getDrawWithBitmap(this.loadingPageNum)) {
      this.pageCache.addToCache(imageObj, this.loadingPageNum, this.loadingPageNum == focusPageNum, pdfObserver);
    }
  }

  /**
   * Drops streams and color spaces from the xref object cache and all cached color maps, leaving
   * fonts and other objects; removal goes through the iterator so the loop can continue.
   */
  public void cleanObjCache() {

    for (Iterator it = this.doc.getXRef().objCache.entrySet().iterator(); it.hasNext();) {

      Map.Entry pairs = (Map.Entry) it.next();
      Object obj = pairs.getValue();
      if (obj instanceof PDFStream || obj instanceof GfxColorSpace) {

        it.remove();
      }
    }
    this.doc.getXRef().colorMapCache.clear();
  }

  /**
   * Afterwards the font table stays null until setFontObjHashtable is called.
   */
  public void clearFontObjHashtable() {

    if (this.fontObjHashtable != null) {

      this.clearGlyphCaches();
      this.fontObjHashtable.clear();
      this.fontObjHashtable = null;
    }
  }

  /**
   * Stops and joins the loader first, so no page load runs while the document, output device and
   * glyph components are released.
   */
  public void close() {

    this.stop();
    super.close();

    this.renderOut.close();
    this.clearFontObjHashtable();
    this.reusedPageBitmapObj = null;
    this.glyphRenderComps.recycleObjs();
    this.glyphRenderComps = null;

    if (this.pageCache != null) {
      this.pageCache.clearPages();
    }
  }

  public LinkDest findDest(String name2) {

    return this.doc.findDest(name2);
  }

  public int findPage(PDFRef ref) {

    return this.doc.findPage(ref);
  }

  public int getCachedNumPages() {

    return this.numPages;
  }

  public ColorMode getColorMode() {
    return this.colorMode;
  }

  /**
   * Whether the page is drawn from a bitmap instead of its cached objects.
   */
  public boolean getDrawWithBitmap(int pageNum) {
    return this.pageCache.getDrawWithBitmap(pageNum);
  }

  public long getFileSize() {

    return this.doc.getFileSize();
  }

  public Hashtable<Integer, Object> getFontObjHashtable() {

    return this.fontObjHashtable;
  }

  public RenderComps getGlyphRenderComps() {

    return this.glyphRenderComps;
  }

  /**
   * getBlocker is asked for a full blocker, so this and the other block queries below also return
   * null when only a text-only blocker exists.
   */
  public Vector getLinkRects(boolean bThumbnail, int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, false);
    return (blocker != null ? blocker.getLinkRects(bThumbnail) : null);
  }

  public int getLoadingPageNum() {

    return this.loadingPageNum;
  }

  /**
   * While a page is still loading its objects are not yet cached, so the output device's list in
   * progress is returned instead.
   */
  public Vector getObjs(int pageNum) {

    Vector objs;
    if ((objs = this.pageCache.getObjs(pageNum)) == null && pageNum == this.loadingPageNum)
      objs = this.renderOut.getObjs();

    return objs;
  }

  public Vector getOutline() {

    return this.doc.getOutline().getItems();
  }

  /**
   * The full-size reused bitmap serves only the focus page it was last sized for; other pages fall
   * back to their thumbnail or null.
   */
  public Bitmap getPageBitmap(int pageNum) {

    if (this.focusPageNum == pageNum && this.reusedPageBitmapObj.getPageNum() == pageNum)
      return this.reusedPageBitmapObj.getPageBitmap();

    PageBitmapObj thumbBitmapObj = this.getThumbPageBitmapObj(pageNum);
    return (thumbBitmapObj != null ? thumbBitmapObj.getPageBitmap() : null);
  }

  public PageBitmapObj getPageBitmapObj() {

    return this.reusedPageBitmapObj;
  }

  public Vector getReflowBlocks(int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, false);
    return (blocker != null ? blocker.getReflowBlocks() : null);
  }

  public RenderOutputDev getRenderOutputDev() {

    return this.renderOut;
  }

  public PageRect getSelectedText(RectF rectF, boolean bWord, boolean bReflow, int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, false);
    return (blocker != null ? blocker.getSelectedText(rectF, bWord, bReflow) : null);
  }

  public boolean isBitmapCacheEnabled() {

    return this.bitmapCacheEnabled;
  }

  public boolean isFocusPage(int pageNum) {

    return pageNum == this.focusPageNum;
  }

  public boolean isPageBlank(int pageNum) {

    return this.pageCache.getPageBlank(pageNum);
  }

  public boolean isPageError(int pageNum) {
    return this.pageCache.getPageError(pageNum);
  }

  public boolean isTextOnly(int pageNum) {

    return (this.pageCache.isTextOnly(pageNum));
  }

  /**
   * Synchronized with stop and loadMem. Builds the document with this object as its observer;
   * pageCache is replaced only if the load wasn't cancelled.
   */
  public synchronized void loadFile(String fileName, String password, PDFObserver pdfObserver) throws OpenFileException,
      DamagedException, EncryptedException, BadCatalogException {

    this.parentPdfObserver = pdfObserver;
    this.doc = null;
    this.doc = new PDFDoc(fileName, password, password, this);
    if (!this.pdfCancelled()) {

      this.numPages = this.doc.getNumPages();
      this.pageCache = new PageCache(this);
      this.pdfUpdate(3, 0);
    }
  }

  /**
   * Same flow as loadFile, but the PDF is read from the whole byte array.
   */
  public synchronized void loadMem(byte[] buf, String password, PDFObserver pdfObserver) throws OpenFileException,
      DamagedException, EncryptedException, BadCatalogException {

    this.parentPdfObserver = pdfObserver;
    this.doc = null;
    MemStream baseStrm = new MemStream(buf, 0, buf.length, null);
    this.doc = new PDFDoc(baseStrm, password, password, this);
    this.numPages = this.doc.getNumPages();
    this.pageCache = new PageCache(this);
    this.pdfUpdate(3, 0);
  }

  /**
   * Builds and caches the page's blocker when no suitable one exists; the grid counts are the page
   * size divided by 100, e.g. 850 x 1100 gives 8 by 11. Does nothing without cached objects, and a
   * cancelled build is discarded.
   */
  public void loadPageBlocks(int pageNum, boolean bTextOnly) {

    Vector objs = this.pageCache.getObjs(pageNum);

    if (objs != null) {

      int cols = this.pageCache.getPageWidth(pageNum) / 100;
      int rows = this.pageCache.getPageHeight(pageNum) / 100;
      if (this.pageCache.getBlocker(pageNum, bTextOnly) == null) {

        Blocker blocker = this.makeBlocks(objs, cols, rows, bTextOnly);

        if (!this.bLoadPageCancelled)
          this.pageCache.setBlocker(blocker, pageNum, bTextOnly);
      }

      if (!this.bLoadPageCancelled)
        this.pdfUpdate(10, pageNum);
    }
  }

  /**
   * Only queues the load; the loader thread does the work, so this returns at once.
   */
  public void loadPdfPage(int pageNum, int hDPI, int vDPI, boolean bTextOnly, boolean bReadMode) {

    this.setNewCommand(CMD_LOADPAGE, pageNum, hDPI, vDPI, bTextOnly, bReadMode);
  }

  public Vector makeCharObjArray(int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, false);
    return (blocker != null ? blocker.makeCharObjArray() : null);
  }

  /**
   * Returns 0 when the page has no full blocker.
   */
  public int makeReflowBlocks(int left, int top, int right, int bottom, int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, false);
    return (blocker != null ? blocker.makeReflowBlocks(left, top, right, bottom, this.glyphRenderComps) : 0);
  }

  /**
   * Accepts a text-only blocker, unlike the other block queries.
   */
  public Vector makeSearchRects(String str, boolean bFindBackwards, boolean bMatchAllCase, boolean bWholeWords,
      int pageNum) {

    Blocker blocker = this.pageCache.getBlocker(pageNum, true);
    return (blocker != null ? blocker.makeSearchRects(str, bFindBackwards, bMatchAllCase, bWholeWords) : null);
  }

  /**
   * For the focus page it evicts everything it can and reports success; otherwise it aims at the
   * budget minus hybridSize minus 500000 and reports whether that was reached, e.g. a budget of
   * 3000000 and hybridSize 1000000 give a target of 1500000.
   */
  boolean optimizeCache(int hybridSize) {

    if (this.loadingPageNum == focusPageNum) {

      this.pageCache.optimizeCache(this.focusPageNum, 0);
      return true;
    }

    this.pageCache.optimizeCache(this.focusPageNum, this.pageCacheSize - hybridSize - 500000);
    return this.pageCache.getTotalSize() <= this.pageCacheSize - hybridSize - 500000;
  }

  /**
   * Between pages (loadingPageNum 0), such as during loadFile, the parent decides; during a page
   * load only the command flag counts.
   */
  public boolean pdfCancelled() {

    return this.loadingPageNum == 0 ? this.parentPdfObserver.pdfCancelled() : this.bLoadPageCancelled;
  }

  /**
   * Prefetched pages stay silent towards the parent, except for code 16, which always passes.
   */
  public void pdfUpdate(int code, int param) {

    if (this.loadingPageNum == this.focusPageNum || code == 16)
      this.parentPdfObserver.pdfUpdate(code, param);
  }

  /**
   * Frees all cached page data but keeps the document and the loader thread.
   */
  public void recycleObjs()
  {
    if(this.pageCache != null)
    {
      this.pageCache.clearPages();
    }
  }
  /**
   * Resends the last page parameters as CMD_COLORMODE, which cancels the current page, clears
   * glyph caches on the loader thread and reloads that page; thumbnails in another color mode are
   * redrawn along the way.
   */
  public void setColorMode(ColorMode colorMode) {
    this.colorMode = colorMode;
    this.setNewCommand(CMD_COLORMODE, this.pageLoadInfo.pageNum, this.pageLoadInfo.hDPI, this.pageLoadInfo.vDPI, this.pageLoadInfo.bTextOnly,
        this.pageLoadInfo.bReadMode);
  }

  /**
   * Set a page to be always drawn with bitmap, see getDrawWithBitmap().
   */
  public void setDrawWithBitmap(int pageNum) {
    this.pageCache.setDrawWithBitmap(pageNum);
  }

  public void setFontObjHashtable(Hashtable<Integer, Object> hash) {

    this.fontObjHashtable = hash;
  }

  /**
   * Posts a command for the loader thread. A load cancels the page in progress when the page
   * differs, when read mode arrives during image decoding, or when the text-only setting changes;
   * otherwise the load of that page continues. CMD_SETMODE cancels only in the read-mode image
   * case; stop and color changes always cancel.
   */
  public void setNewCommand(int command, int pageNum, int hDPI, int vDPI, boolean bTextOnly, boolean bReadMode) {

    if (command == CMD_LOADPAGE) {

      if ((pageNum != this.loadingPageNum) || (bReadMode && (this.loadingPageState == LOADING_IMAGES))
          || bTextOnly != this.pageLoadInfo.bTextOnly) {

        this.bLoadPageCancelled = true;
      }
    } else if (command == CMD_SETMODE) {

      // need to cancel current page and -immediately- fix its appearance
      // if changing to reading mode
      if (pageNum == this.loadingPageNum && bReadMode && this.loadingPageState == LOADING_IMAGES)
        this.bLoadPageCancelled = true;
    } else if (command == CMD_STOP)
      this.bLoadPageCancelled = true;
    // cancel render when switching color mode
    else if (command == CMD_COLORMODE) {
      this.bLoadPageCancelled = true;
    }

    // focusPageNum moves with every command, including the CMD_STOP from stop, which passes 0.
    this.focusPageNum = pageNum;
    synchronized (this.pageLoadInfo) {

      this.pageLoadInfo.bNewCommand = true;
      this.pageLoadInfo.command = command;
      this.pageLoadInfo.pageNum = pageNum;
      this.pageLoadInfo.hDPI = hDPI;
      this.pageLoadInfo.vDPI = vDPI;
      this.pageLoadInfo.bTextOnly = bTextOnly;
      this.pageLoadInfo.bReadMode = bReadMode;
      // Wakes the loader if it is waiting; the loader sees only the latest command, because an
      // unconsumed earlier one is overwritten.
      this.pageLoadInfo.notify();
    }
  }

  public void setPdfReadMode(int pageNum, int hDPI, int vDPI, boolean bTextOnly, boolean bReadMode) {

    this.setNewCommand(CMD_SETMODE, pageNum, hDPI, vDPI, bTextOnly, bReadMode);
  }

  /**
   * Synchronized so it can't overlap loadFile or loadMem; blocks until the loader thread exits,
   * then clears the reference so a second call does nothing.
   */
  public synchronized void stop() {

    if (this.loaderThread != null) {

      this.setNewCommand(CMD_STOP, 0, 0, 0, false, false);
      try {
        this.loaderThread.join();
      } catch (InterruptedException ex) {}

      this.loaderThread = null;
    }
  }
}
