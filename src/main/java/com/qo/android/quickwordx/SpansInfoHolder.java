/*
 * Bundles what is known about one block of text into a single Serializable value: the string
 * builder with its spans, the table it belongs to, the section description, and the left and right
 * indents.
 */
package com.qo.android.quickwordx;

import com.qo.android.utils.QOSerializableStringBuilder;

import java.io.Serializable;

import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;

public class SpansInfoHolder implements Serializable {
	private QOSerializableStringBuilder sb;
    private ISectionDescription sdi;
    private int leftIndent;
    private int rightIndent;
    
    private ITable table;
    
    /**
     * Leaves every reference null and both indents zero.
     */
    public SpansInfoHolder(){
    }
    
    public SpansInfoHolder(QOSerializableStringBuilder sb, ITable table, ISectionDescription sdi, int leftIndent, int rightIndent){
    	this.sb = sb;
    	this.sdi = sdi;
    	this.leftIndent = leftIndent;
    	this.rightIndent = rightIndent;
    	this.table = table;
    }
    
    public QOSerializableStringBuilder getSb() {
		return sb;
	}
    
    public ISectionDescription getSdi() {
		return sdi;
	}
    
    public int getLeftIndent() {
		return leftIndent;
	}
    
    public int getRightIndent() {
		return rightIndent;
	}

    /**
     * The section description is the only part that can be replaced after construction.
     */
    public void setSdi(ISectionDescription sdi) {
        this.sdi = sdi;
    }

    public ITable getTable() {
        return table;
    }
}
