package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes one part of the docx-like package that a converted .doc keeps in its temporary folder.
 */
abstract class PartBuilder
{
	protected static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

	/** Writes xml to path/name, creating folders; a cancelled load ends in ForceCloseException. */
	protected void writePart(String path, String name, String xml) throws IOException, ForceCloseException
	{
		if (Thread.currentThread().isInterrupted())
		{
			throw new ForceCloseException();
		}
		File file = new File(path, name);
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try
		{
			writer.write(XML_HEADER);
			writer.write(xml);
		}
		finally
		{
			writer.close();
		}
	}

	protected static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
