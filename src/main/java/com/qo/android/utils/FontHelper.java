package com.qo.android.utils;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Helper class for font unit conversions, typefaces and font colors.
 * 
 */
public class FontHelper {

    /**
     * 360000 EMU per centimetre; with 71.11 px per cm and the 0.533 factor, 1 cm gives about 37.9
     * px.
     */
    private static final float EmuInOneCm = 360000;
    private static final float PixelsPerCm = 71.111111111111113111f;
    private static final float EmuKoeff = 0.533f;
    /**
     * 1440 twips (one inch) give (int) 87.19 = 87 px.
     */
    private static final float TwToPx = 0.060545454545454545454f; // from twips to pixels
    /**
     * Factor per half-point: 24 half-points (12 pt) give about 15.98 px.
     */
    private static final float HpToPx = 0.666f;
    private static final int CHARACTER_WIDTH = 7;
    
    /**
     * Returns the half-point factor, not a per-point one.
     */
    public static float getPtToPxScale() {
        return HpToPx;
    }
    
    public static float getTextSizeFromHalfPoints(int halfPoints) {
        return HpToPx * halfPoints;
    }
    
    /**
     * Truncates toward zero, so 16 twips give 0 px.
     */
    public static int getPixelsFromTwips(int twips) {
        return (int) (twips * TwToPx);
    }
    
    public static int getPixelsFromTwips(float twips) {
        return (int) (twips * TwToPx);
    }
    
    /**
     * Width in 1/256 characters of 7 px: 2560 gives 70 px.
     */
    public static int getPixelsFromCharacterWidth256(int characterWidth) {
        return (CHARACTER_WIDTH * characterWidth) >> 8;
    }
    
    /**
     * Width in 1/100 characters: 1000 gives 70 px.
     */
    public static int getPixelsFromCharacterWidth100(int characterWidth) {
        return (CHARACTER_WIDTH * characterWidth) / 100;
    }
    
    /**
     * Truncates, so 87 px give 1436 twips, not 1440.
     */
    public static int getTwipsFromPixels(int pixelsWidth) {
        return (int)(pixelsWidth/TwToPx);
    }
    
    /**
     * @param pixelsCnt
     *      number of pixels
     * @return
     *      (number_of_pixels*256)/character_width
     */
    public static int getCharacterWidth256FromPixels(int pixelsCnt) {
        // Inverse of getPixelsFromCharacterWidth256: 70 px give 2560.
        return (pixelsCnt << 8) / CHARACTER_WIDTH;
    }

    public static float getPixelsFromEMU(float emu) {
        float px = (emu / EmuInOneCm) * PixelsPerCm;
        px *= EmuKoeff;
        return px;
    }

    /**
     * Creates a typeface for the given font family name and style.
     * 
     * @param fontName
     *            font name
     * @param fontStyle
     * @return closest typeface
     */
    public static Typeface getTypefaceFromFontFamily(String fontName, int fontStyle) {
        return Typeface.create(fontName, fontStyle);
    }

    /**
     * Converts an ico24 (BGR) font color to ARGB; -1 means the default color for the background.
     * @param _ico24value
     *  color from ico24
     * @param _ico24back
     *  background from ico24
     * @return
     *  ARGB color
     */
    public static int getFontColorCorrectRGB(int _ico24value, int _ico24back) {
    	int fontColor;
    	// 0xFFFFFFFF (-1) means no color set; black or white is picked from the background.
    	if (_ico24value == 0xFFFFFFFF) {
    		fontColor = getDefaultColor(_ico24back);
    	} else {
    		int bgr = _ico24value;
    		int b = Color.blue(bgr);
    		int g = Color.green(bgr);
    		int r = Color.red(bgr);
    		// Swaps the low and high bytes: stored 0x000000FF becomes opaque red 0xFFFF0000; the
    		// input alpha is dropped.
    		fontColor = Color.argb(255, b, g, r);
    	}
    	return fontColor;
    }
    
    /**
     * @param _word97color
     *  color from Word97 data as number
     * @return
     *  color as int with RGB pattern 
     */
    public static int convertWord97ColorToRGBValue(int _word97color, int defaultFontColor) {
        int result = defaultFontColor;
        switch (_word97color)
        {
            // Codes 0 and 1 both map to black; codes outside 0..16 keep defaultFontColor.
            case 0:
                result = Color.BLACK;
                break;
            case 1:
                result = Color.BLACK;
                break;
            case 2:
                result = Color.BLUE;
                break;
            case 3:
                result = Color.CYAN;
                break;
            case 4:
                result = Color.GREEN;
                break;
            case 5:
                result = Color.MAGENTA;
                break;
            case 6:
                result = Color.RED;
                break;
            case 7:
                result = Color.YELLOW;
                break;
            case 8:
                result = Color.WHITE;
                break;
            case 9:
                result = 0xFF000080; // dark blue
                break;
            case 10:
                result = 0xFF008080; // dark cyan
                break;
            case 11:
                result = 0xFF008000; // dark green
                break;
            case 12:
                result = 0xFF800080; // dark magenta
                break;
            case 13:
                result = 0xFF800000; // dark red
                break;
            case 14:
                result = 0xFF808000; // darkyellow                
                break;
            case 15:
                result = 0xFF808080; // gray
                break;
            case 16:
                result = 0xFFC0C0C0; // light gray
                break;
            default: 
                break;
        }
        return result;
    } 
    
    /**
     * Get default font color depending on given background color
     * 
     * @param backColor
     * @return default font color
     */
    public static int getDefaultColor(int backColor)
    {
        int defColor;
        if (backColor == -1) 
        {
            defColor = 0xFF000000; // black
        }
        else
        {
            int red = Color.red(backColor);
            int green = Color.green(backColor);
            int blue = Color.blue(backColor);
            
            int val1 = Math.min(red, Math.min(green, blue));
            int val2 = Math.max(red, Math.max(green, blue));
    
            // Weights sum to 346, so a gray up to 60 per channel (20760) gets white text and 61
            // (21106) gets black; alpha is ignored.
            if((40 * red + 203 * green + 103 * blue) <= 21062)
            {
                defColor = 0xFFFFFFFF; // white
            }
            else
            {
                defColor = 0xFF000000; // black
            }
        }
        return defColor; 
    }
    
    public static int getPixelsFromEMUs (long EMU) 
    { 
        // 9525 EMU per pixel is 914400 EMU per inch at 96 px per inch; 360000 EMU give 37 px here.
        return (int) (EMU / 9525); 
    }
}
