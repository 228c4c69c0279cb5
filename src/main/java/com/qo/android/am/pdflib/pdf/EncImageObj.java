/*
 * Turns one PDF image's stream into an EncodedImage sized for a target area, either by filling an
 * Android Bitmap with downsampled rows or by building PNG bytes with PNGWriter and handing them to
 * EncodedImage.createEncodedImage. makeEncodedImage is the entry point: it sets maxScale from the
 * target area, then picks a worker by the mask flags and the stream's class (stencil mask, masked
 * image, CCITT, DCT, predicted Flate, fast Flate, or plain byte reading). One-bit images are
 * reduced by summing the dark bits of each block of source pixels into a gray level. Workers
 * report progress through updateProgress, usually every 8 rows, and stop when the observer says
 * the job is cancelled. Decode and memory errors are caught and turn into a null result.
 */
package com.qo.android.am.pdflib.pdf;

import android.graphics.Bitmap;

import com.qo.android.am.pdflib.render.EncodedImage;
import com.qo.android.am.pdflib.render.PDFObserver;
import com.qo.android.am.pdflib.render.PNGWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Holds the image geometry, color map, masks and source stream given at construction; each make*
 * method reads these and returns a fresh EncodedImage, and only makeEncodedImageFromStream and
 * setEncodedImage store one in encImg.
 */
public class EncImageObj
{
	/**
	 * Set by setEncodedImage and by makeEncodedImageFromStream, which also returns its old value
	 * when reading the stream fails.
	 */
	public EncodedImage encImg;
	/**
	 * When true, makeEncodedImage takes the stencil-mask path first and getImageSize doubles its
	 * estimate.
	 */
	private boolean bImageMask;
	public int width;
	public int height;
	/**
	 * Copied from encImg by setEncodedImage; makeBinaryEncodedImageFromStream uses locals of the
	 * same names and does not touch these fields.
	 */
	public int encHeight;
	public int encWidth;
	/**
	 * Supplies bits per component, component count, decode arrays and RGB conversion for every
	 * non-mask path.
	 */
	GfxImageColorMap colorMap;
	/**
	 * In the color-key path it is read as min,max pairs per component (6 values for RGB, 8 for
	 * CMYK); in the stencil paths entries 0 to 2 are the RGB fill color.
	 */
	int[] maskColors;
	private static final int RESOLUTION = 300;
	/**
	 * Target area divided by image area, or 1 when the image fits; makeEncodedImage resets it, and
	 * the workers use it for subsampling strides and pass it to createEncodedImage.
	 */
	public double maxScale = 1;
	/**
	 * Used only for stencil masks, to flip which bit value is painted.
	 */
	private boolean bInvert;
	public int rotationMirror;
	/**
	 * Mask stream for the masked-image path; makeEncodedMaskedImage sets it to null before it
	 * falls back, so later calls go straight to the unmasked paths.
	 */
	PDFStream maskStr;
	public int maskWidth;
	public int maskHeight;
	PDFStream str;
	/**
	 * Zero means not yet known; filled lazily by getEncImgSizeEstimate and overwritten with the
	 * real size after each successful makeEncodedImage.
	 */
	private int encImgSizeEstimate;

	/**
	 * Stores the arguments as they are; maskColors is cloned so later writes to the caller's array
	 * do not change this image.
	 */
	public EncImageObj(PDFStream pdfStream, int width, int height, GfxImageColorMap colorMap, int[] maskColors, boolean bImageMask, boolean bInvert, int rotMir, PDFStream maskStr, int maskWidth, int maskHeight)
	{

		this.str = pdfStream;
		this.width = width;
		this.height = height;
		this.colorMap = colorMap;
		if (maskColors != null)
		{
			this.maskColors = maskColors.clone();
		}
		this.bImageMask = bImageMask;
		this.bInvert = bInvert;
		this.rotationMirror = rotMir;
		this.maskStr = maskStr;
		this.maskWidth = maskWidth;
		this.maskHeight = maskHeight;
	}

	/**
	 * Ignores both divide arguments and assumes 2 bytes per pixel at full size, so a 100x50 image
	 * gives 10000.
	 */
	public int calcEncImgSize( int divideWidth, int divideHeight )
	{
		return height * width * 2;
	}

	public int getEncImgSizeEstimate( int divideWidth, int divideHeight )
	{
		// Zero is the "not computed" marker, so an image whose estimate is 0 is recomputed on
		// every call.
		if ( encImgSizeEstimate == 0 )
		{
			encImgSizeEstimate = calcEncImgSize( divideWidth, divideHeight );
		}
		return encImgSizeEstimate;
	}

	/**
	 * Estimates 2 bytes per pixel, doubled for image masks; for example, a 100x50 mask gives
	 * 20000.
	 */
	public int getImageSize()
	{
		int imageSize = width * height * 2;
		if ( bImageMask )
		{
			imageSize *= 2;
		}
		return imageSize;
	}

	// No antialiasing for B/W pages, should return image closest to current view size
	public EncodedImage makeBinaryEncodedImageFromStream( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
	{
		// Bytes per packed 1-bit row, rounded up: a width of 10 gives 2.
		int rowWidth = ( width + 7 ) / 8;
		try
		{
			// Rewinds the stream so rows are read from the first one, even if an earlier render
			// consumed it.
			str.reset();
			// v1 is the horizontal shrink ratio times 300: above 320 (image about 1.07 times wider
			// than divX) picks 4x4 blocks, above 210 (0.7 times) picks 3x3, otherwise 2x2; width
			// 2400 and divX 800 give 900, so 4x4.
			int v1 = width * 300 / divX;
			int vH = height * 100 / divY;
			// v3 is 100 times the horizontal shrink over the vertical shrink, with 100 used when
			// vH is 0 to avoid dividing by zero; with 2x2 blocks a v3 above 150 keeps every source
			// row.
			int v3 = vH > 0 ? width * 100 / divX * 100 / vH : 100;
			int incrX;
			int incrY;
			if ( v1 > 320 )
			{
				incrX = 4;
				incrY = 4;
			}
			else if ( v1 > 210 )
			{
				incrX = 3;
				incrY = 3;
			}
			else
			{
				incrY = 2;
				incrX = 2;
			}
			if ( incrX == 2 && v3 > 150 )
			{
				incrY = 1;
			}
			// Ceiling division so partial blocks at the right and bottom edges still get a pixel:
			// width 10 with incrX 4 gives 3 columns.
			int encWidth = ( width + incrX - 1 ) / incrX;
			int encHeight = ( height + incrY - 1 ) / incrY;
			// pixelSums gathers the darkness of each output column over incrY source rows; it is
			// cleared after each emitted row.
			int[] pixelSums = new int[encWidth];
			int[] pixels = new int[encWidth];
			Bitmap encodedColor = Bitmap.createBitmap( encWidth, encHeight, Bitmap.Config.RGB_565 );
			int[] grayLookUp = new int[256]; // indexed by the summed darkness of a pixel block
			// Maps a block sum i to gray 255-i; the weights below make a fully dark block sum to
			// 252 for 3x3 (9x28) and 4x4 (4x63), and to 254 for 2x2, so those sums land on entries
			// from 252 up, which the loop leaves at 0.
			if ( incrY != 1 )
			{
				for ( int i = 0 ; i < 252 ; i++ )
				{
					int gray = 255 - i;
					grayLookUp[i] = 0xff000000 + ( gray << 16 ) + ( gray << 8 ) + gray;
				}
			}
			else
			{
				// With one source row per output row, a 2-pixel block sums to at most 127 (64+63),
				// so only entries 0 to 127 are filled.
				for ( int i = 0 ; i < 128 ; i++ )
				{
					byte gray = (byte) ( ( 127 - i ) * 2 );
					grayLookUp[i] = 0xff000000 + ( gray << 16 ) + ( gray << 8 ) + gray;
				}
			}
			// With invert false, clear bits count as dark; a decode array whose low value is
			// nonzero flips this, and an indexed color space whose first lookup entry is nonzero
			// flips it again.
			boolean invert = colorMap.decodeLow[0] != 0.0;
			if ( colorMap.getColorSpace() instanceof GfxIndexedColorSpace &&
			     colorMap.getLookup()[0][0] != 0 )
			{
				invert = !invert;
			}
			// One packed source row; padding rows reuse whatever it last held.
			byte[] rowBuf = new byte[rowWidth];
			// pad the row count up to a multiple of incrY
			int paddedHeight = height % incrY != 0 ? height + ( incrY - height % incrY ) : height;
			int progress = 0;
			int line = 0;
			for ( int currentHeight = 0 ; currentHeight < paddedHeight ; currentHeight++ )
			{
				// Rows past the real height skip the read, so the last real row is counted again
				// to fill the final block.
				if ( currentHeight < height )
				{
					str.read( rowBuf, 0, rowWidth );
				}
				// Each byte covers four 2-pixel columns; the weights 64 and 63 make one fully dark
				// row add 127 to a column.
				if ( incrX == 2 )
				{
					if ( invert )
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							// A zero byte has no set bits to count, so its four columns are
							// skipped in one step.
							if ( blackSum != 0 )
							{
								if ( ( blackSum & 0x80 ) != 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x40 ) != 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x20 ) != 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x10 ) != 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x08 ) != 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x04 ) != 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x02 ) != 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x01 ) != 0 ) pixelSums[pix] += 63;
								pix++;
							}
							else
							{
								pix += 4;
							}
						}
					}
					else
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							if ( blackSum != -1 )
							{
								if ( ( blackSum & 0x80 ) == 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x40 ) == 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x20 ) == 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x10 ) == 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x08 ) == 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x04 ) == 0 ) pixelSums[pix] += 63;
								pix++;
								if ( ( blackSum & 0x02 ) == 0 ) pixelSums[pix] += 64;
								if ( ( blackSum & 0x01 ) == 0 ) pixelSums[pix] += 63;
								pix++;
							}
							else
							{
								pix += 4;
							}
						}
					}
				}
				else if ( incrX == 3 )
				{
					// 8 source bits spread over 3-pixel blocks, phase tracks the bit offset of the byte
					int phase = 0;
					// Three bytes hold 24 bits, which is exactly 8 three-pixel columns, so phase
					// (0,1,2) tells where the block edges fall in the current byte: phase 0 ends
					// blocks after bits 0x20 and 0x04 (2 steps), phase 1 after 0x80, 0x10 and
					// 0x02, and phase 2 after 0x40, 0x08 and 0x01 (3 steps each).
					if ( invert )
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							if ( blackSum != 0 )
							{
								// Weight 28 makes a fully dark 3x3 block sum to 252; in phase 1
								// the first bit finishes the block started in the previous byte,
								// so pix moves on right after it.
								if ( ( blackSum & 0x80 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x40 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
								if ( ( blackSum & 0x20 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 0 ) pix++;
								if ( ( blackSum & 0x10 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x08 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
								if ( ( blackSum & 0x04 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 0 ) pix++;
								if ( ( blackSum & 0x02 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x01 ) != 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
							}
							else if ( phase == 0 )
							{
								// An empty byte still advances pix by the same number of block
								// edges it would have crossed: 2 in phase 0, 3 otherwise.
								pix += 2;
							}
							else
							{
								pix += 3;
							}
							// Phase cycles once per byte so it matches the bit offset of the next
							// byte, which is 8 times its index, modulo 3.
							if ( ++phase == 3 )
							{
								phase = 0;
							}
						}
					}
					else
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							if ( blackSum != -1 )
							{
								if ( ( blackSum & 0x80 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x40 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
								if ( ( blackSum & 0x20 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 0 ) pix++;
								if ( ( blackSum & 0x10 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x08 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
								if ( ( blackSum & 0x04 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 0 ) pix++;
								if ( ( blackSum & 0x02 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 1 ) pix++;
								if ( ( blackSum & 0x01 ) == 0 ) pixelSums[pix] += 28;
								if ( phase == 2 ) pix++;
							}
							else if ( phase == 0 )
							{
								pix += 2;
							}
							else
							{
								pix += 3;
							}
							if ( ++phase == 3 )
							{
								phase = 0;
							}
						}
					}
				}
				else if ( incrX == 4 )
				{
					// Each nibble is exactly one 4-pixel column; the weights 16+16+16+15 make a
					// dark row add 63, and 4 rows reach 252.
					if ( invert )
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							if ( blackSum != 0 )
							{
								if ( ( blackSum & 0x80 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x40 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x20 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x10 ) != 0 ) pixelSums[pix] += 15;
								pix++;
								if ( ( blackSum & 0x08 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x04 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x02 ) != 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x01 ) != 0 ) pixelSums[pix] += 15;
								pix++;
							}
							else
							{
								pix += 2;
							}
						}
					}
					else
					{
						int pix = 0;
						for ( int x = 0 ; x < rowWidth - 1 ; x++ )
						{
							byte blackSum = rowBuf[x];
							if ( blackSum != -1 )
							{
								if ( ( blackSum & 0x80 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x40 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x20 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x10 ) == 0 ) pixelSums[pix] += 15;
								pix++;
								if ( ( blackSum & 0x08 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x04 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x02 ) == 0 ) pixelSums[pix] += 16;
								if ( ( blackSum & 0x01 ) == 0 ) pixelSums[pix] += 15;
								pix++;
							}
							else
							{
								pix += 2;
							}
						}
					}
				}
				// Emits a row once incrY source rows are summed: with incrY 3 this happens at rows
				// 2, 5, 8 and so on.
				if ( currentHeight % incrY == incrY - 1 )
				{
					for ( int x = 0 ; x < encWidth ; x++ )
					{
						pixels[x] = grayLookUp[pixelSums[x]];
					}
					// Writes one row at index line; line counts emitted rows and stays below
					// encHeight because rows are padded to a multiple of incrY.
					encodedColor.setPixels( pixels, 0, encWidth, 0, line, encWidth, 1 );
					line++;
					// The sums must be cleared, or the next block would add onto this one.
					Arrays.fill( pixelSums, 0 );
				}
				// Progress and cancel are checked every 8 source rows; a cancel frees the bitmap
				// and ends with a null result.
				if ( currentHeight % 8 == 0 )
				{
					progress = updateProgress( observer, currentHeight, height, progress, base_progress, range_progress );
					// check for cancel
					if ( observer != null && observer.pdfCancelled() )
					{
						encodedColor.recycle();
						encodedColor = null;
						break;
					}
				}
			}
			// The stream is closed only on the normal path; the catch below returns null without
			// closing it.
			str.close();
			return encodedColor != null ? new EncodedImage( encodedColor, encWidth, encHeight ) : null;
		}
		catch ( IllegalArgumentException | IOException | OutOfMemoryError e )
		{
		}
		// Reached when createBitmap or the stream throws, including running out of memory.
		return null;
	}
 
/**
 * Dispatch entry point: resets maxScale for this target area, tries the matching worker, swallows
 * any Exception or Error, and records the real size of a successful result.
 */
public EncodedImage makeEncodedImage( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
    {
		// Reset on every call, so a value left from an earlier, smaller target is not reused.
		maxScale = 1;
		// && binds tighter than ||, so this reads width > divX || (height > divY && both sizes
		// positive); for example, a 2000x1000 image with a 1000x1000 target gives maxScale
		// 1000000/2000000 = 0.5.
		if ( width > divX || height > divY && width > 0 && height > 0 )
		{
			maxScale = (float) (divX * divY) / (width*height); 
		}
		EncodedImage encodedColor = null;
		try {
	        // The order matters: stencil masks and masked images are tested before the stream
	        // class, and the predicted Flate test comes before FastFlateStream.
	        if ( bImageMask )
	        {                   
	        	encodedColor =  makeEncodedImageMask( observer, divX, divY, base_progress, range_progress );
	        }
	        else if ( maskStr != null ) 
	        {
	        	encodedColor  =  makeEncodedMaskedImage( observer, divX, divY, base_progress, range_progress );
	        }
	        else if ( str instanceof CCITTFaxStream )
	        {        
	        	encodedColor  =  makeEncodedImageFromCCITT( observer, divX, divY, false, base_progress, range_progress );
	        }        
	        else if ( str instanceof DCTStream )
	        {       
	        	encodedColor  =  makeEncodedImageFromDCT( observer, divX, divY, base_progress, range_progress );
	        }
	        else if ( str instanceof FlateStream && ((FlateStream) str).pred != null &&
	                  ((FlateStream) str).pred.getPredictorValue() >= 10 ) 
	        {        
	        	// PDF predictor values of 10 and above select PNG row filters, so this path passes
	        	// the stream's undecoded Flate data to PNGWriter instead of reading decoded
	        	// samples.
	        	encodedColor  =  makeEncodedImageFromFlateWithPred( observer, divX, divY, base_progress, range_progress );
	        }
	        else if ( str instanceof FastFlateStream )
	        {        
	        	encodedColor  =  makeEncodedImageFromFlate( observer, divX, divY, base_progress, range_progress );
	        }
	        else if ( str instanceof EOFStream )  
	        {
	        	// nothing to decode
	        }
	        else
	        {        
	        	encodedColor  =  makeEncodedImageFromStream( observer, divX, divY, base_progress, range_progress );
	        }
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
		
    	// Replaces the estimate with the real size at 2 bytes per pixel; a null result keeps the
    	// old estimate.
    	if ( encodedColor != null  ) {
    		int imgsize = encodedColor.getWidth() * encodedColor.getHeight() * 2;
    		encImgSizeEstimate = imgsize;
    	}
    	return encodedColor;
    }

/**
 * Reads CCITT run lines and adds horScaleFactor x vertScaleFactor blocks of dark source pixels
 * into one byte per output pixel, which then serves as an 8-bit PNG palette index. getNextLine
 * must be called once per output row, in order, because currentLine only moves forward.
 */
private static final class CCITTGrayEncoder {
  
  // input data
  CCITTFaxStream ccittStr;
  int width;
  int	height;
  /**
   * Run boundary positions filled by readRunLine, sized width+2 for the edge entries.
   */
  short[] buf;
  /**
   * Index of the first run to count; because runs alternate, stepping by 2 from 0 or from 1 picks
   * one color, and BlackIs1 and bInvert each flip the choice.
   */
  int startRun;
  int horScaleFactor = 2;
  int vertScaleFactor = 2;
  int encImgWidth;
  int encImgHeight;
  /**
   * Counts source lines read so far; it keeps rising past height while the last block is padded.
   */
  int currentLine = 0; 

  public CCITTGrayEncoder( CCITTFaxStream ccittStr, int width, int height, 
                            int divX, int divY, boolean bInvert ) 
  {
    this.ccittStr = ccittStr;
    this.width = width;
    this.height = height;
    buf = new short[ this.width + 2 ];
    startRun = this.ccittStr.getBlackIs1()? 0 : 1;
    if ( bInvert ) {
      startRun = startRun == 0 ? 1 : 0;
    }
    // v2 is width/divX times 300: above 440 gives 4x4, above 320 gives 3x3, otherwise the 2x2
    // field defaults stay; width 1500 and divX 1000 give 450, so 4x4.
    int v2 = width * 300 / divX;
	int v3 = height * 100 / divY;
	int v4 = 100;
	// v4 stays 100 when the vertical ratio rounds to 0, which avoids dividing by zero.
	if ( v3 > 0 )
	{
		int v5 = width * 100 / divX;
		v4=(v5 * 100) / (v3);
	}
	if (v2 > 440 ){
		horScaleFactor=4;
		vertScaleFactor=4;        	            			
	} else if ( v2 > 320 ) {
		horScaleFactor=3;
		vertScaleFactor=3;
	} 

	// Only 2-pixel-wide blocks can drop vertical reduction, which happens when the image is shrunk
	// over 1.5 times more horizontally than vertically.
	if ( horScaleFactor == 2 ) {
	   if ( v4 > 150 ) {
	   	vertScaleFactor=1;
	   }
	}
    // Ceiling division: width 1001 with factor 2 gives 501 columns.
    encImgWidth = ( width + horScaleFactor - 1 ) / horScaleFactor;
    encImgHeight = ( height + vertScaleFactor - 1 ) / vertScaleFactor;
  }

  /**
   * Alpha equals the palette index up to 239 and is 255 from 240 on, so darker sums are more
   * opaque; a full 4x4 block (16x15 = 240) is fully opaque.
   */
  public byte[] getAlphaPalette() { 
	  byte[] bArray = new byte[256];
      for(int i=0 ; i < 240 ; ++i) {
          bArray[i] = (byte) i;        
      }
      for(int i=240 ; i < 256 ; ++i) {
          bArray[i] = (byte) 255;        
      }
      return bArray; 
  }

  public int getGrayHeight() { return encImgHeight; }
  public int getGrayWidth() { return encImgWidth; }
  
  /**
   * Adds the weights of dark pixels from vertScaleFactor run lines into lineData, which must start
   * at zero because bytes are added, not stored. Full blocks reach 254 (2x1, 2x127), 252 (2x2,
   * 4x63 and 3x3, 9x28) or 240 (4x4, 16x15), so the unsigned byte never wraps.
   */
  public void getNextLine( byte[] lineData, int lineOffset ) {
    int n = 0;    
    for ( int i = 0 ; i < vertScaleFactor ; ++i ) {     
      // past the last input line the previous run line is reused
      if ( currentLine < height ) {
          // Past the last input line n and buf keep the previous run line, so it is counted again.
          n = ccittStr.readRunLine( buf );
      }
      // buf[k] and buf[k+1] are the start and end of one run; stepping k by 2 from startRun visits
      // only the runs of the counted color.
      int k = startRun;
	  if ( horScaleFactor == 2 ) {
        if ( vertScaleFactor == 1 ) {       
          // With one source row per output row, 2 pixels at 127 sum to 254.
          int p2 = 127; //254/2
          for ( ; k < n-1; k += 2 ) {           
            int j1 = buf[k];           
            for ( int j2 = buf[k+1]; j1 < j2; ++j1 ) {
            	  lineData[lineOffset + j1/2] += p2;
            }
          }
        } else {
          // Four pixels at 63 sum to 252 for a full 2x2 block.
          int p2 = 63; //254/4
          for ( ; k < n-1; k += 2 ) {           
            int j1 = buf[k];           
            for ( int j2 = buf[k+1]; j1 < j2; ++j1 ) {
              lineData[lineOffset + j1/2] += p2;
            }
          }
        }
      } else if ( horScaleFactor == 3 ) {
        // Nine pixels at 28 sum to 252.
        int p2 = 28; //255/9
        for ( ; k < n-1; k += 2 ) {           
          int j1 = buf[k];           
          for ( int j2 = buf[k+1]; j1 < j2; ++j1 ) {
            lineData[lineOffset + j1/3] += p2;
          }
        }
      } else if ( horScaleFactor == 4 ) {
        // Sixteen pixels at 15 sum to 240, the first all-black index in getPngPalette.
        int p2 = 15; //255/16
        for ( ; k < n-1; k += 2 ) {           
          int j1 = buf[k];           
          for ( int j2 = buf[k+1]; j1 < j2; ++j1 ) {
            lineData[lineOffset + j1/4] += p2;
          }
        }
      }      
      // Advanced for every source line, padding included, so the height test above stops reading
      // at the real end.
      ++currentLine;
    }
  }

  
  /**
   * Palette entry i is gray 255-i for i below 240, so an empty block is white; entries from 240 on
   * are black.
   */
  public byte[] getPngPalette() {
    byte[] byteArray = new byte[768];
    int idx = 0;
    int i;
    for ( i = 0 ; i < 240 ; ++i) {
      byteArray[idx++] = (byte) (255-i);
      byteArray[idx++] = (byte) (255-i);
      byteArray[idx++] = (byte) (255-i);
    }
    // set palette entries from 240 on to black
    for ( i = 240 ; i < 256 ; ++i) {
      byteArray[idx++] = 0;
      byteArray[idx++] = 0;
      byteArray[idx++] = 0;
    }
    return byteArray;
  }
}

/**
 * Builds a whole PNG by hand in one array: palette header from PNGWriter, then one IDAT chunk
 * holding a zlib stream of stored (uncompressed) deflate blocks filled row by row by
 * CCITTGrayEncoder, then the Adler-32, the IDAT CRC and IEND.
 */
public EncodedImage makeEncodedImageFromCCITT( PDFObserver observer, int divX, int divY, boolean bMask, int base_progress, int range_progress )
{
	// Parsed as (!bMask && colorMap != null) ? lookup test : bInvert, so masks, and images with no
	// color map, use bInvert.
	boolean invert = !bMask && colorMap != null ? colorMap.getLookup()[0][0] != 0 : bInvert;
    CCITTFaxStream ccittStr = (CCITTFaxStream) str;
    try
    {
        ccittStr.reset();

	    CCITTGrayEncoder encoder = new CCITTGrayEncoder( ccittStr, width, height, divX, divY, invert );           
	    int encGrayWidth = encoder.getGrayWidth();
	    int encGrayHeight = encoder.getGrayHeight();
	    // The writer is sized to the reduced gray grid, not the source size.
	    PNGWriter pngWriter = new PNGWriter( encGrayWidth, encGrayHeight, 8, 1 );                                                       

	    ByteArrayOutputStream os1 = new ByteArrayOutputStream(1024);
	    byte[] palette;
	    byte[] alphaPalette;
	    // For masks every palette color is the mask RGB and the alpha palette does the shading;
	    // otherwise the palette maps index to gray and there is no alpha.
	    if ( bMask )
	    {
	    	palette = new byte[ 256*3 ];
	    	int idx=0;
	    	// every palette entry gets the mask color, the alpha palette does the shading
	    	byte r = (byte) maskColors[0];
	    	byte g = (byte) maskColors[1];
	    	byte b = (byte) maskColors[2];
	    	// Fills 256 RGB triples, so 768 bytes, to match getPngPalette's size.
	    	for ( int i = 0 ; i < 256 ; ++i) 
	    	{
	    		palette[idx++] = r;
	    		palette[idx++] = g;
	    		palette[idx++] = b;
	    	}
	    	alphaPalette = encoder.getAlphaPalette();
      	}
	    else
	    {
	    	palette = encoder.getPngPalette();
	    	alphaPalette = null;
	    }
	    pngWriter.writePNGHeader( new DataOutputStream(os1), palette, alphaPalette, bMask, false );
	    byte[] bufa = os1.toByteArray();
	    // Header length in bytes, the offset where the IDAT chunk starts.
	    int headerSize = os1.size();

	    // Rows per stored block, limited so one block stays within 32000 bytes, under the 65535
	    // limit of a stored block; encGrayWidth 999 gives 32 rows.
	    int len = Math.min( encGrayHeight, (32000/(encGrayWidth+1)) );
	    // zlib header, stored blocks with 5 byte headers, adler32
	    int idatLen = 2 + (encGrayWidth+1) * encGrayHeight + ( ( encGrayHeight + len - 1 ) / len ) * 5 + 4;
	    // Header, 8 bytes of IDAT length and type, the data, a 4-byte CRC, and a 12-byte IEND
	    // chunk; with encGrayWidth 999, 100 rows and 4 blocks, idatLen is 2+100000+20+4 = 100026.
	    int pngFileSize = headerSize + 8 + idatLen + 4 + 12;
	    byte[] pngFile = new byte[pngFileSize];
	    System.arraycopy( bufa, 0, pngFile, 0, headerSize );
	    int pngFileOffset = headerSize;

	    // IDAT length
	    pngFile[pngFileOffset++] = (byte) (idatLen >> 24);
	    pngFile[pngFileOffset++] = (byte) (idatLen >> 16);
	    pngFile[pngFileOffset++] = (byte) (idatLen >> 8);
	    pngFile[pngFileOffset++] = (byte) idatLen;
	    // The IDAT CRC is computed from here, covering the type and the data but not the length.
	    int idatStart = pngFileOffset;
	    // type IDAT
	    pngFile[pngFileOffset++] = 'I';
	    pngFile[pngFileOffset++] = 'D';
	    pngFile[pngFileOffset++] = 'A';
	    pngFile[pngFileOffset++] = 'T';
	    // zlib header
	    pngFile[pngFileOffset++] = 120;
	    pngFile[pngFileOffset++] = 1;
	            
	    // k counts rows written into the current stored block.
	    int k = 0;
  	    Adler32 adler32Calc = new Adler32();
	    int progress=0;
	    boolean cancelled = false;
	    
	    for ( int y = 0 ; y < encGrayHeight ; ++y ) 
	    {          
	    	// Each stored block starts with a flag byte (final bit, type 00), LEN in little-endian
	    	// order, then NLEN, the ones' complement of LEN.
	    	if ( k == 0 ) {
	    		int chunkLen = (encGrayWidth+1) * len;
	    		// For 100 rows at 32 per block, blocks start at 0, 32, 64 and 96; the last has len
	    		// 4, and 96+4 = 100 sets the final flag.
	    		pngFile[pngFileOffset++] = (byte) ( y + len == encGrayHeight ? 1 : 0 ); // final block flag
	            pngFile[pngFileOffset++] = (byte) chunkLen;
	            pngFile[pngFileOffset++] = (byte) (chunkLen >>8 );
	            pngFile[pngFileOffset++] = (byte) ((0xFFFF^chunkLen) );
	            pngFile[pngFileOffset++] = (byte) ((chunkLen^0xFFFF)>>8 );
	        }
          	// Each PNG row starts with a filter-type byte; the fresh array is zeroed, so
          	// getNextLine's sums start from 0.
          	pngFile[pngFileOffset] = 0x00; // filter type none
	    	encoder.getNextLine( pngFile, pngFileOffset + 1 );    	    
	    	// Adler-32 runs over the uncompressed data, filter byte included.
	    	adler32Calc.update( pngFile, pngFileOffset, (encGrayWidth+1) );
	    	pngFileOffset += encGrayWidth + 1;          	      
	        // After a block is full, the next one's row count is the smaller of the rows left and
	        // the per-block limit.
	        if ( ++k == len ) {        	  
	          len = Math.min( encGrayHeight - y - 1, (32000/(encGrayWidth+1)) );
	          k = 0;
	        }
			// A cancel leaves the array partly filled; the method still closes out the chunks but
			// returns null.
			if ( y % 8 == 0 )
		  	{
            	progress = updateProgress( observer, y, encGrayHeight, progress , base_progress, range_progress);
				// check for cancel
				if ( observer != null && observer.pdfCancelled() )
				{
	        		cancelled = true;
	           		break;
				}
		  	}            
	    }        
	    // append adler32
	    int len2 = (int)adler32Calc.getValue();
	    // zlib stores the Adler-32 big-endian after the deflate data.
	    pngFile[pngFileOffset++] = (byte) (len2 >> 24 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 16 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 8 );
	    pngFile[pngFileOffset++] = (byte) len2;
	    // IDAT crc
	    CRC32 crc32Calc = new CRC32();
	    // CRC covers the IDAT type and data, which ends just before this point.
	    crc32Calc.update( pngFile, idatStart, pngFileOffset - idatStart );
	    len2 = (int)crc32Calc.getValue();
	    pngFile[pngFileOffset++] = (byte) (len2 >> 24 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 16 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 8 );
	    pngFile[pngFileOffset++] = (byte) len2;	    
	    // add IEND
	    pngFile[pngFileOffset++] = 0x00;
	    pngFile[pngFileOffset++] = 0x00;
	    pngFile[pngFileOffset++] = 0x00;
	    pngFile[pngFileOffset++] = 0x00;
	    pngFile[pngFileOffset++] = 'I';
	    pngFile[pngFileOffset++] = 'E';
	    pngFile[pngFileOffset++] = 'N';
	    pngFile[pngFileOffset++] = 'D';
	    // The CRC object is reset so IDAT bytes do not leak into the IEND CRC.
	    crc32Calc.reset();
	    crc32Calc.update( pngFile, pngFileOffset - 4, 4 );
	    len2 = (int)crc32Calc.getValue();
	              
	    pngFile[pngFileOffset++] = (byte) (len2 >> 24 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 16 );
	    pngFile[pngFileOffset++] = (byte) (len2 >> 8 );
	    pngFile[pngFileOffset++] = (byte) len2;	    
	    ccittStr.close();
	    
	    // The array is exactly pngFileSize bytes when rows are not cut short by a cancel.
	    return !cancelled ? EncodedImage.createEncodedImage( pngFile, 0, pngFileSize, maxScale ) : null;
    }
    catch(IllegalArgumentException | IOException | OutOfMemoryError e)
    {
    }
    return null;
  }

/**
 * Gets the JPEG bytes under the DCT filter, then either passes them unchanged to
 * createEncodedImage, decodes CMYK into a downsampled Bitmap, or decodes gray or RGB into raw
 * samples and re-encodes them as a PNG.
 */
public EncodedImage makeEncodedImageFromDCT( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
{
	EncodedImage encodedColor2 = null;
    // Only used for the raw buffer size and the PNG writer below.
    int bitsPerPixel = colorMap.getBits();
    int nComps = colorMap.getNumPixelComps();
    // Size of the fully decoded samples: 1000x800 RGB at 8 bits gives 3000x800 = 2400000 bytes.
    int estByteSize = ( width * nComps * bitsPerPixel + 7 ) / 8 * height ;
    
    try
    { 
        // The stream the DCT filter reads from; its bytes become the input of a new DCTStream
        // below.
        PDFStream baseStr = str.getNextStream();
        byte[] buf;
        int byteSize;
        int progress=0;
        boolean cancelled = false;
        // File and memory streams are read in one go; a FilterStream is copied one byte at a time
        // so progress and cancel can be checked.
        if ( baseStr instanceof FileStream )
        {
        	FileStream fileStr = (FileStream) baseStr;
            fileStr.reset();     
            buf = fileStr.readFully();
            fileStr.close();
            byteSize = buf.length;
        } 
        else if ( baseStr instanceof FilterStream )
        {
        	// reading the compressed data takes the first half of the progress range
        	int baseStrRange_progress = (base_progress + range_progress)/2;
        	
	        FilterStream fileStr = (FilterStream) baseStr;
	        fileStr.reset();

	        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
	        int i;
	        int curSize=0;
	        int totSize = fileStr.getBaseStream().getLength();
	        int count = 0;
	        // getChar returns -1 at the end of data, which ends the copy.
	        while ( (i = fileStr.getChar()) != -1 )
	        {
	            baos.write( (byte) i );
	            ++curSize;
		        // Progress here is by bytes: every 3000 bytes, over the base stream's length, into
		        // the first half of the range.
		        if ( ++count > 3000 )
		        {
	            	progress = updateProgress( observer, curSize, totSize, progress, base_progress, baseStrRange_progress);
	            	// check for cancel
	            	if ( observer != null && observer.pdfCancelled() )
	            	{
	            		cancelled = true;
	        			break;
	            	}
	            	count = 0;
			  	}
	        }	        	        
	        fileStr.close();
	        if ( !cancelled )
	       	{
		        buf = baos.toByteArray();
		        byteSize = buf.length;
	       	}
	        else
	        {
	        	buf = null;
	        	byteSize = 0;
	        }
	        // Decoding progress then runs from the midpoint to range_progress.
	        base_progress = baseStrRange_progress;
        }
        else if ( baseStr instanceof MemStream  ) 
        {
        	MemStream fileStr = (MemStream) baseStr;
        	buf = fileStr.readFully(); 
        	byteSize = buf.length;
        } 
        else
        {
        	buf = null;
        	byteSize = 0;
        }

        // A cancel while copying skips decoding and returns null.
        if ( !cancelled )
        {
	    	// buf is null only when baseStr is none of the three handled stream kinds.
	    	DCTStream dctStr = new DCTStream( new MemStream( buf, 0, buf.length, null), -1 );
			boolean useScaledLoad = false;
	        // When readInfo returns at most 1 and there are no more than 3 components, the JPEG
	        // bytes are used as they are and progress jumps to the end.
	        if ( dctStr.readInfo() <= 1 && nComps <= 3 )
	        {	        	
	        	if ( observer != null && range_progress > 0 ) observer.pdfUpdate(8, range_progress );
	        }
	        else
	        {
				// Decoded data over 1000000 bytes turns on the 1/8 scaled load for CMYK and forces
				// scale 1.0 at createEncodedImage.
				useScaledLoad = (estByteSize > 1000000);
				// Four-component JPEGs are decoded here into an RGB_565 Bitmap instead of being
				// passed on.
				if ( nComps == 4 ) 
				{
					if( useScaledLoad ) 
					{
						// readLineDown8 yields rows at 1/8 size on each axis, rounded up: 1000x801
						// gives 125x101.
						int bmWidth = (width + 7) / 8;
						int bmHeight = (height + 7) / 8;
			            int[] newLine = new int[bmWidth];
			            Bitmap encodedColor = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
			            dctStr.reset();
			            for ( int y = 0 ; y < bmHeight ; ++y )
			            {
			                dctStr.readLineDown8(newLine);
			        		encodedColor.setPixels(newLine, 0, bmWidth, 0, y, bmWidth, 1);
	                        if ( y % 8 == 0 )
	                        {
	                        	progress = updateProgress( observer, y, bmHeight, progress , base_progress, range_progress);
		                    	// check for cancel
			            		if ( observer != null && observer.pdfCancelled() )
			            		{
			            			// buf is set to null as well so the pass-through at the end
			            			// does not build an image after a cancel.
			            			encodedColor.recycle();
						    		encodedColor = null;
						    		buf = null;
			            			break;
			            		}
			            	}
			            }
			        	dctStr.close();
			        	encodedColor2 = encodedColor != null ? new EncodedImage( encodedColor, bmWidth, bmHeight ) : null;
					} 
					else
					{
						// stride is ceil(sqrt(1/maxScale)) per axis: maxScale 0.25 gives 2, 1
						// gives 1, and 0.1 gives 4.
						int stride = (int) Math.ceil( Math.sqrt( 1.0 / maxScale ) );
						int bmWidth = (width + stride - 1)/stride;
						int bmHeight = (height + stride - 1)/stride;
			            int[] newLine = new int[bmWidth];
			            Bitmap encodedColor = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
			            dctStr.reset();
						int[] rawLine = new int[width];
		                int line = 0;
			            for ( int y = 0 ; y < height ; ++y )
			            {
			                dctStr.readLine(rawLine);
			                // Every row is decoded to keep the stream in step, but only every
			                // stride-th row and column is kept.
			                if ( y % stride == 0 )
			                {
			                	for ( int i = 0, n=0; i < bmWidth; ++i, n+=stride )
			                    {
			                		newLine[i] = rawLine[n];
			                    }
			                	encodedColor.setPixels(newLine, 0, bmWidth, 0, line++, bmWidth, 1);                	
			                } 
	                        if ( y % 8 == 0 )
	                        {
	                        	progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
		                    	// check for cancel
			            		if ( observer != null && observer.pdfCancelled() )
			            		{
			            			encodedColor.recycle();
						    		encodedColor = null;
						    		buf = null;
			            			break;
			            		}
			            	}
			            }
			            dctStr.close();
			            encodedColor2 = encodedColor != null ? new EncodedImage( encodedColor, bmWidth, bmHeight ) : null;
					}
				}
				else
				{	
		        	// Gray and RGB JPEGs are decoded into raw bytes and re-encoded as a PNG below.
		        	buf = new byte[ estByteSize ];
			        dctStr.reset();
			        int i = 0;
			        GfxColorSpace colorSpace = colorMap.getColorSpace();
			        if ( nComps == 3 )
			        {
			        	// Lab samples go through the color map's lookup tables and the color
			        	// space's getRGB; other 3-component spaces copy bytes straight through.
			        	if ( colorSpace instanceof GfxLabColorSpace )
				        {
					        GfxColor color = new GfxColor();
					        int[][] lookup = colorMap.getLookup();
					        for ( int y = 0 ; y < height ; ++y )
					        {
					        	for ( int x = 0 ; x < width ; ++x )
					        	{
					        		// Each of the three getChar calls reads one component of the
					        		// same pixel, in order.
					        		color.c[0] = lookup[0][dctStr.getChar()];
					        		color.c[1] = lookup[1][dctStr.getChar()];
					        		color.c[2] = lookup[2][dctStr.getChar()];
					                GfxRGB rgb = colorSpace.getRGB( color );
					                buf[i++] = (byte) (GfxColor.colToByte(rgb.r) & 0xFF );
					                buf[i++] = (byte) (GfxColor.colToByte(rgb.g) & 0xFF );
					                buf[i++] = (byte) (GfxColor.colToByte(rgb.b) & 0xFF );
					        	}
					        	if ( y % 8 == 0 )
					        	{
					            	progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
					            	// check for cancel
					            	if ( observer != null && observer.pdfCancelled() )
					            	{
					            		buf = null;
					            		break;
					            	}
					        	}
					        }
				        }
			        	else
			        	{
				        	for ( int y = 0 ; y < height ; ++y )
				        	{
				        		for ( int x = 0 ; x < width ; ++x )
				        		{
				        			buf[i++] = (byte) dctStr.getChar();
				        			buf[i++] = (byte) dctStr.getChar();
				        			buf[i++] = (byte) dctStr.getChar();
				        		}
					        	if ( y % 8 == 0 )
					        	{
					            	progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
					            	// check for cancel
					            	if ( observer != null && observer.pdfCancelled() )
					            	{
					            		buf = null;
					            		break;
					            	}
					        	}
					        }
			        	}
			        }
			        else if ( nComps == 1 )
			        {
			        	for ( int y = 0 ; y < height ; ++y )
			        	{
			        		for ( int x = 0 ; x < width ; ++x )
			        		{
		        				buf[i++] = (byte) dctStr.getChar();
			        		}
			        		if ( y % 8 == 0 )
			        		{
			        			progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
			        			// check for cancel
			        			if ( observer != null && observer.pdfCancelled() )
			        			{
			        				buf = null;
			        				break;
			        			}
			        		}
			        	}
			        }
			        else
			        {
			        	// Component counts other than 1, 3 and 4 give no image.
			        	buf = null;
			        }
			        // A cancel sets buf to null, so no PNG is written and the check at the end
			        // also skips.
			        if (buf != null)
			        {
						PNGWriter writer = new PNGWriter( width, height, bitsPerPixel, nComps );	            
						ByteArrayOutputStream baos1 = new ByteArrayOutputStream(1024*10);	            
						// Writes estByteSize raw bytes with the fourth argument false and no
						// palette.
						writer.writePNG( new DataOutputStream(baos1), buf, estByteSize, false, null, null, false, false );
						buf = baos1.toByteArray();
						byteSize = baos1.size();
			        }
			        else
			        {
			        	byteSize = estByteSize;
			        }
		        	dctStr.close();
		        	// Left null so the check below builds the image from the PNG bytes now in buf.
		        	encodedColor2 = null;
				}
	        }
		    // Covers both the unchanged JPEG case and the PNG case; only the scaled-load case uses
		    // scale 1.0.
		    if ( encodedColor2 == null && buf != null )
			{
		    	encodedColor2 =  EncodedImage.createEncodedImage( buf, 0, byteSize, useScaledLoad ? 1.0 : maxScale);
	        }
        }
    }
	catch(IOException | OutOfMemoryError e)
	{
	}
	return encodedColor2;
}

/**
 * Reads decoded Flate rows and fills a Bitmap directly, subsampling so it stays near 2400000
 * pixels and within maxScale; 1-bit gray goes to the binary path, and gray at other than 4 or 8
 * bits gives null.
 */
public EncodedImage makeEncodedImageFromFlate( PDFObserver observer, int divX, int divY, int base_progress, int range_progress ) 
{
	EncodedImage encodedColor2 = null;
    int bitsPerPixel = colorMap.getBits();
    int nComps = colorMap.getNumPixelComps();
    
	// One-bit gray uses block summing rather than point sampling.
	if ( bitsPerPixel == 1 && nComps == 1 ) {
		return makeBinaryEncodedImageFromStream( observer, divX, divY, base_progress, range_progress );
	}
	// Packed bytes per row, rounded up to a whole byte.
	int rowSize = ( width * nComps * bitsPerPixel + 7 ) / 8;
	int bmWidth = width;
	int bmHeight = height;
	
	try
	{
		FastFlateStream flateStr = (FastFlateStream) str;
		flateStr.reset();
		Bitmap encodedColor;
        // Gray and indexed images go through a 256-entry table of RGB values, one per sample
        // value.
        if ( nComps == 1 ) 
        {
            int mappedSize = 256;
            if ( colorMap.getColorSpace() instanceof GfxIndexedColorSpace )
            {
            	// For indexed spaces only values 0 to |decodeRange[0]| are converted; the rest of
            	// the table stays 0.
            	mappedSize = Math.abs( (int) colorMap.decodeRange[0] ) + 1;
            }
            // fill newVals from color map, one entry for every possible sample value:
            int[] newVals = new int[256];
            // A single-byte sample buffer lets getRGB be called once per possible value instead of
            // once per pixel.
            byte[] newBuf = new byte[1];
            // Capped at 256 so a large decode range cannot overrun the table.
            int filledSize = Math.min( mappedSize, newVals.length );
            for( int i = 0 ; i < filledSize ; ++i )
            {
            	newBuf[0] = (byte) i;
            	GfxRGB rgb = colorMap.getRGB( newBuf );
            	int k = ((GfxColor.colToByte(rgb.r) & 0xFF) << 16) + ((GfxColor.colToByte(rgb.g) & 0xFF) << 8);
            	newVals[i] = (GfxColor.colToByte(rgb.b) & 0xFF) + k;
            }
            // 3000x2000 gives 2400000/6000000 = 0.4; with maxScale 1 that is sqrt(2.5), about
            // 1.58, rounded up to scaleVar 2, so the bitmap is 1500x1000.
            if ( bitsPerPixel == 4 || bitsPerPixel == 8 )
            {
            	// keep the bitmap at no more than about 2400000 pixels
		        int scaleVar = (int) Math.ceil( Math.sqrt( 1.0 / Math.min( (double) 2400000 / ( width * height ), maxScale ) ) );
                bmWidth = (width + scaleVar - 1)/scaleVar;
                bmHeight = (height + scaleVar - 1)/scaleVar;
                int[] line = new int[bmWidth];
                encodedColor = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
            	byte[] rawLine = new byte[ rowSize ];
            	// Number of source samples passed over between two kept samples.
            	int skip = scaleVar - 1;
            	int lineIndex = 0;
            	int progress = 0;
	            for ( int y = 0 ; y < height ; ++y )
	            {
	            	// Every row is read, even the ones not kept, so the stream stays aligned to
	            	// row starts.
	            	flateStr.read( rawLine, 0, rowSize );
	            	if ( y % scaleVar == 0 )
	            	{
	            		int k = 0;
	            		// At 8 bits one byte is one sample, so k moves 1+skip bytes per output
	            		// pixel.
	            		if ( bitsPerPixel == 8 )
	            		{
			            	for ( int i = 0; i < bmWidth; ++i )
	                    	{
			            		line[i] = newVals[rawLine[k] & 0xFF] + 0xFF000000;
	            				k = k + 1 + skip;
	                    	}
	            		}
	            		else if ( bitsPerPixel == 4 )
	            		{
	            			// At 4 bits, highNibble tracks which half of the current byte comes
	            			// next, and a new byte is loaded only on a high nibble; with scaleVar
	            			// 2 this takes the high nibble of every byte.
	            			byte b = 0;
	            			boolean highNibble = true;
	            			for ( int i = 0; i < bmWidth; ++i )
	            			{
	            				if ( highNibble )
	            				{
	            					b = rawLine[k];
	            					line[i] = newVals[b >>> 4 & 0xF] + 0xFF000000;
	            					k++;
	            					highNibble = false;
	            				}
	            				else
	            				{
	            					line[i] = newVals[b & 0xF] + 0xFF000000;
	            					highNibble = true;
	            				}
	            				// Passes skip nibbles, loading the next byte whenever the passed
	            				// position is a high nibble, so k stays on the byte of the next
	            				// sample.
	            				for ( int jj = skip; jj > 0; jj-- )
	            				{
	            					if ( highNibble )
	            					{
	            						b = rawLine[k];
	            						k++;
	            					}
	            					highNibble = !highNibble;
	            				}
	            			}
	            		}
        				encodedColor.setPixels(line, 0, bmWidth, 0, lineIndex, bmWidth, 1);
        				lineIndex++;
	            	}
	            	// A cancel frees the bitmap and the method returns null.
	            	if ( y % 8 == 0 )
	            	{
		            	progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
		            	// check for cancel
		            	if ( observer != null && observer.pdfCancelled() )
		            	{
				    		encodedColor.recycle();
				    		encodedColor = null;
		            		break;
		            	}
				  	}            
	            }
            }
            else
            {
            	// Bit depths other than 4 and 8 give no image.
            	encodedColor = null;
            }
        } 
        else if ( (nComps == 3 || nComps == 4) && bitsPerPixel == 8 ) {
	        // Same size limit as the gray path, computed here for 8-bit RGB or CMYK.
	        int scaleVar = (int) Math.ceil( Math.sqrt( 1.0 / Math.min( (double) 2400000 / ( width * height ), maxScale ) ) );
            bmWidth = (width + (scaleVar-1))/scaleVar;
            bmHeight = (height + (scaleVar-1))/scaleVar;
            int[] line = new int[bmWidth];
            int x1;
            int x2;
            int y1;
            int y2;
            int z1;
            int z2;
            int w1;
            int w2;
        	// With no color key every pixel is opaque, so RGB_565 is enough and the range bounds
        	// are all 0.
        	if ( this.maskColors == null ) {
	            encodedColor = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
	            x1 = x2 = y1 = y2 = z1 = z2 = w1 = w2 = 0;
        	}
        	else
        	{
        		// color key masking: pixels within the ranges become transparent
        		encodedColor = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_4444);
	            // The bounds are compared with raw component values; for CMYK that means before
	            // conversion to RGB.
	            x1 = maskColors[0];
	            x2 = maskColors[1];
	            y1 = maskColors[2];
	            y2 = maskColors[3];
	            z1 = maskColors[4];
	            z2 = maskColors[5];
                if ( nComps == 4 )
                {
		            w1 = maskColors[6];
		            w2 = maskColors[7];
                }
                else
                {
                	w1 = 0;
                	w2 = 0;
                }
        	}
        	byte[] rawLine = new byte[ rowSize ];
        	// Bytes of the skipped pixels between two kept pixels.
        	int skip = nComps * (scaleVar - 1);
        	int lineIndex = 0;
        	int progress = 0;
        	for ( int h = 0; h < height; ++h )
        	{
	            // Cleared each row so nothing from a previous row carries over.
	            Arrays.fill(line, 0);
        		if ( nComps == 3 ) 
        		{                		
                	flateStr.read( rawLine, 0, rowSize );
 	            	if ( h % scaleVar == 0 )
	            	{
	            		int k = 0;
	            		if ( maskColors == null )
	            		{
		                	for ( int i = 0 ; i < bmWidth ; ++i ) 
		                	{
		                		// Packs the three bytes into opaque ARGB; the masks stop the sign
		                		// bit of the byte from spreading into higher bits.
		                		line[i] = rawLine[k] << 16 & 0xFF0000 | 0xFF000000 | rawLine[k + 1] << 8 & 0xFF00 | rawLine[k + 2] & 0xFF;
		                		k += 3 + skip;
		                	}
	            		}
	            		else
	            		{
	            			for ( int i = 0 ; i < bmWidth ; ++i ) 
		                	{
	                	        int r = rawLine[k++] & 0xFF; 
	                	        int g = rawLine[k++] & 0xFF;
	                	        int b = rawLine[k++] & 0xFF;
	                	        int color = 0xFF000000 | r << 16 & 0xFF0000 | g << 8 & 0xFF00 | b & 0xFF;
	                	        // A pixel inside every range keeps its RGB but gets alpha 0.
	                	        line[i] = r >= x1 && r <= x2 && g >= y1 && g <= y2 && b >= z1 && b <= z2 ? 0x00FFFFFF & color : color;
	                	        k += skip;
		                	}
	            		}
	            	}
        		}
        		else // nComps == 4
        		{
        			flateStr.read( rawLine, 0, rowSize );
 	            	if ( h % scaleVar == 0 )
	            	{
	            		int k = 0;
	            		if ( maskColors == null )
	            		{
		                	for ( int i = 0 ; i < bmWidth ; ++i ) 
		                	{
                	        	// The four bytes are C, M, Y and K.
                	        	int c = rawLine[k++] & 0xFF;
                	        	int m = rawLine[k++] & 0xFF;
                	        	int ye = rawLine[k++] & 0xFF;
                	        	int kk = rawLine[k++] & 0xFF;
                	        	int color = 0xFF000000;
                	        	// Each channel is 255 minus its ink minus black, and values at or
                	        	// below 0 add nothing: c=100 and k=50 give r=105.
                	        	int r = 255 - c - kk;
                	        	if ( r > 0 ) color += (r << 16);
                	            int g = 255 - m - kk;
                	            if ( g > 0 ) color += (g << 8);
                	            int b = 255 - ye - kk;
                	            if ( b > 0 ) color += b;
                	            line[i] = color;
                	            k += skip;
		                	}
	            		}
	            		else
	            		{
	            			for ( int i = 0 ; i < bmWidth ; ++i ) 
		                	{
        						int c = rawLine[k++] & 0xFF;
		                        int m = rawLine[k++] & 0xFF;
		                        int ye = rawLine[k++] & 0xFF;
		                        int kk = rawLine[k++] & 0xFF;
		                        int color = 0xFF000000;
		                        int r = 255 - c - kk;
		                        if ( r > 0 ) color += (r << 16);
		                        int g = 255 - m - kk;
		                        if ( g > 0 ) color += (g << 8);
		                        int b = 255 - ye - kk;
		                        if ( b > 0 ) color += b;
		                        // The color key tests all four raw ink values, including black.
		                        line[i] = c >= x1 && c <= x2 && m >= y1 && m <= y2 && ye >= z1 && ye <= z2
		                        		&& kk >= w1 && kk <= w2 ? 0x00FFFFFF & color : color;
		                        k += skip;
        					}
	            		}
	            	}
        		}
 	            // Only sampled rows are written, so lineIndex stops at bmHeight.
 	            if ( h % scaleVar == 0 )
            	{	
 	            	encodedColor.setPixels(line, 0, bmWidth, 0, lineIndex, bmWidth, 1);
 	            	lineIndex++;
            	}
	            if ( h % 8 == 0 )
	            {
	            	progress = updateProgress( observer, h , height, progress , base_progress, range_progress);
	            	// check for cancel
	            	if ( observer != null && observer.pdfCancelled() )
	            	{
	            		encodedColor.recycle();
	            		encodedColor = null;
	            		break;
	            	}
			  	}
        	}
        }
        else
        {
        	encodedColor = null;
        }
        // The stream is closed after a cancel too, but not when an exception is caught.
        flateStr.close();
        encodedColor2 = encodedColor != null ? new EncodedImage( encodedColor, bmWidth, bmHeight ) : null;
	}
	catch(IllegalArgumentException | OutOfMemoryError | IOException e)
	{
	}
	return encodedColor2;
}

/**
 * Takes the bytes under the Flate filter and passes them with a palette, when there is one, to
 * PNGWriter, so rows are not decoded here; there are no progress reports or cancel checks on this
 * path.
 */
public EncodedImage makeEncodedImageFromFlateWithPred( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
{
	EncodedImage encodedColor = null;
    int bitsPerPixel = colorMap.getBits();
    int nComps = colorMap.getNumPixelComps();
    // Fetched before the try, so this call is not covered by the catch below.
    PDFStream baseStr = str.getNextStream();
    try
    {
        byte[] imgData;
        // File and memory streams are read whole; any other stream is copied one byte at a time
        // until getChar returns -1.
        if ( baseStr instanceof FileStream )
        {
        	FileStream fileStr = (FileStream) baseStr;
	        fileStr.reset();     
	        imgData = fileStr.readFully();
	        fileStr.close();
        } 
        else if ( !( baseStr instanceof MemStream ) )
        {
        	ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        	int i;
        	baseStr.reset();
        	while ((i = baseStr.getChar()) != -1) {
				baos1.write((byte) i);
			}
			baseStr.close();
			imgData = baos1.toByteArray();
        }
        else
        {
        	imgData = ((MemStream) baseStr).readFully();
        }

        byte[] newBuf;
        if ( nComps == 1 ) 
        {
        	// The default palette size follows the bit depth (256, 16 or 2), stays 256 for other
        	// depths, and an indexed space replaces it with |decodeRange[0]|+1.
        	int mappedSize = 256;
        	if ( bitsPerPixel == 4 ) {
        		mappedSize = 16;
			}
        	else if ( bitsPerPixel == 1 ) {
				mappedSize = 2;
        	}
            if ( colorMap.getColorSpace() instanceof GfxIndexedColorSpace )
            {
                mappedSize = Math.abs( (int) colorMap.decodeRange[0] ) + 1;
            }
            // fill palette from color map:
        	newBuf = new byte[ mappedSize*3 ];
        	// A single-byte sample is filled with each palette index in turn and converted through
        	// the color map.
        	byte[] b = new byte[1];
        	int idx=0;
            for ( int i = 0 ; i < mappedSize ; ++i ) 
            {                	
            	b[0] = (byte) i;
            	GfxRGB rgb = colorMap.getRGB( b );
            	newBuf[idx++] = (byte) ( GfxColor.colToByte(rgb.r) & 0xFF );
            	newBuf[idx++] = (byte) ( GfxColor.colToByte(rgb.g) & 0xFF );
            	newBuf[idx++] = (byte) ( GfxColor.colToByte(rgb.b) & 0xFF );
            }
		}
        else
        {
        	// Color images get no palette.
        	newBuf = null;
        }
    	PNGWriter writer = new PNGWriter( width, height, bitsPerPixel, nComps );	            
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream(imgData.length + 1024);	            
        // The fourth argument true is used only on this path, where imgData holds the bytes under
        // the Flate filter rather than decoded samples.
        writer.writePNG( new DataOutputStream(baos1), imgData, imgData.length, true, newBuf, null, false, false );
        byte[] b = baos1.toByteArray();
		int i = baos1.size();
		encodedColor = b != null ? EncodedImage.createEncodedImage( b, 0, i, maxScale ) : null;
	}
	catch(IOException | OutOfMemoryError e)
	{
	}
	return encodedColor;
}

/**
 * Reads decoded samples into one buffer, adds a palette for gray or indexed data, writes a PNG and
 * stores the result in encImg; a failure returns whatever encImg already held.
 */
public EncodedImage makeEncodedImageFromStream( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
{
    int bitsPerPixel = colorMap.getBits();
    int nComps = colorMap.getNumPixelComps();
	// One-bit gray goes to the binary path, and its result, null included, replaces encImg.
	if ( bitsPerPixel == 1 && nComps == 1 ) {
		encImg = makeBinaryEncodedImageFromStream( observer, divX, divY, base_progress, range_progress );
		return encImg;
	}
	
    // Packed row size; 300 pixels of RGB at 8 bits give 900 bytes.
    int rowSize = ( width * nComps * bitsPerPixel + 7 ) / 8;
    int estByteSize = height * rowSize;
    // Raw data over 6291456 bytes (6x1024x1024) is refused before any allocation, returning null
    // and leaving encImg unchanged.
    if ( estByteSize > 6291456 ) return null;

    byte[] newBuf0;
    try
    {
    	// The full buffer is allocated up front, so a cancel leaves its unread rows at zero.
    	newBuf0 = new byte[estByteSize];
    	str.reset();
    	int progress = 0;
    	int newBufIndex = 0;
    	// Reads rowSize bytes per row with getChar.
    	for ( int y = 0 ; y < height ; ++y )
    	{
    		for ( int x = 0 ; x < rowSize ; ++x )
    		{
    			newBuf0[newBufIndex++] = (byte) str.getChar();
    		}
    	 	// Progress and cancel are checked every 8 rows.
    	 	if ( y % 8 == 0 )
	        {
            	progress = updateProgress( observer, y , height, progress , base_progress, range_progress);
            	// on cancel the rows read so far are still encoded
            	if ( observer != null && observer.pdfCancelled() )
            	{
        			break;
            	}
            }
    	}
		str.close();
    }
    catch(IllegalArgumentException | OutOfMemoryError e)
    {
    	// A null buffer makes the method return the previous encImg.
    	newBuf0 = null;
    }
    // encImg still holds whatever an earlier call or setEncodedImage left there.
    if ( newBuf0 == null )
    {
    	return encImg;
    }

    byte[] b;
    int i2;
    try
    {
		PNGWriter writer = new PNGWriter( width, height, bitsPerPixel, nComps );	            
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream(1024);
    	byte[] palette=null;
    	// Only single-component images get a palette.
    	if ( nComps == 1 ) 
    	{
    		// Same palette sizing as the predicted Flate path: 256, 16 or 2 by bit depth, replaced
    		// by |decodeRange[0]|+1 for indexed spaces.
    		int mappedSize = 256;
    		if ( bitsPerPixel == 4 ) {
        		mappedSize = 16;
			}
        	else if ( bitsPerPixel == 1 ) {
				mappedSize = 2;
        	}
	        if ( colorMap.getColorSpace() instanceof GfxIndexedColorSpace )
	        {
	            mappedSize = Math.abs( (int) colorMap.decodeRange[0] ) + 1;
	        }
	        // fill palette from color map:
        	palette = new byte[ mappedSize*3 ];
        	byte[] c = new byte[1];
	        int idx = 0;
            for ( int r = 0 ; r < mappedSize ; ++r ) 
            {                	                    	
            	c[0] = (byte) r;
            	GfxRGB rgb = colorMap.getRGB( c );	            	
            	palette[idx++] = (byte) ( GfxColor.colToByte(rgb.r) & 0xFF );
            	palette[idx++] = (byte) ( GfxColor.colToByte(rgb.g) & 0xFF );
            	palette[idx++] = (byte) ( GfxColor.colToByte(rgb.b) & 0xFF );
            }
        }
    	// The fourth argument false is used here because newBuf0 holds decoded samples.
    	writer.writePNG( new DataOutputStream(baos2), newBuf0, newBuf0.length, false, palette, null, false, false );
        b = baos2.toByteArray();
		i2 = baos2.size();
  	}
  	catch(IOException | OutOfMemoryError e)
  	{
  		b = null;
  		i2 = 0;
  	}
	// If createEncodedImage throws, encImg keeps its old value.
	if ( b != null )
	{
		try
		{
			encImg = EncodedImage.createEncodedImage( b, 0, i2, maxScale );
		}
		catch(IllegalArgumentException e)
		{
		}
	}
    return encImg;
}

/**
 * Turns a 1-bit stencil mask into a PNG painted in the mask color, or hands CCITT data to the
 * CCITT builder in mask mode; an EOF stream or a short file gives null.
 */
public EncodedImage makeEncodedImageMask( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
  	{
		EncodedImage encodedColor2 = null;
  		try
  		{
  		    // CCITT masks reuse the gray block builder with bMask true, so they come out shaded by
  		    // alpha rather than as 1-bit data.
  		    if ( str instanceof CCITTFaxStream ) 
  		    {
	    		encodedColor2 = makeEncodedImageFromCCITT( observer, divX, divY, true, base_progress, range_progress );
	    	}
  		    else
  		    {
  		    	// An EOFStream has no data, so it falls through to a null result.
  		    	if ( !( str instanceof EOFStream ) )
  		    	{
		  		    // Packed mask size: width 10 and height 4 give 2x4 = 8 bytes.
		  		    int widthAligned = ( width + 7 ) / 8;
		  		    int imgSize = widthAligned * this.height;
		  		    byte[] pngData = null;
		  		    byte[] buf;
		  		    // A FlateStream fills exactly imgSize bytes in one read.
		  		    if ( str instanceof FlateStream ) {
		  		    	FlateStream fileStr = (FlateStream) str;
		  		        fileStr.reset();
		    	        buf = new byte[ imgSize ];
		  		        fileStr.read( buf, 0, imgSize );
		  		        fileStr.close();	        
		  		    } 
		  		    else if ( str instanceof FileStream ) 
		  		    {
		  		    	FileStream fileStr = (FileStream) str;
		  		        fileStr.reset();     
		  		        byte[] data = fileStr.readFully();        
		  		        fileStr.close();
		                // A file holding less than one full mask is rejected rather than padded.
		                buf = data.length < imgSize ? null : data;
		       	    } 
		  		    else
		  		    {  		    	
		    	        // Other streams are read one byte at a time, row by row.
		    	        str.reset();
		    	        buf = new byte[ imgSize ];
		    	        int bufIdx = 0;
		    	        for ( int y = 0 ; y < height ; ++y )
		    	        {
		    	            for ( int x1 = 0 ; x1 < widthAligned ; ++x1 )
		    	            {
		      	                buf[bufIdx++] = (byte) str.getChar();
		      	            }
		      	        }
		    	        str.close();
		  		    }
		  		    int size2;
		  		    if (buf != null)
		  		    {	            
			            // One bit, one component; the mask RGB is passed as a one-color palette.
			            PNGWriter writer = new PNGWriter( width, height, 1, 1 );	            
			            ByteArrayOutputStream baos2 = new ByteArrayOutputStream(1024);
			            // The second-to-last argument marks mask output, and bInvert picks which
			            // bit value is painted.
			            writer.writePNG( new DataOutputStream(baos2), buf, imgSize, false,
			            		new byte[]{ (byte) maskColors[0], (byte) maskColors[1], (byte) maskColors[2] }, null, true, bInvert );
						pngData = baos2.toByteArray();
						size2 = baos2.size();
		  		    }
		  		    else
		  		    {
		  		    	size2 = 0;
		  		    }
		  		    // Returns from inside the try, so a failure in createEncodedImage is caught
		  		    // below and gives null.
		  		    if ( pngData != null )
		  		    {
		  		    	return EncodedImage.createEncodedImage( pngData, 0, size2, maxScale );
		  		    }
  		    	}
  		    	// Reached for EOF streams and short files.
  		    	encodedColor2 = null;
  		    }
  		} 
  		catch(IllegalArgumentException | IOException | OutOfMemoryError e)
  	  	{
    	}
 		return encodedColor2;
  }
    
/**
 * Handles only 8-bit RGB Flate images whose 1-bit mask matches the image size: pixels whose mask
 * bit is set are overwritten with a key color the PNG marks as transparent; any other case, or a
 * failure before the PNG is written, clears maskStr and renders the image without its mask.
 */
public EncodedImage makeEncodedMaskedImage( PDFObserver observer, int divX, int divY, int base_progress, int range_progress )
  {
    int bitsPerPixel = colorMap.getBits();
    int nColorComps = colorMap.getNumPixelComps();
    // Packed bytes per image row.
    int nSize = ( width * nColorComps * bitsPerPixel + 7 ) / 8;
    byte[] imgData;
    int imgSize;  
    // All four conditions must hold; otherwise there is no masked PNG and the method falls back.
    if (  str instanceof FlateStream && 
           maskWidth == width && 
           maskHeight == height && 
           bitsPerPixel == 8  && nColorComps == 3 )
    {
    	imgData = null;
	    try
	    {
	    	// Mask rows are padded to whole bytes: width 10 and height 4 give 8 bytes.
	    	int maskSize = ( maskWidth + 7 ) / 8 * height;
	    	byte[] details2 = new byte[ maskSize ];
	    	maskStr.reset();
	    	// The mask is read before the image so the whole bit map is ready while rows are
	    	// processed.
	    	for ( int i = 0 ; i < maskSize ; i++ )
	    	{
	    		details2[i] = (byte) maskStr.getChar();
	    	}
	    	maskStr.close();

	        FlateStream fileStr = (FlateStream) str;
	        fileStr.reset();                	
	        // The whole image is held as raw RGB, height*nSize bytes.
	        byte[] details = new byte[ height * nSize ];
	        // masked-out pixels get this color, which the PNG marks as transparent
	        byte[] transparentColor = { 37, -13, 123 };
	        // maskIndex runs over the packed mask across all rows; because x starts at 0 on every
	        // row, each row starts on a fresh mask byte, which matches the padding.
	        int maskIndex = 0;
	        int rowOffset = 0;
	        for ( int y = 0 ; y < height ; y++ )
	        {
	        	fileStr.read( details, rowOffset, nSize );
	        	// -128 is the byte 0x80, the leftmost pixel of a mask byte.
	        	byte bit = -128;
	        	byte maskByte = 0;
	        	int pos = rowOffset;
	        	for ( int x = 0 ; x < width ; x++ )
	        	{
	        		// Every 8 pixels the next mask byte is loaded and the bit is reset to the
	        		// leftmost position.
	        		if ( x % 8 == 0 )
	        		{
	        			maskByte = details2[maskIndex];
	        			maskIndex++;
	        			bit = -128;
	        		}
	        		// A set bit means the pixel is masked out, so its three bytes become the key
	        		// color.
	        		if ( ( maskByte & bit ) != 0 )
	        		{
	        			details[pos] = 37;
	        			details[pos + 1] = -13;
	        			details[pos + 2] = 123;
	        		}
	        		pos += 3;
	        		// The & 0xff stops sign extension, so 0x80 shifts to 0x40 and on down to 0x01.
	        		bit = (byte) ( ( bit & 0xff ) >>> 1 );
	        	}
	        	rowOffset += nSize;
	        }
	        fileStr.close();
	        PNGWriter writer = new PNGWriter( width, height, bitsPerPixel, nColorComps );
	        ByteArrayOutputStream baos1 = new ByteArrayOutputStream(1024);
	        // The key color goes in the palette slot, with the mask flag true.
	        writer.writePNG( new DataOutputStream(baos1), details, details.length, false, transparentColor, null, true, false );
	        imgData = baos1.toByteArray();
	        imgSize = baos1.size();
	    }
	    catch(IllegalArgumentException | IOException | OutOfMemoryError e)
	  	{
	    	imgSize = 0;
	  	}
    }
    else
    {
    	imgSize = 0;
    	imgData = null;
    }
    EncodedImage encodedColor2;
    // If the PNG was built but createEncodedImage fails, the result is null with no fallback.
    if ( imgData != null )
    {
    	encodedColor2 = null;
    	try
    	{
    		encodedColor2 = EncodedImage.createEncodedImage( imgData, 0, imgSize, maxScale );
    	}
    	catch(IllegalArgumentException | OutOfMemoryError e)
    	{
    	}
    }
    else
    {
    	// fall back to drawing the image without its mask
    	maskStr = null;
    	// Goes back through makeEncodedImage, which resets maxScale; with maskStr now null it
    	// cannot return here.
    	encodedColor2 = makeEncodedImage( observer, divX, divY, base_progress, range_progress );
    }
	return encodedColor2;
  }

/**
 * Adds dark runs from a CCITT stream into img as block sums, mul pixels wide and div rows high,
 * moving offset down one output row after each div source rows; img must start at zero. Returns
 * true when cancelled, otherwise false.
 */
public boolean makeGrayImageFromCCITT( CCITTFaxStream ccittStr, int w, int h, int mul, int div, byte[] img, int offset, boolean invert, PDFObserver observer, int base_progress, int range_progress )
{
  int n = 0;
  ccittStr.reset();
  // Runs alternate, so starting at 0 or at 1 picks one color; BlackIs1 and invert each flip the
  // choice.
  int startRun = ccittStr.getBlackIs1()? 0: 1;
  if ( invert ) 
  {
      startRun = startRun == 0 ? 1 : 0;
  }
  // Run boundaries for one line, sized w+2 like the encoder's buffer.
  short[] buf = new short[ w+2 ];
  // Output row width, rounded up: w 10 with mul 3 gives 4.
  int width = (mul - 1 + w)/ mul;
  // pad the row count up to a multiple of div
  int paddedH = h % div != 0 ? div - h % div + h : h;
  // For example, h 10 with div 3 gives 12 rows, so the last partial block is completed.
  int progress=0;
  boolean aborted = false;
	for (int y = 0; y < paddedH; ++y) 
	{
	  // Padding rows keep n and buf from the last real line, so that line is counted again.
	  if ( y < h )
	  {
		  n = ccittStr.readRunLine(buf);
	  }
	  // The weight depends only on mul (63, 28 or 15), not on div; a mul other than 2, 3 or 4 adds
	  // nothing.
	  if ( mul == 2 ) 
	  {    
	      for (int k = startRun; k < n-1; k += 2) 
	      {
	        int x = buf[k];
	        short j = buf[k+1];
	        for (; x < j; ++x)
	          img[x/2 + offset] += 63;
	      }
	  } 
	  else if ( mul == 3 ) 
	  {
	      for (int k = startRun; k < n-1; k += 2) 
	      {
	        int x = buf[k];
	        short j = buf[k+1];
	        for (; x < j; ++x)
	          img[x/3 + offset] += 28;
	      }
	  } 
	  else if ( mul == 4 ) 
	  {
	      for (int k = startRun; k < n-1; k += 2) 
	      {
	        int x = buf[k];
	        short j = buf[k+1];
	        for (; x < j; ++x)
	          img[x/4 + offset] += 15;
	      }
	  }      
	  // With div 2 the offset advances after rows 1, 3, 5 and so on.
	  offset = y % div == div-1 ? offset + width : offset;
	  if ( y%8 == 0 )
	  {
		  // Progress is measured against the real height h, not the padded count.
		  progress = updateProgress( observer, y , h , progress , base_progress, range_progress);
		  // check for cancel
		  if ( observer != null && observer.pdfCancelled() )
		  {
			  aborted = true;
			  break;
		  }
	  }
	}
	str.close();
	return aborted;
}

/**
 * Stores the image and caches its size; passing null clears encImg but keeps the old encWidth and
 * encHeight.
 */
public void setEncodedImage( EncodedImage encodedColor ) { this.encImg = encodedColor; 
if ( this.encImg != null )
	{
		encWidth = this.encImg.getWidth();
		encHeight = this.encImg.getHeight();
	}
}

/**
 * Maps row y of h into a step inside the range and calls pdfUpdate(8, startRange + step) only when
 * the step changes; callers pass back the returned step as progress. With startRange 20, endRange
 * 60, y 50 and h 100, the step is 20 and 40 is reported.
 */
public int updateProgress( PDFObserver myObserver, int y, int h, int progress, int startRange, int endRange )
{
	if ( myObserver != null && endRange > 0 )
  	{
		// Integer math makes the step rise from 0 toward endRange-startRange as y goes from 0 to
		// h.
		int rawVal = ( endRange - startRange )* y /h ;
		if ( rawVal != progress )
		{
			myObserver.pdfUpdate(8,startRange + rawVal);
			progress = rawVal;
		}	    			
	}
	return progress;
}
    
}
