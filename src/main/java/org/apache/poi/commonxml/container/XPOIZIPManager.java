/*
 * Unpacks a zip stream into a working folder and packs that folder back into a zip. The folder is
 * m_path followed by "/tmpooxml/". open fills the folder and returns its path. save and
 * saveToStream archive every regular file found under the folder, so the folder must already be
 * filled, for example by open. Entry names map to paths relative to the folder in both directions,
 * and CHUNK_SIZE sets the stream buffers and the copy buffer.
 */
package org.apache.poi.commonxml.container;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;

public class XPOIZIPManager
{
	private static final String TMPOOXML = "/tmpooxml/";
	private String m_path;
	/**
	 * Public and mutable; a change affects every buffer created afterwards, in every instance.
	 */
	public static int CHUNK_SIZE = 8 * 1024;
	
	public XPOIZIPManager(String path)
	{
		m_path = path;
	}	
	
	public String open(InputStream is) throws InvalidFormatException, StorageException
	{
		String path = createPath();
		
		ZipInputStream zis = null;
		try
		{
			zis = new ZipInputStream(is);		
			ZipEntry entry = zis.getNextEntry();
			// A stream that yields no first entry, such as an empty or non-zip one, is reported as
			// a format error rather than producing an empty folder.
			if(entry == null)
			{
				zis.close();
				throw new InvalidFormatException("Can't read stream, corrupted, encrypted or wrong file format");
			}
			
			// The trailing separator stops a sibling folder such as "tmpooxmlold" from passing the
			// prefix test. An entry named "../a.xml" resolves outside the folder and is skipped.
			String basePath = new File(path).getCanonicalPath() + File.separator;
			do 
			{
				File f = new File(path + entry.getName());
				// skip entries that would land outside the target folder
				if(f.getCanonicalPath().startsWith(basePath))
				{
					// Creates only the missing parent directories; the file itself is created when
					// it is opened below.
					createBranch(f, false);
					if(!entry.isDirectory())
					{
						OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(f), CHUNK_SIZE);
					
						try
						{
							byte[] buffer = new byte[CHUNK_SIZE];
							int readed;
							// read returns -1 at the end of the current entry, which ends the copy
							// for this entry only.
							while((readed = zis.read(buffer)) > 0)
								fileOutputStream.write(buffer, 0, readed);
						}
						catch (IOException e)
						{
							zis.close();
							throw new StorageException("Can't save stream, sdcard might be full", e);
						}
						finally 
						{
							fileOutputStream.close();
						}
					}
				}
				entry = zis.getNextEntry();			
			} 
			while(entry != null);
			zis.close();
			
			return path;
		}
		catch (IOException e)
		{
			IOUtils.closeQuietly(zis);
			throw new InvalidFormatException("Can't read stream, corrupted, encrypted or wrong file format", e);
		}		
	}
	
	private String createPath()
	{
		return m_path + TMPOOXML;
	}
	
	/**
	 * Recurses up to the first existing ancestor, then creates each missing directory on the way
	 * back down. The File passed in first is never created itself, because isParent is false for
	 * it.
	 */
	private void createBranch(File f, boolean isParent)
	{
		if(f.getParentFile() != null && !f.exists())
			createBranch(f.getParentFile(), true);
		if(isParent && !f.exists())
			f.mkdir();
	}
	
	public File save(String zipFileName) throws IOException
	{
		File zipFile = new File(zipFileName);
		// The file stream is closed by saveToStream when the zip stream is closed.
		saveToStream(new FileOutputStream(zipFile));
		
		return zipFile;
	}
	
	public void saveToStream(OutputStream os) throws IOException
	{
		ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(os, CHUNK_SIZE));
		
		try
		{
			byte[] buffer = new byte[CHUNK_SIZE];

			// Example: m_path "/data" gives the prefix "/data/tmpooxml/" of 15 characters, so the
			// file "/data/tmpooxml/word/document.xml" becomes the entry "word/document.xml".
			int offset = (m_path + TMPOOXML).length();
			for (File file : getFile(new File(m_path + TMPOOXML).listFiles()))
			{				
				InputStream fileInputStream = new BufferedInputStream(new FileInputStream(file), CHUNK_SIZE);
				
				try
				{
					ZipEntry newEntry = new ZipEntry(file.getPath().substring(offset));
					newEntry.setSize(file.length());
					newEntry.setTime(file.lastModified());
					zipOutputStream.putNextEntry(newEntry);
					int readed;
					while ((readed = fileInputStream.read(buffer)) > 0)
					{
						zipOutputStream.write(buffer, 0, readed);
					}
					zipOutputStream.closeEntry();
				}
				finally
				{
					fileInputStream.close();
				}
			}
		}
		finally
		{
			// Closing finishes the archive and also closes the caller's stream.
			zipOutputStream.close();
		}
	}	
	
	/**
	 * Flattens a directory listing depth-first into regular files only. Directories add no entries
	 * of their own, so empty ones do not appear in the archive.
	 */
	private ArrayList<File> getFile(File[] fileList)
	{
		ArrayList<File> result = new ArrayList<File>();
		
		for (File file : fileList)
		{
			if(file.isDirectory())
				result.addAll(getFile(file.listFiles()));
			else
				result.add(file);
		}
		
		return result;
	}
}
