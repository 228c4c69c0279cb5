/*
 * Writes two property parts from the same summary object, core.xml first and app.xml second, each
 * as a string passed to writePart. A null summary still yields both parts with empty roots. Text
 * values pass through element, which skips nulls and escapes the rest. Numbers are appended as
 * returned, and dates go through date.
 */
package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.poi.wpf.ISummaryInformation;

/**
 * Writes docProps/core.xml and docProps/app.xml from the document's summary information.
 */
public class SummaryInformationBuilder extends PartBuilder
{
	public void createStructure(ISummaryInformation si, String path) throws IOException, ForceCloseException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\"")
				.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		if (si != null)
		{
			element(sb, "dc:title", si.getTitle());
			element(sb, "dc:subject", si.getSubject());
			element(sb, "dc:creator", si.getCreator());
			element(sb, "cp:keywords", si.getKeywords());
			element(sb, "dc:description", si.getDescription());
			element(sb, "cp:lastModifiedBy", si.getLastModifiedBy());
			sb.append("<cp:revision>").append(si.getRevision()).append("</cp:revision>");
			date(sb, "dcterms:created", si.getCreated());
			date(sb, "dcterms:modified", si.getModified());
		}
		sb.append("</cp:coreProperties>");
		writePart(path, "docProps/core.xml", sb.toString());

		sb = new StringBuilder();
		sb.append("<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\">");
		if (si != null)
		{
			// Counts are appended as returned, with no escaping and no null check, unlike the text
			// fields handled by element.
			sb.append("<Pages>").append(si.getPages()).append("</Pages>");
			sb.append("<Words>").append(si.getWords()).append("</Words>");
			sb.append("<Characters>").append(si.getCharacters()).append("</Characters>");
			sb.append("<Paragraphs>").append(si.getParagraphs()).append("</Paragraphs>");
			element(sb, "Application", si.getApplication());
		}
		sb.append("</Properties>");
		writePart(path, "docProps/app.xml", sb.toString());
	}

	private static void element(StringBuilder sb, String name, String value)
	{
		if (value != null)
		{
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private static void date(StringBuilder sb, String name, Date value)
	{
		if (value != null)
		{
			// Formatting in UTC is what makes the literal Z suffix true; in any other zone the
			// clock fields would be off by that zone's offset. Locale.US keeps the digits ASCII.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// This xsi:type attribute is why the coreProperties root declares the xsi namespace.
			sb.append('<').append(name).append(" xsi:type=\"dcterms:W3CDTF\">").append(format.format(value))
					.append("</").append(name).append('>');
		}
	}
}
