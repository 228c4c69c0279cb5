/*
 * Holds the listing of the current folder and serves it to a list view. A DoRefresh thread lists
 * currentFolder through qo.filter, sorts the result and swaps it into files under filesLock.
 * Changes then reach the UI thread through uiHandler: HandleDataChange notifies the one registered
 * observer, and qo's UpdateUI runs after it. The volatile filesAreUpdated flag lets only one
 * refresh run at a time. Listing reads qo.filter, so setQO has to be called before any refresh.
 */
package com.qo.android.filesystem;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.logger.Log;

import java.io.File;

public class FileObjectAdapter extends BaseAdapter
  implements ListAdapter {
  /**
   * Each refresh replaces the whole array rather than editing it, and every assignment is
   * non-null, so readers only need filesLock for the length and index read.
   */
  private File files[] = new File[0];
  private final Object filesLock = new Object();
  private FileObject currentFolder;

  private QuickofficeFileManager qo;

  private boolean ascendingSort = false;
  /**
   * True from startRefresh until the end of DoRefresh.run; startRefresh polls it to wait out a
   * running refresh.
   */
  private volatile boolean filesAreUpdated;

  /**
   * Cleared at the start of each DoRefresh run, so it only reports the most recent listing
   * failure.
   */
  private Exception fileSystemException = null;

  private DataSetObserver fileListObserver = null;

  private Handler uiHandler = null;
  
  /**
   * When this is true, getCount, getItem and getItemId return 0, null or 0 without taking the
   * lock.
   */
  private boolean empty = true;
  
  private int currentSortMode = 0;

  /** Constructor
   */
  public FileObjectAdapter(Context c){
	  
  }

  /**
   * @param newQO to set
   */
  public void setQO(QuickofficeFileManager newQO){
    this.qo = newQO;
  }

  /** Returns the number of items in the adapter
   * @return number of items
   */
  public int getCount() {
	  if (empty) return 0;
	  int n;
	  synchronized (filesLock) {
		  n = files.length;
	  }
	  return n;
  }

  /** Return the item, corresponding to passed position in the adapter
   * @return File object or null
   */
  public File getItem(int position) {
	  if (empty) return null;
	  synchronized (filesLock) {
		  // A position past the end gives null instead of throwing.
		  return (position >= files.length) ? null : files[position];
	  }
  }

  /**
   * With _refresh, this lists, sorts and publishes on the calling thread, the same way
   * DoRefresh.refresh does, but posts nothing to the UI. Names are matched case-insensitively
   * against getName(), which is the display form. The result is -1 if the list is empty, if
   * listing fails, or if no name matches.
   */
  public int getItemPosition(String _fileName, boolean _refresh){
	  if (empty) return -1;
	  	int i = -1;
	  	int numberOfFiles;
	  	
	  	if(_refresh) {
		  File[] new_files = null;	  	  					
	      try {
			new_files = currentFolder.listFiles(qo.filter);
			if(new_files == null) {return -1;}
	      } catch (Exception e) { Log.error("Error in refresh: ", e); fileSystemException = e; return -1; }
	  	  // The sort happens before the lock is taken, so readers never get the new array
	  	  // unsorted.
	  	  FileSystemUtil.sortFiles(getCurrentSortMode(), new_files, ascendingSort, currentFolder);
	  	 synchronized (filesLock) {
		  empty = new_files.length == 0;
		  files = new_files;
	  	 }
		
  	  }
	  
  	  synchronized (filesLock) {
	  	  numberOfFiles = files.length;
		  for(i = 0; i < numberOfFiles; i++){
	  	      String nameToCompareWith = files[i].getName();
	  	      if (nameToCompareWith.equalsIgnoreCase(_fileName)){
	  	    	  return i;
	  	      }
		  }	  	  
	  	  return -1;
	  }
  }

  public long getItemId(int position) {
	  if (empty) return 0;
	  synchronized (filesLock) {
		  // File.hashCode comes from the path, so an entry keeps the same id across refreshes,
		  // which is what hasStableIds promises.
		  return (position >= files.length) ? 0 : files[position].hashCode();
	  }
  }

  // --- Service methods
  public void registerDataSetObserver(DataSetObserver observer) {
		// Only one observer is kept: registering a new one replaces the previous one.
		this.fileListObserver = observer;
  }
  

public void unregisterDataSetObserver(DataSetObserver observer) {
		// Clears the observer whatever argument is passed.
		this.fileListObserver = null;
  }

  		public boolean areAllItemsEnabled(){
  			return true;
  		}

  		public boolean isEnabled(int position) {
  			return true;
  		}

  		public int getItemViewType(int position){
  			return 0;
  		}

  		public int getViewTypeCount(){
  			return 1;
  		}

  		public boolean hasStableIds(){
  			return true;
  		}

  		public boolean isEmpty() {
  			return empty;
  		}

  /**
   * @return View of current adapter
   */
  public View getView(int position, View convertView, ViewGroup parent){
	  return FileItemViewUtil.
		  getFileItemView(
			parent.getContext(),
			convertView,
			parent,
			getItem(position),
			qo.clipboard,
			position);
  }
  
  public FileObject getCurrentFolder() {
	  return currentFolder;
  }

  public void setCurrentFolder(String directory) {
    // If the path goes into an existing .zip file, the factory returns a ZipFileObject.
    this.currentFolder = FileObjectFactory.createFileObject(directory);
    Log.log("currentFolder = " + currentFolder.toString());
    // A null name means there is no entry to re-select, and true resets the list position.
    startRefresh(null, true);
  }

  public Exception getFileSystemException()
  {
    return fileSystemException;
  }

    public void startRefresh(String _fobj, boolean _resetFilePosition) {
        startRefresh(_fobj, _resetFilePosition, false);
    }

    public void startRefresh(String _fobj, boolean _resetFilePosition, boolean _needToShowToastAboutDeletedFile) {
        // Polls every 10 ms, so the calling thread blocks until the running refresh clears the
        // flag.
        while (filesAreUpdated) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        filesAreUpdated = true;
        DoRefresh ref = new DoRefresh(_fobj, _resetFilePosition, _needToShowToastAboutDeletedFile);
        ref.start();
    }

  public void setCurrentSortMode(int newMode, boolean newAsc){
	  currentSortMode = newMode;
	  ascendingSort = newAsc;
	  synchronized (filesLock) {
		// The array is sorted in place under the lock, so a refresh cannot publish a new array in
		// the middle of the sort.
		FileSystemUtil.sortFiles(getCurrentSortMode(), files, newAsc, currentFolder);
	  }
	  if(uiHandler != null){
		  uiHandler.post(new HandleDataChange());
	  }
  }

  public int getCurrentSortMode(){
	  return currentSortMode;
  }

  public boolean isAscending(){
    return ascendingSort;
  }

  public void setUiHandler(Handler h){
	  uiHandler = h;
  }

  public Handler getUiHandler() {
	  return uiHandler;
  }
  
  private final class DoRefresh extends Thread implements Runnable {

    private String fileToPos = null;
    private boolean resetFilePosition = true;
    private boolean needToShowToastAboutDeletedFile = false;

    public DoRefresh(String _fobj, boolean _resetFilePosition, boolean _needToShowToastAboutDeletedFile){
      fileToPos = _fobj;
      this.resetFilePosition = _resetFilePosition;
        this.needToShowToastAboutDeletedFile = _needToShowToastAboutDeletedFile;
    }

    public void run() {
      long startTime = System.currentTimeMillis();
      fileSystemException = null;
      boolean status = refresh();
      // If listing fails, it falls back to new FileObject(""). An empty path matches no prefix, so
      // its type is TYPE_ROOT, and listing it gives the fixed list of top-level roots.
      if(status == false){
        currentFolder = new FileObject("");
        refresh();
      }

      synchronized (filesLock) {
	      if(fileToPos != null){
	        for (int i = 0; i < files.length; i++) {
	          String pos = files[i].getPath();
	          // fileToPos is compared exactly against the display path from getPath(). The first
	          // entry that matches gives the position saved in qo.
	          if(pos.equals(fileToPos)){
	            qo.setSavedItemPosition(i);
	            break;
	          }
	        }
	      }
      }

      // The two posts run in order on the handler, so the observer sees the new data before
      // UpdateUI runs.
      if(uiHandler != null){
			// process data then
			  uiHandler.post(new HandleDataChange());

			// Update views
			if(qo != null){
				uiHandler.post(qo.new UpdateUI(this.resetFilePosition, this.needToShowToastAboutDeletedFile));
			}
	  }

      Log.info("File list refresh took " + (System.currentTimeMillis() - startTime) + " ms");
      // The flag is cleared last, so a waiting startRefresh continues only after the UI posts are
      // queued.
      filesAreUpdated = false;
    } // of run

    private boolean refresh() {
    	long time0 = System.currentTimeMillis();
    	File[] new_files = null;	  	  					
	      try {
			new_files = currentFolder.listFiles(qo.filter);
			if(new_files == null) {return false;}
	      } catch (Exception e) { Log.error("Error in refresh: ", e); fileSystemException = e; return false; }
		  long time1 = System.currentTimeMillis();
		  long time2 = System.currentTimeMillis();
		  synchronized (filesLock) {
			// Sorted before being published, so readers never see the new array unsorted; under the
			// lock, so a sort mode set meanwhile (setCurrentSortMode) is not lost.
			FileSystemUtil.sortFiles(FileObjectAdapter.this.getCurrentSortMode(), new_files, FileObjectAdapter.this.ascendingSort, currentFolder);
			empty = new_files.length == 0;
			files = new_files;
		  }
		  long time3 = System.currentTimeMillis();
		Log.info("filesCount:Listing/Sorting/Total: " + new_files.length + ": " + (time1-time0) + "/" + (time2-time1) + "/" + (time3-time0) + " ms");
		return true;    	
      
    }
  } // of DoRefresh

  private final class HandleDataChange implements Runnable {
	  public void run(){
		  if(FileObjectAdapter.this.fileListObserver != null){
			  FileObjectAdapter.this.fileListObserver.onChanged();
		  }
	  }
  }
}
