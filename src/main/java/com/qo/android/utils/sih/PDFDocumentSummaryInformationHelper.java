/*
 * Holds a subject and author given at construction and returns them unchanged; neither is checked
 * for null.
 */
package com.qo.android.utils.sih;

public class PDFDocumentSummaryInformationHelper implements SummaryInformationHelper{

	private String subject;
	private String author;
	
	
	public PDFDocumentSummaryInformationHelper(String subject, String author) {
		super();
		this.subject = subject;
		this.author = author;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getSubject() {
		return subject;
	}

}
