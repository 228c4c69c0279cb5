package com.qo.android.utils.mail;

import android.content.Context;
import android.net.Uri;

public class ExtMailHelper {

	private static MailHelper mailHelper;
	private static final String DEFAULT_NAME = "Document1.pdf";

	public ExtMailHelper() {
		super();
		mailHelper = new MailHelper();
	}

	/**
	 * gets the attachment name, if name empty - set a default name
	 */
	public String getAttachmentName(Context c, Uri attachUri) {

		String name = mailHelper.getAttachmentName(c, attachUri);
		if (name.equals("")) {
			name = DEFAULT_NAME;
		}
		return name;

	}
}
