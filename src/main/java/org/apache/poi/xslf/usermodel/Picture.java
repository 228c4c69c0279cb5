/*
 * Picture shape that finds its Blip child during init and routes bitmap loading and content
 * preparation to that Blip.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Bitmap;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.model.Blip;
import org.xmlpull.v1.XmlPullParser;

public class Picture extends AbstractShape {
	
	private Blip blip;
	
	public Picture(XmlPullParser xpp) {
		super(xpp);
	}

	/**
	 * Reads m_children before calling super.init; when several Blip children exist, the last one
	 * wins.
	 */
	public void init()throws StorageException {
		if (m_children != null){
			for (XPOIStubObject child: m_children){
				if (child instanceof Blip){
					blip = (Blip)child;
				}
			}
		}
		super.init();
	}

	/**
	 * Only works after init has found a Blip child; otherwise blip is null.
	 */
	public Bitmap getBitmap(){
		return blip.getBitmap();
	}

	public void prepareContent(){
		blip.prepareContent();
	}

}
