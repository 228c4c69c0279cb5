package org.apache.poi.hwpf.usermodel;

import org.apache.poi.util.LittleEndian;

/**
 * The Word 2000 shading descriptor (SHD, 10 bytes): foreground and background as 24-bit colours
 * (COLORREF) and a pattern index. Not part of POI 3.5-FINAL.
 */
public final class ShadingDescriptor2000
{
	public static final int SIZE = 10;

	private int cvFore;
	private int cvBack;
	private short ipat;

	public ShadingDescriptor2000()
	{
	}

	public ShadingDescriptor2000(byte[] buf, int offset)
	{
		cvFore = LittleEndian.getInt(buf, offset);
		cvBack = LittleEndian.getInt(buf, offset + 4);
		ipat = LittleEndian.getShort(buf, offset + 8);
	}

	public boolean isSet()
	{
		return cvFore != 0 || cvBack != 0 || ipat != 0;
	}

	public int getIco24Back()
	{
		return cvBack;
	}
}
