/*
 * Wraps an ArrayList of MVDrawItemSb and carries one height value, which stays -1 until
 * setLastCalculatedHeight stores one; nothing here computes or invalidates that value.
 */
package com.qo.android.quickword;

import java.util.ArrayList;

public final class MVDrawItemSbArray {
	private ArrayList<MVDrawItemSb> data;
	
	private int lastCalculatedHeight = -1;

	public MVDrawItemSbArray() {
		data = new ArrayList<MVDrawItemSb>();
	}
	
	public int size() {
		return data.size();
	}

	public void add(MVDrawItemSb item) {
		data.add(item);
	}

	public MVDrawItemSb get(int index) {
		return data.get(index);
	}

	public int getLastCalculatedHeight() {
		return lastCalculatedHeight;
	}
	
	public void setLastCalculatedHeight(int val) {
		lastCalculatedHeight = val;
	}
}
