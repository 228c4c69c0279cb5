/*
 * Builds a single-byte font from a PDF font dictionary. It maps the base-font name to a standard
 * font, gathers ascent, descent, bounding box and matrix, and assembles a 256-entry table of glyph
 * names from a named encoding, an embedded font program or a default. It then applies any
 * Differences array, derives a code-to-Unicode map and fills a 256-entry width table. getNextChar,
 * getCodeToGIDMap and getCharProc read these tables after construction, and clone shares them with
 * the new object. For type 5 fonts, DrawType3Char renders a char proc stream and returns the first
 * image it produces.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.fofi.FoFiTrueType;
import com.qo.android.am.pdflib.fofi.FoFiType1;
import com.qo.android.am.pdflib.fofi.FoFiType1C;
import com.qo.android.am.pdflib.render.ImageObj;

import java.util.Vector;

public class Gfx8BitFont extends GfxFont {
    /**
     * Holds one glyph name per byte code, without the leading slash. A null entry means the code
     * has no name, and every lookup by name skips it.
     */
    private String[] enc; // char code --> char name
    /**
     * Set when a named encoding, a Differences array or a built-in font's base encoding applies.
     * getCodeToGIDMap reads it to choose between its two cmap preference orders.
     */
    private boolean hasEncoding;
    /**
     * Set only when the MacRoman encoding table is chosen. getCodeToGIDMap then prefers the (1,0)
     * cmap and maps through MacRoman codes.
     */
    private boolean usesMacRomanEnc;
    /**
     * Holds one advance width per byte code. Every entry starts at missingWidth and is then
     * overwritten from /Widths or from built-in font metrics.
     */
    private int[] widths; // character widths
    /**
     * Filled only for type 5 fonts; both this field and resources stay null for every other type.
     */
    private PDFDict charProcs; // Type 3 CharProcs dictionary
    private PDFDict resources; // Type 3 resources

    /**
     * Leaves every table empty; clone calls this and then copies the fields over.
     */
    Gfx8BitFont() {
        enc = new String[256];
        widths = new int[256];
    }

    /**
     * The steps run in a fixed order. The name is normalised before the built-in lookup, the font
     * matrix is read before widths are scaled by it, and the encoding is finished with Differences
     * before names are mapped to Unicode and to built-in widths.
     */
    Gfx8BitFont(XRef xref, PDFRef fontRef, String tagA, int typeA, PDFDict fontDict) {
        super(fontRef, tagA);
        Object obj1, obj2, obj3;
        StringBuffer nameBuf;
        String[] buildFontEnc;
        int[] unicodes = new int[256];
        int[] uBuf = new int[8];
        int n, m, code, i;
        BuiltinFont builtinFont;

        enc = new String[256];
        widths = new int[256];
        type = typeA;

        // get base font name
        if (name != null) {
            // remove spaces
            nameBuf = new StringBuffer(name);
            // The index advances only when no character was deleted, so runs of spaces collapse
            // correctly, e.g. "Times New Roman" becomes "TimesNewRoman".
            for (i = 0; i < nameBuf.length();) {
                if (nameBuf.charAt(i) == ' ')
                    nameBuf.deleteCharAt(i);
                else
                    ++i;
            }
            // is it a non-embedded base font?
            n = 0;
            // Binary search over stdFontMap keeps altName[n] <= key < altName[m]. It relies on the
            // table being sorted by String.compareTo. If the key sorts before the first entry, n
            // stays 0 and the equality test below fails.
            m = stdFontMap.length;
            while (m - n > 1) {
                i = (n + m) / 2;
                if (nameBuf.toString().compareTo(stdFontMap[i].altName) >= 0) {
                    n = i;
                } else {
                    m = i;
                }
            }
            // Only an exact match renames. "TimesNewRoman" becomes "Times-Roman", while
            // "ArialBold" matches no entry and keeps its name.
            if (nameBuf.toString().equals(stdFontMap[n].altName))
                name = stdFontMap[n].properName;
        }

        // is it a built-in font?
        builtinFont = null;
        if (name != null) {
            // Checks the fourteen built-in font indices by exact name; the first match wins.
            for (i = 0; i < 14; ++i) {
                if (name.equals(BuiltinFontTables.obj.getBuiltinFontName(i))) {
                    builtinFont = BuiltinFontTables.obj.getBuiltinFont(i);
                    break;
                }
            }
        }

        // default ascent/descent values
        if (builtinFont != null) {
            ascent = builtinFont.ascent;
            descent = builtinFont.descent;
            fontBBox[0] = builtinFont.bbox[0];
            fontBBox[1] = builtinFont.bbox[1];
            fontBBox[2] = builtinFont.bbox[2];
            fontBBox[3] = builtinFont.bbox[3];
        } else {
            // Fallback metrics when no built-in font matched; an all-zero bounding box stands
            // until the descriptor or /FontBBox supplies one.
            ascent = 950;
            descent = -350;
            fontBBox[0] = fontBBox[1] = fontBBox[2] = fontBBox[3] = 0;
        }

        // get info from font descriptor
        readFontDescriptor(xref, fontDict);

        // for non-embedded fonts, don't trust the ascent/descent/bbox
        // values from the font descriptor
        if (builtinFont != null && embFontID == null) {
            // readFontDescriptor may have replaced these values, so a non-embedded built-in font
            // gets its own metrics back.
            ascent = builtinFont.ascent;
            descent = builtinFont.descent;
            fontBBox[0] = builtinFont.bbox[0];
            fontBBox[1] = builtinFont.bbox[1];
            fontBBox[2] = builtinFont.bbox[2];
            fontBBox[3] = builtinFont.bbox[3];
        }

        // font matrix
        fontMat[0] = fontMat[3] = 1;
        // Starts from the identity matrix [1 0 0 1 0 0]. Only the first six array entries are
        // read, and any entry that is not a Number keeps its default.
        fontMat[1] = fontMat[2] = fontMat[4] = fontMat[5] = 0;
        obj1 = fontDict.lookup("/FontMatrix");
        if (obj1 instanceof PDFArray) {
            for (i = 0; i < 6 &&

            obj1 instanceof PDFArray && i < ((PDFArray) obj1).getLength(); ++i) {
                obj3 = obj2 = ((PDFArray) obj1).get(i);
                if (obj2 instanceof Number) {
                    fontMat[i] = ((Number) obj3).doubleValue();
                }
            }
        }

        // Type 3 font info
        charProcs = null;
        resources = null;
        // type 5 is the only branch that reads /FontBBox, /CharProcs and /Resources, and it is
        // also the only type whose widths are scaled by the matrix below.
        if (type == 5) {
            // get the font bounding box
            obj1 = fontDict.lookup("/FontBBox");
            if (obj1 instanceof PDFArray && obj1 instanceof PDFArray) {
                for (i = 0; i < 4 && obj1 instanceof PDFArray && i < ((PDFArray) obj1).getLength(); ++i) {
                    obj3 = obj2 = ((PDFArray) obj1).get(i);
                    if (obj2 instanceof Number) {
                        // intValue truncates fractional box values toward zero, e.g. 12.9 becomes
                        // 12.
                        fontBBox[i] = ((Number) obj3).intValue();
                    }
                }
            }

            // get the CharProcs dictionary
            obj1 = fontDict.lookup("/CharProcs");
            if (obj1 instanceof PDFDict) {
                charProcs = (PDFDict) obj1;
            } else {
                // Construction continues without CharProcs; getCharProc then returns null for
                // every code.
                PDFError.error(-1, "Missing or invalid CharProcs dictionary in Type 3 font");
            }

            // get the resource dictionary
            obj1 = fontDict.lookup("/Resources");
            if (obj1 instanceof PDFDict) {
                resources = (PDFDict) obj1;
            }
        }

        // get the character encoding
        hasEncoding = false;
        usesMacRomanEnc = false;
        buildFontEnc = null;
        // obj1 keeps this /Encoding entry until the Differences step below, which reads it again.
        // Nothing between the two steps may reuse obj1.
        obj1 = fontDict.lookup("/Encoding");
        if (obj1 instanceof PDFDict) {
            // Encoding Dictionary
            obj2 = ((PDFDict) obj1).lookup("/BaseEncoding");
            // Of the three table choices, only the MacRoman branches set usesMacRomanEnc.
            if (obj2 == "/MacRomanEncoding") {
                hasEncoding = true;
                usesMacRomanEnc = true;
                buildFontEnc = FontEncodingTables.macRomanEncoding;
            } else if (obj2 == "/MacExpertEncoding") {
                hasEncoding = true;
                buildFontEnc = FontEncodingTables.macExpertEncoding;
            } else if (obj2 == "/WinAnsiEncoding") {
                hasEncoding = true;
                buildFontEnc = FontEncodingTables.winAnsiEncoding;
            }
        } else if (obj1 == "/MacRomanEncoding") {
            hasEncoding = true;
            usesMacRomanEnc = true;
            buildFontEnc = FontEncodingTables.macRomanEncoding;
        } else if (obj1 == "/MacExpertEncoding") {
            hasEncoding = true;
            buildFontEnc = FontEncodingTables.macExpertEncoding;
        } else if (obj1 == "/WinAnsiEncoding") {
            hasEncoding = true;
            buildFontEnc = FontEncodingTables.winAnsiEncoding;
        }

        ffT1 = null;
        ffT1C = null;
        // embedded font
        boolean builtEncInFont = false;
        // Reads the embedded program from an external file when one is set, otherwise from the
        // stream through readEmbFontFile. A null byte array leaves ffT1 null, and the steps after
        // it are skipped.
        if (type == 2 && (extFontFile != null || embFontID != null)) {
            if (extFontFile != null) {
                ffT1 = FoFiType1.load(extFontFile);
            } else {
                byte[] bytes = readEmbFontFile(xref,2);
                ffT1 = bytes == null ? null : FoFiType1.make(bytes, bytes.length);
            }
            if (ffT1 != null) {
                String nm = ffT1.getName();
                if (nm != null) {
                    // Glyph tables and the embedded name are adopted only when the parsed font
                    // reports a name.
                    glyphs = ffT1.glyphs;
                    charToGlyphTable = ffT1.charToGlyphTable;
                    embFontName = ffT1.getName();
                }
                // The font program's own encoding is used only when no named encoding was found.
                // builtEncInFont records this case for the gap-filling step.
                if (buildFontEnc == null) {
                    buildFontEnc = ffT1.getEncoding();
                    builtEncInFont = true;
                }
            }
        } else if (type == 3 && (extFontFile != null || embFontID != null)) {
            if (extFontFile != null) {
                ffT1C = FoFiType1C.load(extFontFile);
            } else {
                byte[] bytes = readEmbFontFile(xref,3);
                ffT1C = bytes == null ? null : FoFiType1C.make(bytes, bytes.length);
            }
            if (ffT1C != null) {
                String nm = ffT1C.getName();
                if (nm != null) {
                    glyphs = ffT1C.glyphs;
                    charToGlyphTable = ffT1C.charToGlyphTable;
                    glyphBoxHeight = ffT1C.glyphBoxHeight;
                    embFontName = ffT1C.getName();
                }
                if (buildFontEnc == null) {
                    buildFontEnc = ffT1C.getEncoding();
                    builtEncInFont = true;
                }
            }
        }

        // use the standard encoding if none is specified
        if (buildFontEnc == null) {
            // Default order: a non-embedded built-in font's base encoding, which also sets
            // hasEncoding; then WinAnsi for type 6; then StandardEncoding for every other case.
            if (builtinFont != null && embFontID == null) { // use
                // the
                // base
                // encoding
                // for
                // non-embedded
                // font
                buildFontEnc = builtinFont.defaultBaseEnc;
                hasEncoding = true;
            } else if (type == 6) {
                buildFontEnc = FontEncodingTables.winAnsiEncoding;
            } else {
                buildFontEnc = FontEncodingTables.standardEncoding;
            }
        }

        // build the font encoding
        for (i = 0; i < 256; ++i) {
            // Copies entry by entry into this font's own array, so Differences edits never alter
            // the shared encoding tables. buildFontEnc must have at least 256 entries.
            enc[i] = buildFontEnc[i];
        }

        // fill the gaps of the font's built-in encoding from StandardEncoding
        if (type == 3 && (extFontFile != null || embFontID != null) && builtEncInFont) {
            // Applies only to type 3 fonts using their program's built-in encoding. A code left
            // null there takes its StandardEncoding name, and names already present are kept.
            for (i = 0; i < 256; i++) {
                if (enc[i] == null && FontEncodingTables.standardEncoding[i] != null) {
                    enc[i] = FontEncodingTables.standardEncoding[i];
                }
            }
        }

        // merge in the Differences array
        if (obj1 instanceof PDFDict) {
            // Differences edits whatever encoding was just built, so it must run after the copy
            // and the gap filling.
            obj2 = ((PDFDict) obj1).lookup("/Differences");
            if (obj2 instanceof PDFArray) {
                hasEncoding = true;
                code = 0;
                for (i = 0; i < ((PDFArray) obj2).getLength(); ++i) {
                    obj3 = ((PDFArray) obj2).get(i);
                    // An integer sets the next code, and each following name fills one code and
                    // advances it. For example, [32 /space /a] sets enc[32]="space" and
                    // enc[33]="a".
                    if (obj3 instanceof Integer) {
                        code = ((Integer) obj3).intValue();
                    } else if (obj3 instanceof String && ((String) obj3).startsWith("/")) {
                        // A code outside 0..255 is not written, but the counter still advances, so
                        // later names keep their positions.
                        if (code >= 0 && code < 256) {
                            enc[code] = ((String) obj3).substring(1);
                        }
                        ++code;
                    } else {
                        PDFError.error(-1, "Wrong type in font encoding resource differences");
                    }
                }
            }
        }

        // map the char names to Unicode
        boolean nonUnicodeNames = false;
        boolean hex = false;
        for (code = 0; code < 256; ++code) {
            if ((enc[code] != null)) {
                // A code whose name has no Unicode value, other than .notdef, marks the font as
                // having non-Unicode names. A hex-looking name with at least one hex letter, such
                // as "gA1" or "3F", switches the whole font to hex parsing below.
                if ((unicodes[code] = GlobalParams.obj.mapNameToUnicode(enc[code])) == 0 &&
                        !enc[code].equals(".notdef")) {
                    // the char name isn't in the Unicode mapping table
                    nonUnicodeNames = true;
                    // the name looks like "xNN" or "NN" with at least one
                    // hex letter, so treat numeric names as hex
                    if ((enc[code].length() == 3 && isalpha(enc[code].charAt(0)) &&
                            isxdigit(enc[code].charAt(1)) && isxdigit(enc[code].charAt(2)) &&
                            ((enc[code].charAt(1) >= 'a' && enc[code].charAt(1) <= 'f') ||
                                    (enc[code].charAt(1) >= 'A' && enc[code].charAt(1) <= 'F') ||
                                    (enc[code].charAt(2) >= 'a' && enc[code].charAt(2) <= 'f') ||
                                    (enc[code].charAt(2) >= 'A' && enc[code].charAt(2) <= 'F'))) ||
                            (enc[code].length() == 2 && isxdigit(enc[code].charAt(0)) &&
                                    isxdigit(enc[code].charAt(1)) &&
                                    ((enc[code].charAt(0) >= 'a' && enc[code].charAt(0) <= 'f') ||
                                            (enc[code].charAt(0) >= 'A' && enc[code].charAt(0) <= 'F') ||
                                            (enc[code].charAt(1) >= 'a' && enc[code].charAt(1) <= 'f') ||
                                    (enc[code].charAt(1) >= 'A' && enc[code].charAt(1) <= 'F')))) {
                        // One matching name is enough to set hex for all 256 codes, not just for
                        // this code.
                        hex = true;
                    }
                }
            } else {
                unicodes[code] = 0;
            }
        }
        // Retries each unmapped named code as a number. With hex set, "xNN" is read from index 1
        // and "NN" from index 0; otherwise a leading decimal run is read. Two further rules for
        // digits after one or two prefix characters apply in either mode. For example, "a65" gives
        // 65 and "g41" gives 0x41, which is 65, when hex is set.
        if (nonUnicodeNames && GlobalParams.obj.getMapNumericCharNames()) {
            int n2;
            int parsed;
            for (code = 0; code < 256; ++code) {
                if ((enc[code] != null) && unicodes[code] == 0 && !enc[code].equals(".notdef")) {
                    n2 = enc[code].length();
                    // if the hex flag is set, check for "xNN" or "NN";
                    // otherwise check for a decimal number, possibly
                    // preceded by one or two other chars
                    if (hex && n2 == 3 && isalpha(enc[code].charAt(0)) &&
                            isxdigit(enc[code].charAt(1)) && isxdigit(enc[code].charAt(2))) {
                        parsed = parseHexInt(enc[code], 1);
                    } else if (hex && n2 == 2 && isxdigit(enc[code].charAt(0)) &&
                            isxdigit(enc[code].charAt(1))) {
                        parsed = parseHexInt(enc[code], 0);
                    } else if (!hex && n2 >= 2 && n2 <= 4 && isdigit(enc[code].charAt(0)) &&
                            isdigit(enc[code].charAt(1))) {
                        parsed = parseDecInt(enc[code], 0);
                    } else if (n2 >= 3 && n2 <= 5 && isdigit(enc[code].charAt(1)) &&
                            isdigit(enc[code].charAt(2))) {
                        parsed = parseDecInt(enc[code], 1);
                    } else if (n2 >= 4 && n2 <= 6 && isdigit(enc[code].charAt(2)) &&
                            isdigit(enc[code].charAt(3))) {
                        parsed = parseDecInt(enc[code], 2);
                    } else {
                        parsed = -1;
                    }
                    // Values above 255 and the -1 no-match result are dropped, so the code stays
                    // at 0.
                    if (parsed >= 0 && parsed <= 255) {
                        unicodes[code] = parsed;
                    }
                }
            }
        } else if (nonUnicodeNames && GlobalParams.obj.getMapUnknownCharNames()) {
            // Runs only when numeric mapping is off. Every code still at 0, including null names
            // and .notdef, maps to its own value, e.g. code 65 becomes U+0041.
            for (code = 0; code < 256; ++code) {
                if (unicodes[code] == 0) {
                    unicodes[code] = code;
                }
            }
        }

        // A /ToUnicode CMap in the dictionary is then read with 8-bit codes against this base map.
        ctu = CharCodeToUnicode.make8BitToUnicode(unicodes);
        readToUnicodeCMap(fontDict, 8, ctu);
        // apply a Unicode-to-Unicode map configured for this font name
        if (name != null) {
            CharCodeToUnicode utu = GlobalParams.obj.getUnicodeToUnicode(name);
            if (utu != null) {
                // ctu2 starts with no mappings. A code that ctu leaves unmapped, or whose first
                // Unicode value utu does not map, stays unmapped after ctu is replaced.
                int[] noMapping = new int[256];
                CharCodeToUnicode ctu2 = CharCodeToUnicode.make8BitToUnicode(noMapping);
                int n2;
                for (code = 0; code < 256; ++code) {
                    // Only the first Unicode value of each code is passed to utu. uBuf serves as
                    // both input and output, so utu's result overwrites it.
                    if (ctu.mapToUnicode(code, uBuf) >= 1) {
                        if ((n2 = utu.mapToUnicode(uBuf[0], uBuf)) >= 1) {
                            ctu2.setMapping(code, uBuf, n2);
                        }
                    }
                }
                ctu = ctu2;
            }
        }

        // get the character widths
        for (code = 0; code < 256; ++code)
            widths[code] = missingWidth;
        // Missing /FirstChar falls back to 0 and missing /LastChar to 255. An out-of-range value
        // is reset the same way.
        obj1 = fontDict.lookup("/FirstChar");
        int first = obj1 instanceof Integer ? ((Integer) obj1).intValue() : 0;
        if (first < 0 || first > 255)
            first = 0;
        obj1 = fontDict.lookup("/LastChar");
        int last = obj1 instanceof Integer ? ((Integer) obj1).intValue() : 255;
        if (last < 0 || last > 255)
            last = 255;
        // Type 5 widths are given in glyph space, so they are scaled by fontMat[0]*1000. For
        // example, a matrix value of 0.01 and a width of 50 give 500; for a 0.001 matrix, mul is
        // 1.
        double mul = this.type == 5 ? fontMat[0] * 1000 : 1;
        obj1 = fontDict.lookup("/Widths");
        if (obj1 instanceof PDFArray) {
            // Bit 0 stays set only while every parsed width equals widths[first], and any
            // different width clears it.
            flags |= 1;
            if (((PDFArray) obj1).getLength() < last - first + 1) {
                // A short array shortens the range. For example, first=32, last=126 and 50 entries
                // give last=81. An empty array gives last=first-1, and the loop does not run.
                last = first + ((PDFArray) obj1).getLength() - 1;
            }
            for (code = first; code <= last; ++code) {
                obj2 = ((PDFArray) obj1).get(code - first);
                if (obj2 instanceof Number) {
                    obj3 = obj2;
                    // intValue truncates before scaling, so a width of 50.7 with mul 10 becomes
                    // 500.
                    widths[code] = (int) (((Number) obj3).intValue() * mul);
                    if (widths[code] != widths[first])
                        flags &= ~1;
                }
            }
        } else if (builtinFont != null) {
            // couldn't find widths -- use defaults
            BuiltinFontWidth bfw = builtinFont.getWidth("space");
            if (bfw != null) {
                // The space width goes to code 32 first. Any code whose glyph name has a built-in
                // width then overrides its entry, and all other codes keep missingWidth.
                widths[32] = bfw.width;
            }
            for (code = 0; code < 256; ++code) {
                if (enc[code] != null &&
                        (bfw = builtinFont.getWidth(enc[code])) != null) {
                    widths[code] = bfw.width;
                }
            }
        } else {
            // no widths and no built-in font -- use the widths of a
            // substitute Base-14 font
            if (isFixedWidth()) {
                // Index layout: 0 fixed-width, 4 sans-serif, 8 serif, +2 bold, +1 italic. A bold
                // italic serif font gives 8+2+1=11.
                i = 0;
            } else if (isSerif()) {
                i = 8;
            } else {
                i = 4;
            }
            if (isBold()) {
                i += 2;
            }
            if (isItalic()) {
                ++i;
            }
            // builtinFont now holds the substitute, so the rgxFont step below uses it rather than
            // calling findSubstFont.
            builtinFont = BuiltinFontTables.obj.getBuiltinFont(BuiltinFontTables.fontSubst[i]);
            BuiltinFontWidth bfw = builtinFont.getWidth("space");
            if (bfw != null) {
                widths[32] = bfw.width;
            }
            for (code = 0; code < 256; ++code) {
                if (enc[code] != null &&
                        (bfw = builtinFont.getWidth(enc[code])) != null) {
                    widths[code] = bfw.width;
                }
            }
        }
        // Only non-embedded fonts of any type except 5 get an rgxFont, taken from the matched
        // built-in font or from a substitute.
        if (embFontID == null && this.type != 5) {
            if (builtinFont != null) {
                rgxFont = (builtinFont).rgxFont;
            } else {
                builtinFont = findSubstFont();
                rgxFont = (builtinFont).rgxFont;
            }
        }
    }

    // Renders a Type 3 char proc and returns the first image it produces
    public ImageObj DrawType3Char(Object GroutDest) {
        // Draws the stream into a fresh output device clipped to fontBBox, between startSubPage
        // and endSubPage. The first collected object is returned only when it is an ImageObj;
        // otherwise the result is null.
        RenderOutputDev MiniFont = new RenderOutputDev(null);
        PDFRectangle Mbox = new PDFRectangle(fontBBox[0], fontBBox[1], fontBBox[2], fontBBox[3]);
        Gfx GMiniFont = new Gfx(null, MiniFont, null, Mbox, null);
        MiniFont.startSubPage(GMiniFont.getState());
        if (GroutDest instanceof PDFStream) {
            GMiniFont.display(GroutDest, false);
        } else {
            PDFError.error(-1, "Missing or bad Type3 CharProc entry");
        }
        MiniFont.endSubPage();
        Vector Mobjs = MiniFont.getObjs();
        if (Mobjs.size() > 0) {
            Object drawObj = Mobjs.elementAt(0);
            if (drawObj instanceof ImageObj) {
                return (ImageObj) drawObj;
            }
        }
        return null;
    }

    public Object clone () {
        // The copy shares the same enc and widths arrays and the same ctu, so a change made
        // through one font shows in the other.
        Gfx8BitFont tmpFont = new Gfx8BitFont();
        super.clone(tmpFont);
        tmpFont.enc = this.enc;
        tmpFont.ctu = ctu;
        tmpFont.hasEncoding = hasEncoding;
        tmpFont.usesMacRomanEnc = usesMacRomanEnc;
        tmpFont.widths = this.widths;
        tmpFont.charProcs = this.charProcs;
        tmpFont.resources = this.resources;
        return tmpFont;
    }

    BuiltinFont findSubstFont() {
        BuiltinFont builtinFont;
        String substName;
        int substIdx;

        // Uses the same 0/4/8 +2 +1 index layout as the width fallback in the constructor.
        substName = origName;

        // pick a Base-14 substitute:
        // 0 -- fixed-width
        // 4 -- sans-serif
        // 8 -- serif
        // +2 -- bold
        // +1 -- italic
        if (isFixedWidth()) {
            substIdx = 0;
        } else if (isSerif()) {
            substIdx = 8;
        } else
            substIdx = 4;

        // When isBold() is false, a "Bold" substring in origName still adds 2. For example,
        // "Foo-Bold" with sans-serif flags gives index 6.
        if (isBold())
            substIdx += 2;
        else if (substName.indexOf("Bold") != -1)
            substIdx += 2;

        if (isItalic())
            substIdx += 1;

        builtinFont = BuiltinFontTables.obj.getBuiltinFont(BuiltinFontTables.fontSubst[substIdx]);
        return builtinFont;
    }

    String getCharName(int code) {
        return enc[code];
    }

    public Object getCharProc(int code) {
        Object p;
        // Looks up "/name" in CharProcs. It returns null when the code has no name or the font has
        // no CharProcs. code must be 0..255.
        if ((enc[code] != null) && charProcs != null) {
            String tmpStr = "/" + enc[code];
            p = charProcs.lookup(tmpStr);
        } else
            p = null;
        return p;
    }

    PDFDict getCharProcs() {
        return charProcs;
    }

    /**
     * Unicode values for code are written into u; the return value is their count.
     */
    int getCharUnicode(int code, int[] u) {
        return ctu.mapToUnicode(code, u);
    }

    int[] getCodeToGIDMap(FoFiTrueType ff) {
        int[] map;
        int[] uBuf = new int[1];
        int cmapPlatform, cmapEncoding, unicodeCmap, macRomanCmap, msSymbolCmap;
        boolean useMacRoman, useUnicode;
        int code, i;
        String charName;

        map = new int[256];

        // Choose a cmap:
        // with an encoding, prefer (1,0) for MacRomanEncoding fonts, then a
        // Unicode cmap, then (3,0) or (1,0) for symbolic fonts, then (1,0)
        // through the MacRoman codes; without an encoding, use (3,0), then
        // (1,0); otherwise fall back to the first cmap.

        // scan the cmaps
        unicodeCmap = macRomanCmap = msSymbolCmap = -1;
        // A later matching cmap replaces an earlier one, so the last cmap of each kind wins. Any
        // platform 0 cmap counts as Unicode.
        for (i = 0; i < ff.getNumCmaps(); ++i) {
            cmapPlatform = ff.getCmapPlatform(i);
            cmapEncoding = ff.getCmapEncoding(i);
            if ((cmapPlatform == 3 && cmapEncoding == 1) || (cmapPlatform == 0)) {
                unicodeCmap = i;
            } else if (cmapPlatform == 1 && cmapEncoding == 0) {
                macRomanCmap = i;
            } else if (cmapPlatform == 3 && cmapEncoding == 0) {
                msSymbolCmap = i;
            }
        }
        useUnicode = false;
        useMacRoman = false;
        // The chosen cmap index is left in i. useMacRoman and useUnicode pick which of the three
        // mapping loops below runs.
        if (hasEncoding) {
            if (usesMacRomanEnc && macRomanCmap >= 0) {
                i = macRomanCmap;
                useMacRoman = true;
            } else if (unicodeCmap >= 0) {
                i = unicodeCmap;
                useUnicode = true;
            } else if ((flags & (1 << 2)) != 0 && msSymbolCmap >= 0) {
                i = msSymbolCmap;
            } else if ((flags & (1 << 2)) != 0 && macRomanCmap >= 0) {
                i = macRomanCmap;
            } else if (macRomanCmap >= 0) {
                i = macRomanCmap;
                useMacRoman = true;
            } else {
                // If none of the cmaps fit, the first cmap is used with raw codes.
                i = 0;
            }
        } else {
            if (msSymbolCmap >= 0) {
                i = msSymbolCmap;
            } else if (macRomanCmap >= 0) {
                i = macRomanCmap;
            } else {
                i = 0;
            }
        }

        // construct the code-to-GID mapping
        if (useMacRoman) {
            int macCode;
            // Glyph name to MacRoman code to GID. A name without a MacRoman code leaves the entry
            // at 0.
            for (code = 0; code < 256; ++code) {
                if ((charName = enc[code]) != null &&
                        (macCode = GlobalParams.obj.getMacRomanCharCode(charName)) != 0) {
                    map[code] = ff.mapCodeToGID(i, macCode);
                }
            }
        } else if (useUnicode) {
            // Tries the glyph name's Unicode value first and then the ctu mapping. Either way,
            // uBuf[0] is the value looked up in the cmap.
            for (code = 0; code < 256; ++code) {
                if (((charName = enc[code]) != null &&
                        (uBuf[0] = GlobalParams.obj.mapNameToUnicode(charName)) != 0) ||
                        ctu.mapToUnicode(code, uBuf) != 0) {
                    map[code] = ff.mapCodeToGID(i, uBuf[0]);
                }
            }
        } else {
            for (code = 0; code < 256; ++code) {
                // GID 0 means no glyph. Symbol cmaps often place codes at 0xF000+code, so code
                // 0x41 is retried as 0xF041.
                if ((map[code] = ff.mapCodeToGID(i, code)) == 0) {
                    // If that failed, try the Unicode address in the
                    // (3, 0) "Microsoft Symbol" cmap.
                    map[code] = ff.mapCodeToGID(i, 0xf000 + code);
                }
            }
        }

        // if that didn't work, try the encoding chars as glyph
        // names
        for (code = 0; code < 256; ++code) {
            // Any code still at GID 0 that has a glyph name is looked up by that name, whichever
            // cmap was chosen.
            if (map[code] == 0 && enc[code] != null) {
                map[code] = ff.mapNameToGID(enc[code]);
            }
        }

        return map;
    }

    String[] getEncoding() {
        return enc;
    }

    public boolean getHasEncoding() {
        return hasEncoding;
    }

    GfxFontChar getNextChar(String s, int pos, int len) {
        GfxFontChar gfc = new GfxFontChar();
        gfc.n = 1;
        // Each byte is one code; only the low 8 bits of the char at pos are used, so pos must be
        // inside s.
        gfc.code = s.charAt(pos) & 0xff;

        gfc.uLen = ctu.mapToUnicode(gfc.code, gfc.u);
        // The advance is the raw width-table value; no font-size scaling happens here.
        gfc.dx = widths[gfc.code];
        gfc.dy = gfc.originX = gfc.originY = 0;
        return gfc;
    }

    PDFDict getResources() {
        return resources;
    }

    boolean getUsesMacRomanEnc() {
        return usesMacRomanEnc;
    }

    /**
     * c indexes the 256-entry table directly, so values outside 0..255 throw.
     */
    int getWidth(int c) {
        return widths[c];
    }

    /**
     * Returns the live table, not a copy, so writes through it change this font's widths.
     */
    public int[] getWidthsArray() {
        return widths;
    }

    boolean isalpha(char p1) {
        // Accepts ASCII letters only: 65..90 for A-Z and 97..122 for a-z.
        return ((p1 >= 65 && p1 <= 90) || (p1 >= 97) && (p1 <= 122));
    }

    boolean isdigit(char p1) {
        return (p1 >= '0' && p1 <= '9');
    }

    boolean isxdigit(char p1) {
        return (p1 >= '0' && p1 <= '9') || (p1 >= 'A' && p1 <= 'F') || (p1 >= 'a' && p1 <= 'f');
    }

    /**
     * Reads the run of decimal digits starting at p2. An empty run, or one too large for an int,
     * makes parseInt throw, and 0 is returned; for example, "a65x" from 1 gives 65.
     */
    int parseDecInt(String p1, int p2) {
        int i = p2;
        while (i < p1.length() && isdigit(p1.charAt(i)))
            i++;
        int result = 0;
        try {
            result = Integer.parseInt(p1.substring(p2, i));
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Same as parseDecInt but in base 16. For example, "x1F" from 1 gives 31; an empty run gives
     * 0.
     */
    int parseHexInt(String p1, int p2) {
        int i = p2;
        while (i < p1.length() && isxdigit(p1.charAt(i)))
            i++;
        int result = 0;
        try {
            result = Integer.parseInt(p1.substring(p2, i), 16);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * The constructor's binary search depends on this table staying sorted ascending by altName
     * under String.compareTo. A comma (44) sorts before a hyphen (45), so "Arial,Bold" precedes
     * "Arial-Bold".
     */
    private static final StdFontMapEntry stdFontMap[] = { new StdFontMapEntry("Arial", "Helvetica"),
            new StdFontMapEntry("Arial,Bold", "Helvetica-Bold"),
            new StdFontMapEntry("Arial,BoldItalic", "Helvetica-BoldOblique"),
            new StdFontMapEntry("Arial,Italic", "Helvetica-Oblique"),
            new StdFontMapEntry("Arial-Bold", "Helvetica-Bold"),
            new StdFontMapEntry("Arial-BoldItalic", "Helvetica-BoldOblique"),
            new StdFontMapEntry("Arial-BoldItalicMT", "Helvetica-BoldOblique"),
            new StdFontMapEntry("Arial-BoldMT", "Helvetica-Bold"), new StdFontMapEntry("Arial-Italic", "Helvetica-Oblique"),
            new StdFontMapEntry("Arial-ItalicMT", "Helvetica-Oblique"), new StdFontMapEntry("ArialMT", "Helvetica"),
            new StdFontMapEntry("Courier,Bold", "Courier-Bold"),
            new StdFontMapEntry("Courier,BoldItalic", "Courier-BoldOblique"),
            new StdFontMapEntry("Courier,Italic", "Courier-Oblique"), new StdFontMapEntry("CourierNew", "Courier"),
            new StdFontMapEntry("CourierNew,Bold", "Courier-Bold"),
            new StdFontMapEntry("CourierNew,BoldItalic", "Courier-BoldOblique"),
            new StdFontMapEntry("CourierNew,Italic", "Courier-Oblique"),
            new StdFontMapEntry("CourierNew-Bold", "Courier-Bold"),
            new StdFontMapEntry("CourierNew-BoldItalic", "Courier-BoldOblique"),
            new StdFontMapEntry("CourierNew-Italic", "Courier-Oblique"),
            new StdFontMapEntry("CourierNewPS-BoldItalicMT", "Courier-BoldOblique"),
            new StdFontMapEntry("CourierNewPS-BoldMT", "Courier-Bold"),
            new StdFontMapEntry("CourierNewPS-ItalicMT", "Courier-Oblique"),
            new StdFontMapEntry("CourierNewPSMT", "Courier"), new StdFontMapEntry("Helvetica,Bold", "Helvetica-Bold"),
            new StdFontMapEntry("Helvetica,BoldItalic", "Helvetica-BoldOblique"),
            new StdFontMapEntry("Helvetica,Italic", "Helvetica-Oblique"),
            new StdFontMapEntry("Helvetica-BoldItalic", "Helvetica-BoldOblique"),
            new StdFontMapEntry("Helvetica-Italic", "Helvetica-Oblique"), new StdFontMapEntry("Symbol,Bold", "Symbol"),
            new StdFontMapEntry("Symbol,BoldItalic", "Symbol"), new StdFontMapEntry("Symbol,Italic", "Symbol"),
            new StdFontMapEntry("TimesNewRoman", "Times-Roman"), new StdFontMapEntry("TimesNewRoman,Bold", "Times-Bold"),
            new StdFontMapEntry("TimesNewRoman,BoldItalic", "Times-BoldItalic"),
            new StdFontMapEntry("TimesNewRoman,Italic", "Times-Italic"),
            new StdFontMapEntry("TimesNewRoman-Bold", "Times-Bold"),
            new StdFontMapEntry("TimesNewRoman-BoldItalic", "Times-BoldItalic"),
            new StdFontMapEntry("TimesNewRoman-Italic", "Times-Italic"),
            new StdFontMapEntry("TimesNewRomanPS", "Times-Roman"),
            new StdFontMapEntry("TimesNewRomanPS-Bold", "Times-Bold"),
            new StdFontMapEntry("TimesNewRomanPS-BoldItalic", "Times-BoldItalic"),
            new StdFontMapEntry("TimesNewRomanPS-BoldItalicMT", "Times-BoldItalic"),
            new StdFontMapEntry("TimesNewRomanPS-BoldMT", "Times-Bold"),
            new StdFontMapEntry("TimesNewRomanPS-Italic", "Times-Italic"),
            new StdFontMapEntry("TimesNewRomanPS-ItalicMT", "Times-Italic"),
            new StdFontMapEntry("TimesNewRomanPSMT", "Times-Roman"), new StdFontMapEntry("TimesNewRomanPSMT,Bold", "Times-Bold"),
            new StdFontMapEntry("TimesNewRomanPSMT,BoldItalic", "Times-BoldItalic"),
            new StdFontMapEntry("TimesNewRomanPSMT,Italic", "Times-Italic") };

    /**
     * Pairs a space-free name, as it appears after the constructor strips spaces, with the
     * standard font name it maps to.
     */
    private static class StdFontMapEntry {
        String altName;
        String properName;

        StdFontMapEntry(String altNameA, String properNameA) {
            altName = altNameA;
            properName = properNameA;
        }
    };

}
