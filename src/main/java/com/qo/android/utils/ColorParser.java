/*
 * Converts between color names or hex strings and Android ARGB ints, and formats RGB triplets as
 * uppercase hex.
 */
package com.qo.android.utils;

import android.graphics.Color;

public class ColorParser
{
  /**
   * Subtracting 0x01000000 wraps a six-digit value into an opaque color: "FF0000" decodes to
   * 0x00FF0000, and minus 0x01000000 gives 0xFFFF0000, opaque red.
   */
  public static int parse(String color)
  {
    // Names match case-insensitively. An empty string gives -1 and a null throws
    // NullPointerException. Anything else is read as hex, and Integer.decode throws
    // NumberFormatException on bad digits.
    return "".equals(color) ? -1
        :"black".equals(color.toLowerCase()) ? Color.BLACK
        :"blue".equals(color.toLowerCase()) ? Color.BLUE
        :"cyan".equals(color.toLowerCase()) ? Color.CYAN
        :"darkblue".equals(color.toLowerCase()) ? 0xFF000080
        :"darkcyan".equals(color.toLowerCase()) ? 0xFF008080
        :"darkgray".equals(color.toLowerCase()) ? 0xFF808080
        :"darkgreen".equals(color.toLowerCase()) ? 0xFF008000
        :"darkmagenta".equals(color.toLowerCase()) ? 0xFF800080
        :"darkred".equals(color.toLowerCase()) ? 0xFF800000
        :"darkyellow".equals(color.toLowerCase()) ? 0xFF808000
        :"green".equals(color.toLowerCase()) ? Color.GREEN
        :"lightgray".equals(color.toLowerCase()) ? 0xFFC0C0C0
        :"magenta".equals(color.toLowerCase()) ? Color.MAGENTA
        :"none".equals(color.toLowerCase()) ? Color.WHITE
        :"red".equals(color.toLowerCase()) ? Color.RED
        :"white".equals(color.toLowerCase()) ? Color.WHITE
        :"yellow".equals(color.toLowerCase()) ? Color.YELLOW
            : "auto".equals(color.toLowerCase()) ? Color.BLACK
            : Integer.decode("0x" + color) - 0x01000000;
  }

  public static String colorAsString(int color)
  {
    // Matches exact ARGB values only, so any other color, including non-opaque variants of the
    // listed ones, comes back as "auto".
    return Color.WHITE == color ? "white"
        : Color.BLACK == color ? "black"
        : Color.BLUE == color ? "blue"
        : Color.CYAN == color ? "cyan"
        : 0xFF000080 == color ? "darkblue"
        : 0xFF008080 == color ? "darkcyan"
        : 0xFF808080 == color ? "darkgray"
        : 0xFF008000 == color ? "darkgreen"
        : 0xFF800080 == color ? "darkmagenta"
        : 0xFF800000 == color ? "darkred"
        : 0xFF808000 == color ? "darkyellow"
        : Color.GREEN == color ? "green"
        : 0xFFC0C0C0 == color ? "lightgray"
        : Color.MAGENTA == color ? "magenta"
        : Color.RED == color ? "red"
        : Color.WHITE == color ? "white"
        : Color.YELLOW == color ? "yellow"
        : "auto";
  }

  /* NOTE: Color is represented via 24bit RGB triplet */
  public static String tripletToRGBString(int r, int g, int b)
  {
      // toHexString drops leading zeros, so (0, 0, 255) yields "FF" rather than "0000FF";
      // components above 255 overlap their neighbors.
      return Integer.toHexString((r << 16) | (g << 8) | b).toUpperCase();
  }
  
  public static String tripletToARGBString(int r, int g, int b)
  {
	  // The forced 0xFF alpha keeps the result at eight digits: (0, 0, 255) gives "FF0000FF".
	  return Integer.toHexString(0xFF000000 | (r << 16) | (g << 8) | b).toUpperCase();
  }
  
  public static String tripletToRGBString(short[] triplet)
  {
      if (triplet == null || triplet.length != 3)
      {
          throw new IllegalArgumentException("triplet can't be null and must be short[3]");
      }
      
      // Uses the same packing as the int overload; the shorts are widened to int before shifting.
      return Integer.toHexString((triplet[0] << 16) | (triplet[1] << 8) | triplet[2]).toUpperCase();
  }
  
}
