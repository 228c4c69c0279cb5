/*
 * Represents a shading pattern as a parsed GfxShading plus a pattern matrix held in integer
 * hundredths. parse2 reads /Shading and /Matrix from a pattern dictionary and passes 2 to the
 * GfxPattern constructor. clone copies the shading and the matrix, so a copy shares neither with
 * the original.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Shading pattern
 */
class GfxShadingPattern extends GfxPattern {
   private GfxShading shading;
   /**
    * Six matrix entries scaled by 100; the identity matrix is {100, 0, 0, 100, 0, 0}.
    */
   private int[] matrix = new int[6];

   /**
    * Constructor used by cloneing code
    */
   GfxShadingPattern() {
   }
   
   /**
    * Copies the first six entries, so matrixA needs at least six, and later changes to the
    * caller's array don't reach this pattern.
    */
   GfxShadingPattern(GfxShading shadingA, int[] matrixA) {
      super(2);
      shading = shadingA;
      for (int a1 = 0; a1 < 6; ++a1) {
         matrix[a1] = matrixA[a1];
      }
   }

   static GfxShadingPattern parse2(Object obj) {
      PDFDict dict;
      GfxShading shadingA;
      int[] newMatrix = new int[6];
      Object obj1;
      if (!(obj instanceof PDFDict)) {
         return null;
      }
      dict = (PDFDict)obj;
      shadingA = GfxShading.parse(dict.lookup("/Shading"));
      if (shadingA == null) {
         return null;
      }
      // Identity default, kept when /Matrix is missing or not six long; [2 0 0 x 10 20] gives
      // {200, 0, 0, 100, 1000, 2000}, because the non-number keeps its default.
      newMatrix[0] = 100;
      newMatrix[1] = 0;
      newMatrix[2] = 0;
      newMatrix[3] = 100;
      newMatrix[4] = 0;
      newMatrix[5] = 0;
      obj1 = dict.lookup("/Matrix");
      if (obj1 instanceof PDFArray && ((PDFArray)obj1).getLength() == 6) {
         for (int x = 0; x < 6; ++x) {
            Object elem = ((PDFArray)obj1).get(x);
            if (elem instanceof Number) {
               newMatrix[x] = (int)(((Number)elem).doubleValue() * 100.0);
            }
         }
      }
      return new GfxShadingPattern(shadingA, newMatrix);
   }

   @Override
   public Object clone() {
      GfxShadingPattern copy = new GfxShadingPattern();
      super.clone(copy);
      copy.shading = (GfxShading)shading.clone();
      copy.matrix = matrix.clone();
      return copy;
   }

   int[] getMatrix() {
      return matrix;
   }

   GfxShading getShading() {
      return shading;
   }
}
