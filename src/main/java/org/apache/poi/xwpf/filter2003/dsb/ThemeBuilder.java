package org.apache.poi.xwpf.filter2003.dsb;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;

/**
 * Writes word/theme/theme1.xml: a plain theme (black and white text colours, Times New Roman and
 * Arial fonts), since a .doc carries no theme.
 */
public class ThemeBuilder extends PartBuilder
{
	public void createStructure(String path) throws IOException, ForceCloseException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Office Theme\">");
		sb.append("<a:themeElements><a:clrScheme name=\"Office\">");
		sb.append("<a:dk1><a:sysClr val=\"windowText\" lastClr=\"000000\"/></a:dk1>");
		sb.append("<a:lt1><a:sysClr val=\"window\" lastClr=\"FFFFFF\"/></a:lt1>");
		sb.append("</a:clrScheme><a:fontScheme name=\"Office\">");
		sb.append("<a:majorFont><a:latin typeface=\"Arial\"/></a:majorFont>");
		sb.append("<a:minorFont><a:latin typeface=\"Times New Roman\"/></a:minorFont>");
		sb.append("</a:fontScheme></a:themeElements></a:theme>");
		writePart(path, "word/theme/theme1.xml", sb.toString());
	}
}
