/*
 * Reads and writes a few app settings in the private preferences store named "QOPrefs", which
 * RecentDocuments also reaches through getSharedPreferences for its per-document entries. Each
 * writer commits its edit before returning.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Prefs
{  
	public static final String KEY_RECENT_DOC_INFO_PREFIX = "cer_recent_doc_info_";
    private static final String KEY_CURRENT_FILE = "cer_current_file";
    private static final String KEY_CURRENT_DIRECTORY = "cer_current_directory";	
    private static final String KEY_APP_VERSION_NAME = "cer_app_version_name";
    private static final String KEY_RECENT_FIND_INFO = "cer_recent_find_info";
    private static final String KEY_NUM_RECENT_DOCS = "cer_num_recent_docs";
    private static final String KEY_ACCEPTED_LICENSE = "cer_accepted_license";
	
    /**
     * Removes every key in the store, including the recent-document entries kept there.
     */
    public static void clear(Context context)
    {    	    	
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();

		editor.clear();
		
		editor.commit(); 
    }
    
    public static boolean getAcceptedLicense(Context context)
    {
    	return true;
    }
    
    public static File getCurrentDirectory(Context context)
    {
    	// The directory comes from the SD card path on each call, not from stored preferences.
    	return new File(Utils.getSDCardPath());
    }
    
    public static int getNumRecentDocs(Context context)
    {
    	SharedPreferences prefs = getSharedPreferences(context);
    	
    	// Without a stored value the recent list holds up to 5 documents.
    	return prefs.getInt(KEY_NUM_RECENT_DOCS, 5);
    }
    
    public static String getRecentFindInfo(Context context)
    {
    	SharedPreferences prefs = getSharedPreferences(context);
    	
    	// Returns null when no search text has been saved.
    	return prefs.getString(KEY_RECENT_FIND_INFO, null);
    }
    
    /**
     * Readers and writers here and in RecentDocuments go through this method so they share one
     * store.
     */
    public static SharedPreferences getSharedPreferences(Context context)	
	{    	
    	return context.getSharedPreferences("QOPrefs", Context.MODE_PRIVATE);
	}
    
    public static void setAcceptedLicense(Context context, boolean accepted)
    {
    }
    		
    public static void setRecentFindInfo(Context context, String searchText)
    {
    	SharedPreferences.Editor editor = getSharedPreferences(context).edit();
   	   	
   	   	editor.putString(KEY_RECENT_FIND_INFO, searchText);
   	   	   	   	   	
   	   	editor.commit(); 
    }

}
