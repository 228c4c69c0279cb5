/*
 * Parses a Compact Font Format (Type 1C) font held in a byte array and converts each glyph's Type
 * 2 charstring it can decode into a GeneralPath in glyphs, together with a glyph-name table and a
 * code-to-glyph table. load or make builds an instance and runs parse, which reads the Name, Top
 * DICT, String and global-subroutine INDEXes back to back, then the private dictionaries,
 * FDSelect, charset and encoding, and finally calls convertToPaths. Every DICT reader and the
 * charstring interpreter share one operand stack (ops, nOps) filled by getOp, so they run one
 * after another and each resets nOps after consuming an operator. Structural bounds errors make
 * parse return false and the factory return null, while an error inside one glyph only leaves that
 * glyph's path null.
 */
package com.qo.android.am.pdflib.fofi;

import com.qo.android.am.pdflib.render.GeneralPath;

import java.util.Arrays;
import java.util.Vector;

/**
 * Instances exist only through load and make, so every public table below has been filled by a
 * successful parse before a caller sees the object.
 */
public class FoFiType1C extends FoFiBase {
	private String name;
	private String[] encoding;
	/**
	 * Indexed by glyph number; holds the string for that glyph's charset SID, entry 0 is never
	 * set, and a name whose lookup fails stays null.
	 */
	public String[] glyphNameTable;
	/**
	 * Maps a charset value (SID, or CID for CID fonts) to its glyph number; its length is the
	 * largest charset value plus one but at least 256, and unmapped slots stay 0.
	 */
	public int[] charToGlyphTable;

	// CID font stuff
	private int[] charset; // glyph -> SID/CID/NAME
	private int[] fdSelect; // glyph -> FD

	/**
	 * Derived in parse from the horizontal FontMatrix scale: 0.001 gives 1000, 0.0005 gives 2000;
	 * a zero or negative scale falls back to 1000.
	 */
	public int glyphBoxHeight;
	// glyph descriptions
	public Vector glyphs;

	/**
	 * Capacities of the fixed arrays in Type1CPrivateDict; getDeltaIntArray and getDeltaFPArray
	 * drop any operands beyond them.
	 */
	private static final int type1CMaxBlueValues = 14;
	private static final int type1CMaxOtherBlues = 10;
	private static final int type1CMaxStemSnap = 12;
	// Type 2 charstring subroutine nesting limit
	private static final int type1CMaxSubrDepth = 10;

	// top DICT data
	private static class Type1CTopDict {
		/**
		 * Code of the first operator met in the Top DICT; parse and getCIDToGIDMap use it to tell
		 * CID-keyed fonts (3102, which is 0x0c1e) from others, and -1 means none was seen yet.
		 */
		int firstOp; // first operator

		// top DICT operators
		int versionSID;
		int noticeSID;
		int copyrightSID;
		int fullNameSID;
		int familyNameSID;
		int weightSID;
		int isFixedPitch;
		double italicAngle;
		double underlinePosition;
		double underlineThickness;
		int paintType;
		int charstringType;
		double[] fontMatrix = new double[6];
		boolean hasFontMatrix;
		int uniqueID;
		double[] fontBBox = new double[4];
		double strokeWidth;
		int charsetOffset;
		int encodingOffset;
		int charStringsOffset;
		int privateSize;
		int privateOffset;

		// CID font operators
		int registrySID;
		int orderingSID;
		int supplement;
		int fdArrayOffset;
		int fdSelectOffset;
	}

	/**
	 * Hinting and width values of one private dictionary; readPrivateDict always sets every
	 * default first, so a missing or empty dictionary still yields usable values.
	 */
	private static class Type1CPrivateDict {
		double[] fontMatrix = new double[6]; // only if hasFontMatrix is set
		boolean hasFontMatrix;
		int[] blueValues = new int[type1CMaxBlueValues];
		int nBlueValues;
		int[] otherBlues = new int[type1CMaxOtherBlues];
		int nOtherBlues;
		int[] familyBlues = new int[type1CMaxBlueValues];
		int nFamilyBlues;
		int[] familyOtherBlues = new int[type1CMaxOtherBlues];
		int nFamilyOtherBlues;
		double blueScale;
		int blueShift;
		int blueFuzz;
		double stdHW; // only if hasStdHW is set
		boolean hasStdHW;
		double stdVW; // only if hasStdVW is set
		boolean hasStdVW;
		double[] stemSnapH = new double[type1CMaxStemSnap];
		int nStemSnapH;
		double[] stemSnapV = new double[type1CMaxStemSnap];
		int nStemSnapV;
		boolean forceBold;
		boolean hasForceBold;
		double forceBoldThreshold;
		int languageGroup;
		double expansionFactor;
		int initialRandomSeed;
		int subrsOffset;
		double defaultWidthX;
		boolean defaultWidthXFP; // true if default width is an FP
		double nominalWidthX;
		boolean nominalWidthXFP; // true if nominal width is an FP
	}

	/**
	 * Location of one INDEX structure: startPos is the byte just before the data, so an offset
	 * value of 1 points at the first data byte, and endPos is one past the last data byte.
	 */
	private static class Type1CIndex {
		/**
		 * A fresh instance keeps len 0, so getIndexVal rejects every index into it; convertToPaths
		 * relies on this to stand in for absent local subroutines.
		 */
		int pos = -1;
		int len;
		int offSize;
		int startPos;
		int endPos;
	}

	/**
	 * Absolute position and byte length of one INDEX entry, as returned by getIndexVal.
	 */
	private static class Type1CIndexVal {
		int pos;
		int len;
	}

	// parser and charstring interpreter state
	private Type1COp[] ops;
	/**
	 * Number of entries on the shared operand stack; getOp pushes, and each operator handler reads
	 * ops[0..nOps-1] and then resets it.
	 */
	private int nOps;
	private Type1CTopDict topDict;
	private Type1CIndex nameIdx;
	private Type1CIndex stringIdx;
	private Type1CIndex gsubrIdx;
	private int nFDs; // number of Font Dicts
	private Type1CPrivateDict[] privateDicts;
	private Type1CIndex topDictIdx;
	private Type1CIndex charStringsIdx;
	private int nGlyphs;
	/**
	 * Added to every callgsubr operand; set once in parse from the global subroutine count.
	 */
	private int gsubrBias;
	/**
	 * True until the first stack-clearing charstring operator, which is the only one that may
	 * carry the optional glyph width operand.
	 */
	private boolean firstOp;
	/**
	 * Running count of stem hints in the current glyph; hintmask and cntrmask need it to know how
	 * many mask bytes to skip.
	 */
	private int nHints;
	/**
	 * True once the current subpath has received moveTo; drawing operators emit moveTo lazily, so
	 * consecutive movetos produce only one.
	 */
	private boolean openPath;
	/**
	 * Current pen position, kept as integers because every delta is truncated with (int) before
	 * being added.
	 */
	private int xLoc, yLoc;
	/**
	 * Start of the current subpath, used to emit a closing lineTo when a moveto or endchar ends an
	 * open subpath away from it.
	 */
	private int xLocStart, yLocStart;
	/**
	 * Current subroutine nesting; calls beyond type1CMaxSubrDepth are skipped instead of executed.
	 */
	private int subrDepth;

	/**
	 * One decoded token: either a number (isNum, with isFP for real or fixed values) or an
	 * operator code, where escaped operators are 0x0c00 plus the second byte.
	 */
	private static class Type1COp {
		boolean isNum;
		int op;
		double num;
		boolean isFP;
	}

	/**
	 * Characters for the nibbles of a DICT real number, indexed by nibble value; nibble 0xc
	 * additionally gets a '-' appended by getOp, and 0xf ends the number.
	 */
	private static final char[] nybChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', 'e', 'e', ' ',
			'-' };

	/**
	 * The ops array length 49 matches the push limit in getOp, which drops tokens once the stack
	 * is full.
	 */
	private FoFiType1C(byte[] fileA, int lenA) {
		super(fileA, lenA);
		ops = new Type1COp[49];
		glyphs = new Vector();
		name = null;
		encoding = null;
		privateDicts = null;
		fdSelect = null;
		charset = null;
	}

	private boolean parse() {
		// When the first byte is not 1 the data is taken to begin one byte later, by moving start
		// and shortening len.
		if ((len > 0) && (this.file[0] != 1)) {
			this.start += 1;
			len -= 1;
		}
		try {
			// Byte 2 of the header holds the header size, which is where the Name INDEX starts;
			// each following INDEX begins at the previous one's endPos, so this order cannot
			// change.
			nameIdx = getIndex(getU8(2));
			topDictIdx = getIndex(nameIdx.endPos);

			stringIdx = getIndex(topDictIdx.endPos);
			gsubrIdx = getIndex(stringIdx.endPos);

			// Subroutine operands are biased by index size: fewer than 1240 entries use 107, fewer
			// than 33900 use 1131, otherwise 32768; with 500 subrs an operand of -107 selects
			// entry 0.
			gsubrBias = gsubrIdx.len < 1240 ? 107 : gsubrIdx.len < 33900 ? 1131 : 32768;


			// The font name is the first Name INDEX entry; an empty Name INDEX throws here and
			// parse fails.
			name = makeString(getIndexVal(nameIdx, 0));

			readTopDict();

			// For a CID-keyed font the private data comes from the FDArray, one private dictionary
			// per Font DICT; without an FDArray a single default private dictionary is used.
			if (topDict.firstOp == 3102) {
				if (topDict.fdArrayOffset == 0) {
					nFDs = 1;
					privateDicts = new Type1CPrivateDict[1];
					privateDicts[0] = readPrivateDict(0, 0);
				} else {
					Type1CIndex fdIdx = getIndex(topDict.fdArrayOffset);
					nFDs = fdIdx.len;
					privateDicts = new Type1CPrivateDict[nFDs];
					for (int i = 0; i < nFDs; ++i) {
						Type1CIndexVal val = getIndexVal(fdIdx, i);
						privateDicts[i] = readFD(val.pos, val.len);
					}
				}
			} else {
				privateDicts = new Type1CPrivateDict[1];
				privateDicts[0] = readPrivateDict(topDict.privateOffset, topDict.privateSize);
			}

			 {

				// Without a CharStrings offset there are no glyphs to read, so parsing fails.
				if (topDict.charStringsOffset <= 0) {

					return false;
				}
				charStringsIdx = getIndex(topDict.charStringsOffset);

				nGlyphs = charStringsIdx.len;
				// FDSelect and charset are both sized by nGlyphs, so they must follow reading the
				// CharStrings INDEX.
				if (topDict.firstOp == 3102) {
					readFDSelect();
				}

				readCharset();

				// Encodings are built only for fonts whose first operator is neither 3102 (0x0c1e)
				// nor 3092 (0x0c14); buildEncoding needs the charset, so readCharset runs first.
				if (topDict.firstOp != 3092 && topDict.firstOp != 3102) {
					buildEncoding();
				}
			}
		} catch (FoFiBoundsException e) {
			return false;
		}

		// Runs only after all structures were read, because convertToPaths needs the charset,
		// private dictionaries and CharStrings INDEX.
		if (topDict.fontMatrix[0] > 0) {
			glyphBoxHeight = (int) (1.0 / topDict.fontMatrix[0]);
		} else {
			this.glyphBoxHeight = 1000;
		}

		convertToPaths();
		return true;
	}

	/**
	 * Reads an INDEX: a two-byte count, a one-byte offset size, count+1 offsets, then the data.
	 * Example at pos 10 with count 2 and offSize 1: offsets sit at 13, 14, 15, startPos is 15, and
	 * an offset of 1 points at byte 16.
	 */
	private Type1CIndex getIndex(int pos) throws FoFiBoundsException {
		Type1CIndex idx = new Type1CIndex();

		idx.pos = pos;

		idx.len = getU16BE(pos);

		// An empty INDEX is only the two count bytes, so the next structure begins at pos + 2.
		if (idx.len == 0) {
			idx.offSize = 0;
			idx.startPos = idx.endPos = pos + 2;
		} else {

			idx.offSize = getU8(pos + 2);
			if (idx.offSize < 1 || idx.offSize > 4) {
				throw new FoFiBoundsException();
			}
			// The minus one makes startPos the byte before the data, matching offsets that count
			// from 1.
			idx.startPos = pos + 3 + (idx.len + 1) * idx.offSize - 1;
			if (idx.startPos < 0 || idx.startPos >= len) {

				throw new FoFiBoundsException();
			}
			// The last of the count+1 offsets marks the end of the data, so endPos is startPos
			// plus that value.
			idx.endPos = idx.startPos + getUVarBE(pos + 3 + idx.len * idx.offSize, idx.offSize);
			if (idx.endPos < idx.startPos || idx.endPos > len) {

				throw new FoFiBoundsException();
			}
		}

		return idx;
	}

	/**
	 * Returns entry i by reading offsets i and i+1; any entry that would start before the data,
	 * end past endPos or have negative length throws instead of being returned.
	 */
	private Type1CIndexVal getIndexVal(Type1CIndex idx, int i) throws FoFiBoundsException {
		Type1CIndexVal val = new Type1CIndexVal();
		int start, end;

		if (i < 0 || i >= idx.len) {
			throw new FoFiBoundsException();
		}
		start = idx.startPos + getUVarBE(idx.pos + 3 + i * idx.offSize, idx.offSize);
		end = idx.startPos + getUVarBE(idx.pos + 3 + (i + 1) * idx.offSize, idx.offSize);
		if (start < idx.startPos || start > idx.endPos || end <= idx.startPos || end > idx.endPos || end < start) {
			throw new FoFiBoundsException();
		}
		val.pos = start;
		val.len = end - start;
		return val;
	}

	/**
	 * SIDs below 391 name built-in standard strings; higher ones index the font's String INDEX, so
	 * SID 395 is entry 4 there.
	 */
	private String getString(int sid) throws FoFiBoundsException {
		if (sid < 391) {
			return FoFiEncodings.type1CStdStrings[sid];
		}
		sid -= 391;
		return makeString(getIndexVal(stringIdx, sid));
	}

	/**
	 * Builds a string from the entry's bytes one getChar at a time; an entry of length zero gives
	 * an empty string.
	 */
	String makeString(Type1CIndexVal v) throws FoFiBoundsException {
		StringBuffer str = new StringBuffer(v.len);
		for (int i = 0; i < v.len; ++i) {
			str.append(getChar(v.pos + i));
		}
		return (str.toString());
	}

	/**
	 * Fills in the Top DICT defaults first, so operators absent from the font keep them, then
	 * decodes the first Top DICT entry operator by operator.
	 */
	private void readTopDict() throws FoFiBoundsException {
		topDict = new Type1CTopDict();
		topDict.firstOp = -1;

		topDict.versionSID = topDict.noticeSID = topDict.copyrightSID = topDict.fullNameSID = topDict.familyNameSID = topDict.weightSID = 0;
		topDict.isFixedPitch = 0;
		topDict.italicAngle = 0.0;
		topDict.underlinePosition = -100;
		topDict.underlineThickness = 50;
		topDict.paintType = 0;

		topDict.charstringType = 2;
		topDict.fontMatrix[0] = 0.001;
		topDict.fontMatrix[1] = 0;
		topDict.fontMatrix[2] = 0;
		topDict.fontMatrix[3] = 0.001;
		topDict.fontMatrix[4] = 0;
		topDict.fontMatrix[5] = 0;
		topDict.hasFontMatrix = false;
		topDict.uniqueID = 0;
		topDict.fontBBox[0] = 0;
		topDict.fontBBox[1] = 0;
		topDict.fontBBox[2] = 0;
		topDict.fontBBox[3] = 0;
		topDict.strokeWidth = 0;
		topDict.charsetOffset = 0;
		topDict.encodingOffset = 0;
		topDict.charStringsOffset = 0;
		topDict.privateSize = topDict.privateOffset = 0;
		topDict.registrySID = topDict.orderingSID = topDict.supplement = 0;
		topDict.fdArrayOffset = topDict.fdSelectOffset = 0;
		// Only the first Top DICT is read; any further entries are ignored.
		Type1CIndexVal val = getIndexVal(topDictIdx, 0);
		int pos = val.pos;
		nOps = 0;
		while (pos < val.pos + val.len) {
			pos = getOp(pos, false);
			// Operands simply accumulate; only an operator triggers processing of what is on the
			// stack.
			if (ops[nOps - 1].isNum) {
				continue;
			}
			// Both branches pop the operator, leaving its operands in ops[0..nOps-1]; the first
			// branch also records the operator in firstOp.
			if (topDict.firstOp < 0) {
				topDict.firstOp = ops[--nOps].op;
			} else {
				--nOps;
			}
			switch (ops[nOps].op) {
			case 0x0000: // VersionSID
				topDict.versionSID = (int) ops[0].num;
				break;
			case 0x0001: // NoticeSID
				topDict.noticeSID = (int) ops[0].num;
				break;
			case 0x0002: // FullNameSID
				topDict.fullNameSID = (int) ops[0].num;
				break;
			case 0x0003: // FamilyNameSID
				topDict.familyNameSID = (int) ops[0].num;
				break;
			case 0x0004: // WeightSID
				topDict.weightSID = (int) ops[0].num;
				break;
			case 0x0005: // FontBBox
				topDict.fontBBox[0] = ops[0].num;
				topDict.fontBBox[1] = ops[1].num;
				topDict.fontBBox[2] = ops[2].num;
				topDict.fontBBox[3] = ops[3].num;
				break;
			case 0x000d: // UniqueID
				topDict.uniqueID = (int) ops[0].num;
				break;
			case 0x000f: // Charset
				topDict.charsetOffset = (int) ops[0].num;
				break;
			case 0x0010: // Encoding
				topDict.encodingOffset = (int) ops[0].num;
				break;
			case 0x0011: // CharStrings
				topDict.charStringsOffset = (int) ops[0].num;
				break;
			case 0x0012: // Private
				topDict.privateSize = (int) ops[0].num;
				topDict.privateOffset = (int) ops[1].num;
				break;

			// CID fonts
			case 0x0c1e: // Registry
				topDict.registrySID = (int) ops[0].num;
				topDict.orderingSID = (int) ops[1].num;
				topDict.supplement = (int) ops[2].num;
				break;
			case 0x0c24: // FDArray
				topDict.fdArrayOffset = (int) ops[0].num;
				break;
			case 0x0c25: // FDSelect
				topDict.fdSelectOffset = (int) ops[0].num;
				break;

			// other operators
			case 0x0c00: // Copyright
				topDict.copyrightSID = (int) ops[0].num;
				break;
			case 0x0c01: // IsFixedPitch
				topDict.isFixedPitch = (int) ops[0].num;
				break;
			case 0x0c02: // ItalicAngle
				topDict.italicAngle = ops[0].num;
				break;
			case 0x0c03: // UnderlinePosition
				topDict.underlinePosition = ops[0].num;
				break;
			case 0x0c04: // UnderlineThickness
				topDict.underlineThickness = ops[0].num;
				break;
			case 0x0c05: // PaintType
				topDict.paintType = (int) ops[0].num;
				break;
			case 0x0c06: // CharstringType
				topDict.charstringType = (int) ops[0].num;
				break;
			case 0x0c07: // FontMatrix
				topDict.fontMatrix[0] = ops[0].num;
				topDict.fontMatrix[1] = ops[1].num;
				topDict.fontMatrix[2] = ops[2].num;
				topDict.fontMatrix[3] = ops[3].num;
				topDict.fontMatrix[4] = ops[4].num;
				topDict.fontMatrix[5] = ops[5].num;
				topDict.hasFontMatrix = true;
				break;
			case 0x0c08: // StrokeWidth
				topDict.strokeWidth = ops[0].num;
				break;

			default:
				break;
			}
			// Clearing the stack keeps operands of one operator from leaking into the next,
			// including for unknown operators that the default case skips.
			nOps = 0;
		}
	}

	/**
	 * Reads the private dictionary at absolute offset pos with len bytes; a zero pos or len
	 * returns the defaults unchanged, and operators with no case are skipped.
	 */
	private Type1CPrivateDict readPrivateDict(int pos, int len) throws FoFiBoundsException {
		Type1CPrivateDict privateDict = new Type1CPrivateDict();
		final double defaultBlueScale = 0.039625;
		final int defaultBlueFuzz = 1;
		final int defaultBlueShift = 7;
		final double defaultExpansionFactor = 0.06;
		privateDict.hasFontMatrix = false;
		privateDict.nBlueValues = 0;
		privateDict.nOtherBlues = 0;
		privateDict.nFamilyBlues = 0;
		privateDict.nFamilyOtherBlues = 0;
		privateDict.blueScale = defaultBlueScale;
		privateDict.blueShift = defaultBlueShift;
		privateDict.blueFuzz = defaultBlueFuzz;
		privateDict.hasStdHW = false;
		privateDict.hasStdVW = false;
		privateDict.nStemSnapH = 0;
		privateDict.nStemSnapV = 0;
		privateDict.hasForceBold = false;
		privateDict.forceBoldThreshold = 0;
		privateDict.languageGroup = 0;
		privateDict.expansionFactor = defaultExpansionFactor;
		privateDict.initialRandomSeed = 0;
		privateDict.subrsOffset = 0;
		privateDict.defaultWidthX = 0;
		privateDict.defaultWidthXFP = false;
		privateDict.nominalWidthX = 0;
		privateDict.nominalWidthXFP = false;
		if (pos == 0 || len == 0) {
			return privateDict;
		}
		nOps = 0;
		int curPos = pos;
		while (curPos < pos + len) {
			curPos = getOp(curPos, false);
			if (ops[nOps - 1].isNum) {
				continue;
			}
			--nOps;
			switch (ops[nOps].op) {
			case 0x0014: // defaultWidthX
				privateDict.defaultWidthX = ops[0].num;
				privateDict.defaultWidthXFP = ops[0].isFP;
				break;
			case 0x0015: // nominalWidthX
				privateDict.nominalWidthX = ops[0].num;
				privateDict.nominalWidthXFP = ops[0].isFP;
				break;
			// The Subrs operand is relative to the start of the private dictionary, so it is made
			// absolute here: pos 1000 with operand 50 gives 1050.
			case 0x0013: // Subrs
				// relative to the start of the private dict
				privateDict.subrsOffset = pos + (int) ops[0].num;
				break;
			case 0x0006: // BlueValues
				// Blue zones are stored as deltas and turned into absolute values: operands -15,
				// 15, 485, 15 become -15, 0, 485, 500.
				privateDict.nBlueValues = getDeltaIntArray(privateDict.blueValues, type1CMaxBlueValues);
				break;
			case 0x0007: // OtherBlues
				privateDict.nOtherBlues = getDeltaIntArray(privateDict.otherBlues, type1CMaxOtherBlues);
				break;
			case 0x0008: // FamilyBlues
				privateDict.nFamilyBlues = getDeltaIntArray(privateDict.familyBlues, type1CMaxBlueValues);
				break;
			case 0x0009: // FamilyOtherBlues
				privateDict.nFamilyOtherBlues = getDeltaIntArray(privateDict.familyOtherBlues, type1CMaxOtherBlues);
				break;
			case 0x000a: // StdHW
				privateDict.stdHW = ops[0].num;
				privateDict.hasStdHW = true;
				break;
			case 0x000b: // StdVW
				privateDict.stdVW = ops[0].num;
				privateDict.hasStdVW = true;
				break;
			case 0x0c09: // BlueScale
				privateDict.blueScale = ops[0].num;
				break;
			case 0x0c0a: // BlueShift
				privateDict.blueShift = (int) ops[0].num;
				break;
			case 0x0c0b: // BlueFuzz
				privateDict.blueFuzz = (int) ops[0].num;
				break;
			case 0x0c0c: // StemSnapH
				privateDict.nStemSnapH = getDeltaFPArray(privateDict.stemSnapH, type1CMaxStemSnap);
				break;
			case 0x0c0d: // StemSnapV
				privateDict.nStemSnapV = getDeltaFPArray(privateDict.stemSnapV, type1CMaxStemSnap);
				break;
			case 0x0c0e: // ForceBold
				privateDict.forceBold = ops[0].num != 0;
				privateDict.hasForceBold = true;
				break;
			case 0x0c0f: // ForceBoldThreshold
				privateDict.forceBoldThreshold = ops[0].num;
				break;
			case 0x0c11: // LanguageGroup
				privateDict.languageGroup = (int) ops[0].num;
				break;
			case 0x0c12: // ExpansionFactor
				privateDict.expansionFactor = ops[0].num;
				break;
			case 0x0c13: // initialRandomSeed
				privateDict.initialRandomSeed = (int) ops[0].num;
				break;
			}
			nOps = 0;
		}
		return privateDict;
	}

	/**
	 * Reads one Font DICT of a CID font, keeping only its FontMatrix and its Private operator,
	 * then loads that private dictionary and attaches the Font DICT matrix to it.
	 */
	private Type1CPrivateDict readFD(int pos, int len) throws FoFiBoundsException {
		double[] fontMat = new double[6];
		boolean haveFontMat;
		int privSize = 0;
		int privOffset = 0;
		haveFontMat = false;
		nOps = 0;

		int curPos = pos;
		while (curPos < pos + len) {
			curPos = getOp(curPos, false);
			if (ops[nOps - 1].isNum) {
				continue;
			}
			// Here nOps still includes the operator itself, so fewer than 3 means the Private
			// operator lacks its size and offset operands.
			if (ops[nOps - 1].op == 18) { // Private
				// Scanning stops at Private, so only a FontMatrix that precedes it is picked up.
				if (nOps < 3) {
					throw new FoFiBoundsException();
				}
				privSize = (int) ops[0].num;
				privOffset = (int) ops[1].num;
				break;
			}
			if (ops[nOps - 1].op == 0x0c07) { // FontMatrix
				fontMat[0] = ops[0].num;
				fontMat[1] = ops[1].num;
				fontMat[2] = ops[2].num;
				fontMat[3] = ops[3].num;
				fontMat[4] = ops[4].num;
				fontMat[5] = ops[5].num;
				haveFontMat = true;
			}
			nOps = 0;
		}
		// Called after the scan is finished because readPrivateDict reuses the shared operand
		// stack.
		Type1CPrivateDict dict = readPrivateDict(privOffset, privSize);

		if (haveFontMat) {
			dict.fontMatrix[0] = fontMat[0];
			dict.fontMatrix[1] = fontMat[1];
			dict.fontMatrix[2] = fontMat[2];
			dict.fontMatrix[3] = fontMat[3];
			dict.fontMatrix[4] = fontMat[4];
			dict.fontMatrix[5] = fontMat[5];
			dict.hasFontMatrix = true;
		}
		return dict;
	}

	/**
	 * Fills fdSelect with the Font DICT number of each glyph; without an FDSelect offset, or with
	 * a format other than 0 or 3, every glyph uses Font DICT 0.
	 */
	private void readFDSelect() throws FoFiBoundsException {
		fdSelect = new int[nGlyphs];
		int fd0, nRanges;
		if (topDict.fdSelectOffset == 0) {
			for (int i = 0; i < nGlyphs; ++i) {
				fdSelect[i] = 0;
			}
		} else {
			int pos = topDict.fdSelectOffset;
			int fmt = getU8(pos++);
			// Format 0 stores one byte per glyph, checked as a whole region before reading.
			if (fmt == 0) {
				checkRegion(pos, nGlyphs);
				for (int i = 0; i < nGlyphs; ++i) {
					fdSelect[i] = getU8(pos + i);
				}
			} else if (fmt == 3) {
				// Format 3 stores a range count, the first glyph of the first range, then per
				// range a Font DICT byte and the first glyph of the next range, the last being a
				// sentinel. Example: first 0, then (0, 100), (1, 150) maps glyphs 0-99 to FD 0 and
				// 100-149 to FD 1.
				nRanges = getU16BE(pos);
				pos += 2;
				fd0 = getU16BE(pos);
				pos += 2;
				for (int i = 1, glyph0 = fd0; i <= nRanges; ++i) {
					int fd = getU8(pos);
					pos += 1;
					int glyph1 = getU16BE(pos);
					pos += 2;
					// Ranges must not run backwards or past nGlyphs, which keeps every fdSelect
					// write inside the array.
					if (glyph0 > glyph1 || glyph1 > nGlyphs) {
						throw new FoFiBoundsException();
					}
					for (int glyph = glyph0; glyph < glyph1; ++glyph) {
						fdSelect[glyph] = fd;
					}
					glyph0 = glyph1;
				}
			} else {
				for (int i = 0; i < nGlyphs; ++i) {
					fdSelect[i] = 0;
				}
			}
		}
	}

	/**
	 * Charset offsets 0, 1 and 2 select built-in tables; any other value is the position of a
	 * custom charset whose glyph 0 is always given value 0.
	 */
	private void readCharset() throws FoFiBoundsException {
		if (topDict.charsetOffset == 0) {
			charset = FoFiEncodings.type1CISOAdobeCharset;
		} else if (topDict.charsetOffset == 1) {
			charset = FoFiEncodings.type1CExpertCharset;
		} else if (topDict.charsetOffset == 2) {
			charset = FoFiEncodings.type1CExpertSubsetCharset;
		} else {
			charset = new int[nGlyphs];
			for (int i = 0; i < nGlyphs; ++i) {
				charset[i] = 0;
			}
			int pos = topDict.charsetOffset;
			int fmt = getU8(pos++);
			if (fmt == 0) {

				// Format 0 lists one two-byte value per glyph, starting at glyph 1.
				for (int i = 1; i < nGlyphs; ++i) {
					charset[i] = getU16BE(pos);
					pos += 2;
				}
			} else if (fmt == 1) {
				// Format 1 is a list of ranges, each a two-byte first value and a one-byte count
				// of extra values; first 34 with count 2 gives the next three glyphs 34, 35, 36.
				for (int i = 1; i < nGlyphs;)

				{
					int first = getU16BE(pos);
					pos += 2;
					int nLeft = getU8(pos);
					pos += 1;
					// The i < nGlyphs test stops a range that runs past the last glyph; format 2
					// below differs only in having a two-byte count.
					for (int j = 0; j <= nLeft && i < nGlyphs; ++j, ++i) {
						charset[i] = first++;
					}
				}
			} else if (fmt == 2) {
				for (int i = 1; i < nGlyphs;)

				{
					int first = getU16BE(pos);
					pos += 2;
					int nLeft = getU16BE(pos);
					pos += 2;
					for (int j = 0; j <= nLeft && i < nGlyphs; ++j, ++i) {
						charset[i] = first++;
					}
				}
			}
		}
	}

	/**
	 * Encoding offsets 0 and 1 select the built-in standard and expert encodings; otherwise a
	 * custom 256-entry table is built in which unused codes stay null.
	 */
	private void buildEncoding() throws FoFiBoundsException {
		int i, j;
		if (topDict.encodingOffset == 0) {
			encoding = FoFiEncodings.type1StandardEncoding;
		} else if (topDict.encodingOffset == 1) {
			encoding = FoFiEncodings.type1ExpertEncoding;
		} else {
			encoding = new String[256];
			for (i = 0; i < 256; ++i) {
				encoding[i] = null;
			}
			int pos = topDict.encodingOffset;
			int fmt = getU8(pos++);
			int nCodes;
			// The low seven bits of the format byte choose the layout and the high bit flags a
			// trailing supplement list.
			if ((fmt & 0x7f) == 0) {
				// The code count covers glyphs 1 onward, so one is added to turn it into an
				// exclusive glyph bound, then clamped to the real glyph count.
				nCodes = getU8(pos++) + 1;
				if (nCodes > nGlyphs) {
					nCodes = nGlyphs;
				}
				for (int glyph = 1; glyph < nCodes; ++glyph, ++pos) {
					int code = getU8(pos);
					encoding[code] = getString(charset[glyph]);
				}
			} else if ((fmt & 0x7f) == 1) {
				// Format 1 assigns consecutive codes from first to consecutive glyphs; codes that
				// would reach 256 or more are skipped.
				int nRanges = getU8(pos++);
				int glyph = 1;
				for (i = 0; i < nRanges; ++i) {
					int first = getU8(pos++);
					int nLeft = getU8(pos++);
					for (j = 0; j <= nLeft && glyph < nGlyphs; ++glyph, ++first, ++j) {
						if (first < 256) {
							encoding[first] = getString(charset[glyph]);
						}
					}
				}
			}
			// Supplements pair extra codes with SIDs directly and are read from where the main
			// encoding data ended, overriding earlier entries for the same code.
			if ((fmt & 0x80) != 0) {
				int nSups = getU8(pos++);
				for (i = 0; i < nSups; ++i)

				{
					int code = getU8(pos++);
					int sid = getU16BE(pos);
					pos += 2;
					encoding[code] = getString(sid);
				}
			}
		}
	}

	/**
	 * Builds the name and code tables from the charset, then converts each glyph's charstring with
	 * the local subroutines of its Font DICT; the name table must exist before any charstring
	 * runs, because endchar's accent handling searches it.
	 */
	public void convertToPaths() {
		int maxCode;
		int gi;

		glyphNameTable = new String[nGlyphs];
		for (gi = 1; gi < nGlyphs; ++gi) {
			try {
				glyphNameTable[gi] = getString(charset[gi]);
			} catch (FoFiBoundsException e) {
				continue;
			}
		}

		// Starting at 255 keeps the table at least 256 entries long even for small charsets.
		maxCode = 255;
		for (int i = 1; i < nGlyphs; ++i) {
			if (charset[i] > maxCode) {
				maxCode = charset[i];
			}
		}
		maxCode += 1;
		charToGlyphTable = new int[maxCode];
		// If two glyphs share a charset value, the later glyph wins.
		for (int i = 1; i < nGlyphs; ++i) {
			charToGlyphTable[charset[i]] = i;
		}

		// setSize fills new slots with null, so a glyph whose charstring cannot be located or
		// yields no segments stays null.
		glyphs.setSize(nGlyphs);
		for (gi = 0; gi < nGlyphs; ++gi) {
			try {
				Type1CIndex privSubrs;
				try {
					// CID fonts pick the private dictionary through fdSelect; an out-of-range Font
					// DICT number is treated like a missing subroutine index.
					if (fdSelect != null) {
						int fd = fdSelect[gi];
						if (fd < 0 || fd >= privateDicts.length) {
							throw new FoFiBoundsException();
						}
						privSubrs = getIndex(privateDicts[fd].subrsOffset);
					} else {
						privSubrs = getIndex(privateDicts[0].subrsOffset);
					}
				} catch (FoFiBoundsException e) {
					// no usable local subrs: go on with an empty index
					privSubrs = new Type1CIndex();
				}

				 {
					// The glyph's charstring bytes come from the CharStrings INDEX at the same
					// glyph number.
					Type1CIndexVal val = getIndexVal(charStringsIdx, gi);
					GeneralPath path;
					path = cvtGlyphToPath(val.pos, val.len, privSubrs, true, false, null, 0, 0);
					glyphs.setElementAt(path, gi);
				}
			} catch (FoFiBoundsException e) {
			}
		}
	}

	/**
	 * Interprets a Type 2 charstring into path. top starts a fresh glyph; top false with flex
	 * false is used for endchar accent parts and resets the stack and hints with the pen placed at
	 * (glyphXA, glyphYA); flex true is used for subroutine calls and keeps all state so the
	 * subroutine continues the caller's stack and pen.
	 */
	private GeneralPath cvtGlyphToPath(int pos, int nBytes, Type1CIndex subrIdx, boolean top, boolean flex,
			GeneralPath path, int glyphXA, int glyphYA) {
		int x1, y1, x2, y2;
		int b0, b1, b2, b3;
		int cmd;
		double dx, dy;
		int i;
		int curPos;
		if (top) {
			path = new GeneralPath();
			path.setType(1);
			nOps = 0;
			nHints = 0;
			firstOp = true;
			openPath = false;
			this.xLoc = 0;
			this.yLoc = 0;
			xLocStart = 0;
			yLocStart = 0;
		} else {
			if (!flex) {
				nOps = 0;
				nHints = 0;
				openPath = false;
				xLoc = glyphXA;
				yLoc = glyphYA;
				xLocStart = xLoc;
				yLocStart = yLoc;
			}
		}

		curPos = pos;
		// Decoding stops at the end of this byte range; a read past the data ends the glyph but
		// keeps what was already drawn.
		while (curPos < pos + nBytes) {
			try {
				curPos = getOp(curPos, true);
			} catch (FoFiBoundsException e) {
				break;
			}
			// As in the DICT readers, numbers stay on the stack until an operator consumes them.
			if (ops[nOps - 1].isNum) {
				continue;
			}
			cmd = ops[--nOps].op;
			switch (cmd) {
			case 3: // vstem
				if (firstOp) {
					// Stem operators take pairs, so an odd operand count means the first operand
					// is the glyph width, which is dropped.
					skipGlyphWidth((nOps & 1) != 0);
					firstOp = false;
				}
				// Each pair of operands is one hint.
				nHints += nOps / 2;
				nOps = 0;
				break;

			case 23: // vstemhm
				if (firstOp) {
					skipGlyphWidth((nOps & 1) != 0);
					firstOp = false;
				}
				nHints += nOps / 2;
				nOps = 0;
				break;

			case 1: // hstem
				if (firstOp) {
					skipGlyphWidth((nOps & 1) != 0);
					firstOp = false;
				}
				nHints += nOps / 2;
				nOps = 0;
				break;
			case 18: // hstemhm
				if (firstOp) {
					skipGlyphWidth((nOps & 1) != 0);
					firstOp = false;
				}
				nHints += nOps / 2;
				nOps = 0;
				break;

			case 19: // hintmask
			case 20: // cntrmask
				if (firstOp) {
					skipGlyphWidth((nOps & 1) != 0);
					firstOp = false;
				}
				nHints += nOps / 2;
				// The mask has one bit per hint rounded up to whole bytes, so 10 hints skip 2
				// bytes; operands left before the mask count as implicit stem pairs first.
				curPos += (nHints + 7) >> 3;
				nOps = 0;
				break;

			// Operator 15 only drops a leading width if any operand precedes it, then clears the
			// stack.
			case 15:
				if (firstOp) {
					skipGlyphWidth(nOps > 0);
					firstOp = false;
				}
				nOps = 0;
				break;

			case 21: // rmoveto

				if (firstOp) {
					// rmoveto normally has 2 operands, so 3 means a width was supplied; hmoveto
					// and vmoveto use 2 for the same reason.
					skipGlyphWidth(nOps == 3);
					firstOp = false;
				}
				// A move ends the open subpath; it is closed with a line back to its start unless
				// the pen is already there.
				if (openPath) {
					if (xLoc != xLocStart || yLoc != yLocStart) {
						path.lineTo(xLocStart, yLocStart);
					}
					openPath = false;
				}
				if (nOps != 2) {}
				xLoc += (int) ops[0].num;
				yLoc += (int) ops[1].num;
				// The new subpath start is recorded, but moveTo is only emitted by the next
				// drawing operator.
				xLocStart = xLoc;
				yLocStart = yLoc;
				nOps = 0;
				break;
			case 22: // hmoveto
				if (firstOp) {
					skipGlyphWidth(nOps == 2);
					firstOp = false;
				}
				if (openPath) {
					if (xLoc != xLocStart || yLoc != yLocStart) {
						path.lineTo(xLocStart, yLocStart);
					}
					openPath = false;
				}
				if (nOps != 1) {}
				xLoc += (int) ops[0].num;
				xLocStart = xLoc;
				yLocStart = yLoc;
				nOps = 0;
				break;
			case 4: // vmoveto
				if (firstOp) {
					skipGlyphWidth(nOps == 2);
					firstOp = false;
				}
				if (openPath) {
					if (xLoc != xLocStart || yLoc != yLocStart) {
						path.lineTo(xLocStart, yLocStart);
					}
					openPath = false;
				}
				if (nOps != 1) {}
				yLoc += (int) ops[0].num;
				xLocStart = xLoc;
				yLocStart = yLoc;
				nOps = 0;
				break;
			case 5: // rlineto
				if (nOps < 2 || (nOps & 1) != 0) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				for (i = 0; i < nOps; i += 2) {
					xLoc += (int) ops[i].num;
					yLoc += (int) ops[i + 1].num;
					path.lineTo(xLoc, yLoc);
				}
				nOps = 0;
				openPath = true;
				break;
			case 6: // hlineto
				if (nOps < 1) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// Directions alternate, starting horizontal: hlineto 10 20 30 moves x by 10, y by
				// 20, then x by 30; zero deltas add no segment, and vlineto below starts vertical.
				for (i = 0; i < nOps; ++i) {
					if ((i & 1) == 0) {
						if ((int) ops[i].num != 0) {
							xLoc += (int) ops[i].num;
							path.lineTo(xLoc, yLoc);
						}
					} else {
						if ((int) ops[i].num != 0) {
							yLoc += (int) ops[i].num;
							path.lineTo(xLoc, yLoc);
						}
					}
				}
				nOps = 0;
				openPath = true;
				break;
			case 7: // vlineto
				if (nOps < 1) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				for (i = 0; i < nOps; ++i) {
					if ((i & 1) == 0) {
						if ((int) ops[i].num != 0) {
							yLoc += (int) ops[i].num;
							path.lineTo(xLoc, yLoc);
						}
					} else {
						if ((int) ops[i].num != 0) {
							xLoc += (int) ops[i].num;
							path.lineTo(xLoc, yLoc);
						}
					}
				}
				nOps = 0;
				openPath = true;
				break;
			case 8: // rrcurveto
				if (nOps < 6 || (nOps % 6) != 0) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// Each group of six operands is one curve: two control-point deltas and an
				// end-point delta, each relative to the previous point.
				for (i = 0; i < nOps; i += 6) {
					xLoc += (int) ops[i].num;
					yLoc += (int) ops[i + 1].num;
					x1 = xLoc;
					y1 = yLoc;
					xLoc += (int) ops[i + 2].num;
					yLoc += (int) ops[i + 3].num;
					x2 = xLoc;
					y2 = yLoc;
					xLoc += (int) ops[i + 4].num;
					yLoc += (int) ops[i + 5].num;
					path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				}
				nOps = 0;
				openPath = true;
				break;
			case 24: // rcurveline
				if (nOps < 8 || ((nOps - 2) % 6) != 0) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// All operands but the last two form curves; with 8 operands one curve is drawn
				// and the loop leaves i at 6 for the final line.
				for (i = 0; i < nOps - 2; i += 6) {
					xLoc += (int) ops[i].num;
					yLoc += (int) ops[i + 1].num;
					x1 = xLoc;
					y1 = yLoc;
					xLoc += (int) ops[i + 2].num;
					yLoc += (int) ops[i + 3].num;
					x2 = xLoc;
					y2 = yLoc;
					xLoc += (int) ops[i + 4].num;
					yLoc += (int) ops[i + 5].num;
					path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				}
				xLoc += (int) ops[i].num;
				yLoc += (int) ops[i + 1].num;
				path.lineTo(xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;
			case 25: // rlinecurve
				if (nOps < 8 || ((nOps - 6) % 2) != 0) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// All operands but the last six form lines; the last six make the closing curve.
				for (i = 0; i < nOps - 6; i += 2) {
					xLoc += (int) ops[i].num;
					yLoc += (int) ops[i + 1].num;
					path.lineTo(xLoc, yLoc);
				}
				xLoc += (int) ops[i].num;
				yLoc += (int) ops[i + 1].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[i + 2].num;
				yLoc += (int) ops[i + 3].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[i + 4].num;
				yLoc += (int) ops[i + 5].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;
			case 26: // vvcurveto
			case 27: // hhcurveto
				if (nOps < 4 || ((nOps % 4) != 0 && ((nOps - 1) % 4) != 0)) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				i = 0;
				// An odd count carries one extra leading delta: for vvcurveto the first curve also
				// moves in x, for hhcurveto also in y; the remaining groups of four are read from
				// index 5.
				if ((nOps % 2) == 1) {
					if (cmd == 26) {
						xLoc += (int) ops[0].num;
						yLoc += (int) ops[1].num;
					} else {
						yLoc += (int) ops[0].num;
						xLoc += (int) ops[1].num;
					}
					x1 = xLoc;
					y1 = yLoc;
					xLoc += (int) ops[2].num;
					yLoc += (int) ops[3].num;
					x2 = xLoc;
					y2 = yLoc;
					if (cmd == 26) {
						yLoc += (int) ops[4].num;
					} else {
						xLoc += (int) ops[4].num;
					}
					path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
					i = 5;
				}
				// Each group of four is delta along the main axis, a control delta pair, and the
				// end delta on the same axis.
				for (; i < nOps; i += 4) {
					if (cmd == 26) {
						yLoc += (int) ops[i].num;
					} else {
						xLoc += (int) ops[i].num;
					}
					x1 = xLoc;
					y1 = yLoc;
					xLoc += (int) ops[i + 1].num;
					yLoc += (int) ops[i + 2].num;
					x2 = xLoc;
					y2 = yLoc;
					if (cmd == 26) {
						yLoc += (int) ops[i + 3].num;
					} else {
						xLoc += (int) ops[i + 3].num;
					}
					path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				}
				nOps = 0;
				openPath = true;
				break;
			case 30: // vhcurveto
			case 31: // hvcurveto
				if (nOps < 4 || ((nOps % 4) != 0 && ((nOps - 1) % 4) != 0)) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// Curves alternate between starting vertical and horizontal: vhcurveto starts
				// vertical, hvcurveto horizontal, flipping every group of four. The loop stops
				// before a final five-operand group, whose extra operand gives the end point's
				// delta on the other axis.
				for (i = 0; i < nOps && i != nOps - 5; i += 4) {
					if ((cmd == 30 && (i % 8) == 0) || (cmd == 31 && (i % 8) != 0)) {
						yLoc += (int) ops[i].num;
						x1 = xLoc;
						y1 = yLoc;
						xLoc += (int) ops[i + 1].num;
						yLoc += (int) ops[i + 2].num;
						x2 = xLoc;
						y2 = yLoc;
						xLoc += (int) ops[i + 3].num;
						path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
					} else {
						xLoc += (int) ops[i].num;
						x1 = xLoc;
						y1 = yLoc;
						xLoc += (int) ops[i + 1].num;
						yLoc += (int) ops[i + 2].num;
						x2 = xLoc;
						y2 = yLoc;
						yLoc += (int) ops[i + 3].num;
						path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
					}
				}
				// Example: hvcurveto with 9 operands draws the first curve at i 0 starting
				// horizontally, then reaches i 4 equal to nOps-5, so this branch draws a
				// vertically starting curve that also uses ops[8] as its end x delta.
				if (i == nOps - 5) {
					if ((cmd == 30 && (i % 8) == 0) || (cmd == 31 && (i % 8) != 0)) {
						yLoc += (int) ops[i].num;
						x1 = xLoc;
						y1 = yLoc;
						xLoc += (int) ops[i + 1].num;
						yLoc += (int) ops[i + 2].num;
						x2 = xLoc;
						y2 = yLoc;
						xLoc += (int) ops[i + 3].num;
						yLoc += (int) ops[i + 4].num;
						path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
					} else {
						xLoc += (int) ops[i].num;
						x1 = xLoc;
						y1 = yLoc;
						xLoc += (int) ops[i + 1].num;
						yLoc += (int) ops[i + 2].num;
						x2 = xLoc;
						y2 = yLoc;
						yLoc += (int) ops[i + 3].num;
						xLoc += (int) ops[i + 4].num;
						path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
					}
				}
				nOps = 0;
				openPath = true;
				break;
			case 14: // endchar

				if (firstOp) {
					// endchar normally has 0 or 4 operands, so 1 or 5 mean a leading width.
					skipGlyphWidth(nOps == 1 || nOps == 5);
					firstOp = false;
				}
				if (openPath) {
					if (xLoc != xLocStart || yLoc != yLocStart) {
						path.lineTo(xLocStart, yLocStart);
					}
					openPath = false;
				}
				// Four operands place two glyphs from standard encoding codes: the base at ops[2]
				// drawn at the origin and the accent at ops[3] drawn offset by (ops[0], ops[1]),
				// both into the same path.
				if (nOps == 4) {
					// accented character built from two standard glyphs
					try {
						Type1CIndexVal val;
						b0 = (int) ops[nOps - 4].num;
						b1 = (int) ops[nOps - 3].num;
						b2 = (int) ops[nOps - 2].num;
						b3 = (int) ops[nOps - 1].num;
						// A code with no matching glyph makes findStdCharStringIndex return -1,
						// getIndexVal then throws, and the catch leaves whatever was drawn so far.
						val = getIndexVal(charStringsIdx, findStdCharStringIndex(b2));
						path = cvtGlyphToPath(val.pos, val.len, subrIdx, false, false, path, 0, 0);
						val = getIndexVal(charStringsIdx, findStdCharStringIndex(b3));
						path = cvtGlyphToPath(val.pos, val.len, subrIdx, false, false, path, b0, b1);
					} catch (Exception e) {
					}
				}
				nOps = 0;
				break;
			case 29: // callgsubr
				if (nOps >= 1) {
					// The topmost operand is popped as the subroutine number; the rest stay on the
					// shared stack as operands for the subroutine.
					int gsubrNum = gsubrBias + (int) ops[nOps - 1].num;
					--nOps;
					++subrDepth;
					try {
						Type1CIndexVal val = getIndexVal(gsubrIdx, gsubrNum);
						// Once the nesting limit is passed the call is skipped, while the finally
						// block still restores the depth.
						if (subrDepth <= type1CMaxSubrDepth) {
							cvtGlyphToPath(val.pos, val.len, subrIdx, false, true, path, 0, 0);
						}
					} catch (FoFiBoundsException e) {
					} finally {
						--subrDepth;
					}
				}
				break;
			case 10: // callsubr
				if (nOps >= 1) {
					int subrNum = (subrIdx.len < 1240 ? 107 : subrIdx.len < 33900 ? 1131 : 32768)
							+ (int) ops[nOps - 1].num;
					--nOps;
					++subrDepth;
					try {
						Type1CIndexVal val = getIndexVal(subrIdx, subrNum);
						if (subrDepth <= type1CMaxSubrDepth) {
							cvtGlyphToPath(val.pos, val.len, subrIdx, false, true, path, 0, 0);
						}
					} catch (Exception e) {
					} finally {
						--subrDepth;
					}
				}
				break;
			// No action is needed: the nested cvtGlyphToPath returns when its byte range is used
			// up.
			case 11: // return
				break;

			case 0x0c23: // flex
				if (nOps != 13) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				// Twelve deltas give two consecutive curves; a thirteenth operand is not used.
				xLoc += (int) ops[0].num;
				yLoc += (int) ops[1].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[2].num;
				yLoc += (int) ops[3].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[4].num;
				yLoc += (int) ops[5].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				xLoc += (int) ops[6].num;
				yLoc += (int) ops[7].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[8].num;
				yLoc += (int) ops[9].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[10].num;
				yLoc += (int) ops[11].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;
			case 0x0c24: // hflex1
				if (nOps != 9) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				xLoc += (int) ops[0].num;
				yLoc += (int) ops[1].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[2].num;
				yLoc += (int) ops[3].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[4].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				xLoc += (int) ops[5].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[6].num;
				yLoc += (int) ops[7].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[8].num;
				// The final y delta brings the curve back to the starting height: after adding ops
				// 1, 3 and 7 it subtracts their sum.
				yLoc -= (int) (ops[1].num + ops[3].num + ops[7].num);
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;
			case 0x0c22: // hflex
				if (nOps != 7) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				xLoc += (int) ops[0].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[1].num;
				yLoc += (int) ops[2].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[3].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				xLoc += (int) ops[4].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[5].num;
				// The second curve's control point drops back by the first curve's y delta, so
				// both the control point and end lie at the starting height.
				yLoc -= (int) ops[2].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[6].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;
			case 0x0c25: // flex1
				if (nOps != 11) {}
				if (!openPath) {
					path.moveTo(xLoc, yLoc);
					openPath = true;
				}
				xLoc += (int) ops[0].num;
				yLoc += (int) ops[1].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[2].num;
				yLoc += (int) ops[3].num;
				x2 = xLoc;
				y2 = yLoc;
				xLoc += (int) ops[4].num;
				yLoc += (int) ops[5].num;
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				xLoc += (int) ops[6].num;
				yLoc += (int) ops[7].num;
				x1 = xLoc;
				y1 = yLoc;
				xLoc += (int) ops[8].num;
				yLoc += (int) ops[9].num;
				x2 = xLoc;
				y2 = yLoc;
				// Sums of the five given points decide the orientation: with dx 100 and dy 20 the
				// last operand is an x delta and y returns to its start; otherwise it is a y delta
				// and x returns to its start.
				dx = ops[0].num + ops[2].num + ops[4].num + ops[6].num + ops[8].num;
				dy = ops[1].num + ops[3].num + ops[5].num + ops[7].num + ops[9].num;
				if (Math.abs(dx) > Math.abs(dy)) {
					xLoc += (int) ops[10].num;
					yLoc -= (int) dy;
				} else {
					xLoc -= (int) dx;
					yLoc += (int) ops[10].num;
				}
				path.curveTo(x1, y1, x2, y2, xLoc, yLoc);
				nOps = 0;
				openPath = true;
				break;

			// Unknown operators clear the stack so their operands are not taken by the next
			// operator.
			default:
				nOps = 0;
				break;
			}
		}
		// Only the top-level call closes off the path; a glyph with no segments becomes null.
		if (top) {
			if (path.getNumSegments() > 0) {
				path.finalize(0);
			} else {
				path = null;
			}
		}
		return path;
	}

	/**
	 * Drops ops[0] by shifting the rest down when a width operand is present.
	 */
	private void skipGlyphWidth(boolean oddArgs) {
		int i;
		if (oddArgs) {
			for (i = 1; i < nOps; ++i) {
				ops[i - 1] = ops[i];
			}
			--nOps;
		}
	}

	/**
	 * Decodes one DICT or charstring token at pos, pushes it onto ops if fewer than 49 are there,
	 * and returns the position after it. Codes 29 and 30 are numbers only in DICTs and 255 only in
	 * charstrings, because in charstrings 29 and 30 are operators.
	 */
	private int getOp(int pos, boolean charstring) throws FoFiBoundsException {
		int b0, b1, b2, b3;
		int x;
		StringBuffer tokenBuf;
		b0 = getU8(pos++);
		Type1COp op = new Type1COp();
		op.isNum = true;
		op.isFP = false;
		// Two-byte signed integer: bytes FF FE give 0xFFFE, sign-extended to -2.
		if (b0 == 28) {
			b1 = getU8(pos++);
			b0 = getU8(pos++);
			x = (b1 << 8) + b0;
			if ((x & 0x8000) != 0) {
				x |= 0xffff0000;
			}
			op.num = x;
		} else if (!charstring && b0 == 0x1d) {
			b1 = getU8(pos++);
			b2 = getU8(pos++);
			b3 = getU8(pos++);
			b0 = getU8(pos++);
			x = (((b1 << 8) + b2 << 8) + b3 << 8) + b0;
			if ((x & 0x80000000) != 0) {
				x |= 0;
			}
			op.num = x;
		} else if (!charstring && b0 == 0x1e) {
			// real number, packed as nibbles
			tokenBuf = new StringBuffer();
			// Each byte gives two nibbles; bytes E2 A2 5F decode to "-2.25". Reading stops at an
			// end nibble or after 64 characters.
			while (true) {
				b1 = getU8(pos++);
				b2 = b1 >> 4;
				b3 = b1 & 0xf;
				if (b2 == 0x0f) {
					break;
				}
				tokenBuf.append(nybChars[b2]);
				if (b2 == 0x0c) {
					tokenBuf.append('-');
				}
				if (b3 == 0x0f) {
					break;
				}
				tokenBuf.append(nybChars[b3]);
				if (b3 == 0x0c) {
					tokenBuf.append('-');
				}
				if (tokenBuf.length() >= 64) {
					break;
				}
			}
			// Text that does not parse as a number gives 0.
			try {
				op.num = Double.parseDouble(tokenBuf.toString());
			} catch (NumberFormatException e) {
				op.num = 0;
			}
			op.isFP = true;
		} else {
			// One-byte integers cover -107 to 107: byte 139 is 0 and byte 32 is -107.
			if (b0 >= 32 && b0 <= 246) {
				op.num = b0 - 139;
			} else if (b0 >= 247 && b0 <= 250) {
				// Two-byte positive integers from 108 to 1131: bytes 247 0 give 108, bytes 250 255
				// give 3*256+255+108 = 1131.
				op.num = ((b0 - 247) << 8) + getU8(pos++) + 108;
			} else if (b0 >= 251 && b0 <= 254) {
				// Mirror of the previous case for -108 to -1131.
				op.num = -((b0 - 251) << 8) - getU8(pos++) - 108;
			} else if (charstring && b0 == 255) {
				b0 = getU8(pos++);
				b1 = getU8(pos++);
				b2 = getU8(pos++);
				b3 = getU8(pos++);
				x = (((b0 << 8) + b1 << 8) + b2 << 8) + b3;
				if ((x & 0x80000000) != 0) {
					x |= 0;
				}
				// Charstring 16.16 fixed-point value: 0x00018000 gives 1.5.
				op.num = x / 65536.0;
				op.isFP = true;
			} else if (b0 == 12) {
				op.isNum = false;
				op.op = 0x0c00 + getU8(pos++);
			} else {
				op.isNum = false;
				op.op = b0;
			}
		}

		// Tokens beyond 49 are not stored; the returned position still moves past them.
		if (nOps < 49) {
			ops[nOps++] = op;
		}

		return pos;
	}

	/**
	 * Turns the operands on the stack into running sums written into arr, storing at most
	 * maxLength values and returning how many were written.
	 */
	private int getDeltaIntArray(int[] arr, int maxLength) {
		int x = 0;
		int nValues = nOps > maxLength ? maxLength : nOps;
		for (int i = 0; i < nValues; ++i) {
			x += (int) ops[i].num;
			arr[i] = x;
		}
		return nValues;
	}

	/**
	 * Same running-sum decoding as getDeltaIntArray, but kept as doubles.
	 */
	private int getDeltaFPArray(double[] arr, int maxLength) {
		int nValues = nOps > maxLength ? maxLength : nOps;
		double x = 0.0;
		for (int i = 0; i < nValues; ++i) {
			x += ops[i].num;
			arr[i] = x;
		}
		return nValues;
	}

	/**
	 * Looks up the standard encoding name for stdCode and returns the first glyph whose charset
	 * string has that name, or -1 if none matches or a string lookup fails.
	 */
	public int findStdCharStringIndex(int stdCode) {
		String name = FoFiEncodings.type1StandardEncoding[stdCode];
		try {
			// glyphNameTable only supplies the glyph count, so this works once convertToPaths has
			// allocated it.
			for (int i = 0; i < glyphNameTable.length; i++) {
				if (name.compareTo(getString(charset[i])) == 0) {
					return i;
				}
			}
		} catch (FoFiBoundsException e) {
			return -1;
		}
		return -1;
	}

	/**
	 * Returns null for fonts whose first Top DICT operator is not 0x0c1e; otherwise maps each CID
	 * in the charset to its glyph number.
	 */
	public int[] getCIDToGIDMap() {
		int[] map;

		int i;
		if (topDict.firstOp != 0x0c1e) {
			map = null;
		} else {
			int nCIDs = 0;
			for (i = 0; i < nGlyphs; ++i) {
				if (charset[i] > nCIDs) {
					nCIDs = charset[i];
				}
			}
			// The map covers CIDs 0 through the largest one; charset 0, 5, 2 gives length 6 with
			// map[5]=1, map[2]=2 and all unmapped CIDs 0.
			map = new int[nCIDs + 1];
			Arrays.fill(map, 0);
			for (i = 0; i < nGlyphs; ++i) {
				map[charset[i]] = i;
			}
		}
		return map;
	}

	/**
	 * Returns null when the file cannot be read or parse fails.
	 */
	public static FoFiType1C load(String fileName) {
		byte[] fileA = readFile(fileName);
		if (fileA == null) {
			return null;
		}
		FoFiType1C ff = new FoFiType1C(fileA, fileA.length);
		if (!ff.parse()) {
			return null;
		}
		return ff;
	}

	/**
	 * Same as load but for bytes already in memory, using the first lenA bytes.
	 */
	public static FoFiType1C make(byte[] fileA, int lenA) {
		FoFiType1C ff = new FoFiType1C(fileA, lenA);
		if (!ff.parse()) {
			return null;
		}
		return ff;
	}

	public String[] getEncoding() {
		return encoding;
	}

	public String getName() {
		return name;
	}
}
