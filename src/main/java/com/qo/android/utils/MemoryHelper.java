/*
 * Holds one bitmap as a memory reserve. reserveExternalMemory allocates it into a static field,
 * and releaseExternalMemory recycles it and requests garbage collection, so the two are called as
 * a pair around a heavy task.
 */
package com.qo.android.utils;

import android.graphics.Bitmap;

import com.qo.android.quickword.QWDrawUtils;
import com.qo.logger.Log;

import dalvik.system.VMRuntime;

public class MemoryHelper
{
    private static final int EXTERNAL_MEMORY_RESERVE = 256*1024;
    
    private static Bitmap bitmap = null;
    
    public static void reserveExternalMemory(){
    	Bitmap.Config config = Bitmap.Config.RGB_565;
		try
		{
			// 256 x 512 pixels at two bytes each in RGB_565 is 262144 bytes, which is the 256KB
			// reserve.
			bitmap = Bitmap.createBitmap(256, 512, config);
		}
		catch (OutOfMemoryError ex)
		{
			bitmap = null;
			QWDrawUtils.outOfMemoryReclaimHelper();
		}
        
		if(bitmap != null)
			Log.info("External memory reserved");
		else
			Log.info("Failed to reserve external memory");
    }
    
    public static void releaseExternalMemory(){
    	if (bitmap != null){
    		bitmap.recycle();
    		bitmap = null;
    		System.gc();
    		Log.info("External memory released");

	        Log.info("Available memory size: " + Runtime.getRuntime().freeMemory());
	        Log.info("Total memory size: " + Runtime.getRuntime().totalMemory());
	        Log.info("ExternalBytesAllocated: " + VMRuntime.getRuntime().getExternalBytesAllocated());
    	}
    }
}
