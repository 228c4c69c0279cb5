/*
 * Reads the author and subject from the summary information of a POI document. When the document
 * has no summary, both getters return an empty string.
 */
package com.qo.android.utils.sih;

import org.apache.poi.POIDocument;
import org.apache.poi.hpsf.SummaryInformation;

public class POIDocumentSummaryInformationHelper implements SummaryInformationHelper{

	private SummaryInformation summaryInformation;
	
	
	POIDocumentSummaryInformationHelper(POIDocument poiDocument) {
		// The summary reference is taken once here, and both getters read only this field.
		this.summaryInformation = poiDocument.getSummaryInformation();
	}
	
	@Override
	public String getAuthor() {
		String result = "";
		if (summaryInformation != null) {
			// The summary's value is returned as is, with no empty-string fallback applied to it.
			result = summaryInformation.getAuthor();
		} 
		return result;
	}

	@Override
	public String getSubject() {
		String result = "";
		if (summaryInformation != null) {
			result = summaryInformation.getSubject();
		}
		return result;
	}

	
}
