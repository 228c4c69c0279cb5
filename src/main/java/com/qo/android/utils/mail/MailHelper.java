/*
 * Works out a file name for a mail attachment URI by checking the URI text against several
 * substrings in turn. Two branches read the name from an extra on the intent that started the
 * activity, and they can return early. The other branches query the content resolver for the
 * "_display_name" column or take the last path segment. A later matching branch can replace the
 * name an earlier one found. The result is never null: it is empty when no name is found.
 */
package com.qo.android.utils.mail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qo.logger.Log;

public class MailHelper {

	/**
	 * gets the attachment name of a mail attachment uri, or an empty string
	 * if it can't be found
	 */
	public String getAttachmentName(final Context c, final Uri attachUri) {
		// Stays empty unless some branch finds a name.
		String resultName = "";

		String uriPath = attachUri.toString();

		// This branch returns in every case, so no later check runs for such URIs.
		if (uriPath.contains("/bodyparts/")) {
			// The context is cast to Activity, so any other Context type throws ClassCastException
			// here.
			resultName = ((Activity) c).getIntent().getStringExtra(
					"com.motorola.blur.email.attachment.extra.FILENAME");

			if (resultName != null) {
				return resultName;
			} else {
				return "";
			}
		}

		// If the extra is missing, control falls through to the resolver queries below.
		if (uriPath.contains("com.android.email.attachmentprovider")) {
			resultName = ((Activity) c).getIntent().getStringExtra(
					"VIEW_REQUEST");
			if (resultName != null) {
				return resultName;
			}
		}

		int pos = uriPath.lastIndexOf("/attachments");
		if (pos != -1) {
			final Uri curi = attachUri;

			final String[] projection = { "_display_name" };
			final Cursor cursor = c.getContentResolver().query(curi,
					projection, null, null, null);

			if (cursor != null) {

				final int name_column = cursor
						.getColumnIndex("_display_name");
				// On an empty cursor moveToFirst is false, so any name found earlier is kept.
				if (name_column != -1 && cursor.moveToFirst()) {
					resultName = cursor.getString(name_column);
					Log.debug("getting info for gmail att=" + resultName);
				}

				cursor.close();

			}

		}
		if (uriPath.contains("/mail/part") || uriPath.contains("/mail/easparts")) {

			// assume that this is the htc mail

			final Uri curi = attachUri;

			// A null projection asks for all columns, and "_display_name" is then looked up among
			// them.
			final Cursor cursor = c.getContentResolver().query(curi, null,
					null, null, null);

			if (cursor != null) {

				final int name_column = cursor
						.getColumnIndex("_display_name");
				if (name_column != -1 && cursor.moveToFirst()) {
					resultName = cursor.getString(name_column);
					Log.debug("getting info for HTC att=" + resultName);
				}

				cursor.close();

			}
		}

		// This is the same provider test as above, reached only when the intent extra was null, so
		// the name comes from a query instead.
		if (uriPath.contains("com.android.email.attachmentprovider")) {
			// assume that this is a K9
			final Uri curi = attachUri;

			final String[] projection = { "_display_name" };
			final Cursor cursor = c.getContentResolver().query(curi,
					projection, null, null, null);

			if (cursor != null) {

				final int name_column = cursor
						.getColumnIndex("_display_name");
				if (name_column != -1 && cursor.moveToFirst()) {
					resultName = cursor.getString(name_column);
					Log.debug("getting info for K9 att=" + resultName);
				}

				cursor.close();

			}
		}

		// This overwrites any name found earlier without a condition, and getLastPathSegment can
		// return null.
		if (uriPath.contains("com.quickoffice.mx")) {
			// find name from uri last path segment
			resultName = attachUri.getLastPathSegment();
		}

		// This maps a null from an extra-free path or a null path segment to the empty-string
		// contract.
		return resultName == null ? "" : resultName;

	}
}
