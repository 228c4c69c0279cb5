package org.apache.poi.hwpf.model;

import java.lang.reflect.Field;

/**
 * Access to HWPF model members that POI 3.5-FINAL keeps package-private or private, for the word
 * processor's .doc reader and saver,
 * whose call sites reach them through this class.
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

	/**
	 * Gives each paragraph and character run the byte offset of its text from the start of the
	 * text that HWPFDocument.write lays down: POI 3.5 keeps the file offsets it read (or, for an
	 * inserted run, none) and adds the new text start to them when writing, so read back every run
	 * fell past the end of the text.
	 */
	public static void setWriteOffsets(TextPieceTable tpt, PAPBinTable pbt, CHPBinTable cbt)
	{
		final java.util.List<TextPiece> pieces = tpt.getTextPieces();
		CharIndexTranslator translator = new CharIndexTranslator()
		{
			public int getCharIndex(int bytes)
			{
				for (TextPiece piece : pieces)
				{
					int unit = piece.isUnicode() ? 2 : 1;
					if (bytes <= piece.bytesLength())
						return piece.getStart() + bytes / unit;
					bytes -= piece.bytesLength();
				}
				return pieces.get(pieces.size() - 1).getEnd();
			}

			public boolean isUnicodeAtByteOffset(int bytes)
			{
				for (TextPiece piece : pieces)
				{
					if (bytes < piece.bytesLength())
						return piece.isUnicode();
					bytes -= piece.bytesLength();
				}
				return false;
			}
		};
		java.util.List<PAPX> paragraphs = pbt.getParagraphs();
		for (int i = 0; i < paragraphs.size(); i++)
		{
			PAPX papx = paragraphs.get(i);
			paragraphs.set(i, new PAPX(bytes(pieces, papx.getStart()), bytes(pieces, papx.getEnd()),
					translator, papx.getSprmBuf(), pbt._dataStream));
		}
		java.util.List<CHPX> runs = cbt.getTextRuns();
		for (int i = 0; i < runs.size(); i++)
		{
			CHPX chpx = runs.get(i);
			runs.set(i, new CHPX(bytes(pieces, chpx.getStart()), bytes(pieces, chpx.getEnd()),
					translator, chpx.getSprmBuf()));
		}
	}

	private static int bytes(java.util.List<TextPiece> pieces, int cp)
	{
		int offset = 0;
		for (TextPiece piece : pieces)
		{
			if (cp <= piece.getEnd())
				return offset + (cp - piece.getStart()) * (piece.isUnicode() ? 2 : 1);
			offset += piece.bytesLength();
		}
		return offset;
	}
}
