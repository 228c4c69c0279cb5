/*
 * Builds the font table as one in-memory string and hands it to writePart, which prepends the XML
 * header and writes the file under path.
 */
package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;

import org.apache.poi.hwpf.model.FontTable;

/**
 * Writes word/fontTable.xml: one w:font per font of the .doc font table, by its main name.
 */
public class FontBuilder extends PartBuilder
{
	public void createStructure(FontTable fontTable, String path) throws IOException, ForceCloseException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<w:fonts xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
		// A null table still yields an empty but well-formed w:fonts root, so the relationship to
		// fontTable.xml always has a target.
		if (fontTable != null)
		{
			for (int i = 0; i < fontTable.getStringCount(); i++)
			{
				sb.append("<w:font w:name=\"").append(escape(fontTable.getMainFont(i))).append("\"/>");
			}
		}
		sb.append("</w:fonts>");
		writePart(path, "word/fontTable.xml", sb.toString());
	}
}
