/*
 * Emits all paragraph styles, then all character styles, each group in the Hashtable's iteration
 * order, which need not match insertion order. The map key becomes w:styleId. The name and basedOn
 * children appear only when set, so a style may be written with no name.
 */
package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.StyleManager;

/**
 * Writes word/styles.xml: the paragraph and character styles of the style manager, by id, name
 * and the style each is based on.
 */
public class StyleBuilder extends PartBuilder
{
	public void createStructure(StyleManager styleManager, String path) throws IOException, ForceCloseException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<w:styles xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
		if (styleManager != null)
		{
			appendStyles(sb, styleManager.getAllParagraphStyles(), Style.PARAGRAPH);
			appendStyles(sb, styleManager.getAllCharacterStyles(), Style.CHARACTER);
		}
		sb.append("</w:styles>");
		writePart(path, "word/styles.xml", sb.toString());
	}

	private static void appendStyles(StringBuilder sb, Hashtable<String, Style> styles, String type)
	{
		// A null map adds nothing, so a manager lacking one kind of style still yields valid XML.
		if (styles == null)
		{
			return;
		}
		for (Map.Entry<String, Style> entry : styles.entrySet())
		{
			Style style = entry.getValue();
			// The id comes from the map key rather than from the style object, so a style stored
			// under another key is written with that key.
			sb.append("<w:style w:type=\"").append(type).append("\" w:styleId=\"").append(escape(entry.getKey()))
					.append("\">");
			if (style.getName() != null)
			{
				sb.append("<w:name w:val=\"").append(escape(style.getName())).append("\"/>");
			}
			if (style.getBasedOn() != null)
			{
				sb.append("<w:basedOn w:val=\"").append(escape(style.getBasedOn())).append("\"/>");
			}
			sb.append("</w:style>");
		}
	}
}
