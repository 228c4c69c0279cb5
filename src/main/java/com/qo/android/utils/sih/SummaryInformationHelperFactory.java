/*
 * Picks a SummaryInformationHelper implementation from the runtime type of the argument: a File, a
 * POI document or an XPOI document.
 */
package com.qo.android.utils.sih;

import java.io.File;

import org.apache.poi.POIDocument;
import org.apache.poi.commonxml.container.XPOIDocument;

public class SummaryInformationHelperFactory {

	/**
	 * Throws IllegalArgumentException for null and for any other type, so it never returns null.
	 * The checks run in order, so an object that matches more than one type gets the first
	 * matching helper.
	 */
	public static SummaryInformationHelper createSummaryInformationHelper(Object obj) {
		SummaryInformationHelper result = null;

		if (obj == null) {
			throw new IllegalArgumentException("obj can't be null");
		}

		if (obj instanceof File) {
			result = new FileSummaryInformationHelper((File) obj);
		}

		else if (obj instanceof POIDocument) {
			result = new POIDocumentSummaryInformationHelper((POIDocument) obj);
		}

		else if (obj instanceof XPOIDocument){
			result = new XPOIDocumentSummaryInformationHelper((XPOIDocument) obj);
		}

		else {
			throw new IllegalArgumentException("unsupported type " + obj.getClass().getName() + " for creating SummaryInformationHelper");
		}

		return result;
	}

}
