package org.apache.poi.hwpf;

import java.io.ByteArrayOutputStream;

import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.util.LittleEndian;

/**
 * Package access to HWPFDocument members that POI 3.5-FINAL keeps protected, for the word
 * processor's .doc reader and saver,
 * whose call sites reach them through this class.
 */
public final class HwpfCompat
{
	private HwpfCompat()
	{
	}

	public static void setFontTable(HWPFDocument doc, FontTable fontTable)
	{
		doc._ft = fontTable;
	}

	public static void setDataStream(HWPFDocument doc, byte[] dataStream)
	{
		doc._dataStream = dataStream;
	}

	/**
	 * A font table holding the given fonts: the table is written as its file form (string count,
	 * extra data size, then each Ffn) and read back.
	 */
	public static FontTable newFontTable(Ffn[] fontNames, short fontNumber)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[4];
		LittleEndian.putShort(header, 0, fontNumber);
		out.write(header, 0, 4);
		for (int i = 0; i < fontNumber; i++)
		{
			byte[] ffn = fontNames[i].toByteArray();
			out.write(ffn, 0, ffn.length);
		}
		byte[] buf = out.toByteArray();
		return new FontTable(buf, 0, buf.length);
	}
}
