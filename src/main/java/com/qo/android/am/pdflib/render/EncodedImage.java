/*
 * Holds an Android Bitmap together with its pixel size. The byte-array constructor decodes
 * compressed image data in two passes: it first reads only the bounds, then raises the sample size
 * until the subsampled pixel count fits a budget. On OutOfMemoryError it halves the budget and
 * retries, and it gives up once the sample size reaches 25. The decoded bitmap may be null, so
 * callers check getBitmap.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class EncodedImage
{
    Bitmap bitmap;
    int width;
    int height;
    float scaleX;
    float scaleY;

    public EncodedImage(Bitmap bitmap, int width, int height)
    {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    EncodedImage(byte[] imgData, int offset, int len, double scale)
    {
        int maxSize2 = 4000 * 600;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling follows the square root of the inverse scale, since it applies to both axes:
        // scale 0.25 gives 2, and any scale of 1 or more gives 1.
        options.inSampleSize = (int) Math.ceil(Math.sqrt(1 / scale));
        boolean tooBig = true;
        bitmap = null;
        while (tooBig && options.inSampleSize < 25)
        {
            // retried with a smaller pixel budget after an OOM
            tooBig = false;
            try
            {
                options.inJustDecodeBounds = true;
                // Get info about the image
                BitmapFactory.decodeByteArray(imgData, offset, len, options);
                width = options.outWidth;
                height = options.outHeight;
                this.scaleX = 1.0f;
                this.scaleY = 1.0f;
                // Set options
                options.inJustDecodeBounds = false;
                boolean smallEnough = false;
                while (!smallEnough)
                {
                    // Example for 8000x6000 starting at sample 2: 12M, then 5.3M, then 3M pixels
                    // all exceed 2.4M, so the sample size settles at 5 (1600x1200).
                    if ((width / options.inSampleSize) * (height / options.inSampleSize) > maxSize2)
                    {
                        options.inSampleSize++;
                    }
                    else
                    {
                        smallEnough = true;
                    }
                }
                // width and height are reread so they describe the subsampled bitmap, not the
                // source image.
                bitmap = BitmapFactory.decodeByteArray(imgData, offset, len, options);
                width = options.outWidth;
                height = options.outHeight;
                this.scaleX = 1.0f;
                this.scaleY = 1.0f;
            }
            catch (OutOfMemoryError oome)
            {
                tooBig = true;
                // The options object is reused, so the retry keeps the sample size already reached
                // and only the budget shrinks.
                maxSize2 = maxSize2 / 2;
            }
            catch (Exception e)
            {
                //just ignore all other exceptions
            }
        }
    }

    public static EncodedImage createEncodedImage(
            byte[] imgData, int offset, int len, double scale)
    {
        return new EncodedImage(imgData, offset, len, scale);
    }

    /**
     * Frees the pixel memory; getBitmap returns null afterwards.
     */
    public void clearBitmap()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Bitmap getBitmap()
    {
        return bitmap;

    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Reports two units per pixel, e.g. 100x50 gives 10000.
     */
    public int getLength()
    {
        return width * height * 2;
    }

    public int getWidth()
    {
        return width;
    }
}
