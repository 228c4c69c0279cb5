/*
 * Supplies a SweepGradient centred on the drawable each time it is resized. With null positions
 * the three colours are spread evenly around the circle, with matching end colours so the join has
 * no seam, and inverted swaps the outer and middle colours.
 */
package com.qo.android.utils;

import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;

public class SweepShaderFactory extends ShapeDrawable.ShaderFactory
{
    boolean inverted;

    static final int[] colorNormal = new int[] { 0xFFBFEFFF, 0xF0436EEE, 0xFFBFEFFF };
    static final int[] colorInvert = new int[] { 0xF0436EEE, 0xFFBFEFFF, 0xF0436EEE };

    public SweepShaderFactory(boolean invert)
    {
        inverted = invert;
    }

    @Override
    public Shader resize(int width, int height)
    {
        float cx = (float)width / 2;
        float cy = (float)height / 2;

        return new SweepGradient(cx, cy, inverted ? colorInvert : colorNormal, null);
    }
}
