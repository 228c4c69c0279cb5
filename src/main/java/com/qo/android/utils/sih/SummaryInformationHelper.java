/*
 * A common read-only view of a document's author and subject.
 */
package com.qo.android.utils.sih;

public interface SummaryInformationHelper {

	public String getAuthor();
	
	public String getSubject();
	
}
