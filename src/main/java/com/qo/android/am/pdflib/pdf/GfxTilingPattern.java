/*
 * Holds a tiling pattern read from a PDF stream: paint and tiling types, cell bbox, horizontal and
 * vertical step, resources, matrix and the stream that draws one cell. parse2 returns null only
 * for a non-stream. Missing or invalid entries are logged and replaced by defaults, so any stream
 * gives a pattern. Lengths and matrix entries are scaled by 100 and truncated to int. clone copies
 * the arrays but shares the resources and the content stream.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Tiling pattern
 */
class GfxTilingPattern extends GfxPattern {
   private int paintType;
   private int tilingType;
   /**
    * Cell box as llx, lly, urx, ury in hundredths.
    */
   private int[] bbox = new int[4];
   /**
    * Horizontal and vertical cell spacing in hundredths, so an /XStep of 2.5 is stored as 250.
    */
   private int xStep, yStep;
   /**
    * Null when /Resources is missing or not a dictionary, so users of getResDict must allow null.
    */
   private PDFDict resDict;
   private int[] matrix = new int[6];
   private PDFStream contentStream;

   /**
    * Constructor used by cloneing code
    */
   GfxTilingPattern() {
   }

   /**
    * Copies exactly 4 bbox and 6 matrix entries, so the arrays must be at least that long.
    */
   GfxTilingPattern(int paintTypeA, int tilingTypeA, int[] bboxA, int xStepA, int yStepA, PDFDict resDictA, int[] matrixA, PDFStream contentStreamA) {
      super(1);
      paintType = paintTypeA;
      tilingType = tilingTypeA;
      for (int i = 0; i < 4; ++i) {
         bbox[i] = bboxA[i];
      }
      xStep = xStepA;
      yStep = yStepA;
      resDict = resDictA;
      for (int i = 0; i < 6; ++i) {
         matrix[i] = matrixA[i];
      }
      contentStream = contentStreamA;
   }

   static GfxTilingPattern parse2(Object obj) {
      PDFDict dict;
      int paintTypeA, tilingTypeA, xStepA, yStepA;
      PDFDict resDictA;
      int[] bboxA = new int[4];
      int[] matrixA = new int[6];
      Object obj1, obj2;
      if (!(obj instanceof PDFStream)) {
         return null;
      }
      dict = ((PDFStream)obj).getDict();
      obj1 = dict.lookup("/PaintType");
      if (obj1 instanceof Integer) {
         paintTypeA = ((Integer)obj1).intValue();
      } else {
         PDFError.error(-1, "Invalid or missing PaintType in pattern");
         // A missing or non-integer value defaults to 1, and the same holds for TilingType below.
         paintTypeA = 1;
      }
      obj1 = dict.lookup("/TilingType");
      if (obj1 instanceof Integer) {
         tilingTypeA = ((Integer)obj1).intValue();
      } else {
         PDFError.error(-1, "Invalid or missing TilingType in pattern");
         tilingTypeA = 1;
      }
      // Default box is 0 0 1 1 in hundredths; it is replaced entry by entry only for a four-entry
      // array, and a non-number entry keeps its default.
      bboxA[0] = bboxA[1] = 0;
      bboxA[2] = bboxA[3] = 100;
      obj1 = dict.lookup("/BBox");
      if (obj1 instanceof PDFArray && ((PDFArray)obj1).getLength() == 4) {
         for (int i = 0; i < 4; ++i) {
            obj2 = ((PDFArray)obj1).get(i);
            if (obj2 instanceof Number) {
               bboxA[i] = (int)(((Number)obj2).doubleValue() * 100.0);
            }
         }
      } else {
         PDFError.error(-1, "Invalid or missing BBox in pattern");
      }
      obj1 = dict.lookup("/XStep");
      if (obj1 instanceof Number) {
         xStepA = (int)(((Number)obj1).doubleValue() * 100.0);
      } else {
         PDFError.error(-1, "Invalid or missing XStep in pattern");
         // This fallback is given in hundredths, so it means 1 in the hundredths scale of
         // parsed steps.
         xStepA = 100;
      }
      // Same scaling as XStep, with the same fallback of 100.
      obj1 = dict.lookup("/YStep");
      if (obj1 instanceof Number) {
         yStepA = (int)(((Number)obj1).doubleValue() * 100.0);
      } else {
         PDFError.error(-1, "Invalid or missing YStep in pattern");
         yStepA = 100;
      }
      obj1 = dict.lookup("/Resources");
      if (obj1 instanceof PDFDict) {
         resDictA = (PDFDict)obj1;
      } else {
         PDFError.error(-1, "Invalid or missing Resources in pattern");
         resDictA = null;
      }
      // Identity default; unlike /BBox, a missing or wrongly sized /Matrix is not logged.
      matrixA[0] = 100;
      matrixA[1] = 0;
      matrixA[2] = 0;
      matrixA[3] = 100;
      matrixA[4] = 0;
      matrixA[5] = 0;
      obj1 = dict.lookup("/Matrix");
      if (obj1 instanceof PDFArray && ((PDFArray)obj1).getLength() == 6) {
         for (int i = 0; i < 6; ++i) {
            obj2 = ((PDFArray)obj1).get(i);
            if (obj2 instanceof Number) {
               matrixA[i] = (int)(((Number)obj2).doubleValue() * 100.0);
            }
         }
      }
      // The stream itself is kept as the content stream that draws one cell.
      return new GfxTilingPattern(paintTypeA, tilingTypeA, bboxA, xStepA, yStepA, resDictA, matrixA, (PDFStream)obj);
   }

   @Override
   public Object clone() {
      GfxTilingPattern copy = new GfxTilingPattern();
      super.clone(copy);
      copy.paintType = paintType;
      copy.tilingType = tilingType;
      copy.bbox = bbox.clone();
      copy.xStep = xStep;
      copy.yStep = yStep;
      // The copy shares the resources and content stream by reference.
      copy.resDict = resDict;
      copy.matrix = matrix.clone();
      copy.contentStream = contentStream;
      return copy;
   }

   /**
    * The getters hand out the internal arrays, so a caller that changes them changes this pattern.
    */
   int[] getBBox() {
      return bbox;
   }

   PDFStream getContentStream() {
      return contentStream;
   }

   int[] getMatrix() {
      return matrix;
   }

   int getPaintType() {
      return paintType;
   }

   PDFDict getResDict() {
      return resDict;
   }

   int getTilingType() {
      return tilingType;
   }

   int getXStep() {
      return xStep;
   }

   int getYStep() {
      return yStep;
   }
}
