/*
 * Holds paragraph spacing read from element attributes. init copies each spacing attribute that is
 * present, reading numbers with Integer.parseInt and flags through
 * XParagraphProperties.isTrueValue, then calls clear(). after, before and line start at -1, so a
 * caller can tell a missing value from 0; afterLines and beforeLines start at 0 and the flags at
 * false.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;

public class SpacingProperties extends XPOIStubObject
{

	private int after = -1;
	private int before = -1;
	private int line = -1;
	/**
	 * Set only when a line attribute was read; it controls the empty-lineRule fallback in init.
	 */
	private boolean lineAttributePresent = false;
	private boolean afterAutoSpacing;
	private int afterLines;
	private boolean beforeAutoSpacing;
	private int beforeLines;
	private String lineRule;

	public void init()
	{

		if (hasAttribute("after"))
		{
			// A non-numeric value throws NumberFormatException out of init, which leaves the
			// fields already read set and skips clear().
			setAfter(Integer.parseInt(getAttribute("after")));
		}
		if (hasAttribute("afterAutospacing"))
		{
			setAfterAutoSpacing(XParagraphProperties.isTrueValue(getAttribute("afterAutospacing")));
		}
		if (hasAttribute("afterLines"))
		{
			setAfterLines(Integer.parseInt(getAttribute("afterLines")));
		}
		if (hasAttribute("before"))
		{
			setBefore(Integer.parseInt(getAttribute("before")));
		}
		if (hasAttribute("beforeAutospacing"))
		{
			setBeforeAutoSpacing(XParagraphProperties.isTrueValue(getAttribute("beforeAutospacing")));
		}
		if (hasAttribute("beforeLines"))
		{
			setBeforeLines(Integer.parseInt(getAttribute("beforeLines")));
		}
		if (hasAttribute("line"))
		{
			// This flag is set before lineRule is examined; the attributes are read in this order
			// so the fallback below can depend on it.
			lineAttributePresent = true;
			setLine(Integer.parseInt(getAttribute("line")));
		}
		if (hasAttribute("lineRule"))
		{
			// Example: line="240" with lineRule="" stores "auto". Without a line attribute, an
			// empty rule is stored as "". Without a lineRule attribute at all, lineRule stays
			// null.
			String lineRuleAttribute = getAttribute("lineRule");
			if (lineRuleAttribute.equals("") && lineAttributePresent == true)
			{
				// an empty rule next to a line value falls back to "auto"
				lineRuleAttribute = "auto";
			}
			setLineRule(lineRuleAttribute);
		}
		clear();
	}

	public int getAfter()
	{
		return after;
	}

	public void setAfter(int i)
	{
		after = i;
	}

	public boolean isAfterAutoSpacing()
	{
		return afterAutoSpacing;
	}

	public void setAfterAutoSpacing(boolean b)
	{
		afterAutoSpacing = b;
	}

	public int getAfterLines()
	{
		return afterLines;
	}

	public void setAfterLines(int i)
	{
		afterLines = i;
	}

	public int getBefore()
	{
		return before;
	}

	public void setBefore(int i)
	{
		before = i;
	}

	public boolean isBeforeAutoSpacing()
	{
		return beforeAutoSpacing;
	}

	public void setBeforeAutoSpacing(boolean b)
	{
		beforeAutoSpacing = b;
	}

	public int getBeforeLines()
	{
		return beforeLines;
	}

	public void setBeforeLines(int i)
	{
		beforeLines = i;
	}

	public int getLine()
	{
		return line;
	}

	public void setLine(int i)
	{
		line = i;
	}

	public String getLineRule()
	{
		return lineRule;
	}

	public void setLineRule(String string)
	{
		lineRule = string;
	}

}
