/*
 * Builds the table from resource tag to GfxFont for one font resource dictionary and decides how
 * each font is rendered. The constructor walks the dictionary keys. For an indirect entry it
 * reuses a font already in xref.objCache; otherwise it creates the font with GfxFont.makeFont. It
 * then sets fontSrc and fills glyphs and charToGlyphTable from the embedded program or from
 * rgxFont's standard encodings. Progress goes to the OutputDev within the start..end range, and
 * lookup then answers tag queries.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.fofi.FoFiTrueType;
import com.qo.android.am.pdflib.fofi.FoFiType1;
import com.qo.android.am.pdflib.fofi.FoFiType1C;

import java.util.Enumeration;
import java.util.Hashtable;

class GfxFontDict
{
	/**
	 * Maps each resource key to its font; keys whose font could not be made are absent.
	 */
	private Hashtable tags;

	/**
	 * out may be null, in which case there is no progress reporting and no cancellation check.
	 */
	GfxFontDict(XRef xref, PDFRef fontDictRef, PDFDict fontDict, OutputDev out, int start, int end)
	{
		int size = fontDict.size();
		GfxFont font;
		PDFRef fontRef;
		Object fontObj;
		int progress = 0;
		int progressPrev = start;
		tags = new Hashtable(20);

		fontRef = null;
		fontObj = null;
		Enumeration e = fontDict.keys();
		int num = 0;
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			Object obj = fontDict.lookupNF(key);
			if (obj instanceof PDFRef)
			{
				fontRef = (PDFRef) obj;
				// The cache is keyed by object number only.
				font = (GfxFont) xref.objCache.get(fontRef.getNum());
				if (font == null)
				{
					fontObj = xref.fetch(fontRef);
				}
			}
			else
			{
				// direct font dictionaries get a synthetic reference and are not cached
				fontObj = obj;
				font = null;
				if (fontDictRef != null)
				{
					// A direct entry gets a synthetic reference: its number is its position in the
					// enumeration, and its generation is 100000 plus the parent dictionary's
					// object number, or 999999 without one. These fonts are never put in objCache.
					fontRef = new PDFRef(num, 100000 + fontDictRef.getNum());
				}
				else
				{
					fontRef = new PDFRef(num, 999999);
				}
			}
			if (font == null)
			{
				if (fontObj instanceof PDFDict)
				{
					font = GfxFont.makeFont(xref, key, fontRef, (PDFDict) fontObj);
					if (font != null)
					{
						font.fontSrc = GfxFont.FONTSRC_SYSTEM;
						// Without an embedded or external file the font stays FONTSRC_SYSTEM
						// unless rgxFont is set.
						if (font.embFontID == null && font.extFontFile == null)
						{
							if (font.rgxFont != null)
							{
								font.charToGlyphTable = new int[256];
								String[] fontEncoding = FontEncodingTables.PDFDocEncoding;
								if (font.name.equals("Symbol"))
								{
									fontEncoding = FontEncodingTables.symbolEncoding;
								}
								else if (font.name.equals("ZapfDingbats"))
								{
									fontEncoding = FontEncodingTables.zapfDingbatsEncoding;
								}
								String[] encoding = ((Gfx8BitFont) font).getEncoding();
								// For each code whose encoding name appears in fontEncoding, the
								// table entry becomes the position of the first match. Codes with
								// no match stay 0. The cast requires an 8-bit font.
								for (int i = 0; i < 256; ++i)
								{
									String name = encoding[i];
									if (name != null)
									{
										for (int j = 0; j < 256; ++j)
										{
											String name2 = fontEncoding[j];
											if (name2 != null && name.equals(name2))
											{
												font.charToGlyphTable[i] = j;
												break;
											}
										}
									}
								}
								font.fontSrc = GfxFont.FONTSRC_RGL;
							}
						}
						else
						{
							FoFiTrueType fftg;
							int[] map;
							int n;

							// Starts as FONTSRC_EMBEDDED and falls back to FONTSRC_SYSTEM when the
							// bytes cannot be read or the type has no branch below.
							font.fontSrc = GfxFont.FONTSRC_EMBEDDED;
							if (font.type == GfxFont.fontTrueType)
							{
								byte[] buf = font.readEmbFontFile(xref, GfxFont.fontTrueType);
								if (buf == null)
								{
									font.fontSrc = GfxFont.FONTSRC_SYSTEM;
								}
								else
								{
									fftg = FoFiTrueType.make(buf, buf.length);
									// For this particular creationDate value the source becomes
									// FONTSRC_SYSTEM, yet the glyphs and the mapping are still
									// loaded.
									if (fftg.creationDate == -1486333696)
									{
										font.fontSrc = GfxFont.FONTSRC_SYSTEM;
									}
									font.glyphs = fftg.glyphs;
									font.charToGlyphTable = ((Gfx8BitFont) font).getCodeToGIDMap(fftg);
									font.glyphBoxHeight = fftg.glyphBoxHeight;
								}
							}
							else if (font.type == GfxFont.fontType1C)
							{
								// The Type1C and Type1 branches read ffT1C or ffT1 and write into
								// an existing charToGlyphTable, so all of these must have been set
								// while the font was built. Each code whose encoding name equals a
								// glyph's name gets that glyph's index. If two glyphs share a
								// name, the larger index wins.
								FoFiType1C fftg1C = font.ffT1C;
								font.glyphs = fftg1C.glyphs;
								n = font.glyphs.size();
								String[] encoding = ((Gfx8BitFont) font).getEncoding();
								for (int gid = 0; gid < n; ++gid)
								{
									String glyphName = fftg1C.glyphNameTable[gid];
									if (glyphName != null)
									{
										for (int i = 0; i < 256; ++i)
										{
											String name2 = encoding[i];
											if (name2 != null)
											{
												if (name2.equals(glyphName))
												{
													font.charToGlyphTable[i] = gid;
												}
											}
										}
									}
								}
							}
							else if (font.type == GfxFont.fontType1)
							{
								FoFiType1 fftg1 = font.ffT1;
								font.glyphs = fftg1.glyphs;
								n = font.glyphs.size();
								String[] encoding = ((Gfx8BitFont) font).getEncoding();
								for (int gid = 0; gid < n; ++gid)
								{
									String glyphName = fftg1.glyphNameTable[gid];
									if (glyphName != null)
									{
										for (int i = 0; i < 256; ++i)
										{
											String name2 = encoding[i];
											if (name2 != null)
											{
												if (name2.equals(glyphName))
												{
													font.charToGlyphTable[i] = gid;
												}
											}
										}
									}
								}
								font.glyphBoxHeight = fftg1.glyphBoxHeight;
							}
							else if (font.type == GfxFont.fontCIDType2)
							{
								// Passing fontTrueType makes readEmbFontFile size its buffer from
								// /Length1.
								byte[] buf = font.readEmbFontFile(xref, GfxFont.fontTrueType);
								if (buf == null)
								{
									font.fontSrc = GfxFont.FONTSRC_SYSTEM;
								}
								else
								{
									fftg = FoFiTrueType.make(buf, buf.length);
									if (fftg.creationDate == -1486333696)
									{
										font.fontSrc = GfxFont.FONTSRC_SYSTEM;
									}
									font.glyphs = fftg.glyphs;
									n = font.glyphs.size();
									map = ((GfxCIDFont) font).getCIDToGID();
									int mapLen = ((GfxCIDFont) font).getCIDToGIDLen();
									if (map == null)
									{
										mapLen = 0;
									}
									else if (mapLen > map.length)
									{
										mapLen = map.length;
									}
									// The table has max(256, glyph count, map length) entries. For
									// example, 500 glyphs and no CIDToGID map give 500 identity
									// entries. A map is first clamped to its array length.
									font.charToGlyphTable = new int[Math.max(256, Math.max(n, mapLen))];
									if (mapLen > 0)
									{
										for (int i = 0; i < mapLen; ++i)
										{
											font.charToGlyphTable[i] = map[i];
										}
									}
									else
									{
										for (int i = 0; i < n; ++i)
										{
											font.charToGlyphTable[i] = i;
										}
									}
									font.glyphBoxHeight = fftg.glyphBoxHeight;
								}
							}
							else if (font.type == GfxFont.fontCIDType0C)
							{
								byte[] buf = font.readEmbFontFile(xref, GfxFont.fontType1C);
								if (buf == null)
								{
									font.fontSrc = GfxFont.FONTSRC_SYSTEM;
								}
								else
								{
									FoFiType1C fftg1C = FoFiType1C.make(buf, buf.length);
									font.glyphs = fftg1C.glyphs;
									font.charToGlyphTable = fftg1C.charToGlyphTable;
									font.glyphBoxHeight = fftg1C.glyphBoxHeight;
								}
							}
							else
							{
								font.fontSrc = GfxFont.FONTSRC_SYSTEM;
							}
						}
						// Type 3 fonts are marked FONTSRC_TYPE3 whatever source was chosen above.
						if (font.type == GfxFont.fontType3)
						{
							font.fontSrc = GfxFont.FONTSRC_TYPE3;
						}
						// Only fonts reached through a reference are cached.
						if (obj instanceof PDFRef)
						{
							xref.objCache.put(fontRef.getNum(), font);
						}
					}
				}
				else
				{
					PDFError.error(-1, "font resource is not a dictionary");
				}
			}
			if (font != null)
			{
				tags.put(key, font);
			}
			num++;
			if (out != null)
			{
				if (out.cancelled())
				{
					break;
				}
				// With start 10, end 20 and 4 entries, the first entry gives 10 + 10*1/4 = 12. A
				// value is reported only when it changes. Cancelling stops the loop and leaves the
				// remaining fonts unloaded.
				progress = start + ((end - start) * num) / size;
				if (progress != progressPrev)
				{
					out.updateProgress(6, progress);
					progressPrev = progress;
				}
			}
		}
	}

	/**
	 * Returns null for an unknown tag or for a font that could not be made.
	 */
	GfxFont lookup(String tag)
	{
		GfxFont font;
		font = (GfxFont) tags.get(tag);
		return font;
	}
}
