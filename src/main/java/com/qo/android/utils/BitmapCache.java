/*
 * Tracks bitmap lifetimes for debug logging. getBitmap and trackBitmap register each bitmap with a
 * PhantomReference on a shared queue and keep that reference in a list. The first of these calls
 * starts one background thread, which blocks on the queue, logs each collected bitmap and drops
 * its reference from the list. Every list update holds the class lock. stopPolling interrupts the
 * thread and discards the queue and the list; the started flag is never reset, so no later call
 * starts a new thread.
 */
package com.qo.android.utils;

import android.graphics.Bitmap;

import com.qo.logger.Log;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BitmapCache
{
    /**
     * Volatile because the poller thread reads it in its loop condition while stopPolling sets it
     * to null from another thread.
     */
    private static volatile ReferenceQueue<Bitmap> bitmapReferenceQueue;
    private static volatile boolean pollingThreadStarted;
    /**
     * Holds the phantom references strongly, because a PhantomReference that is itself unreachable
     * may be collected and then never enqueued.
     */
    private static ArrayList<PhantomReference<Bitmap>> referenceList;
    private static ReferencePollerThread pollingThread;
    private static final boolean TRACK_BITMAP_ALLOCATIONS = true;

    private static class ReferencePollerThread extends Thread
    {
        public ReferencePollerThread(String threadName)
        {
            super(threadName);
        }

        @SuppressWarnings("unchecked")
        public void run()
        {
            // Exits once stopPolling has set the queue to null; the interrupt that stopPolling
            // sends also ends a blocked remove() through the catch below.
            while (bitmapReferenceQueue != null)
            {
                try
                {
                    // Blocks until the collector enqueues one of the registered references.
                    Reference<? extends Bitmap> reference = (Reference<? extends Bitmap>) bitmapReferenceQueue.remove();

                    if (reference != null)
                    {
                        // read the referent via reflection to log which bitmap was collected
                        Field bitmap_field = null;
                        try
                        {
                            // Looked up for each reference; if the field cannot be found or read,
                            // the exception is printed and the loop goes on to the next reference.
                            bitmap_field = Reference.class.getDeclaredField("referent");
                        }
                        catch (SecurityException securityexception)
                        {
                            securityexception.printStackTrace();
                        }
                        catch (NoSuchFieldException nosuchfieldexception)
                        {
                            nosuchfieldexception.printStackTrace();
                        }
                        if (bitmap_field != null)
                        {
                            try
                            {
                                bitmap_field.setAccessible(true);
                                Bitmap b = (Bitmap) bitmap_field.get(reference);
                                if (b != null)
                                {
                                    Log.debug("-bitmap[" + b.toString() + "]");
                                    // the same lock as getBitmap and trackBitmap, which add to the list
                                    synchronized (BitmapCache.class)
                                    {
                                        referenceList.remove(reference);
                                        Log.debug("Bitmaps count=" + referenceList.size());
                                    }
                                }
                            }
                            catch (IllegalArgumentException illegalargumentexception)
                            {
                                illegalargumentexception.printStackTrace();
                            }
                            catch (IllegalAccessException illegalaccessexception)
                            {
                                illegalaccessexception.printStackTrace();
                            }
                        }
                    }
                    continue;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Reached only after an InterruptedException, so an interrupt always ends the
                // thread.
                break;
            }

            Log.debug("Reference polling thread exit");
        }
    }

    static
    {
        pollingThreadStarted = false;
        bitmapReferenceQueue = new ReferenceQueue<Bitmap>();
        referenceList = new ArrayList<PhantomReference<Bitmap>>();
        pollingThread = null;
    }

    /**
     * Runs under the class lock, so the started check and thread creation happen once and list
     * adds don't race with the poller's removals.
     */
    public static synchronized Bitmap getBitmap(int width, int height)
    {
        if (!pollingThreadStarted)
        {
            pollingThread = new ReferencePollerThread("ReferencePoller");
            pollingThread.start();
            pollingThreadStarted = true;
        }

        Bitmap bmp = createBitmap(width, height);

        PhantomReference<Bitmap> p_ref = new PhantomReference<Bitmap>(bmp, BitmapCache.bitmapReferenceQueue);
        referenceList.add(p_ref);

        Log.debug("+bitmap[" + bmp.toString() + "] w*h=" + width + "*" + height);

        return bmp;
    }

    /**
     * Registers a bitmap created elsewhere in the same way as getBitmap; the size for the log is
     * read from the bitmap itself.
     */
    public static synchronized void trackBitmap(Bitmap bmp)
    {
        if (!pollingThreadStarted)
        {
            pollingThread = new ReferencePollerThread("ReferencePoller");
            pollingThread.start();
            pollingThreadStarted = true;
        }

        PhantomReference<Bitmap> p_ref = new PhantomReference<Bitmap>(bmp, BitmapCache.bitmapReferenceQueue);
        referenceList.add(p_ref);

        Log.debug("+bitmap[" + bmp.toString() + "] w*h=" + bmp.getWidth() + "*" + bmp.getHeight());
    }

    public static synchronized void stopPolling()
    {
       Log.debug("Stopping reference polling");
       if(pollingThread != null)
       {
           pollingThread.interrupt();
       }
       bitmapReferenceQueue = null;
       referenceList.clear();
       referenceList = null;
    }

    private static Bitmap createBitmap(int w, int h)
    {
        // ARGB_4444 uses two bytes per pixel, so a 100 by 50 request takes 10000 bytes of pixel
        // data.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
    }

}
