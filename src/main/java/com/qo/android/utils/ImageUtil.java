/*
 * Decodes images from a byte array or a reopenable stream and saves bitmaps as PNG through
 * StorageHelper. getScaledBitmap measures the image, picks a sample size from the target width and
 * hands off to getScaledBySystemBitmap. That method retries at coarser sampling after an
 * OutOfMemoryError. getBitmap performs every decode.
 */
package com.qo.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageUtil 
{
	public static Bitmap getScaledBitmap(byte[] source, InputStreamProvider streamProvider, Resources resources, int availableWidth, float zoomLevel) 
	{
		Bitmap bitmap = null;

		try 
		{
			BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
			
			mBitmapOptions.inJustDecodeBounds = true;
        	mBitmapOptions.inSampleSize = 1;
        	
        	// A stream can be read only once, so each decode asks the provider for a fresh one and
        	// closes it afterwards; a byte array, when given, takes precedence.
        	InputStream stream = null;
        	if(streamProvider != null)
        	{
        		stream = streamProvider.getInputStream();
        	}
        	try
        	{
        		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
        		// pixels are allocated.
        		getBitmap(source,stream,mBitmapOptions);
        	}
        	finally
        	{
        		IOUtils.closeQuietly(stream);
        	}
		
        	final float bmpSrcWidth     = mBitmapOptions.outWidth;
        	float bmpNewWidth     	    = bmpSrcWidth * zoomLevel;
        	
        	if (bmpNewWidth > availableWidth ) 
        	{
        		bmpNewWidth = availableWidth;
        	}
        	
        	// Example: width 2000 at zoom 1 with 500 available gives koeff 4 and sample size 8. A
        	// koeff of 1.5 gives 2, and a koeff at or below 1 decodes at full size.
        	float koeff = bmpSrcWidth / bmpNewWidth;
        	if (koeff > 1) 
        	{
        		bitmap = getScaledBySystemBitmap(source, streamProvider, (int) Math.floor(koeff)*2);
        	} 
        	else
        	{
        		bitmap = getScaledBySystemBitmap(source, streamProvider, 1);
        	}
        	
        	if(bitmap != null) return bitmap;
        	
		} 
		catch (Throwable e) 
		{
			Log.error("Error decoding bitmap: ", e);
		}
		
		// Any failure or null decode falls back to the bad_image drawable, or to null when no
		// resources are given.
		bitmap = resources != null ? BitmapFactory.decodeResource(resources, ResourceHelper.getDrawableId("bad_image")) : null;
		return bitmap;
	}
	
	public static Bitmap getScaledBySystemBitmap(byte[] source, InputStreamProvider streamProvider, int suggestedSampleSize)
	{
		return getScaledBySystemBitmapHelper(source, streamProvider, suggestedSampleSize, 1);
	}

	private static Bitmap getScaledBySystemBitmapHelper(byte[] source, InputStreamProvider streamProvider, int suggestedSampleSize,int recursionCounter)
	{
	    BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
	    Bitmap bitmap = null;
	    
	    Log.debug("suggested samplesize is " + suggestedSampleSize);
	    mBitmapOptions.inSampleSize = suggestedSampleSize;
       	try 
       	{
       		InputStream stream = null;
       		if(streamProvider != null)
       		{
       			stream = streamProvider.getInputStream();
       		}
       		try
       		{
       			bitmap = getBitmap(source,stream,mBitmapOptions);
       		}
       		finally
       		{
       			IOUtils.closeQuietly(stream);
       		}
       	} 
       	catch (OutOfMemoryError oome) 
        {
        	Log.debug("downsampling...");
        	
        	// recursionCounter starts at 1 and each retry doubles the sample size, so at most nine
        	// decodes run; starting from 2, the last one tries 512.
        	if (recursionCounter > 8)
        	{
        		// we have already attempted to decode 9 times. its not going to happen.
        		// just return null.
        		bitmap = null;
        	}
        	else
        	{
	            bitmap = getScaledBySystemBitmapHelper(source, streamProvider,  suggestedSampleSize*2, recursionCounter+1);
	    	}
        } 
       	catch (IOException e) 
       	{
		}
		// An IOException from the provider leaves bitmap null, so null is returned.
		return bitmap;
	}
	
	public static Bitmap getBitmap(byte[] source,InputStream inputStream,BitmapFactory.Options options)
	{
		return source != null ? BitmapFactory.decodeByteArray(source, 0, source.length, options) : BitmapFactory.decodeStream(inputStream, null, options);
	}
	
    /**
     * write Bitmap data as PNG to storage and return the string from StorageHelper,
     * or an empty string on failure.
     * 
     * @param bmp
     */
    public static String writeBitmapToStorage(Bitmap bmp)
    {
        String url = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect; compress runs outside the try,
        // so its exceptions reach the caller.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
        try {
            byte[] buff = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(buff);
            url = StorageHelper.storeBinaryData(bais);
        } catch (Throwable exc) {
            Log.error("parsePictureBlock: ", exc);
        }
        return url;
    }
}
