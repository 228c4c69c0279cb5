package org.apache.poi.xslf.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qo.android.utils.InputStreamProvider;
import com.qo.logger.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Utility class to read bitmaps from image data sources
 *
 */
public class PointImageUtil {
    public static final int PRESERVED_MEMORY = 256*1024;	//memory kept free when estimating the sample size

    /**
     * One shared 1x1 instance is returned on every handled failure instead of null.
     */
    public static final Bitmap EMPTY_BITMAP = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ALPHA_8);

    /**
     * Preliminary reads image options, including size
     * 
     * @param isProvider - the data source provider
     * @param options - decoding settings container, created when null
     * @throws IOException when stream cannot be created
     */
    public static BitmapFactory.Options readOptions(InputStreamProvider isProvider, BitmapFactory.Options options) throws IOException
    {
        if(options == null){
	    	options = new BitmapFactory.Options();
	    }
    	// The caller's flag is restored, so only this call decodes bounds alone. A later decode
    	// opens a fresh stream from the provider.
    	boolean justBounds = options.inJustDecodeBounds;
	    options.inJustDecodeBounds = true;
		InputStream is = isProvider.getInputStream();
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			IOUtils.closeQuietly(is);
		}
		Log.debug("Bitmap width:"+options.outWidth+" height:"+options.outHeight);
		options.inJustDecodeBounds = justBounds;
        return options;
	}


	/**
     * Reads bitmap out of image data taken from InputStreamProvider.
     * 
     * @param isProvider - the data source provider
     * @return image data, decoded to Bitmap
     */
	public static Bitmap readBitmap(InputStreamProvider isProvider){
		return readBitmap(isProvider, null);
	}

	/**
     * Reads bitmap out of image data taken from InputStreamProvider.
     * 
     * @param isProvider - the data source provider
     * @param options - decoding settings container
     * @return image data, decoded to Bitmap
     */
	public static Bitmap readBitmap(InputStreamProvider isProvider, BitmapFactory.Options options){
		// A sample size is estimated only when the caller passes no options; supplied options are
		// used as given.
		if(options == null){
			try {
				options = readOptions(isProvider, options);
				options.inSampleSize = 1;
				// Assumes 2 bytes per pixel, e.g. 2000x1500 needs 6,000,000 bytes.
				int totalMemoryRequied = options.outHeight*options.outWidth*2;	//not so exact estimation

				//trying to down-size the image to fit it the available memory
				while(totalMemoryRequied > Runtime.getRuntime().freeMemory()-PRESERVED_MEMORY){
					options.inSampleSize *= 2;
					totalMemoryRequied /= 4;
					if(options.inSampleSize >= 64){
						break;
					}
				}
			} catch (IOException e) {
				//image stream can't be provided, no need to go further
				return EMPTY_BITMAP;
			}
		}
		return readBitmap(isProvider, options, 1);
	}

	/**
     * Reads bitmap out of image data taken from InputStreamProvider.
     * This method has recursive counter. Used intensively in cases down-sizing is needed
     * 
     * @param isProvider - the data source provider
     * @param options - decoding settings container
     * @param recursionCounter - counter of the recursive calls
     * @return image data, decoded to Bitmap
     */
	private static Bitmap readBitmap(InputStreamProvider isProvider, BitmapFactory.Options options, int recursionCounter){
        Bitmap bmp;
		// The first call uses counter 1, so at most 8 decodes are tried. Each OutOfMemoryError
		// doubles the sample size, so a start of 1 reaches 128 before giving up.
		if(recursionCounter > 8){
			//image is too large even after down-sizing, abort and just use empty img
			bmp = EMPTY_BITMAP;
			return bmp;
		}
        Log.debug("Samplesize is " + options.inSampleSize);
        InputStream is = null;
        try {
			is = isProvider.getInputStream();
			// BitmapFactory returns null for data it cannot decode, and that null is passed on as
			// is.
			bmp = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
	        Log.debug("Downsampling (OutOfMemory)");
			IOUtils.closeQuietly(is);
			is = null;
			// This changes the caller's options object, so the larger sample size stays in it
			// afterwards.
			options.inSampleSize *= 2;
			bmp = readBitmap(isProvider, options, recursionCounter+1);
		} catch (IOException e) {
	        Log.debug("Cannot read image");
	        bmp = EMPTY_BITMAP;
		} finally {
			IOUtils.closeQuietly(is);
		}
		return bmp;
	}


}
