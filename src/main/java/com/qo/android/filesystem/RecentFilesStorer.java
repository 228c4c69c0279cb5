package com.qo.android.filesystem;

import android.content.Context;

import com.qo.logger.Log;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Process-wide singleton holding at most 20 recent names, most recent first, stored without a
 * leading slash.
 */
public class RecentFilesStorer {
	
	private static RecentFilesStorer instance = null;
	
	private final static String NAME_OF_RECENTS_FILE = "recentFiles.txt";
	
	private final static int MAX_NUMBER_OF_FILES = 20;
	
	private LinkedList<String> names;
	
	private RecentFilesStorer() {
		names = new LinkedList<String>();
	}
	
	public synchronized static RecentFilesStorer getInstance() {
		if (instance == null) {
			instance = new RecentFilesStorer();
		}
		
		return instance;
	}
	
	/**
	 * Replaces the list with the persisted one and drops entries whose files no longer exist,
	 * rewriting storage if any were dropped. An exception is only logged, and the list is left as
	 * it stood at that point.
	 */
	public void setContextAndReadRecentFiles(Context context) {
		names.clear();
		
		try {
			names = (LinkedList<String>) StorageHelper.getPersistentInfo(NAME_OF_RECENTS_FILE, context);
			if (names == null) {
				names = new LinkedList<String>();
				}
			checkExistance(context);
			} catch (Exception e) {
			Log.log("No recent file yet!");
		}
	}
	
	public LinkedList<String> getNames() {
		// The live list itself is returned, so changes by callers affect what gets stored.
		return names;
	}
	
	public boolean removeName(String name, Context context) {
		boolean removed = false;
		// Stripped to match the stored form of names.
		if (name.startsWith("/")) {
			// cuts the slash
			name = name.substring(1);
		}
		if (true == names.contains(name)) {
			names.remove(name);
			storeNames(context);
			removed = true;
		}
		return removed;
	}
	
	public void addName(String name, Context context) {
		if (name.startsWith("/")) {
			// cuts the slash
			name = name.substring(1);
		}
		
		// A new name goes to the front, and the last entry is evicted once there are 20. An
		// existing name moves to the front. Storage is rewritten in either case.
		if (names.contains(name) == false) {
			if (names.size() >= MAX_NUMBER_OF_FILES) {
				// We should remove the file, because of the limitation.
				names.remove(names.getLast());
			}
			names.add(0, name);
		} else {
			names.remove(name);
			names.add(0, name);
		}

		// We should store names anyway, because it could have been changed
		storeNames(context);
	}
	
	public void storeNames(Context context) {
		StorageHelper.storePersistentInfo(NAME_OF_RECENTS_FILE , context, names);
	}
	
	/**
	 * Check the existence of files added before, but removed from sdCard later
	 */
	private void checkExistance(Context context) {
		Vector<String> namesNotExist = new Vector<String>();

		for (String s : names) {
			
			String ns = FileSystemUtil.demanglePath(s);
			
			FileObject f = new FileObject(FileSystemUtil.demanglePath(ns));
			if (f.exists() == false) {
				namesNotExist.add(s);
			}
		}
		
		if (namesNotExist.size() != 0) {
			// removes not existing files from names
			names.removeAll(namesNotExist);
			
			// stores updated names
			storeNames(context);
		}
	}
}
