/*
 * Stands in for documents with no metadata: both getters always return the empty string.
 */
package com.qo.android.utils.sih;

public class TXTDocumentSummaryInformationHelper implements SummaryInformationHelper{

	TXTDocumentSummaryInformationHelper() {
		
	}
	
	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public String getSubject() {
		return "";
	}

}
