/*
 * Adapts the summary information of an XPOI document, reporting its creator as the author and
 * passing the subject through.
 */
package com.qo.android.utils.sih;

import org.apache.poi.commonxml.container.XPOIDocument;
import org.apache.poi.wpf.ISummaryInformation;

public class XPOIDocumentSummaryInformationHelper implements SummaryInformationHelper{

	private ISummaryInformation si;
	
	public XPOIDocumentSummaryInformationHelper(XPOIDocument document) {
		// Both getters delegate to the summary fetched here, once, at construction.
		si = document.getSummaryInformation();
	}
	
	@Override
	public String getAuthor() {
		return si.getCreator();
	}

	@Override
	public String getSubject() {
		return si.getSubject();
	}

}
