/*
 * Writes two relationship parts in turn, each built as a string and passed to writePart. The first
 * is the package-level list with fixed ids rId1 to rId3. The second is the document-level list:
 * three fixed named ids, then the manager's entries in the order getAllRelationships returns them.
 * Every attribute goes through rel, which escapes it.
 */
package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;

import org.apache.poi.commonxml.container.XPOIRelationship;
import org.apache.poi.commonxml.container.XPOIRelationshipManager;
import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * Writes _rels/.rels (document and properties) and word/_rels/document.xml.rels (styles, fonts,
 * theme, and every relationship the manager holds, such as the pictures).
 */
public class RelationshipBuilder extends PartBuilder
{
	private static final String RELS = "http://schemas.openxmlformats.org/package/2006/relationships";
	private static final String OFFICE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

	public void createStructure(XPOIRelationshipManager relationshipManager, String path) throws IOException,
			ForceCloseException
	{
		StringBuilder sb = new StringBuilder("<Relationships xmlns=\"" + RELS + "\">");
		rel(sb, "rId1", OFFICE + "officeDocument", "word/document.xml", false);
		rel(sb, "rId2", "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties", "docProps/core.xml", false);
		rel(sb, "rId3", OFFICE + "extended-properties", "docProps/app.xml", false);
		sb.append("</Relationships>");
		writePart(path, "_rels/.rels", sb.toString());

		sb = new StringBuilder("<Relationships xmlns=\"" + RELS + "\">");
		// These targets resolve against word/, so styles.xml means word/styles.xml, matching the
		// paths that StyleBuilder, FontBuilder and ThemeBuilder write.
		rel(sb, "rIdStyles", OFFICE + "styles", "styles.xml", false);
		rel(sb, "rIdFontTable", OFFICE + "fontTable", "fontTable.xml", false);
		rel(sb, "rIdTheme", OFFICE + "theme", "theme/theme1.xml", false);
		if (relationshipManager != null)
		{
			for (XPOIStubObject object : relationshipManager.getAllRelationships())
			{
				// Every stub the manager returns is cast here, so any object that is not an
				// XPOIRelationship throws ClassCastException and no rels part is written.
				XPOIRelationship relationship = (XPOIRelationship) object;
				rel(sb, relationship.getId(), relationship.getType(), relationship.getTarget(),
						relationship.isExternalTargetMode());
			}
		}
		sb.append("</Relationships>");
		writePart(path, "word/_rels/document.xml.rels", sb.toString());
	}

	private static void rel(StringBuilder sb, String id, String type, String target, boolean external)
	{
		sb.append("<Relationship Id=\"").append(escape(id)).append("\" Type=\"").append(escape(type))
				.append("\" Target=\"").append(escape(target)).append('"');
		// Only external targets get TargetMode; without it a reader takes the target as a part
		// path inside the package.
		if (external)
		{
			sb.append(" TargetMode=\"External\"");
		}
		sb.append("/>");
	}
}
