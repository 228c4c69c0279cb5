/*
 * Declares a lock accessor, setters for the loaded page numbers and a key table, and a request to
 * free memory.
 */
package com.qo.android.filesystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public interface IStoreStrategy {

	public Object getLock();

	public void setLoaded(ArrayList<Integer> loadedPages);

	public void setKeyTable(Hashtable<Integer, Serializable> keyTable);

	public void freeMem(long sizeIndeed);

}
