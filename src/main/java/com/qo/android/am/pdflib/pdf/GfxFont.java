/*
 * Describes one PDF font resource and holds the data the renderer needs to draw it. makeFont picks
 * the concrete 8-bit or CID font class from the /Subtype entry. The protected helpers
 * readFontDescriptor and findExtFontFile fill in flags, metrics, the embedded font reference and
 * any external file path. readEmbFontFile and readExtFontFile return the raw font program bytes,
 * and readToUnicodeCMap builds the code-to-Unicode map. The public fields glyphs,
 * charToGlyphTable, glyphBoxHeight and fontSrc are assigned later by GfxFontDict once the font has
 * been made.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.fofi.FoFiType1;
import com.qo.android.am.pdflib.fofi.FoFiType1C;
import com.qo.android.am.pdflib.render.RgxFont;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

public abstract class GfxFont implements Cloneable
{
	/**
	 * Extension lists passed to GlobalParams.findFontFile by findExtFontFile: type1Exts for Type 1
	 * fonts, ttExts for TrueType.
	 */
	private static final String[] type1Exts =
	{ ".pfa", ".pfb", ".ps", "" };
	private static final String[] ttExts =
	{ ".ttf" };

	protected PDFRef id;
	protected String name;
	protected String origName;
	/**
	 * One of the font* type constants; readFontDescriptor may change it so it matches the kind of
	 * embedded file it finds.
	 */
	protected int type;
	/**
	 * Descriptor /Flags bits, tested by the is* methods against the fontFixedWidth..fontBold
	 * masks; set to fontSerif when there is no descriptor.
	 */
	protected int flags;
	protected String embFontName;
	protected PDFRef embFontID;
	/**
	 * One of the FONTSRC_* constants, set by GfxFontDict after the font is made.
	 */
	protected int fontSrc;
	protected String extFontFile;
	/**
	 * fontMat has six entries; fontBBox has four ints filled from /FontBBox by readFontDescriptor.
	 */
	protected double[] fontMat = new double[6];
	protected int[] fontBBox = new int[4];
	protected int missingWidth;
	protected int ascent;
	protected int descent;
	protected CharCodeToUnicode ctu;
	public RgxFont rgxFont;
	public Vector glyphs;
	/**
	 * Indexed by character code (or by CID for CID TrueType fonts), giving an index into glyphs.
	 */
	public int[] charToGlyphTable;
	public int glyphBoxHeight;
	public FoFiType1 ffT1;
	public FoFiType1C ffT1C;

	public static final int fontUnknownType = 1;
	public static final int fontType1 = 2;
	public static final int fontType1C = 3;
	public static final int fontType1COT = 4;
	public static final int fontType3 = 5;
	public static final int fontTrueType = 6;
	public static final int fontTrueTypeOT = 7;
	public static final int fontCIDType0 = 8;
	public static final int fontCIDType0C = 9;
	public static final int fontCIDType0COT = 10;
	public static final int fontCIDType2 = 11;
	public static final int fontCIDType2OT = 12;

	protected static final int fontFixedWidth = 0x0001;
	protected static final int fontSerif = 0x0002;
	protected static final int fontSymbolic = 0x0004;
	protected static final int fontItalic = 0x0040;
	protected static final int fontBold = 0x40000;

	public static final int FONTSRC_EMBEDDED = 1;
	public static final int FONTSRC_RGL = 2;
	public static final int FONTSRC_TYPE3 = 3;
	public static final int FONTSRC_SYSTEM = 4;

	GfxFont()
	{
	}

	/**
	 * origName keeps the name as first given; the embedded and external file fields start null
	 * until readFontDescriptor and findExtFontFile fill them.
	 */
	GfxFont(PDFRef fontID, String fontName)
	{
		id = fontID;
		name = fontName;
		origName = name;
		embFontName = null;
		embFontID = null;
		extFontFile = null;
		ctu = null;
	}

	/**
	 * Returns null only when a Type0 font fails to parse, so callers must check for null.
	 */
	static GfxFont makeFont(XRef xref, String tag, PDFRef fontID, PDFDict fontDict)
	{
		GfxFont font;
		String name;
		String tagName;
		Object obj1;
		Object obj2;

		obj1 = fontDict.lookup("/BaseFont");
		// A name is stored without its leading slash, so "/Helvetica" becomes "Helvetica"; any
		// other value leaves name null, which also makes findExtFontFile skip its search.
		if (obj1 instanceof String && ((String) obj1).startsWith("/"))
			name = ((String) obj1).substring(1);
		else
			name = null;
		obj2 = fontDict.lookup("/Subtype");
		if (obj2 == "/Type1" || obj2 == "/MMType1")
			font = new Gfx8BitFont(xref, fontID, name, fontType1, fontDict);
		else if (obj2 == "/Type1C")
			font = new Gfx8BitFont(xref, fontID, name, fontType1C, fontDict);
		else if (obj2 == "/Type3")
			font = new Gfx8BitFont(xref, fontID, name, fontType3, fontDict);
		else if (obj2 == "/TrueType")
			font = new Gfx8BitFont(xref, fontID, name, fontTrueType, fontDict);
		else if (obj2 == "/Type0")
		{
			try
			{
				font = new GfxCIDFont(xref, fontID, name, fontDict);
			}
			catch (SyntaxException e)
			{
				// The parse error is reported and the method returns null instead of a font.
				PDFError.error(-1, e.getMessage());
				font = null;
			}
		}
		else
		{
			if (obj2 instanceof String)
				tagName = (String) obj2;
			else
				tagName = "???";
			PDFError.error(-1, "Unknown font type: '" + tagName + "'");
			// A missing or unrecognised subtype is reported, but it still yields an 8-bit font of
			// type fontUnknownType rather than null.
			font = new Gfx8BitFont(xref, fontID, name, fontUnknownType, fontDict);
		}
		return font;
	}

	public Object clone()
	{
		return null;
	}

	/**
	 * Copies base-class state into a new subclass instance. References and strings are copied as
	 * new objects and the arrays are cloned. ctu, rgxFont, glyphs, charToGlyphTable,
	 * glyphBoxHeight, ffT1 and ffT1C are not copied here. id must be non-null.
	 */
	protected void clone(GfxFont clonedFont)
	{
		clonedFont.id = new PDFRef(id.getNum(), id.getGen());
		if (name != null)
			clonedFont.name = new String(name);
		if (origName != null)
			clonedFont.origName = new String(origName);
		clonedFont.type = type;
		clonedFont.flags = flags;
		if (embFontName != null)
			clonedFont.embFontName = new String(embFontName);
		if (embFontID != null)
			clonedFont.embFontID = new PDFRef(embFontID.getNum(), embFontID.getGen());
		if (extFontFile != null)
			clonedFont.extFontFile = new String(extFontFile);
		clonedFont.fontMat = fontMat.clone();
		clonedFont.fontBBox = fontBBox.clone();
		clonedFont.missingWidth = missingWidth;
		clonedFont.ascent = ascent;
		clonedFont.descent = descent;
	}

	/**
	 * Only named Type 1 and TrueType fonts are searched for; for other types extFontFile keeps its
	 * current value.
	 */
	protected void findExtFontFile()
	{
		if (name == null)
			return;
		if (type == fontType1)
			extFontFile = GlobalParams.obj.findFontFile(name, type1Exts);
		else if (type == fontTrueType)
			extFontFile = GlobalParams.obj.findFontFile(name, ttExts);
	}

	int getAscent()
	{
		return ascent;
	}

	int getDescent()
	{
		return descent;
	}

	PDFRef getEmbeddedFontID()
	{
		return embFontID;
	}

	String getEmbeddedFontName()
	{
		return embFontName;
	}

	String getExtFontFile()
	{
		return extFontFile;
	}

	int getFlags()
	{
		return flags;
	}

	public int[] getFontBBox()
	{
		return fontBBox;
	}

	public double[] getFontMatrix()
	{
		return fontMat;
	}

	public int getFontSrc()
	{
		return fontSrc;
	}

	PDFRef getID()
	{
		return id;
	}

	String getName()
	{
		return name;
	}

	abstract GfxFontChar getNextChar(String s, int pos, int len);

	String getOrigName()
	{
		return origName;
	}

	public CharCodeToUnicode getToUnicode()
	{
		return ctu;
	}

	public int getType()
	{
		return type;
	}

	int getWMode()
	{
		return 0;
	}

	/**
	 * With flags 0x40040, for example, isBold and isItalic return true and the other tests return
	 * false.
	 */
	public boolean isBold()
	{
		return (flags & fontBold) != 0;
	}

	public boolean isCIDFont()
	{
		return false;
	}

	public boolean isFixedWidth()
	{
		return (flags & fontFixedWidth) != 0;
	}

	public boolean isItalic()
	{
		return (flags & fontItalic) != 0;
	}

	public boolean isSerif()
	{
		return (flags & fontSerif) != 0;
	}

	public boolean isSymbolic()
	{
		return (flags & fontSymbolic) != 0;
	}

	/**
	 * Requires embFontID to be set. If the referenced object is not a stream, embFontID is
	 * cleared, so later checks treat the font as not embedded.
	 */
	byte[] readEmbFontFile(XRef xref, int fontType)
	{
		Object obj;
		PDFStream embFontStream;
		byte[] buf;
		byte[] ret;
		int bufSize;
		int bufPos;
		int n;
		Object obj2;
		int tmp;

		obj = xref.fetch(embFontID);
		if (!(obj instanceof PDFStream))
		{
			PDFError.error(-1, "Embedded font file is not a stream");
			embFontID = null;
			return null;
		}
		embFontStream = (PDFStream) obj;

		// For TrueType the first buffer holds /Length1 + 1 bytes, but never fewer than 30000. With
		// Length1 = 50000 the buffer is 50001, so a 50000-byte stream ends after one short read
		// without growing the buffer.
		if (fontType == fontTrueType)
		{
			obj2 = embFontStream.getDict().lookup("/Length1");
			if (obj2 instanceof Integer)
			{
				bufSize = ((Integer) obj2).intValue() + 1;
				if (bufSize < 30000)
					bufSize = 30000;
			}
			else
				bufSize = 30000;
		}
		else
			bufSize = 30000;
		ret = null;
		try
		{
			buf = new byte[bufSize];
			embFontStream.reset();
			tmp = bufPos = 0;
			while (true)
			{
				// Each pass fills the free tail of the buffer. A short read, including -1 at end
				// of stream, ends the loop, while a full read means more data may follow. While
				// looping, bufPos equals tmp, so the next read starts right after the data already
				// read.
				n = embFontStream.read(buf, tmp, bufSize - tmp);
				if (n > 0)
				{
					bufPos += n;
				}
				if (n < bufSize - tmp)
				{
					break;
				}
				// buffer filled up: double its size and keep reading
				tmp = bufSize;
				bufSize += tmp;
				ret = new byte[bufSize];
				System.arraycopy(buf, 0, ret, 0, bufPos);
				buf = ret;
			}
			// The result is trimmed to the bytes actually read.
			ret = new byte[bufPos];
			System.arraycopy(buf, 0, ret, 0, bufPos);
			embFontStream.close();
			return ret;
		}
		catch (IOException e)
		{
			embFontStream.close();
			PDFError.error(-1, "Error reading embedded font file");
			return null;
		}
	}

	/**
	 * Reads the whole file named by extFontFile, which findExtFontFile sets, into one array sized
	 * from the file length.
	 */
	byte[] readExtFontFile()
	{
		byte[] buf;
		RandomAccessFile f;

		try
		{
			f = new RandomAccessFile(extFontFile, "r");
		}
		catch (FileNotFoundException e)
		{
			PDFError.error(-1, "External font file '" + extFontFile + "' vanished");
			return null;
		}
		try
		{
			buf = new byte[(int) f.length()];
			f.readFully(buf);
			f.close();
			return buf;
		}
		catch (IOException e)
		{
			PDFError.error(-1, "Error reading external font file '" + extFontFile + "'");
			IOUtils.closeQuietly(f);
			return null;
		}
	}

	protected void readFontDescriptor(XRef xref, PDFDict fontDict)
	{
		Object obj1;
		Object obj2;
		Object obj3;
		int tmp;
		int i;

		// These defaults are set before the descriptor check, so a font without a descriptor gets
		// fontSerif flags and a zero missingWidth.
		flags = fontSerif;
		missingWidth = 0;
		obj1 = fontDict.lookup("/FontDescriptor");
		if (!(obj1 instanceof PDFDict))
			return;

		obj2 = ((PDFDict) obj1).lookup("/Flags");
		if (obj2 instanceof Integer)
			flags = ((Integer) obj2).intValue();
		obj2 = ((PDFDict) obj1).lookup("/FontName");
		if (obj2 instanceof String && ((String) obj2).startsWith("/"))
			embFontName = ((String) obj2).substring(1);
		// /FontFile, /FontFile2 and /FontFile3 are tried in that order. The first reference found
		// wins, because the later checks run only while embFontID is still null. Each case then
		// corrects type to match the file kind.
		obj2 = ((PDFDict) obj1).lookupNF("/FontFile");
		if (obj2 instanceof PDFRef)
		{
			embFontID = (PDFRef) obj2;
			if (type != fontType1)
			{
				PDFError.error(-1, "Mismatch between font type and embedded font file");
				type = fontType1;
			}
		}
		if (embFontID == null)
		{
			obj2 = ((PDFDict) obj1).lookupNF("/FontFile2");
			if (obj2 instanceof PDFRef)
			{
				embFontID = (PDFRef) obj2;
				if (type != fontTrueType && type != fontCIDType2)
				{
					PDFError.error(-1, "Mismatch between font type and embedded font file");
					// A CID Type0 font that carries /FontFile2 becomes fontCIDType2; any other
					// type becomes fontTrueType.
					type = (type == fontCIDType0) ? fontCIDType2 : fontTrueType;
				}
			}
		}
		if (embFontID == null)
		{
			obj2 = ((PDFDict) obj1).lookupNF("/FontFile3");
			if (obj2 instanceof PDFRef)
			{

				// The /FontFile3 stream is fetched only to read its /Subtype, which picks the
				// type. For an unknown subtype, embFontID stays null.
				obj3 = xref.fetch((PDFRef) obj2);
				if (obj3 instanceof PDFStream)
				{
					obj3 = ((PDFStream) obj3).getDict().lookup("/Subtype");
					if (obj3 == "/Type1")
					{
						embFontID = (PDFRef) obj2;
						if (type != fontType1)
						{
							PDFError.error(-1, "Mismatch between font type and embedded font file");
							type = fontType1;
						}
					}
					else if (obj3 == "/Type1C")
					{
						embFontID = (PDFRef) obj2;
						if (type != fontType1 && type != fontType1C)
						{
							PDFError.error(-1, "Mismatch between font type and embedded font file");
						}
						// The type becomes fontType1C even after a mismatch is reported.
						type = fontType1C;
					}
					else if (obj3 == "/TrueType")
					{
						embFontID = (PDFRef) obj2;
						if (type != fontTrueType)
						{
							PDFError.error(-1, "Mismatch between font type and embedded font file");
							type = fontTrueType;
						}
					}
					else if (obj3 == "/CIDFontType0C")
					{
						embFontID = (PDFRef) obj2;
						if (type != fontCIDType0)
						{
							PDFError.error(-1, "Mismatch between font type and embedded font file");
						}
						type = fontCIDType0C;
					}
					else if (obj3 == "/OpenType")
					{
						embFontID = (PDFRef) obj2;
						// An OpenType file switches the current type to its OT variant; any other
						// type keeps its value and a mismatch is reported.
						if (type == fontTrueType)
						{
							type = fontTrueTypeOT;
						}
						else if (type == fontType1)
						{
							type = fontType1COT;
						}
						else if (type == fontCIDType0)
						{
							type = fontCIDType0COT;
						}
						else if (type == fontCIDType2)
						{
							type = fontCIDType2OT;
						}
						else
						{
							PDFError.error(-1, "Mismatch between font type and embedded font file");
						}
					}
					else
					{
						String tagName;

						if (obj3 instanceof String)
							tagName = (String) obj3;
						else
							tagName = "???";
						PDFError.error(-1, "Unknown embedded font type '" + tagName + "'");
					}
				}
			}
		}
		obj2 = ((PDFDict) obj1).lookup("/MissingWidth");
		if (obj2 instanceof Number)
			missingWidth = ((Number) obj2).intValue();
		obj2 = ((PDFDict) obj1).lookup("/Ascent");
		if (obj2 instanceof Number)
		{
			tmp = ((Number) obj2).intValue();
			// A zero /Ascent or /Descent is ignored, so the previous value stays.
			if (tmp != 0)
			{
				ascent = tmp;
			}
		}
		obj2 = ((PDFDict) obj1).lookup("/Descent");
		if (obj2 instanceof Number)
		{
			tmp = ((Number) obj2).intValue();
			if (tmp != 0)
			{
				descent = tmp;
			}
			// Descent is kept negative, so /Descent 200 is stored as -200.
			if (descent > 0)
				descent = -descent;
		}
		obj2 = ((PDFDict) obj1).lookup("/FontBBox");
		if (obj2 instanceof PDFArray)
		{
			// Reads at most four entries. Non-numeric entries keep their previous value, and
			// fractional values are truncated.
			for (i = 0; i < 4 && i < ((PDFArray) obj2).getLength(); ++i)
			{
				Object elem = ((PDFArray) obj2).get(i);
				if (elem instanceof Number)
				{
					tmp = ((Number) elem).intValue();
					fontBBox[i] = tmp;
				}
			}
		}
	}

	/**
	 * The whole /ToUnicode stream is read as text and either merged into the given map or parsed
	 * into a new one using nBits-wide codes.
	 */
	protected CharCodeToUnicode readToUnicodeCMap(PDFDict fontDict, int nBits, CharCodeToUnicode ctu)
	{
		Object obj;
		PDFStream stream;
		int c;

		obj = fontDict.lookup("/ToUnicode");
		if (obj instanceof PDFStream)
		{
			stream = (PDFStream) obj;
			stream.reset();
			StringBuffer buf = new StringBuffer();
			// Each value returned by getChar becomes one char of the CMap text.
			while ((c = stream.getChar()) != -1)
			{
				buf.append((char) c);
			}
			stream.close();
			if (ctu != null)
			{
				ctu.mergeCMap(buf.toString(), nBits);
			}
			else
			{
				ctu = CharCodeToUnicode.parseCMap(buf.toString(), nBits);
			}
			return ctu;
		}
		// Returns null when there is no /ToUnicode stream, even if a ctu was passed in, so the
		// caller must keep its own map.
		return null;
	}
}
