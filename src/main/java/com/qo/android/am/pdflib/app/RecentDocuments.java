/*
 * Keeps a most-recent-first list of opened documents with their last page, view mode, view level,
 * scroll offsets and rotation. The list is stored in the shared preferences under numbered keys
 * starting at the prefix plus 1. The add, remove and rename operations load the whole list with
 * load, change it in memory and write it back with save, while clear removes the numbered keys.
 * Entries are matched by path, ignoring case.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.content.SharedPreferences;

import net.iharder.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class RecentDocuments {
	
	public final static class RecentDocumentInfo {
		
		public String pathName;
		public int pageNum;	
		public boolean readMode;				
		public int viewLevel;
		public int startLineLoc;
		public int xScroll;
		public int yScroll;
		public int rotation;
		
		public RecentDocumentInfo()
		{			
		}	
		
		/**
		 * Parses the pipe-separated form written by toString. Fields 0 to 6 are required, so a
		 * short or non-numeric entry throws. The eighth field, rotation, is optional and stays 0
		 * when absent: "...|3|false|100|0|10|20|90" gives page 3, read mode off, level 100, scroll
		 * 10,20 and rotation 90. A path that fails to decode stays empty.
		 */
		public RecentDocumentInfo(String data)
		{
			String delim = "[|]";
			Pattern pat = Pattern.compile(delim);
			String[] vals = pat.split(data);
			
			pathName = "";
						
			try {
				pathName = new String(Base64.decode(vals[0], 16));
			} 
			catch (IOException e) {
			}
	
			pageNum = Integer.parseInt(vals[1]);
	    	readMode = Boolean.parseBoolean(vals[2]);
	    	viewLevel = Integer.parseInt(vals[3]);
	    	startLineLoc = Integer.parseInt(vals[4]); 
	    	xScroll = Integer.parseInt(vals[5]);
	    	yScroll = Integer.parseInt(vals[6]);
			
	    	if (vals.length > 7)
	    	{
	    		rotation = Integer.parseInt(vals[7]);
	    	}
		}
		
		@Override
		public String toString()
		{
			String data = "";
			
			try {
				// The path is Base64-encoded so that a "|" in it cannot break the field split;
				// decoding uses the same option value 16.
				data = Base64.encodeBytes(pathName.getBytes(), 16);
			} 
			catch (IOException e) {
			}

			String delim = "|";
			
			data += delim + pageNum;
			data += delim + readMode;
			data += delim + viewLevel;
			data += delim + startLineLoc;
			data += delim + xScroll;
			data += delim + yScroll;
			data += delim + rotation;
				    												
			return data;
		}
	}
	   		
	public static void add(Context context, RecentDocumentInfo info)
	{
		Vector<RecentDocumentInfo> infoVec = load(context);
		
		RecentDocumentInfo existingInfo = find(infoVec, info.pathName);
				
		if (existingInfo != null)
			infoVec.remove(existingInfo);
		
		// The document goes to the front, replacing any earlier entry for the same path, and one
		// entry is trimmed from the end when the list exceeds the limit; with a limit of 5 and
		// five stored, adding a new path keeps the newest five.
		infoVec.insertElementAt(info, 0);
					
		int numRecentDocs = Prefs.getNumRecentDocs(context);
		
		if (infoVec.size() > numRecentDocs)
			infoVec.removeElementAt(infoVec.size() - 1);
		
		save(context, infoVec);
	}
	
	public static void clear(Context context)
	{
		SharedPreferences prefs = Prefs.getSharedPreferences(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		int index = 1;
		
    	String key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + index;
    			
		// Keys must be contiguous: removal stops at the first missing index, the same rule load
		// uses to stop reading.
		while (prefs.contains(key))
    	{							    		
    		editor.remove(key);
    		
    		index++;
    		
    		key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + index;
    	}
		
		editor.commit();
	}
	
	public static RecentDocumentInfo find(Context context, String pathName)
	{
		Vector<RecentDocumentInfo> infoVec = load(context);
		
		RecentDocumentInfo existingInfo = find(infoVec, pathName);
		
		return existingInfo;
	}
	
	private static RecentDocumentInfo find(Vector<RecentDocumentInfo> infoVec, String pathName)
	{
		Enumeration<RecentDocumentInfo> infos = infoVec.elements();
		
		RecentDocumentInfo existingInfo = null, nextInfo;
		
		// The loop ends at the first match, so with duplicate paths the earliest, most recent
		// entry wins.
		while (infos.hasMoreElements() && (existingInfo == null))
		{
			nextInfo = infos.nextElement();
			
			if (nextInfo.pathName.equalsIgnoreCase(pathName))
				existingInfo = nextInfo;
		}
		
		return existingInfo;
	}

	public static File[] getFiles(Context context)
	{
		Vector<RecentDocumentInfo> infoVec = load(context);
		
		File files[] = new File[infoVec.size()];
		
		int i = 0;
		Enumeration<RecentDocumentInfo> infos = infoVec.elements();
			
		while (infos.hasMoreElements())
		{
			RecentDocumentInfo nextInfo = infos.nextElement();
			
			files[i++] = new File(nextInfo.pathName);
		}
		
		return files;
	}

	public static boolean isSupported(Context context)
	{
		// The context must be a RenderScreen, or the cast throws.
		return ((RenderScreen)context).isPremierVersion();
	}
	
	public static Vector<RecentDocumentInfo> load(Context context)
	{
		Vector<RecentDocumentInfo> infoVec = new Vector<RecentDocumentInfo>();
		
		SharedPreferences prefs = Prefs.getSharedPreferences(context);
		
		int index = 1;
		
    	String key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + index;
    	
		while (prefs.contains(key))
    	{							    		
    		String value = prefs.getString(key, "");
    		
    		infoVec.add(new RecentDocumentInfo(value));
    		
    		index++;
    		
    		key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + index;
    	}
		
		return infoVec;
	}
	
	public static void remove(Context context, String pathName)
	{
		Vector<RecentDocumentInfo> infoVec = load(context);
		
		RecentDocumentInfo existingInfo = find(infoVec, pathName);
		
		if (existingInfo != null)
		{
			// The stored keys are cleared before saving because save only overwrites keys 1 to n;
			// without this the old last key would survive and reappear in load.
			clear(context);
			
			infoVec.remove(existingInfo);
			
			save(context, infoVec);					
		}
	}
	
	public static void rename(Context context, String oldPathName, String newPathName)
	{
		Vector<RecentDocumentInfo> infoVec = load(context);
		
		RecentDocumentInfo existingInfo = find(infoVec, oldPathName);
		
		if (existingInfo != null)
		{			
			// The entry keeps its position and the count is unchanged, so save overwrites the same
			// keys and no clear is needed.
			existingInfo.pathName = newPathName;
			
			save(context, infoVec);					
		}
	}
	
	private static void save(Context context, Vector<RecentDocumentInfo> infoVec)
	{
		SharedPreferences.Editor editor = Prefs.getSharedPreferences(context).edit();
		
		Enumeration<RecentDocumentInfo> infos = infoVec.elements();
		
		RecentDocumentInfo nextInfo;
		
		// Keys are written from 1 upward in list order, which is the order load reads them back.
		int numInfos = 1;
		
		while (infos.hasMoreElements())
		{							
			nextInfo = infos.nextElement();
										
			String key1 = Prefs.KEY_RECENT_DOC_INFO_PREFIX + numInfos++;
			
			String data = nextInfo.toString();
			
			editor.putString(key1, data);
		}
		
		editor.commit();		
	}
}
