/*
 * Declares every callback a rendering device receives for graphics state, paths, text, images,
 * shading and transparency; almost all do nothing or return false, so a subclass overrides only
 * what it supports. Beyond the hooks it keeps shared state. setDefaultCTM writes the default
 * matrix and its fixed-point inverse, which cvtUserToDev and cvtDevToUser read. A small-image
 * counter is reset by startPage, and an optional PDFObserver is consulted for cancellation and
 * progress.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.PDFObserver;

abstract class OutputDev
{
  /**
   * Six entries each, scaled by 100; setDefaultCTM is the only writer of both shown here.
   */
  private int[] defCTM = new int[6];
  private int[] defICTM = new int[6];
  private int numSmallImages;
  public PDFObserver pdfObserver;
  public CpdfRender pdfRender;
  
  boolean axialShadedFill(GfxState state, GfxAxialShading shading)
  {
    return false;
  }
  
  void beginString(GfxState state, String s) {}
  
  void beginStringOp(GfxState state) {}
  
  void beginTransparencyGroup(GfxState state, int[] bbox, GfxColorSpace blendingColorSpaceIn, boolean isolated, boolean knockout, boolean forSoftMask) {}
  
  boolean beginType3Char(GfxState state, int x, int y, int dx, int dy, int originX, int originY, int[] ctm, int code)
  {
    return false;
  }
  
  /**
   * Returns false when no observer is attached, so rendering without a PDFObserver is never
   * cancelled.
   */
  boolean cancelled()
  {
    boolean actualReturn;
    if (this.pdfObserver != null) {
      actualReturn = this.pdfObserver.pdfCancelled();
    } else {
      actualReturn = false;
    }
    return actualReturn;
  }
  
  boolean checkPageSlice(Page page, int hDPI, int vDPI, int rotate, boolean useMediaBox, boolean crop, int sliceX, int sliceY, int sliceW, int sliceH, boolean printing, Catalog catalog)
  {
    return true;
  }
  
  void clearSoftMask(GfxState state) {}
  
  void clip(GfxState state) {}
  
  void clipToStrokePath(GfxState state) {}
  
  /**
   * Takes integer device coordinates and returns user coordinates scaled by 100, since defICTM is
   * already scaled: defICTM [50,0,0,50,-500,0] maps device x 30 to 1500 - 500 = 1000.
   */
  IPoint cvtDevToUser(int dspX, int dspY)
  {
    return new IPoint(this.defICTM[0] * dspX + this.defICTM[2] * dspY + this.defICTM[4], this.defICTM[1] * dspX + this.defICTM[3] * dspY + this.defICTM[5]);
  }
  
  /**
   * Takes user coordinates scaled by 100 and returns whole device units: the products are divided
   * by 100, the offset is added, then +50 and /100 round, so identity [100,0,0,100,0,0] maps x
   * 1234 to (1234 + 50) / 100 = 12.
   */
  IPoint cvtUserToDev(int userX, int userY)
  {
    return new IPoint(((this.defCTM[0] * userX + this.defCTM[2] * userY) / 100 + this.defCTM[4] + 50) / 100, ((this.defCTM[1] * userX + this.defCTM[3] * userY) / 100 + this.defCTM[5] + 50) / 100);
  }
  
  void drawChar(GfxState state, int x, int y, int dx, int dy, int originX, int originY, char code, int nBytes, char u) {}
  
  void drawCharFast(GfxState state, int x, int y, int dx, char text, char format) {}
  
  void drawCharType3(GfxState state, int x, int y, int dx, int dy, int originX, int originY, char code, int nBytes, char u, int[] ctm) {}
  
  void drawForm(PDFRef ref) {}
  
  /**
   * For inline images the base reads and discards the pixel data, leaving the stream past it. Rows
   * are padded to whole bytes: 3 components of 8 bits at width 5 give (120 + 7) / 8 = 15 bytes per
   * row, times heightA.
   */
  void drawImage(GfxState state, Object ref, PDFStream str, int widthA, int heightA, GfxImageColorMap colorMapA, int[] maskColors, boolean inlineImg)
  {
    if (inlineImg)
    {
      str.reset();
      int size = (colorMapA.getNumPixelComps() * widthA * colorMapA.getBits() + 7) / 8 * heightA;
      for (int i = 0; i < size; i++) {
        str.getChar();
      }
      str.close();
    }
  }
  
  void drawImageMask(GfxState state, Object ref, PDFStream str, int widthA, int heightA, boolean invert, boolean inlineImg)
  {
    if (inlineImg)
    {
      str.reset();
      // Masks use one bit per pixel, so width 10 takes (10 + 7) / 8 = 2 bytes per row.
      int size = (widthA + 7) / 8 * heightA;
      for (int i = 0; i < size; i++) {
        str.getChar();
      }
      str.close();
    }
  }
  
  void drawMaskedImage(GfxState state, Object ref, PDFStream str, int widthA, int heightA, GfxImageColorMap colorMap, PDFStream maskStr, int maskWidth, int maskHeight, boolean maskInvert)
  {
    // The mask is ignored: the base forwards to drawImage as a non-inline image with no mask
    // colors, so only a subclass's drawImage does any drawing.
    drawImage(state, ref, str, widthA, heightA, colorMap, null, false);
  }
  
  void drawSoftMaskedImage(PDFObserver pdfObserver, GfxState state, Object ref, PDFStream str, int width, int height, GfxImageColorMap colorMap, PDFStream maskStr, int maskWidth, int maskHeight, GfxImageColorMap maskColorMap) {}
  
  void drawString(GfxState state, String s) {}
  
  void drawStringFast(GfxState state, char[] glyphs, char[] text, int[] len, int nGlyphs, int MMapping) {}
  
  void dump(boolean checkForCancel) {}
  
  void endPage() {}
  
  void endString(GfxState state) {}
  
  void endStringOp(GfxState state) {}
  
  void endSubPage() {}
  
  void endTextObject(GfxState state) {}
  
  void endTransparencyGroup(GfxState state) {}
  
  void endType3Char(GfxState state) {}
  
  void eoClip(GfxState state) {}
  
  void eoFill(GfxState state, boolean strokeA) {}
  
  boolean fastText()
  {
    return false;
  }
  
  void fill(GfxState state, boolean strokeA) {}
  
  boolean functionShadedFill(GfxState state, GfxFunctionShading shading)
  {
    return false;
  }
  
  /**
   * Returns the live array, so writes through it change defCTM without recomputing defICTM.
   */
  int[] getDefCTM()
  {
    return this.defCTM;
  }
  
  int[] getDefICTM()
  {
    return this.defICTM;
  }
  
  int getNumSmallImages()
  {
    return this.numSmallImages;
  }
  
  void incNumSmallImages()
  {
    this.numSmallImages += 1;
  }
  
  /**
   * Each concrete device must implement this, upsideDown and useDrawChar, the only abstract
   * members.
   */
  abstract boolean interpretType3Chars();
  
  boolean needNonText()
  {
    return true;
  }
  
  void paintTransparencyGroup(GfxState state, int[] bbox) {}
  
  void processLink(Link link, Catalog catalog) {}
  
  void psXObject(PDFStream psStream, PDFStream level1Stream) {}
  
  boolean radialShadedFill(GfxState state, GfxRadialShading shading)
  {
    return false;
  }
  
  void restoreState(GfxState state) {}
  
  void saveState(GfxState state) {}
  
  void setDefaultCTM(int[] ctmA)
  {
    for (int i = 0; i < 6; i++) {
      this.defCTM[i] = ctmA[i];
    }
    // det is the determinant brought back to scale 100, and each inverse entry keeps that scale:
    // [200,0,0,200,1000,0] gives det 400 and defICTM [50,0,0,50,-500,0]. A zero det makes the
    // integer division throw ArithmeticException.
    int det = (this.defCTM[0] * this.defCTM[3] - this.defCTM[1] * this.defCTM[2]) / 100;
    this.defICTM[0] = (this.defCTM[3] * 100 / det);
    this.defICTM[1] = (-this.defCTM[1] * 100 / det);
    this.defICTM[2] = (-this.defCTM[2] * 100 / det);
    this.defICTM[3] = (this.defCTM[0] * 100 / det);
    this.defICTM[4] = ((this.defCTM[2] * this.defCTM[5] - this.defCTM[3] * this.defCTM[4]) / det);
    this.defICTM[5] = ((this.defCTM[1] * this.defCTM[4] - this.defCTM[0] * this.defCTM[5]) / det);
  }
  
  void setSoftMask(GfxState state, int[] bbox, boolean alphaA, Function transferFunc, GfxColor backdropColor) {}
  
  void startPage(int pageNum, GfxState state)
  {
    // An overriding subclass must call this to keep the small-image count per page.
    this.numSmallImages = 0;
  }
  
  void startSubPage() {}
  
  void stroke(GfxState state) {}
  
  void stroke(GfxState state, GfxRGB rgb_union) {}
  
  void tilingPatternFill(GfxState state, Object str, int paintType, PDFDict resDict, double[] mat, int[] bbox, int x0, int y0, int x1, int y1, double xStep, double yStep) {}
  
  void type3D0(GfxState state, int wx, int wy) {}
  
  void type3D1(GfxState state, int wx, int wy, int llx, int lly, int urx, int ury) {}
  
  /**
   * Pushes every line, color, opacity, overprint, transfer and font setting of state to the device
   * in this fixed order, font last; text hooks such as updateCharSpace and updateTextMat are not
   * included.
   */
  void updateAll(GfxState state)
  {
    updateLineDash(state);
    updateFlatness(state);
    updateLineJoin(state);
    updateLineCap(state);
    updateMiterLimit(state);
    updateLineWidth(state);
    updateStrokeAdjust(state);
    updateFillColorSpace(state);
    updateFillColor(state);
    updateStrokeColorSpace(state);
    updateStrokeColor(state);
    updateBlendMode(state);
    updateFillOpacity(state);
    updateStrokeOpacity(state);
    updateFillOverprint(state);
    updateStrokeOverprint(state);
    updateTransfer(state);
    updateFont(state);
  }
  
  void updateBlendMode(GfxState state) {}
  
  void updateCTM(GfxState state, double m11, double m12, double m21, double m22, double m31, double m32) {}
  
  void updateCharSpace(GfxState state) {}
  
  void updateFillColor(GfxState state) {}
  
  void updateFillColorSpace(GfxState state) {}
  
  void updateFillOpacity(GfxState state) {}
  
  void updateFillOverprint(GfxState state) {}
  
  void updateFlatness(GfxState state) {}
  
  void updateFont(GfxState state) {}
  
  void updateHorizScaling(GfxState state) {}
  
  void updateLineCap(GfxState state) {}
  
  void updateLineDash(GfxState state) {}
  
  void updateLineJoin(GfxState state) {}
  
  void updateLineWidth(GfxState state) {}
  
  void updateMiterLimit(GfxState state) {}
  
  /**
   * Progress reaches the observer only when one is attached; otherwise the call does nothing.
   */
  void updateProgress(int cur, int numplods)
  {
    if (this.pdfObserver != null) {
      this.pdfObserver.pdfUpdate(cur, numplods);
    }
  }
  
  void updateRender(GfxState state) {}
  
  void updateRise(GfxState state) {}
  
  void updateStrokeAdjust(GfxState state) {}
  
  void updateStrokeColor(GfxState state) {}
  
  void updateStrokeColorSpace(GfxState state) {}
  
  void updateStrokeOpacity(GfxState state) {}
  
  void updateStrokeOverprint(GfxState state) {}
  
  void updateTextMat(GfxState state) {}
  
  void updateTextPos(GfxState state) {}
  
  void updateTextShift(GfxState state, int num) {}
  
  void updateTransfer(GfxState state) {}
  
  void updateWordSpace(GfxState state) {}
  
  abstract boolean upsideDown();
  
  abstract boolean useDrawChar();
  
  boolean useDrawForm()
  {
    return false;
  }
  
  boolean useShadedFills()
  {
    return false;
  }
  
  boolean useTilingPatternFill()
  {
    return false;
  }
}
