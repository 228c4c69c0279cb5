/*
 * Applies DrawingML colour adjustments to packed ARGB ints. Percentage inputs come in thousandths
 * of a percent, so 100000 means 100%. The luminance helpers convert to HSL and back with
 * ColorSpaceConverter and keep the original alpha byte.
 */
package org.apache.poi.xslf.utils;

import org.apache.poi.commonxml.utils.ColorSpaceConverter;

public class ColorUtil {
	
	public static final int combineAlpha(int color, int alpha) {

		// Keeps RGB and replaces the alpha byte. For example, alpha 50000 gives 50000 * 255 /
		// 100000 = 127, which is 0x7F.
		return (color & 0xFFFFFF) | (((alpha * 255) / 100000) << 24);
	}
	
	public static final int combineLumMod(int color, int lumMod){
		short[] rgb = new short[3];

        int alpha = (color >> 24) & 0xFF;
		rgb[0] = (short) ((color >> 16) & 0xFF);
		rgb[1] = (short) ((color >> 8) & 0xFF);
		rgb[2] = (short) (color & 0xFF);
		double[] hsl = ColorSpaceConverter.RGBToHSL(rgb[0], rgb[1], rgb[2]);
		
		// For example, lumMod 75000 scales lightness to 75% of its value.
		hsl[2] = hsl[2] * lumMod / 100000;
		rgb = ColorSpaceConverter.HSLtoRGB(hsl[0], hsl[1], hsl[2]);

        return ((alpha << 24) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
	}
	
	public static final int combineLumOff(int color, int lumOff){
		short[] rgb = new short[3];

        int alpha = (color >> 24) & 0xFF;
		rgb[0] = (short) ((color >> 16) & 0xFF);
		rgb[1] = (short) ((color >> 8) & 0xFF);
		rgb[2] = (short) (color & 0xFF);
		double[] hsl = ColorSpaceConverter.RGBToHSL(rgb[0], rgb[1], rgb[2]);
		
		hsl[2] = hsl[2] + lumOff / 1000f;
		rgb = ColorSpaceConverter.HSLtoRGB(hsl[0], hsl[1], hsl[2]);

        return ((alpha << 24) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
	}
	
	public static final int combineShade(int color, int shade){
	    short[] rgb = new short[3];

        int alpha = (color >> 24) & 0xFF;
	    rgb[0] = (short) ((color >> 16) & 0xFF);
	    rgb[1] = (short) ((color >> 8) & 0xFF);
	    rgb[2] = (short) (color & 0xFF);
	    
	    // Each channel is scaled and truncated when cast back to short. For example, shade 50000
	    // turns 200 into 100.
	    rgb[0] *= shade / 100000f;
	    rgb[1] *= shade / 100000f;
	    rgb[2] *= shade / 100000f;
	    return ((alpha << 24) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
	}
}
