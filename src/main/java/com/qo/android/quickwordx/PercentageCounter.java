/*
 * A storage helper bound to an adapter at construction; each stored object is passed to
 * notifyAdapter after the parent stores it.
 */
package com.qo.android.quickwordx;

import com.qo.android.quickword.QOAdapter;

import java.io.Serializable;

public class PercentageCounter extends SilentPercentageCounter{						

	public PercentageCounter(QOAdapter adapter, String path) {
		super(path, adapter);
		m_adapter.setStoreBlockHelper(this);	// Set adapter storage helper
	}

    public void storeDataByKey(Serializable obj, Integer key) {						
	    super.storeDataByKey(obj, key);
	    notifyAdapter(obj);
	}	
}
