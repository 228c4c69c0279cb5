package com.qo.android.filesystem;

import android.content.Context;

import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Wraps java.io.File so the superclass holds the demangled path while getPath, getParent, getName
 * and getCanonicalPath return mangled values. A type code is fixed at construction from the path
 * prefix.
 */
public class FileObject extends File {
	/// Extends original Java File capabilities adding support for mangled names and the virtual recent files dir

private static final long serialVersionUID = -1124684602010297262L;
	private String parent = null;
	private String path = null;
	private String canonicalPath = null;
	private String name = null;
	private String extension = null;
	
	final private int type;
	
	final private static int TYPE_ROOT = -1;
	
	public FileObject(File dir, String path) {
		super(dir, FileSystemUtil.demanglePath(path));	// mangling will occur in the path getter methods.
		String s = super.getPath();
		// With the HP SD card feature on, any path starting with "/media" takes its type from
		// getTypeByPrefixForHP instead of the general prefix match.
		if (FeatureHelper.hasHPSDCardRoot() && s.startsWith("/media")) {
			type = getTypeByPrefixForHP(s);
		} else {
			type = getTypeByPrefix(s);
		}

	}

	public FileObject(String path) {
		super(FileSystemUtil.demanglePath(path));
		String s = FileSystemUtil.demanglePath(path);
		if (FeatureHelper.hasHPSDCardRoot() && s.startsWith("/media")) {
			type = getTypeByPrefixForHP(s);
		} else {
			type = getTypeByPrefix(s);
		}
	}

	public File[] listFiles() {
		return this.listFiles((FilenameFilter)null);
	}
	
	/**
	 * Builds the virtual top level. The first entry is always present and the others are added
	 * only when their feature flag is on.
	 */
	private File[] listRootFolder(){
		ArrayList<FileObject> rootList = new ArrayList<FileObject>(2);
		rootList.add(new FileObject(FileSystemUtil.Prefixes_ext[1]));
		if(FeatureHelper.hasHPSDCardRoot()){
			rootList.add(new FileObject(FileSystemUtil.Prefixes_ext[5]));
		}
		if(FeatureHelper.hasPhoneMemoryRoot()){
			rootList.add(new FileObject(FileSystemUtil.Prefixes_ext[2]));
		}
		if (FeatureHelper.hasRecents()){
			rootList.add(new FileObject(FileSystemUtil.Prefixes_ext[0]));
		}
		return rootList.toArray(new FileObject[rootList.size()]);
	}

	private File[] listRecents(FileFilter filter){
		LinkedList<String> recentFilesNames = RecentFilesStorer.getInstance().getNames();
		ArrayList<FileObject> fileList = new ArrayList<FileObject>();
		
		FileObject itm;
		for (String name: recentFilesNames) {
			itm = new FileObject(name);
			if (filter == null || true == filter.accept(itm)) fileList.add(itm);
		}
		return fileList.toArray(new FileObject[fileList.size()]);
	}
	
	/**
	 * FilenameFilter receives null for the directory, so a filter must work from the name alone.
	 */
	private File[] listRecents(FilenameFilter filter) {
		LinkedList<String> recentFilesNames = RecentFilesStorer.getInstance().getNames();
		ArrayList<FileObject> fileList = new ArrayList<FileObject>();
		
		for (String recentFileName : recentFilesNames) {
			if (filter == null || filter.accept(null, recentFileName)) {
				fileList.add(new FileObject(recentFileName));
			}
		}
		
		return fileList.toArray(new FileObject[fileList.size()]);
	}
	
	/**
	 * Returns null, not an empty array, when the target is not a listable directory, so callers
	 * must check for null. Children are rewrapped as FileObject so each gets its own type and
	 * mangled getters.
	 */
	public File[] listFiles(FileFilter filter) {
		File[] files;
		
		if (type == TYPE_ROOT) files = listRootFolder();
		else if (type == 1000) files = listRecents(filter);
		else if (isDirectory() != true)	{
			Log.error("Requested list of a file or directory not accessible!");
			files = null;
		} else {
			File[] list = super.listFiles(filter);
			if (list == null) {
				Log.error("Directory not accessible");
				files = null;
			} else {
				FileObject[] fileList = new FileObject[list.length];
				// Built from the stored demangled path rather than this object's mangled
				// getPath().
				String parentPath = super.getPath() + "/";
				for (int i = 0; i < list.length; i++) {
					fileList[i] = new FileObject(parentPath + list[i].getName());	
				}
				files = fileList;
			}
		}
		
		return files;
	}
	
	public File[] listFiles(FilenameFilter filter) {
		File[] files;
		
		if (type == TYPE_ROOT) files = listRootFolder();
		else if (type == 1000) files = listRecents(filter);
		else if (isDirectory() != true)	{
			Log.error("Requested list of a file or directory not accessible!");
			files = null;
		} else {
			String[] list = super.list(filter);
			if (list == null) {
				Log.error("Directory not accessible");
				files = null;
			} else {
				FileObject[] fileList = new FileObject[list.length];
				String parentPath = super.getPath() + "/";
				for (int i = 0; i < list.length; i++) {
					fileList[i] = new FileObject(parentPath + list[i]);
				}
				files = fileList;
			}
		}
		return files;
	}
	
	/**
	 * Cached until renameTo clears it. The root has an empty name. A top-level entry of type 2, or
	 * of type 5 or 1 with the HP root, shows its Prefixes_int name instead of the file name.
	 */
	@Override
	public String getName() {
		String name;
		if (this.name != null) {
			name = this.name;
		}
		else if (type == TYPE_ROOT) {
			name = "";
			this.name = "";
		}
		else {
			String baseName = super.getName();
			// A top-level entry shows its prefix's name even where the prefix has several
			// segments, e.g. "storage/emulated/0" gives "Memory card", not "0".
			if (type >= FileSystemUtil.ROOTS_SHIFT) {
				baseName = FileSystemUtil.Prefixes_int[type - FileSystemUtil.ROOTS_SHIFT];
			}
			if(FeatureHelper.hasPhoneMemoryRoot()){
				if ((type == 2) && getParent().equals("/")) {
					baseName = FileSystemUtil.Prefixes_int[2];
				}
			}
			if (FeatureHelper.hasHPSDCardRoot()){
				if((type == 5) && getParent().equals("/")){
					baseName = FileSystemUtil.Prefixes_int[5];
				}
				if((type == 1) && getParent().equals("/")) {
					baseName = FileSystemUtil.Prefixes_int[1];
				}
			}
			name = FileSystemUtil.mangleName(baseName);
			this.name = name;
		}
		
		return name;
	}
	
	/**
	 * Cached. The root gives "".
	 */
	@Override
	public String getCanonicalPath() throws IOException
	{
		String canonicalPath;
		if (this.canonicalPath != null) {
			canonicalPath = this.canonicalPath;
		}
		else if (type == TYPE_ROOT) {
			canonicalPath = "";
			this.canonicalPath = "";
		}
		else {
			String rawCanonicalPath = new File(super.getPath()).getCanonicalPath();
			canonicalPath = FileSystemUtil.manglePath(rawCanonicalPath);
			this.canonicalPath = canonicalPath;
		}
		return canonicalPath;
		
	}
	/**
	 * Cached. The root gives "". Otherwise this is the mangled form of the demangled path held by
	 * File.
	 */
	@Override
	public String getPath() {
		String path;
		if (this.path != null) {
			path = this.path;
		}
		else if (type == TYPE_ROOT) {
			path = "";
			this.path = "";
		}
		else {
			String rawPath = super.getPath();
			path = FileSystemUtil.manglePath(rawPath);
			this.path = path;
		}
		return path;
	}
	
	/**
	 * The real (demangled) path: File builds the absolute path, and so getAbsoluteFile(), from
	 * getPath(), which gives the display form here.
	 */
	@Override
	public String getAbsolutePath() {
		return new File(super.getPath()).getAbsolutePath();
	}

	/**
	 * Cached. For type 2 and the top-level entries, a parent with a different prefix type is
	 * reported as "/", so upward navigation lands on the virtual root. With the HP root, "/media"
	 * is also reported as "/".
	 */
	@Override
	public String getParent() {
		String res;
		if (parent != null) {
			res = parent;
		}
		else if (type == TYPE_ROOT) {
			res = ""; //There is no parent for the root folder.
			parent = "";
		}
		else {
			String parentPath = super.getParent();
			int newType = getTypeByPrefix(parentPath);
			if ((type == 2 || type >= FileSystemUtil.ROOTS_SHIFT) && newType != type
					) { // we are going beyond the Phone Memory (or a top-level entry's) boundary!
				parent = "/";
				res = "/";
			} else {
				res = FileSystemUtil.manglePath(parentPath);
				if(FeatureHelper.hasHPSDCardRoot()){
					if (res.equals("/media")){	// the very parent folder
						parent = "/";
						res = "/";
					} else parent = res;
				}
				else parent = res;
			}
		}
		
		return res;
	}
	
	/**
	 * Checks if the path points to the directory
	 * 
	 * @return boolean value that shows if path points to the directory
	 **/
	@Override
	public boolean isDirectory(){
		// Types 1000 to 1002 are paths exactly equal to "/" + Prefixes_int[0..2]. They count as
		// directories without asking the file system.
		return (type == 1001 || type == 1000
				|| type == 1002) ?
						true : super.isDirectory();
	}
	
	@Override
	public boolean renameTo(File dest) {
		// Cached values are dropped only when the rename succeeded.
		boolean succeed = super.renameTo(dest);
		if (succeed) {
			parent = null;
			path = null;
			canonicalPath = null;
			name = null;
			extension = null;
		}
		return succeed;
	}
	
	/**
	 * @deprecated
	 * 
	 * Request to delete file without notification found in Media provider!
	 * 
	 * Please, use delete(Context context) to notify the MediaProvider and allow
	 * MusicPlayer and Gallery to be synchronized with deletion.
	 * 
	 * */
	@Override
	@Deprecated
	public boolean delete() {
		Log.error("Please don't use this method, use delete(context) instead.");
		return super.delete();
	}
	
	/**
	 * Deletes file from SD card and notifies Android Meda Provider to delete
	 * file from all database records.
	 * 
	 * @param context
	 * @return true if file was deleted.
	 * 
	 * */
	public boolean delete(Context context) {
		boolean fileWasDeleted = super.delete();
		if (fileWasDeleted) {
			// The media provider is notified only after a successful delete, using the demangled
			// path.
			FileSystemUtil.notifyOnDelete(context, super.getPath());
		}
		
		return fileWasDeleted;
	}
	
	/*
	 * returns the file length. For directories the length is calculated as the sum
	 * of all embedded (children) files lengths recursively.
	 * if a file is not exist 0 is returned.
	 * 
	 * */
	public long size() {
		return getUniversalFileObjectSize(this);
	}
	
	/**
	 * Sums file lengths recursively. A directory that cannot be listed, or a missing file, adds 0.
	 */
	private long getUniversalFileObjectSize(File file) {
		long result = 0;
		if (file.isFile()) {
			result = file.length();
			
		} else {		
			File[] subFiles = file.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					if (subFile.isFile()) {
						result += subFile.length();
					} else {
						result += getUniversalFileObjectSize(subFile);
					}
				}
			}
		}
			
		return result;
	}
	
	public int getType() {
		return type;
	}
	
	
  public String getExtension() {
		  String e;
		  if (extension != null) {
			  e = extension;
		  }
		  else {
			  // Derived from the display name and cached after the first call.
			  e = FileSystemUtil.getExtension(getName());
			  this.extension = e;
		  }
		  return e;
  }
  
  /**
   * Determines the prefix type of a path under "/media"
   */
  private static int getTypeByPrefixForHP(String path){
	  int type = 0;
	  if (path.startsWith("/media")){
		  int size = FileSystemUtil.Prefixes_int.length; 
		  for(int i = 0; i < size; i++){
			  if (FileSystemUtil.Prefixes_int[i].startsWith("media")){
				  return i;
			  }
		  }
	  }
	  return type;
  }

  /**
   * If Prefixes_int[i] is "p", then "/P" gives i+1000 (case ignored) and "/p/x" gives i. "/px"
   * also gives i, since the second test is a plain prefix test. No match, including "", gives -1
   * (TYPE_ROOT). The first matching index wins.
   */
  private static int getTypeByPrefix(String path) {
		for (int i = 0; i < FileSystemUtil.Prefixes_int.length; i++) {
			if (path.equalsIgnoreCase("/" + FileSystemUtil.Prefixes_int[i])){
				return i + 1000;
			}
			else if (path.startsWith("/" + FileSystemUtil.Prefixes_int[i])) {
				return i;
			}
		}
		return -1;
  }

}
