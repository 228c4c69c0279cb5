/*
 * Holds rendering state for one font at one size and transform: style flags taken from the
 * GfxFont, a colour, transform arrays and a 256-slot glyph cache indexed by character code.
 * makeHashCode folds the style, the transform entries and the font's hash into a CRC32 value.
 * makeType3Bitmaps draws each uncached glyph through the font's char procs into an ImageObj and
 * scales the decoded image to the font's pixel size. Large glyphs are scaled directly; the rest
 * are rendered at double size and averaged 2x2 into alpha-only pixels. transform must be assigned
 * before makeType3Bitmaps runs, since the constructor leaves it null.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;

import com.qo.android.am.pdflib.pdf.Gfx8BitFont;
import com.qo.android.am.pdflib.pdf.GfxFont;

import java.util.Arrays;
import java.util.zip.CRC32;

public class FontObj
{
    /**
     * Bit flags ORed into style, so a bold serif font has style 5.
     */
    public static final int FONTOBJ_BOLD = 1;
    public static final int FONTOBJ_ITALIC = 2;
    public static final int FONTOBJ_SERIF = 4;
    public static final int FONTOBJ_FIXED = 8;
    public int style;
    public int hashCode;
    public int fontSize;
    public int color;
    /**
     * Cache indexed by character code 0..255; a null slot means that glyph has not been built yet.
     */
    public GlyphObj[] glyphObjs;
    public int[] transform;
    public int[] baseTransform;
    public int fontPixHeight;
    /**
     * Marks codes whose char proc was already drawn, even when the result was null, so a failed
     * glyph is not redrawn.
     */
    public boolean[] imageObjRendered;
    public ImageObj[] imageObjs;
    public int rotation;
    public GfxFont gfxFont;

    public FontObj(int fontSize, int color,
                   int trem0, int trem1, int trem2, int trem3, int rotation,
                   GfxFont gfxFont, int hashCode)
    {
        // Only the first four of the six baseTransform entries are set here.
        this.glyphObjs = new GlyphObj[256];
        this.baseTransform = new int[6];
        this.fontSize = fontSize;
        this.color = color;
        baseTransform[0] = trem0;
        baseTransform[1] = trem1;
        baseTransform[2] = trem2;
        baseTransform[3] = trem3;


        this.rotation = rotation;
        this.gfxFont = gfxFont;

        this.hashCode = hashCode;
        if (this.gfxFont.isBold())
        {
            style |= FONTOBJ_BOLD;
        }
        if (this.gfxFont.isItalic())
        {
            style |= FONTOBJ_ITALIC;
        }
        if (this.gfxFont.isSerif())
        {
            style |= FONTOBJ_SERIF;
        }
        if (this.gfxFont.isFixedWidth())
        {
            style |= FONTOBJ_FIXED;
        }
    }

    /**
     * Packs 22 bytes and returns their CRC32: four style flags, the low 16 bits of trem0, trem2,
     * trem3, trem4 and trem5, all 32 bits of trem1, and the 32-bit gfxFont.hashCode().
     */
    public static int makeHashCode(int trem0, int trem1, int trem2, int trem3,
                                   int trem4, int trem5, int rotation, GfxFont gfxFont)
    {
        CRC32 crc = new CRC32();
        byte[] val = new byte[22];

        // style flags
        if (gfxFont.isBold())
        {
            val[0] = 1;
        }
        if (gfxFont.isItalic())
        {
            val[1] = 1;
        }
        if (gfxFont.isSerif())
        {
            val[2] = 1;
        }
        if (gfxFont.isFixedWidth())
        {
            val[3] = 1;
        }

        // Only the low two bytes go in, so for example 0x10005 and 0x5 contribute the same bytes.
        val[4] = (byte) (trem0 >> 0);
        val[5] = (byte) (trem0 >> 8);

        val[6] = (byte) (trem2 >> 0);
        val[7] = (byte) (trem2 >> 8);

        val[8] = (byte) (trem3 >> 0);
        val[9] = (byte) (trem3 >> 8);

        val[10] = (byte) (trem4 >> 0);
        val[11] = (byte) (trem4 >> 8);

        val[12] = (byte) (trem5 >> 0);
        val[13] = (byte) (trem5 >> 8);

        val[14] = (byte) (trem1 >> 0);
        val[15] = (byte) (trem1 >> 8);
        val[16] = (byte) (trem1 >> 16);
        val[17] = (byte) (trem1 >> 24);

        val[18] = (byte) (gfxFont.hashCode() >> 0);
        val[19] = (byte) (gfxFont.hashCode() >> 8);
        val[20] = (byte) (gfxFont.hashCode() >> 16);
        val[21] = (byte) (gfxFont.hashCode() >> 24);

        crc.update(val);
        // The CRC fits in 32 bits; the cast keeps all of them, so the result may be negative.
        return (int) crc.getValue();
    }

    /**
     * Recycles every cached glyph bitmap and empties all 256 slots; any GlyphObj still held
     * elsewhere keeps a null bitmap.
     */
    public void clearGlyphCache()
    {
        for (int i = 0; i < 256; i++)
        {
            if (null != glyphObjs[i])
            {
                if (glyphObjs[i].bitmap != null)
                {
                    glyphObjs[i].bitmap.recycle();
                    glyphObjs[i].bitmap = null;
                }
            }

            glyphObjs[i] = null;
        }
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void makeType3Bitmaps(char[] codes, int len, RenderComps renderComps, int bias)
    {
        if (this.imageObjs == null)
        {
            this.imageObjs = new ImageObj[256];
        }
        if (this.imageObjRendered == null)
        {
            this.imageObjRendered = new boolean[256];
        }
        int[] scpad = renderComps.scratchpad;

        // Rounds fontSize times the vertical scale over 10000 to the nearest integer, e.g. 12 *
        // 20000 gives (240000 + 5000) / 10000 = 24 pixels; the floor of 1 avoids zero-size glyphs.
        int fontPixSize = (fontSize * Math.abs(this.transform[3]) + 5000) / 10000;
        if (fontPixSize == 0)
        {
            fontPixSize = 1;
        }
        char c;

        int[] bbox = gfxFont.getFontBBox();
        gfxFont.getFontMatrix();

        // The bbox height in glyph units, divided into the pixel size, gives the glyph-to-pixel
        // scale used for each image.
        int glyphHeight = (bbox[3] - bbox[1]);
        int topEdge = (bbox[3]);
        float scaleFactor = fontPixSize / (float) (glyphHeight);
        boolean flip = false;
        // A negative vertical scale means every rendered glyph must be flipped upside down.
        if (this.transform[3] < 0)
        {
            flip = true;

        }
        // Holds one row during row swaps; it is replaced with a larger array when a glyph is
        // wider.
        int[] row = new int[270];

        for (int i = 0; i < len; i++)
        {
            c = codes[i];

            if (glyphObjs[c] != null)
            {
                continue;
            }
            if (!imageObjRendered[c])
            {

                // Requires gfxFont to be a Gfx8BitFont, since char procs are read through that
                // type.
                Object charProc = (((Gfx8BitFont) gfxFont).getCharProc(c));
                imageObjs[c] = (((Gfx8BitFont) gfxFont).DrawType3Char(charProc));
                imageObjRendered[c] = true;
            }
            if (imageObjs[c] == null)
            {
               continue; 
            }

            ImageObj image = imageObjs[c];

            // Decodes the glyph image at its user bbox size and attaches it to the ImageObj.
            EncodedImage encImg = image.encImgObj.makeEncodedImage(null,
                    image.userBBox.width, image.userBBox.height, 0, 0);
            if (encImg == null)
            {
                continue;
            }
            
            image.encImgObj.setEncodedImage(encImg);

            Bitmap bitmap = encImg.getBitmap();
            if (bitmap == null)
            {
                continue;
            }

            // render at twice the glyph size, then downsample
         int width =  (int) (encImg.getWidth()*scaleFactor*2);
         if (width < 1)
         {
             width = 1;
         }
                int height = (int)(encImg.getHeight()*scaleFactor*2);
            if (height < 1)
            {
                height = 1;
            }
            // scpad holds one ARGB int per pixel, so a doubled image that would not fit takes the
            // direct path at half size.
            if (width * height > scpad.length)
            {
                // too big for the scratchpad: scale directly to glyph size
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, width/2, height/2, false);
                width = temp.getWidth();
                height = temp.getHeight();
                if (flip)
                {
                    int col = width * (height - 1);
                    if (row.length < width)
                    {
                        row = new int[width];
                    }
                    // Swaps row u with its mirror row through scpad and row; the middle row of an
                    // odd height stays in place.
                    for (int u = 0, v = height / 2; u < v; u++)
                    {
                        temp.getPixels(scpad, 0, width, 0, u, width, 1);
                        temp.getPixels(row, 0, width, 0, height - u - 1, width, 1);
                        temp.setPixels(row, 0, width, 0, u, width, 1);
                        temp.setPixels(scpad, 0, width, 0, height - u - 1, width, 1);
                    }

                }
                if (bias != 0)
                {
                    // The bias is added to the whole ARGB int of every pixel, row by row.
                    for (int u = 0; u < height; u++)
                    {
                        temp.getPixels(scpad, 0, width, 0, u, width, 1);
                        for (int v = 0; v < width; v++)
                        {
                            scpad[v] += bias;
                        }
                        temp.setPixels(scpad, 0, width, 0, u, width, 1);

                    }

                }
                // Top and left offsets come from the bbox origin, scaled from glyph units to the
                // glyph's pixel height; when flipped, top is measured from glyphHeight instead.
                int top = flip ? (glyphHeight - image.userBBox.y) * height / image.userBBox.height :
                        (image.userBBox.height + image.userBBox.y) * height / image.userBBox.height;
                int left = image.userBBox.x * height / image.userBBox.height;
                glyphObjs[c] = new GlyphObj(temp, width, height, top, left);

            }
            else
            {
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height, false);
                 width = temp.getWidth();
                 height = temp.getHeight();
                if (width > 0 && height > 0)
                {
                    // The half size rounds up, e.g. 7x5 gives 4x3, so an odd edge gets a padding
                    // column or row.
                    int halfWidth = (width+1)/2;
                    int halfHeight = (height+1)/2;
                    // With an odd dimension the padding area must read as zero, which is
                    // transparent.
                    if ((width&1)!= 0 || (height&1)!= 0)
                    {
                        Arrays.fill(scpad, 0, halfWidth*halfHeight*4, 0); //clear
                    }
                    int offset;
                     // For a flipped odd height, the image is shifted down one padded row, so the
                     // blank row comes first and ends up at the bottom after the flip.
                     if (flip && (height&1) == 1) 
                     {
                         offset = halfWidth*2;
                     }
                     else
                     {
                         offset = 0;
                     }
                    // The stride is the padded even width, so each 2x2 block lines up even when
                    // width is odd.
                    temp.getPixels(scpad, offset, halfWidth*2, 0, 0, width, height);
                    // createScaledBitmap may return the source bitmap itself, which must not be
                    // recycled here.
                    if (temp != bitmap)
                    {
                        temp.recycle();
                    }
                    int end = halfHeight*2;
                    int dst = 0;
                    // average each 2x2 block, keeping only the alpha channel
                    for (int j = 0; j < end; j+=2)
                    {
                        int ii = j*halfWidth*2;
                        for (int k = 0; k < 2* halfWidth; k+=2)
                        {
                            // Each pixel is divided by 4 before summing so the sum cannot
                            // overflow, and the mask keeps only alpha: four opaque black pixels
                            // give 0xff000000, two give 0x7f000000.
                            scpad[dst] = (((scpad[ii]>>>2) + (scpad[ii + 1]>>>2)+ (scpad[ii + halfWidth*2]>>>2)+ (scpad[ii + halfWidth*2+ 1]>>>2)) & 0xff000000) + bias;
                            ii +=2;
                            dst++;
                        }
                    }
                  if (flip)
                  {
                      // Flips the half-size result in place by swapping the top and bottom rows
                      // inward.
                      int low = 0;
                      int hi = (halfHeight - 1)*halfWidth;
                      if (row.length < halfWidth)
                      {
                          row = new int[halfWidth];
                      }
                      for (int k = halfHeight/2 -1; k >= 0; k--)
                      {
                          System.arraycopy(scpad, hi, row, 0, halfWidth);
                          System.arraycopy(scpad, low, scpad, hi, halfWidth);
                          System.arraycopy(row, 0, scpad, low, halfWidth);
                          low +=halfWidth;
                          hi -=halfWidth;
                      }
                  }
                  Bitmap temp2 = Bitmap.createBitmap(halfWidth, halfHeight, Bitmap.Config.ARGB_8888);
                  temp2.setPixels(scpad, 0, halfWidth, 0, 0, halfWidth, halfHeight);
                   
                int top = flip ? (glyphHeight - image.userBBox.y) * halfHeight / image.userBBox.height :
                        (image.userBBox.height + image.userBBox.y) * halfHeight / image.userBBox.height;
                // Uses temp2.getHeight(), which equals halfHeight, as the pixel height for the
                // left offset.
                int left = image.userBBox.x * temp2.getHeight() / image.userBBox.height;
                glyphObjs[c] = new GlyphObj(temp2, halfWidth, halfHeight, top, left);
                }
            }

        }
    }
}
