/*
 * Works out a display name for a document Uri, starting from the localized unknown-name string and
 * replacing it only when a source yields a usable name. Gmail attachment Uris are resolved by
 * querying the parent Uri and scanning its joined attachment info for the attachment id. Mail Uris
 * are resolved from the display-name column and must contain ".pdf". Any other Uri ending in
 * ".pdf" uses its last path segment. Any exception falls back to the unknown name.
 */
package com.qo.android.am.pdflib.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.qo.android.base.ResourceHelper;

import java.util.regex.Pattern;

public class NameHelper {
	
	public static String getName(Context context, Uri uri)
	{
	   	String name = context.getResources().getString(ResourceHelper.getStringId("cer_unknown_name"));
	   	
	   	try
	   	{			  
		   	ContentResolver contentResolver = context.getContentResolver();
		   		   		   		   		   
		   	String path = uri.toString();
		   	
			if (path.startsWith("content://gmail-ls/"))
		   	{
		   		// The parent query Uri is everything before "/attachments/"; a match at index 0,
		   		// or no match (-1), skips the lookup.
		   		int length = path.lastIndexOf("/attachments/");
				
		   		if (length > 0)
		   		{
		   			String uriPath = path.substring(0, length);
					
					Cursor cursor = contentResolver.query(Uri.parse(uriPath), 
							null, 
							null, 
							null,
							null);
										
					try
					{
						if (cursor != null)
						{
							int offset = "/attachments/".length() + length;
							
							// The id runs from just after "/attachments/" to the next slash, so
							// ".../attachments/3/..." yields "3"; with no following slash indexOf
							// returns -1, substring throws, and the outer catch gives the unknown
							// name.
							String id = path.substring(offset, path.indexOf("/", offset));
							
							int index = cursor.getColumnIndex("joinedAttachmentInfos");
							
							if ((index != -1) && cursor.moveToFirst())
							{						
								String nameDelimited = cursor.getString(index);
								
								if (nameDelimited != null)
								{							
									String delim = "[|]|\n";  // Entries are separated by '|' or newlines
									   										 		
									Pattern pat = Pattern.compile(delim);
									
									String[] names = pat.split(nameDelimited);
							
									// The list is read as pairs: the name is the entry right after
									// one equal to the id (ignoring case), so the loop stops one
									// short of the end to keep names[i + 1] in range.
									for (int i = 0; i < (names.length - 1); i++)
									{	
										if (names[i].equalsIgnoreCase(id) && names[i + 1].toLowerCase().contains(".pdf"))
										{	
											name = names[i + 1];
											
											break;
										}
									}
								}
							}							
						}
					}
					finally 
					{
						try { cursor.close(); } catch (Exception e) {}
					}
		   		}
		   	}
			else if (path.startsWith("content://mail/"))
			{
				Cursor cursor = contentResolver.query(uri, 
						null, 
						null, 
						null, 
						null);
	
				if (cursor != null)
				{				
					try
					{
						int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
						
						if ((index != -1) && cursor.moveToFirst())
						{
							name = cursor.getString(index);

							if (!name.toLowerCase().contains(".pdf"))
							{												
								// A display name without ".pdf" is replaced by the unknown name.
								name = context.getResources().getString(ResourceHelper.getStringId("cer_unknown_name"));
							}
						}
					}
					finally 
					{
						try { cursor.close(); } catch (Exception e) {}
					}
				}
			}
			else if (path.toLowerCase().endsWith(".pdf"))
			{
				name = uri.getLastPathSegment();  
			}	   					  			     
	   	}
	   	catch (Exception e)
	   	{
	   		name = context.getResources().getString(ResourceHelper.getStringId("cer_unknown_name"));
	   	}
	    	
    	return name;
	}
}
