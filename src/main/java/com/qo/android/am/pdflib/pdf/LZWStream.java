package com.qo.android.am.pdflib.pdf;

/**
 * LZW filter<br>
 * <br>
 */
class LZWStream extends FilterStream
{
	private StreamPredictor pred;	// predictor
	
	private int early;				// early parameter
	
	private boolean eof;			// true if at eof
	
	private int inputBuf;			// input buffer
	
	private int inputBits;			// number of bits in input buffer
	
	// decoder tables
	private LZWDecodeTab table;
	
	private int nextCode;			// next code to be used
	
	private int nextBits;			// number of bits in next code
	
	private byte[] seqBuf;			// buffer for current sequence
	
	private int seqLength;			// length of current sequence
	
	private int seqIndex;			// index into current sequence
	
	private int prevCode;			// previous code used in stream
	
	private byte newChar;			// next char to be added to table
	
	private boolean first;			// first code after a table clear
	
	/**
	 * Twelve-bit codes end at 4095. The extra slot lets nextCode reach 4096 before the overflow
	 * check resets the table. seqBuf has the same size, which bounds the longest sequence.
	 */
	private static final int LZW_TABLE_SIZE = 4097;
	
	private static final int LZW_CLEAR_TABLE = 0x100;
	
	private static final int LZW_EOD = 0x101;

	/**
	 * Predictor 1 means none. A predictor that reports not ok is dropped, and bytes are returned
	 * as LZW yields them.
	 */
	LZWStream(PDFStream strA, int predictor, int columns, int colors, int bits, int earlyA)
	{
		super(strA);

		table = new LZWDecodeTab();
		seqBuf = new byte[LZW_TABLE_SIZE];

		if (predictor != 1) {
			pred = new StreamPredictor(this, predictor, columns, colors, bits);

			if (!pred.isOk()) {
				pred = null;
			}
		} else {
			pred = null;
		}

		early = earlyA;
		
		eof = false;
		inputBits = 0;
		clearTable();
	}

	private void clearTable()
	{
		// Codes 0 to 255 are literals, 256 clears and 257 ends, so new entries start at 258 with
		// 9-bit codes.
		nextCode = 0x102; //258
		nextBits = 9;
		seqLength = 0;
		seqIndex = 0;
		first = true;
	}

	private int getCode()
	{
		// fill the input buffer until it holds a whole code
		while (inputBits < nextBits) {
			int c = str.getChar();
			if (c == -1) {
				return -1;
			}
			inputBuf = (inputBuf << 8) | (c & 0xff);
			inputBits += 8;
		}
		int code = (inputBuf >>> (inputBits - nextBits)) & ((1 << nextBits) - 1);
		inputBits -= nextBits;
		return code;
	}

	private boolean processNextCode()
	{
		int code;
		int i;

		//--- read the next code
		while (true) {
			code = getCode();
			// Repeated clear codes are all consumed before a data code is taken.
			if (code == -1 || code == LZW_EOD) {
				eof = true;
				return false;
			}
			if (code != LZW_CLEAR_TABLE) {
				break;
			}
			clearTable();
		}

		//--- process the next code
		if (nextCode >= LZW_TABLE_SIZE) {
			PDFError.error(getPos(), "Bad LZW stream - expected clear-table code");
			clearTable();
		}
		
		// length of the new table entry: previous sequence plus one char
		int nextLength = seqLength + 1;
		if (code < 256) {
			seqBuf[0] = (byte)code;
			seqLength = 1;
		} else if (code < nextCode) {
			// Walks the prefix chain from the last byte back, filling seqBuf from the end. The
			// final head is a literal byte.
			seqLength = table.length[code];
			i = seqLength - 1;
			int c = code;
			for (; i > 0; --i) {
				seqBuf[i] = table.tail[c];
				c = table.head[c];
			}
			seqBuf[0] = (byte)c;
		} else if (code == nextCode) {
			// The code is not in the table yet. It stands for the previous sequence plus that
			// sequence's first byte, and seqBuf still holds the previous sequence.
			seqBuf[seqLength] = newChar;
			++seqLength;
		} else {
			PDFError.error(getPos(), "Bad LZW stream - unexpected code");
			eof = true;
			return false;
		}
		newChar = seqBuf[0];
		// The first code after a clear has no predecessor, so no entry is added.
		if (first) {
			first = false;
		} else {
			table.length[nextCode] = nextLength;
			table.head[nextCode] = prevCode;
			table.tail[nextCode] = newChar;
			++nextCode;
			// With early 1, the width grows one code sooner: at nextCode 511 instead of 512. The
			// width never exceeds 12 bits.
			if (nextCode + early == 0x200) {	//512
				nextBits = 10;
			} else if (nextCode + early == 0x400) { //1024
				nextBits = 11;
			} else if (nextCode + early == 0x800) { //2048
				nextBits = 12;
			}
		}
		prevCode = code;
		seqIndex = 0;
		return true;
	}

	@Override
	int getChar()
	{
		return (pred != null)
				? pred.getChar()
				: (eof || (seqIndex >= seqLength && !processNextCode()))
					? -1
					: (seqBuf[seqIndex++] & 0xff);
	}

	@Override
	String getPSFilter(int psLevel, String indentA)
	{
		String s;
		// Null means no PostScript equivalent: level 1 has no LZWDecode, and the predictor is not
		// expressed.
		if (psLevel < 2 || pred != null) {
			return null;
		}
		if ((s = str.getPSFilter(psLevel, indentA)) == null) {
			return null;
		}
		s += indentA + "<< ";
		// EarlyChange defaults to 1 in PostScript, so only 0 needs writing.
		if (early == 0) {
			s += "/EarlyChange 0 ";
		}
		s += ">> /LZWDecode filter\n";
		return s;
	}

	@Override
	int getRawChar()
	{
		return (eof || (seqIndex >= seqLength && !processNextCode()))
					? -1
					: (seqBuf[seqIndex++] & 0xff);
	}

	@Override
	boolean isBinary(boolean last)
	{
		return str.isBinary(true);
	}

	@Override
	int lookChar()
	{
		return (pred != null)
				? pred.lookChar()
				: (eof || (seqIndex >= seqLength && !processNextCode()))
					? -1
					: (seqBuf[seqIndex] & 0xff);
	}

	@Override
	void reset()
	{
		// Restarts decoding from the first byte of the source with an empty table.
		str.reset();
		eof = false;
		inputBits = 0;
		clearTable();
	}
	
	private static class LZWDecodeTab
	{
		int[] length;		// length of string
		
		int[] head;			// code of the prefix string
		
		byte[] tail;		// last byte
		
		LZWDecodeTab()
		{
			length = new int[LZW_TABLE_SIZE];
			head = new int[LZW_TABLE_SIZE];
			tail = new byte[LZW_TABLE_SIZE];
		}
	}
}
