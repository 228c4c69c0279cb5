/*
 * Supplies a ShapeDrawable with a two-color linear gradient, rebuilt to the drawable's size
 * whenever its bounds change.
 */
package com.qo.android.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public class LinearShaderFactory extends ShapeDrawable.ShaderFactory {

    private int color_start, color_end;
    private boolean isHorizontal;
    
    public LinearShaderFactory(int colorStart, int colorEnd, boolean horizontal) {
        color_start = colorStart;
        color_end = colorEnd;
        isHorizontal = horizontal;
    }
    
    public Shader resize(int width, int height) {
       // A horizontal gradient runs from x 0 to the width, for example 0 to 200; otherwise it runs
       // from y 0 to the height, and REPEAT tiles it beyond.
       return new LinearGradient(0, 0, isHorizontal ? width: 0, isHorizontal ? 0: height, 
               color_start, color_end, Shader.TileMode.REPEAT);
    }

 }
