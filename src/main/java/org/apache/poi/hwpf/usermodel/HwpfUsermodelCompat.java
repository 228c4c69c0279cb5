package org.apache.poi.hwpf.usermodel;

import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListLevel;

/**
 * Access to HWPF usermodel members that POI 3.5-FINAL keeps package-private or does not decode,
 * for the word processor's .doc reader,
 * whose call sites reach them through this class.
 */
public final class HwpfUsermodelCompat
{
	private HwpfUsermodelCompat()
	{
	}

	public static ListLevel getListLevel(ListEntry entry)
	{
		return entry._level;
	}

	public static ListFormatOverrideLevel getOverrideLevel(ListEntry entry)
	{
		return entry._overrideLevel;
	}

	public static int getDyaLine(LineSpacingDescriptor lnsd)
	{
		return lnsd._dyaLine;
	}

	public static int getMultiLinespace(LineSpacingDescriptor lnsd)
	{
		return lnsd._fMultiLinespace;
	}

	/** A shading descriptor is set when any of its fields is non-zero. */
	public static boolean isSet(ShadingDescriptor shd)
	{
		return shd.toShort() != 0;
	}

	/** The background colour index: bits 5 to 9 of the descriptor. */
	public static int getIcoBack(ShadingDescriptor shd)
	{
		return (shd.toShort() >> 5) & 0x1F;
	}

	/** True when the run names no font of its own (font index 0, POI's default). */
	public static boolean isDefaultFontName(CharacterRun run)
	{
		return run.cloneProperties().getFtcAscii() == 0;
	}

	/**
	 * POI 3.5 does not decode table cell shading (the cell keeps no link to its row's
	 * properties), so cells read as unshaded.
	 */
	public static ShadingDescriptor getShadingDescriptor(TableCell cell)
	{
		return new ShadingDescriptor();
	}

	public static ShadingDescriptor2000 getShadingDescriptor2000(TableCell cell)
	{
		return new ShadingDescriptor2000();
	}

	public static int getShadingBackgroundColor(TableCell cell)
	{
		return -1;
	}
}
