/*
 * Builds the package's content types part as one string and writes it through writePart under the
 * given path. The rels and xml defaults and the six part overrides are written on every call. The
 * image extension defaults are added only when the builder was made with hasPicture set.
 */
package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;

/**
 * Writes [Content_Types].xml: the parts the other builders write, plus the image defaults when
 * the document has pictures.
 */
public class ContentTypeBuilder extends PartBuilder
{
	/**
	 * Each pair is a file extension and its MIME type; jpeg and jpg map to the same type, so image
	 * parts with either extension are declared.
	 */
	private static final String[][] IMAGE_TYPES = { { "jpeg", "image/jpeg" }, { "jpg", "image/jpeg" },
			{ "png", "image/png" }, { "gif", "image/gif" }, { "bmp", "image/bmp" },
			{ "tiff", "image/tiff" }, { "emf", "image/x-emf" }, { "wmf", "image/x-wmf" } };

	private boolean m_hasPicture;

	public ContentTypeBuilder(boolean hasPicture)
	{
		m_hasPicture = hasPicture;
	}

	public void createStructure(String path) throws IOException, ForceCloseException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
		sb.append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
		sb.append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
		// Picture parts are matched by their extension through these defaults, not by their part
		// name.
		if (m_hasPicture)
		{
			for (String[] type : IMAGE_TYPES)
			{
				sb.append("<Default Extension=\"").append(type[0]).append("\" ContentType=\"").append(type[1]).append("\"/>");
			}
		}
		override(sb, "/word/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
		override(sb, "/word/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
		override(sb, "/word/fontTable.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml");
		override(sb, "/word/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml");
		override(sb, "/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
		override(sb, "/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml");
		sb.append("</Types>");
		// The whole part is built in memory before this single write.
		writePart(path, "[Content_Types].xml", sb.toString());
	}

	/**
	 * Appends one Override for an exact part name; the name and type are written as given, without
	 * XML escaping.
	 */
	private static void override(StringBuilder sb, String part, String type)
	{
		sb.append("<Override PartName=\"").append(part).append("\" ContentType=\"").append(type).append("\"/>");
	}
}
