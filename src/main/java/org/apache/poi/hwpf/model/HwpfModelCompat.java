package org.apache.poi.hwpf.model;

import java.lang.reflect.Field;

/**
 * Access to HWPF model members that POI 3.5-FINAL keeps package-private or private, for the word
 * processor's .doc reader and saver (call-site mends, see notes/word.md 2.B).
 */
public final class HwpfModelCompat
{
	private HwpfModelCompat()
	{
	}

	public static int getStartAt(ListFormatOverrideLevel level)
	{
		return level._iStartAt;
	}

	/** The style sheet's default fonts (ascii, far east, non far east). */
	public static int[] getRgftc(StyleSheet stsh)
	{
		try
		{
			Field field = StyleSheet.class.getDeclaredField("_rgftc");
			field.setAccessible(true);
			return (int[]) field.get(stsh);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The level's number text; "" for a level without one, where POI 3.5's getNumberText()
	 * throws (it builds a String from a null array).
	 */
	public static String getNumberText(ListLevel level)
	{
		try
		{
			Field field = ListLevel.class.getDeclaredField("_numberText");
			field.setAccessible(true);
			char[] text = (char[]) field.get(level);
			return text == null ? "" : new String(text);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
