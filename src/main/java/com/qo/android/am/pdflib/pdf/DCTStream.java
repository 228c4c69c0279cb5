/*
 * Decodes a DCT-compressed (JPEG-style) image stream that wraps another stream and yields 8-bit
 * component samples. reset() calls readHeader, which dispatches markers to the frame, table,
 * restart and application-block readers until a scan header is parsed. It then derives the MCU
 * size and picks a colour transform. Progressive streams, and streams whose scan omits some
 * components, are decoded scan by scan into the whole-image frameBuf and then finished by
 * decodeImage. Interleaved baseline streams are decoded one MCU row at a time into rowBuf, on
 * demand, from getChar, lookChar, readLine or the 1/8-scale readLineDown8. Every path shares the
 * bit reader state (inputBuf, inputBits), the restart state and the per-component DC predictors,
 * and reset or readInfo must run before any samples are read.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Arrays;

//------------------------------------------------------------------------
// DCTStream
//------------------------------------------------------------------------

class DCTStream extends FilterStream {
    /**
     * Image width and height in samples, taken from the frame header.
     */
    private int width;
	private int height;
    /**
     * MCU size in pixels: 8 times the largest horizontal and vertical sampling factor over all
     * components. For example, factors 2x2 for one component and 1x1 for the others give a 16x16
     * MCU.
     */
    private int mcuWidth;
	private int mcuHeight;
    private int numComps;
	/**
	 * Only the first numComps slots are used. Each slot keeps its component's id, sampling
	 * factors, quantization table selector and running DC predictor.
	 */
	private CompInfo[] compInfo = new CompInfo[4];
	/**
	 * Holds the most recently parsed scan header; each readScanInfo call overwrites it.
	 */
	private ScanInfo scanInfo = new ScanInfo();
	/**
	 * Set by whichever frame-header reader ran. Together with interleaved, it selects the
	 * whole-image path or the MCU-row path in reset and the read methods.
	 */
	boolean progressive;
	/**
	 * True when the current scan codes every frame component.
	 */
	boolean interleaved;
    /**
     * Width and height rounded up to whole MCUs. bufWidth is the row stride of frameBuf and the
     * length of every rowBuf row.
     */
    private int bufWidth;
	private int bufHeight;
	/**
	 * One plane per component, bufWidth*bufHeight ints. It holds DCT coefficients while scans are
	 * read, and 8-bit samples once decodeImage has run.
	 */
	private int[][] frameBuf;
    /**
     * Tables are stored in natural row-major order, because readQuantTables writes through
     * dctZigZag.
     */
    private short[][] quantTables = new short[4][64];
	private int numQuantTables;
	/**
	 * Indexed directly by the 0-3 selectors in scanInfo. The counters only record the highest
	 * index seen.
	 */
	private HuffTable[] dcHuffTables = new HuffTable[4];
	private int numDCHuffTables;
	private HuffTable[] acHuffTables = new HuffTable[4];
    private int numACHuffTables;
    /**
     * Indexed [component][row within the current MCU row][x]. 32 rows covers the largest MCU
     * height allowed by checkCompInfo (4 x 8). reset allocates only mcuHeight rows per component.
     */
    private int[][][] rowBuf = new int[4][32][];
	/**
	 * Read cursor for getChar: the component advances first, then x, then y.
	 */
	private int comp;
    private int x;
	private int y;

    private int restartInterval;
	/**
	 * inputBuf is the byte the bit reader is consuming and inputBits is the count of its bits not
	 * yet read. A count of zero makes readBit fetch a new byte.
	 */
	private int inputBuf;
	private int inputBits;
	/**
	 * Maps a position in zigzag order to a row-major index in the 8x8 block. For example, zigzag
	 * position 2 is index 8 (row 1, column 0), and position 3 is index 16.
	 */
	private static final int[] dctZigZag = new int[] {
        0, 1, 8, 16, 9, 2, 3, 10,
		17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34,
		27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36,
		29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46,
		53, 60, 61, 54, 47, 55, 62, 63
    };
    /**
     * Row inside the current MCU row on the interleaved path. A value of mcuHeight or more means
     * the next MCU row must be decoded before any sample is returned.
     */
    private int dy;
    /**
     * restartCtr counts the MCUs left before the next restart marker is due. restartMarker is the
     * code expected next and cycles from 0xd0 through 0xd7.
     */
    private int restartCtr;
	private int restartMarker;
    /**
     * In a progressive AC scan, the number of following blocks that carry no new coefficients and
     * only refinement bits.
     */
    private int eobRun;
	private boolean gotJFIFMarker;
	private boolean gotAdobeMarker;
	/**
	 * -1 asks readInfo or reset to choose from the headers. 0 disables colour conversion. A
	 * nonzero value enables the conversion blocks in readMCURow, readMCURowDown8 and decodeImage.
	 */
	private int colorXform;
    /**
     * The clip table maps x in [-256, 512) to x clamped to [0, 255], at index x + 256. For
     * example, -5 gives 0, 100 gives 100 and 300 gives 255.
     */
    private static final int dctClipOffset = 256;
    private static int[] dctClip = new int[2 * 256 + dctClipOffset];
    /**
     * Becomes true once the static table has been filled, so later instances reuse it.
     */
    private static boolean dctClipInit = false;
    /**
     * Each trigonometric constant is its value scaled by 4096. For example, 4017/4096 is about
     * 0.981, and 5793/4096 is about 1.414.
     */
    private static final int dctCos1 = 4017; // cos(pi/16)
    private static final int dctSin1 = 799; // sin(pi/16)
    private static final int dctCos3 = 3406; // cos(3*pi/16)
    private static final int dctSin3 = 2276; // sin(3*pi/16)
    private static final int dctCos6 = 1567; // cos(6*pi/16)
    private static final int dctSin6 = 3784; // sin(6*pi/16)
    private static final int dctSqrt2 = 5793; // sqrt(2)
    private static final int dctSqrt1d2 = 2896; // sqrt(2) / 2
    // YCbCr -> RGB coefficients, 16.16 fixed point
    private static final int dctCrToR = 91881;
    /**
     * Each colour coefficient is its factor times 65536. For example, 91881/65536 is about 1.402
     * and -22553/65536 is about -0.344.
     */
    private static final int dctCbToG = -22553;
    private static final int dctCrToG = -46802;
    private static final int dctCbToB = 116130;

    /**
     * n becomes the initial colorXform, and -1 defers the choice to the headers. Huffman tables
     * are allocated fresh here. rowBuf and frameBuf rows stay null until reset allocates the
     * buffers the chosen path needs.
     */
    DCTStream(PDFStream pdfStream, int n) {
        super(pdfStream);
        dcHuffTables = new HuffTable[4];
        acHuffTables = new HuffTable[4];
        frameBuf = new int[4][];

        colorXform = n;
        progressive = interleaved = false;
        numComps = 0;
		y = 0;
		x = 0;
        comp = 0;
        dy = 0;
        mcuWidth = mcuHeight = 0;
		height = 0;
		width = 0;

        for (int i = 0; i < 4; i++) {
            compInfo[i] = new CompInfo();
            dcHuffTables[i] = new HuffTable();
            acHuffTables[i] = new HuffTable();

            for (int j = 0; j < 32; ++j) {
                rowBuf[i][j] = null;
            }
            frameBuf[i] = null;
        }

        // setup clipping table
        if (!dctClipInit) {
            // The three ranges fill all 768 entries, covering indices -256 to 511 once the offset
            // is added.
            for (int i = -256; i < 0; ++i) {
                dctClip[i + dctClipOffset] = 0;
            }

            for (int i = 0; i < 256; ++i) {
                dctClip[i + dctClipOffset] = i;
            }

            for (int i = 256; i < 512; ++i) {
                dctClip[i + dctClipOffset] = 255;
            }

            dctClipInit = true;
        }
    }

    /**
     * Parses the headers only, to report the colour transform. The stream is rewound before and
     * after, so a later reset starts from the beginning. It returns -1 if the headers cannot be
     * read, otherwise the chosen colorXform.
     */
    int readInfo() {
        str.reset();
        progressive = interleaved = false;
        height = 0;
        width = 0;

        numComps = 0;
        numQuantTables = 0;
        numDCHuffTables = 0;
        numACHuffTables = 0;
        gotJFIFMarker = false;
        gotAdobeMarker = false;
        restartInterval = 0;

		// read headers
        if (!readHeader()) {
			// Setting y to height makes lookChar and getChar report end of data with -1.
			y = height;
            return -1;
        }

        // compute page size
        if (numComps == 1) {
            // A single-component image is treated as 1x1 sampled whatever the header says, so its
            // MCU is 8x8.
            compInfo[0].hSample = compInfo[0].vSample = 1;
        }
        mcuWidth = compInfo[0].hSample;
		mcuHeight = compInfo[0].vSample;
        for (int i = 1; i < numComps; ++i) {
            if (compInfo[i].hSample > mcuWidth) {
                mcuWidth = compInfo[i].hSample;
            }
            
            if (compInfo[i].vSample > mcuHeight) {
                mcuHeight = compInfo[i].vSample;
            }
        }
        mcuWidth *= 8;
        // The factors become pixel sizes. For example, a largest factor of 2 gives 16.
        mcuHeight *= 8;
        
        // figure out color transform
		if (colorXform == -1) {
            // Three components with the five-byte APP0 signature give 1. Component ids spelling
            // RGB give 0, and any other three-component image gives 1. Other component counts give
            // 0. This runs only while colorXform is still -1, so a value set by readAdobeMarker or
            // the constructor is kept.
            if (numComps == 3) {
                if (gotJFIFMarker) {
                    colorXform = 1;
                } else if (compInfo[0].id == 82 && compInfo[1].id == 71 && compInfo[2].id == 66) // ASCII "RGB"
				{
                    colorXform = 0;
                } else {
                    colorXform = 1;
                }
            } else {
                colorXform = 0;
            }
		}

        // Rewinds so the next reset reparses from the start.
        str.reset();
        return colorXform;
    }

    @Override
    void reset() {
        // Full decoder setup. It repeats readInfo's header parsing and derivations, then checks
        // the sampling, allocates buffers and, on the whole-image path, decodes every scan at
        // once. Any failure leaves y == height, so reads return end of data.
        str.reset();
        progressive = interleaved = false;
        height = 0;
        width = 0;
        numComps = 0;
        numQuantTables = 0;
        numDCHuffTables = 0;
        numACHuffTables = 0;
        gotJFIFMarker = false;
        gotAdobeMarker = false;
        restartInterval = 0;
        
        // read headers
        if (!readHeader()) {
            y = height;
            return;
        }

        // compute page size
        if (numComps == 1) {
            compInfo[0].hSample = compInfo[0].vSample = 1;
        }
        mcuWidth = compInfo[0].hSample;
		mcuHeight = compInfo[0].vSample;
        for (int i = 1; i < numComps; ++i) {
            if (compInfo[i].hSample > mcuWidth) {
                mcuWidth = compInfo[i].hSample;
            }
            
            if (compInfo[i].vSample > mcuHeight) {
                mcuHeight = compInfo[i].vSample;
            }
        }
        mcuWidth *= 8;
        mcuHeight *= 8;
		
        // figure out color transform
		if (colorXform == -1) {
            if (numComps == 3) {
                if (gotJFIFMarker) {
                    colorXform = 1;
                } else if (compInfo[0].id == 82 && compInfo[1].id == 71 && compInfo[2].id == 66) // ASCII "RGB"
				{
                    colorXform = 0;
                } else {
                    colorXform = 1;
                }
            } else {
                colorXform = 0;
            }
		}

        for (int i = 0; i < numComps; ++i) {
            // Each component's block spacing must be a whole multiple of 8 pixels. For example,
            // factors 3 and 2 give mcuWidth 24, and 24/2 = 12 fails the check.
            if ((mcuWidth / compInfo[i].hSample) % 8 != 0 || (mcuHeight / compInfo[i].vSample) % 8 != 0) {
                PDFError.error(getPos(), "Bad DCT sampling factor");
                y = height;
                return;
            }
        }

        // Progressive scans revisit blocks, and non-interleaved scans cover one component at a
        // time, so the whole image has to stay in memory.
        if (progressive || !interleaved) {
            // allocate a buffer for the whole image
            bufWidth = ((width + mcuWidth - 1) / mcuWidth) * mcuWidth;
            // Rounds up to whole MCUs. For example, width 100 with a 16-pixel MCU gives 112.
            bufHeight = ((height + mcuHeight - 1) / mcuHeight) * mcuHeight;
            // The product is checked in long arithmetic, so the int array size below cannot
            // overflow.
            if ((long) bufWidth * bufHeight > Integer.MAX_VALUE) {
                PDFError.error(getPos(), "Bad DCT image size");
                y = height;
                return;
            }
            for (int i = 0; i < numComps; ++i) {
                frameBuf[i] = new int[bufWidth * bufHeight];
                // The planes start at zero because readScan adds progressive passes onto the
                // stored coefficients.
                Arrays.fill(frameBuf[i], 0);
            }
            
            // read the image data
            do {
                // Each scan starts with a fresh bit buffer, fresh DC predictors, a zero EOB run
                // and marker 0xd0 expected. The loop ends when readHeader returns false, which
                // happens at the end marker or on an error.
                restartMarker = 0xd0;
                restart();
                readScan();
            } while (readHeader());

			// decode
			decodeImage();
			
			// initialize counters
			comp = 0;
            // Cursor back to the first sample of the decoded frame.
            x = 0;
            y = 0;
        } else {
            // initialize counters
            comp = 0;
            x = 0;
            y = 0;
            // Starting dy at mcuHeight forces the first read to decode an MCU row.
            dy = mcuHeight;
            
            // allocate a buffer for one row of MCUs
            bufWidth = ((width + mcuWidth - 1) / mcuWidth) * mcuWidth;
            
            // Only mcuHeight rows are allocated per component, and readMCURow never writes past
            // them.
            for (int i = 0; i < numComps; ++i) {
                for (int j = 0; j < mcuHeight; ++j) {
                    rowBuf[i][j] = new int[bufWidth];
                }
            }
            
            // initialize counters
            restartMarker = 0xd0;
            // Loads restartCtr from the interval and clears the predictors before the first MCU.
            restart();
		}
	}

    @Override
    int lookChar() {
        // Returns the next sample without advancing the cursor. On the row path it may decode the
        // next MCU row first, but it resets dy, so a following getChar reads the same value.
        if (y >= height) {
            return -1;
        } else if (!progressive && interleaved) {
            if (dy >= mcuHeight) {
                if (!readMCURow()) {
                    y = height;
                    return -1;
                }
                comp = 0;
                x = 0;
                dy = 0;
            }
            return rowBuf[comp][dy][x] & 0xff;
        } else {
            // On the whole-image path, decodeImage has already reduced the stored values to 8
            // bits.
            return frameBuf[comp][y * bufWidth + x];
        }
    }

    @Override
    int getChar() {
        // Samples come component-interleaved in raster order. For example, with 3 components the
        // first three calls return components 0, 1 and 2 of pixel (0,0), and the fourth returns
        // component 0 of pixel (1,0).
        if (y >= height) {
            return -1;
        } else if (!progressive && interleaved) {
            if (dy >= mcuHeight) {
                if (!readMCURow()) {
                    y = height;
                    return -1;
                }
                comp = 0;
                x = 0;
                dy = 0;
            }
            int c = rowBuf[comp][dy][x] & 0xff;
            // Moves to the next component, then the next pixel, then the next row. dy follows y
            // only on the row path.
            if (++comp == numComps) {
                comp = 0;
                if (++x == width) {
                    x = 0;
                    ++y;
                    ++dy;
                    // After the last sample, the trailing marker is consumed.
                    if (y == height) {
                        readTrailer();
                    }
                }
            }
            return c;
        } else {
            int c = frameBuf[comp][y * bufWidth + x] & 0xff;
            if (++comp == numComps) {
                comp = 0;
                if (++x == width) {
                    x = 0;
                    ++y;
                }
            }
            return c;
        }
    }

    /**
     * Fills line[0..width-1] with opaque packed pixels, taking components 0, 1 and 2 of row dy as
     * the high, middle and low bytes. It does anything only on the interleaved baseline path and
     * while rows remain, and it uses a local x, so getChar's cursor is left untouched.
     */
    void readLine(int[] line) {
        if (y < height && !progressive && interleaved) {
            if (dy >= mcuHeight) {
                if (!readMCURow()) {
                    y = height;
                    return;
                }
                dy = 0;
            }

            for (int x = 0; x < width; ++x) {
                // For example, samples 0x12, 0x34 and 0x56 give 0xff123456.
                line[x] = 0xff000000 | (rowBuf[0][dy][x] << 16 & 0xff0000) | (rowBuf[1][dy][x] << 8 & 0xff00) | (rowBuf[2][dy][x] & 0xff);
            }

			++y;
            ++dy;
            if (y >= height) {
                readTrailer();
            }
        }
    }    

    /**
     * Produces a 1/8-scale row: one pixel for every 8th source column of row dy, then y and dy
     * advance by 8. For example, width 20 samples columns 0, 8 and 16 and writes 3 pixels.
     */
    void readLineDown8(int[] line) {
        if (y < height && !progressive && interleaved) {
            if (dy >= mcuHeight) {
                // readMCURowDown8 fills only the rows and columns at multiples of 8 inside the MCU
                // row, which are exactly the positions read here.
                if (!readMCURowDown8()) {
                    y = height;
                    return;
                }
                dy = 0;
            }
            
            int x1 = 0, i = 0;
            while (x1 < width) {
                line[i] = 0xff000000 | (rowBuf[0][dy][x1] << 16 & 0xff0000) | (rowBuf[1][dy][x1] << 8 & 0xff00) | (rowBuf[2][dy][x1] & 0xff);
                x1 += 8;
                ++i;
            }
            
            y += 8;
            dy += 8;
            if (y >= height) {
                readTrailer();
            }
        }
    }

    @Override
	String getPSFilter(int i, String s) {
        // Levels below 2 return null. Otherwise the DCTDecode filter text is appended to the
        // wrapped stream's filter string, with s placed between them, and a null from the wrapped
        // stream is passed on.
        if (i < 2) {
            return null;
        } else {
            String psFilter = str.getPSFilter(i, s);
            return psFilter == null ? null : psFilter + s + "<< >> /DCTDecode filter\n";
        }
    }

    @Override
    boolean isBinary(boolean last) {
        // Whatever last is, the wrapped stream is asked with true.
        return str.isBinary(true);
    }

    // underlying undecoded stream

	PDFStream getRawStream() {
		// Returns the wrapped stream, whose bytes are still DCT-encoded.
		return str;
    }

    /**
     * Reads markers until a scan header has been parsed, then returns true with scanInfo ready for
     * readScan or readMCURow. It returns false at the end marker, on an unknown marker, or when a
     * segment reader fails.
     */
    private boolean readHeader() {
        boolean doScan = false;

        do {
            int c = readMarker();
            int n;
            int i;
            switch (c) {
                // Both frame-header codes go to the baseline reader.
                case 0xc0:
                case 0xc1:
                    if (!readBaselineSOF()) {
                        return false;
                    }
                    break;
                case 0xc2:
                    if (!readProgressiveSOF()) {
                        return false;
                    }
                    break;
                case 0xc4:
                    if (!readHuffmanTables()) {
                        return false;
                    }
                    break;
                // This marker has no payload.
                case 0xd8:
                    break;
				case 0xd9:
                    return false;
				case 0xda:
                    if (!readScanInfo()) {
                        return false;
                    }
                    doScan = true;
                    break;
				case 0xdb:
                    if (!readQuantTables()) {
                        return false;
                    }
                    break;
				case 0xdd:
                    if (!readRestartInterval()) {
                        return false;
                    }
                    break;
                case 0xe0:
                    if (!readJFIFMarker()) {
                        return false;
                    }
                    break;
				case 0xee:
                    if (!readAdobeMarker()) {
                        return false;
                    }
                    break;
                // readMarker passes -1 through when the stream runs out.
                case -1:
                    PDFError.error(getPos(), "Bad DCT header");
                    return false;
                default:
                    // Other codes from 0xe0 up are skipped using their length field, which counts
                    // itself. For example, length 16 skips 14 bytes. Unlisted codes below 0xe0 are
                    // rejected.
                    if (c >= 0xe0) {
                        n = read16() - 2;
                        for (i = 0; i < n; ++i) {
                            str.getChar();
                        }
                    } else {
                        PDFError.error(getPos(), "Unknown DCT marker <" + Integer.toHexString(c) + ">");
                        return false;
                    }
                    break;
            }
        } while (!doScan);
		return true;
    }

    /**
     * Reads precision, height, width, component count and one (id, sampling, quant selector)
     * triple per component. The segment length is read but not used. height and width are stored
     * before any check, so a failed read can leave them set.
     */
    private boolean readBaselineSOF() {
		read16(); // length
        int prec = str.getChar();
        height = read16();
        width = read16();
        numComps = str.getChar();
        // The component arrays have four slots.
        if (numComps <= 0 || numComps > 4) {
            PDFError.error(getPos(), "Bad number of components in DCT stream");
			numComps = 0;
            return false;
        }

        if (prec != 8) {
			PDFError.error(getPos(), "Bad DCT precision " + prec);
            return false;
		}

        int sampling;
		for (int i = 0; i < numComps; ++i) {
            compInfo[i].id = str.getChar();
            sampling = str.getChar();
            // The high nibble is horizontal sampling and the low nibble vertical. For example,
            // 0x21 gives h=2, v=1.
            compInfo[i].hSample = (sampling >>> 4) & 0xf;
			compInfo[i].vSample = sampling & 0xf;
			compInfo[i].quantTable = str.getChar();
		}

        if (!checkCompInfo()) {
            return false;
        }

        progressive = false;
        return true;
    }

    /**
     * Same layout and checks as readBaselineSOF, but it marks the stream progressive.
     */
    private boolean readProgressiveSOF() {
		read16(); // length
        int prec = str.getChar();
        height = read16();
        width = read16();
        numComps = str.getChar();

        if (numComps <= 0 || numComps > 4) {
            PDFError.error(getPos(), "Bad number of components in DCT stream");
			numComps = 0;
            return false;
        }

        if (prec != 8) {
			PDFError.error(getPos(), "Bad DCT precision " + prec);
            return false;
		}

        int sampling;
		for (int i = 0; i < numComps; ++i) {
            compInfo[i].id = str.getChar();
            sampling = str.getChar();
            compInfo[i].hSample = (sampling >>> 4) & 0xf;
			compInfo[i].vSample = sampling & 0xf;
			compInfo[i].quantTable = str.getChar();
		}

        if (!checkCompInfo()) {
            return false;
        }

        progressive = true;
        return true;
    }

    /**
     * Sampling factors must be 1-4, which caps the MCU at 32x32 to match rowBuf, and quant
     * selectors must be 0-3 to index quantTables.
     */
    private boolean checkCompInfo() {
        for (int i = 0; i < numComps; ++i) {
            if (compInfo[i].hSample < 1 || compInfo[i].hSample > 4 || compInfo[i].vSample < 1 || compInfo[i].vSample > 4) {
                PDFError.error(getPos(), "Bad DCT sampling factor");
                return false;
            }
            if (compInfo[i].quantTable < 0 || compInfo[i].quantTable > 3) {
                PDFError.error(getPos(), "Bad DCT quant table selector");
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a scan header: the component list with table selectors, the coefficient range and the
     * successive-approximation nibbles. It sets interleaved and flags each covered component in
     * scanInfo.comp by its frame index.
     */
    private boolean readScanInfo() {
        int length = read16() - 2;
		scanInfo.numComps = str.getChar();
		if (scanInfo.numComps <= 0 || scanInfo.numComps > 4) {
            PDFError.error(getPos(), "Bad number of components in DCT stream");
			scanInfo.numComps = 0;
            return false;
		}

        // After the count byte, the block must hold two bytes per component plus three. For
        // example, 3 components with a length field of 12 leave 12-2-1 = 9 = 2*3+3.
        if (--length != 2 * scanInfo.numComps + 3) {
            PDFError.error(getPos(), "Bad DCT scan info block");
            return false;
		}

        if (scanInfo.numComps == numComps) {
            interleaved = true;
		} else {
            interleaved = false;
        }

        // Flags from the previous scan are cleared first, so only this scan's components are set.
        for (int j = 0; j < numComps; ++j) {
            scanInfo.comp[j] = false;
        }

        for (int i = 0; i < scanInfo.numComps; ++i) {
            int cc = str.getChar();
            int j;
            // Scan components usually match frame order, so the same index is tried before
            // searching the frame by id.
            if (i < numComps && cc == compInfo[i].id) {
                j = i;
            } else {
                for (j = 0; j < numComps; ++j) {
                    if (cc == compInfo[j].id) {
                        break;
                    }
                }

                if (j == numComps) {
                    PDFError.error(getPos(), "Bad DCT component ID in scan info block");
                    return false;
				}
			}

            scanInfo.comp[j] = true;
            int huffTable = str.getChar();
			// Selectors are stored under the frame component index, not the scan order, because
			// the decoders look them up per frame component.
			scanInfo.dcHuffTable[j] = (huffTable >>> 4) & 0xf;
            scanInfo.acHuffTable[j] = huffTable & 0xf;
            if (scanInfo.dcHuffTable[j] >= 4 || scanInfo.acHuffTable[j] >= 4) {
                PDFError.error(getPos(), "Bad DCT Huffman table selector");
                return false;
            }
		}

        // firstCoeff and lastCoeff bound the zigzag range this scan codes. ah and al come from the
        // high and low nibbles of the last byte.
        scanInfo.firstCoeff = str.getChar();
		scanInfo.lastCoeff = str.getChar();
		int x = str.getChar();
		scanInfo.ah = (x >>> 4) & 0xf;
		scanInfo.al = x & 0xf;
        if (scanInfo.firstCoeff < 0 || scanInfo.firstCoeff > 63 || scanInfo.lastCoeff < 0 || scanInfo.lastCoeff > 63) {
            PDFError.error(getPos(), "Bad DCT coefficient range in scan info block");
            return false;
        }
        return true;
    }

    /**
     * Reads every table in the segment. Each starts with a byte whose high nibble is the precision
     * (0 for 8-bit entries, 1 for 16-bit) and whose low nibble is the table index. The 64 entries
     * follow in zigzag order.
     */
    private boolean readQuantTables() {
        int length = read16() - 2;

        while (length > 0) {
            int i = str.getChar();
            int precision = (i >> 4) & 0xf;
            i &= 0xf;

            if (precision > 1 || i >= 4) {
                PDFError.error(getPos(), "Bad DCT quantization table");
                return false;
            }

            // The count grows only when the index equals the current count.
            if (i == numQuantTables) {
                numQuantTables = i + 1;
            }

			for (int j = 0; j < 64; ++j) {
                if (precision != 0) {
                    quantTables[i][dctZigZag[j]] = (short) read16();
                } else {
                    quantTables[i][dctZigZag[j]] = (short) str.getChar();
                }
            }

            // One selector byte plus 64 one-byte or two-byte entries, so each table uses 65 or 129
            // bytes.
            length -= precision != 0 ? 129 : 65;
        }
        return true;
    }

    /**
     * Builds canonical Huffman lookup data for each table in the segment. Bit 0x10 of the selector
     * byte chooses the AC set, and the low nibble chooses the slot. Sixteen code-length counts
     * follow, then the symbols in code order.
     */
    private boolean readHuffmanTables() {
        int length = read16() - 2;
        
        int i;
        while (length > 0) {
            int idx = str.getChar();
            --length;
            if ((idx & 0xf) >= 4) {
                PDFError.error(getPos(), "Bad DCT Huffman table");
                return false;
            }
            HuffTable tbl;
            if ((idx & 0x10) != 0) {
                idx &= 0xf;
                if (idx >= numACHuffTables) {
                    numACHuffTables = idx + 1;
				}
                tbl = acHuffTables[idx];
            } else {
                idx &= 0xf;
                if (idx >= numDCHuffTables) {
					numDCHuffTables = idx + 1;
                }
				tbl = dcHuffTables[idx];
			}

            int sym = 0;
            short code = 0;
            // For each code length i, firstCode is the first code of that length, numCodes how
            // many there are, and firstSym where their symbols start. For example, counts 0, 1, 5
            // for lengths 1, 2, 3 give length 2 code 00 -> symbol 0 and length 3 codes 010 to 110
            // -> symbols 1 to 5.
            for (i = 1; i <= 16; ++i) {
				int n = str.getChar();
                tbl.firstSym[i] = (byte) sym;
                tbl.firstCode[i] = code;
                tbl.numCodes[i] = (short) n;
                sym += n;
                code = (short) ((code + n) << 1);
            }

            // tbl.sym has room for 256 symbols.
            if (sym > 256) {
                PDFError.error(getPos(), "Bad DCT Huffman table");
                return false;
            }

            length -= 16;
            for (i = 0; i < sym; ++i) {
                tbl.sym[i] = (byte) str.getChar();
            }
			length -= sym;
        }
        return true;
    }

    /**
     * The segment length must be exactly 4. The value is the number of MCUs between restart
     * markers, and 0 turns restart checking off.
     */
    private boolean readRestartInterval() {
        if (read16() != 4) {
            PDFError.error(getPos(), "Bad DCT restart interval");
            return false;
        }
        restartInterval = read16();
        return true;
    }

    /**
     * If the block has at least 5 payload bytes, they are compared with a fixed five-byte
     * signature, and a match sets gotJFIFMarker. Every remaining byte is skipped, and running out
     * of data midway is an error.
     */
    private boolean readJFIFMarker() {
        byte[] buf = new byte[5];
        int length = read16() - 2;
        if (length >= 5) {
            for (int i = 0; i < 5; ++i) {
                int c = str.getChar();
                if (c == -1) {
                    PDFError.error(getPos(), "Bad DCT APP0 marker");
                    return false;
                }
                
                buf[i] = (byte) c;
            }
            length -= 5;
            if (buf[0] == 0x4a && buf[1] == 0x46 && buf[2] == 0x49 && buf[3] == 0x46 && buf[4] == 0) {
                gotJFIFMarker = true;
            }
        }

        while (length > 0) {
            if (str.getChar() == -1) {
                PDFError.error(getPos(), "Bad DCT APP0 marker");
                return false;
			}
            --length;
        }
        return true;
    }

    /**
     * The length must cover its own 2 bytes plus a 12-byte header. If the header starts with the
     * five letters checked below, the transform code is read and the rest skipped. Any other
     * content is rejected.
     */
    private boolean readAdobeMarker() {
        byte[] buf = new byte[12];
        int length = read16();
        if (length < 2 + 12) {
            PDFError.error(getPos(), "Bad DCT Adobe APP14 marker");
            return false;
        }

		for (int i = 0; i < 12; ++i) {
            int c = str.getChar();
            if (c == -1) {
                PDFError.error(getPos(), "Bad DCT Adobe APP14 marker");
                return false;
            }

			buf[i] = (byte) c;
		}

        if (buf[0] == (byte) 'A' && buf[1] == (byte) 'd' && buf[2] == (byte) 'o' && buf[3] == (byte) 'b' && buf[4] == (byte) 'e') {
            // This overwrites colorXform even when the constructor set it, so the automatic choice
            // in readInfo and reset is skipped unless the value is -1.
            colorXform = buf[11] & 0xff;
            gotAdobeMarker = true;

            for (int i = 2 + 12; i < length; ++i) {
                if (str.getChar() == -1) {
                    PDFError.error(getPos(), "Bad DCT Adobe APP14 marker");
                    return false;
                }
            }
            return true;
        }

        PDFError.error(getPos(), "Bad DCT Adobe APP14 marker");
        return false;
    }

    /**
     * Decodes the coefficients of one scan into frameBuf without transforming them. Each block's
     * 64 values sit at columns px+x1+0..7 and rows spaced vSub1 apart, and decodeImage reads the
     * same layout.
     */
    private void readScan() {
        int[] data = new int[64];

        int mcuWidth;
		int mcuHeight;
		// A single-component scan is not interleaved, so each MCU is one block of that component
		// and the step is its block spacing. For example, a 16-pixel MCU with hSample 1 steps 16,
		// and with hSample 2 it steps 8.
		if (scanInfo.numComps == 1) {
            int i;
            // Finds the one component this scan covers.
            for (i = 0; i < numComps && !scanInfo.comp[i]; ++i) ;
            mcuWidth = this.mcuWidth / compInfo[i].hSample;
			mcuHeight = this.mcuHeight / compInfo[i].vSample;
		} else {
            mcuWidth = this.mcuWidth;
			mcuHeight = this.mcuHeight;
        }


		// The loops stop at the image size, not the padded buffer size.
		for (int py = 0; py < height; py += mcuHeight) {
			for (int px = 0; px < width; px += mcuWidth) {
                boolean ok;
                int k;
                int i;
                int ii;

                // When the counter reaches zero, the next marker must be the expected restart
                // code. restart() then clears the bit buffer, predictors and EOB run.
                if (restartInterval > 0 && restartCtr == 0) {
                    if (readMarker() != restartMarker) {
                        PDFError.error(getPos(), "Bad DCT data: incorrect restart marker");
                        return;
                    }

                    // Restart codes cycle 0xd0 to 0xd7 and then wrap.
                    if (++restartMarker == 0xd8) {
                        restartMarker = 0xd0;
                    }
                    restart();
                }
                
                for (int cc = 0; cc < numComps; ++cc) {
                    if (!scanInfo.comp[cc]) {
                        continue;

                    }
                    int hSample = compInfo[cc].hSample;
					int vSample = compInfo[cc].vSample;
                    int hSub = this.mcuWidth / hSample;
                    int vSub = this.mcuHeight / vSample;
                    int hSub1 = hSub / 8;
					int vSub1 = vSub / 8;
					
					// One block per sampling step, so hSample*vSample blocks per MCU. In a
					// single-component scan the local MCU size equals the spacing, so the loops
					// run once.
					for (int y1 = 0; y1 < mcuHeight; y1 += vSub) {
						for (int x1 = 0; x1 < mcuWidth; x1 += hSub) {
                            i = 0;
                            for (k = 0; k < 8; ++k) {
                                for (ii = 0; ii < 8; ++ii) {
                                    // Earlier passes' values are loaded so progressive passes add
                                    // to them.
                                    data[i++] = frameBuf[cc][(py + y1 + k * vSub1) * bufWidth + (px + x1 + ii)];
                                }
                            }
                            
                            ok = progressive ? 
                                    readProgressiveDataUnit(dcHuffTables[scanInfo.dcHuffTable[cc]], acHuffTables[scanInfo.acHuffTable[cc]], compInfo[cc], data) :
                                    readDataUnit(dcHuffTables[scanInfo.dcHuffTable[cc]], acHuffTables[scanInfo.acHuffTable[cc]], compInfo[cc], data);
                            // A decode failure ends the scan and leaves the remaining blocks as
                            // they were.
                            if (!ok) {
								return;
                            }

                            i = 0;
                            for (k = 0; k < 8; ++k) {
                                for (ii = 0; ii < 8; ++ii) {
                                    frameBuf[cc][(py + y1 + k * vSub1) * bufWidth + (px + x1 + ii)] = data[i++];
                                }
                            }
						}
					}
				}
				// One MCU has been consumed toward the restart interval.
				--restartCtr;
			}
		}
    }

    /**
     * Decodes one horizontal row of interleaved MCUs into rowBuf. For each MCU, every component's
     * blocks are Huffman-decoded, transformed to 8-bit samples and spread to full resolution, then
     * the MCU is colour-converted in place.
     */
    private boolean readMCURow() {
        int[] data1 = new int[64];
        int[] data2 = new int[64];

        for (int x1 = 0; x1 < width; x1 += mcuWidth) {
            if (restartInterval > 0 && restartCtr == 0) {
                if (readMarker() != restartMarker) {
                    PDFError.error(getPos(), "Bad DCT data: incorrect restart marker");
                    return false;
                }

                if (++restartMarker == 0xd8) {
					restartMarker = 0xd0;
                }
                restart();
            }

            for (int cc = 0; cc < numComps; ++cc) {
                int hSample = compInfo[cc].hSample;
				int vSample = compInfo[cc].vSample;
                int hSub = mcuWidth / hSample;
                int vSub = mcuHeight / vSample;
                int hSub1 = hSub / 8;
				int vSub1 = vSub / 8;

                for (int y1 = 0; y1 < mcuHeight; y1 += vSub) {
                    for (int x2 = 0; x2 < mcuWidth; x2 += hSub) {
                        if (!readDataUnit(dcHuffTables[scanInfo.dcHuffTable[cc]], acHuffTables[scanInfo.acHuffTable[cc]], compInfo[cc], data1)) {
							return false;
                        }
                        transformDataUnit(quantTables[compInfo[cc].quantTable], data1, data2);

                        // Full-resolution components copy the 8x8 result directly.
                        if (hSub1 == 1 && vSub1 == 1) {
                            int i = 0;
                            for (int k = 0; k < 8; ++k) {
                                for (int ii = 0; ii < 8; ++ii) {
                                    rowBuf[cc][y1 + k][x1 + x2 + ii] = data2[i++];
                                }
                            }
                        } else {
                            // Subsampled components replicate each sample over an hSub1 x vSub1
                            // box. For example, with hSub1 = vSub1 = 2, sample (k, ii) fills rows
                            // 2k..2k+1 and columns 2ii..2ii+1 of the block area.
                            int i = 0;
                            int kk = 0;
                            for (int k = 0; k < 8; ++k) {
                                for (int ii = 0; ii < 8; ++ii) {
                                    for (int yy = 0; yy < vSub1; ++yy) {
                                        for (int xx = 0; xx < hSub1; ++xx) {
                                            rowBuf[cc][y1 + kk + yy][x1 + x2 + i + xx] = data2[k * 8 + ii];
                                        }
                                    }
                                    i += hSub1;
                                }
                                kk += vSub1;
                                i = 0;
                            }
                        }
                    }
                }
            }
            --restartCtr;

            // The +32768 rounds before the 16-bit shift. For example, Y=100, Cb=128, Cr=228 gives
            // t3=100, R=(6553600+9188100+32768)>>16=240, G=(6553600-4680200+32768)>>16=29 and
            // B=100.
            if (numComps == 3) {
                if (colorXform != 0) {
                    for (int y1 = 0; y1 < mcuHeight; ++y1) {
                        for (int x2 = 0; x2 < mcuWidth; ++x2) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2] - 128;
                            int t3 = rowBuf[2][y1][x1 + x2] - 128;
                            rowBuf[0][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16)];
                            rowBuf[1][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16)];
                            rowBuf[2][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16)];
                        }
                    }
                }
            } else if (numComps == 4) {
                // Four components: the same conversion on the first three, minus the fourth,
                // clamped to 0-255.
                if (colorXform != 0) {
                    for (int y1 = 0; y1 < mcuHeight; ++y1) {
                        for (int x2 = 0; x2 < mcuWidth; ++x2) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2] - 128;
                            int t3 = rowBuf[2][y1][x1 + x2] - 128;
                            int t4 = rowBuf[3][y1][x1 + x2];
                            rowBuf[0][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16) - t4), 255);
                            rowBuf[1][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16) - t4), 255);
                            rowBuf[2][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16) - t4), 255);
                        }
                    }
                } else {
                    // Without a transform, each channel is 255 minus its component minus the
                    // fourth, clamped. For example, 50 and 30 give 175.
                    for (int y1 = 0; y1 < mcuHeight; ++y1) {
                        for (int x2 = 0; x2 < mcuWidth; ++x2) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2];
                            int t3 = rowBuf[2][y1][x1 + x2];
                            int t4 = rowBuf[3][y1][x1 + x2];
                            rowBuf[0][y1][x1 + x2] = Math.min(Math.max(0, 255 - t1 - t4), 255);
                            rowBuf[1][y1][x1 + x2] = Math.min(Math.max(0, 255 - t2 - t4), 255);
                            rowBuf[2][y1][x1 + x2] = Math.min(Math.max(0, 255 - t3 - t4), 255);
                        }
                    }
                }
			}
		}
		return true;
    }

    /**
     * Like readMCURow, but each block is reduced to its DC sample, written at the block's top-left
     * position and, when subsampled, repeated every 8 pixels across its area. Conversion visits
     * only positions on multiples of 8, the ones readLineDown8 reads.
     */
    private boolean readMCURowDown8() {
        int[] data1 = new int[64];
        int[] data2 = new int[64];
        
        for (int x1 = 0; x1 < width; x1 += mcuWidth) {
            if (restartInterval > 0 && restartCtr == 0) {
                if (readMarker() != restartMarker) {
                    PDFError.error(getPos(), "Bad DCT data: incorrect restart marker");
                    return false;
                }
                
                if (++restartMarker == 0xd8) {
                    restartMarker = 0xd0;
                }
                restart();
            }
            
            for (int cc = 0; cc < numComps; ++cc) {
                int hSample = compInfo[cc].hSample;
                int vSample = compInfo[cc].vSample;
                int hSub = mcuWidth / hSample;
                int vSub = mcuHeight / vSample;
                int hSub1 = hSub / 8;
                int vSub1 = vSub / 8;
                
                for (int y1 = 0; y1 < mcuHeight; y1 += vSub) {
                    for (int x2 = 0; x2 < mcuWidth; x2 += hSub) {
                        if (!readDataUnitDown8(dcHuffTables[scanInfo.dcHuffTable[cc]], acHuffTables[scanInfo.acHuffTable[cc]], compInfo[cc], data1)) {
                            return false;
                        }
                        transformDataUnitDown8(quantTables[compInfo[cc].quantTable], data1, data2);

                        if (hSub1 == 1 && vSub1 == 1) {
                            rowBuf[cc][y1][x1 + x2] = data2[0];
                        } else {
                            // For example, hSub1 = vSub1 = 2 writes the value at offsets (0,0),
                            // (0,8), (8,0) and (8,8).
                            for (int yy = 0; yy < vSub1; ++yy) {
                                for (int xx = 0; xx < hSub1; ++xx) {
                                    rowBuf[cc][yy * 8 + y1][x1 + x2 + xx * 8] = data2[0];
                                }
                            }
                        }
                    }
                }
            }
            --restartCtr;
            
            if (numComps == 3) {
                if (colorXform != 0) {
                    for (int y1 = 0; y1 < mcuHeight; y1 += 8) {
                        for (int x2 = 0; x2 < mcuWidth; x2 += 8) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2] - 128;
                            int t3 = rowBuf[2][y1][x1 + x2] - 128;
                            rowBuf[0][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16)];
                            rowBuf[1][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16)];
                            rowBuf[2][y1][x1 + x2] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16)];
                        }
                    }
                }
            } else if (numComps == 4) {
                if (colorXform != 0) {
                    for (int y1 = 0; y1 < mcuHeight; y1 += 8) {
                        for (int x2 = 0; x2 < mcuWidth; x2 += 8) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2] - 128;
                            int t3 = rowBuf[2][y1][x1 + x2] - 128;
                            int t4 = rowBuf[3][y1][x1 + x2];
                            rowBuf[0][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16) - t4), 255);
                            rowBuf[1][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16) - t4), 255);
                            rowBuf[2][y1][x1 + x2] = Math.min(Math.max(0,
                                    (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16) - t4), 255);
                        }
                    }
                } else {
                    for (int y1 = 0; y1 < mcuHeight; y1 += 8) {
                        for (int x2 = 0; x2 < mcuWidth; x2 += 8) {
                            int t1 = rowBuf[0][y1][x1 + x2];
                            int t2 = rowBuf[1][y1][x1 + x2];
                            int t3 = rowBuf[2][y1][x1 + x2];
                            int t4 = rowBuf[3][y1][x1 + x2];
                            rowBuf[0][y1][x1 + x2] = Math.min(Math.max(0, 255 - t1 - t4), 255);
                            rowBuf[1][y1][x1 + x2] = Math.min(Math.max(0, 255 - t2 - t4), 255);
                            rowBuf[2][y1][x1 + x2] = Math.min(Math.max(0, 255 - t3 - t4), 255);
                        }
                    }
                }
			}
		}
        return true;
    }

	// Read one data unit of a progressive scan: either the DC first/refinement
    // pass or a band of AC coefficients, accumulating into data.
    private boolean readProgressiveDataUnit(HuffTable dcHuffTbl, HuffTable acHuffTbl, CompInfo compInfo, int[] data) {
        // Coefficients accumulate in data across passes, and the zigzag range comes from scanInfo.
        // eobRun carries between calls, so one block's EOB symbol can cover the blocks that
        // follow.
        int t, r;
        int i1;

        int i = scanInfo.firstCoeff;
		if (i == 0) {
			// A first DC pass adds the predictor-tracked difference shifted by al. A refinement
			// pass adds one bit at position al.
			if (scanInfo.ah == 0) {
                int sym = readHuffSym(dcHuffTbl);
				if (sym == 9999) {
					return false;
				}
                if (sym > 0) {
                    sym = readAmp(sym);
                    if (sym == 9999) {
                        return false;
                    }
                } else {
                    sym = 0;
                }
                // For example, prevDC 5, difference 3 and al 1 make prevDC 8 and add 16 to
                // data[0].
                i1 = data[0] + ((compInfo.prevDC += sym) << scanInfo.al);
                data[0] = i1;
            } else {
                t = readBit();
                if (t == -1) {
                    return false;
                }
                i1 = data[0] + (t << scanInfo.al);
                data[0] = i1;
			}
			++i;
		}
        // A DC-only scan has nothing more to read for this block.
        if (scanInfo.lastCoeff == 0) {
            return true;
        }
        // Inside an EOB run no new coefficients appear. Each already-nonzero coefficient in the
        // band just gets a correction bit.
        if (eobRun > 0) {
            for (; i <= scanInfo.lastCoeff; ++i) {
                if (data[dctZigZag[i]] != 0) {
                    t = readBit();
                    if (t == -1) {
                        return false;
                    }
                    if (t != 0) {
                        data[dctZigZag[i]] += 1 << scanInfo.al;
                    }
                }
            }
            --eobRun;
            return true;
        }
        while (i <= scanInfo.lastCoeff) {
            r = readHuffSym(acHuffTbl);
            // 9999 is readHuffSym's failure value, since real symbols are at most 255.
            if (r == 9999) {
                return false;
            } else if (r == 0xf0) {
                // skip 16 zero coefficients, refining the nonzero ones passed over
                int j = 0;
                // j counts zero positions skipped. Nonzero coefficients passed on the way take a
                // correction bit and do not count.
                while (j < 16 && i <= scanInfo.lastCoeff) {
                    i1 = dctZigZag[i++];
                    if (data[i1] == 0) {
                        ++j;
                        continue;
                    }
                    t = readBit();
                    if (t == -1) {
                        return false;
                    }
                    if (t != 0) {
                        data[i1] += 1 << scanInfo.al;
                    }
                }
            } else if ((r & 0xf) == 0) {
                // The high nibble gives the number of extra bits, and the run is 2^bits plus their
                // value. For example, r=0x20 with bits 11 gives 4+3 = 7 blocks, this block
                // included, so 6 remain after the decrement below.
                int eobBits = r >> 4;
                eobRun = 0;
                int sym = 1 << eobBits;

                for (int j = 0; j < eobBits; ++j) {
                    t = readBit();
                    if (t == -1) {
                        return false;
                    }
                    eobRun = (eobRun << 1) | t;
                }

                eobRun = eobRun + sym;
                for (; i <= scanInfo.lastCoeff; ++i) {
                    i1 = dctZigZag[i];
                    if (data[i1] != 0) {
                        t = readBit();
                        if (t == -1) {
                            return false;
                        }
                        if (t != 0) {
                            data[i1] += 1 << scanInfo.al;
                        }
                    }
                }
                --eobRun;
                return true;
            } else {
                // The high nibble is the count of zero positions to skip, and the low nibble the
                // bit size of the new value.
                int size = r & 0xf;
                r = (r >> 4) & 0xf;
                size = readAmp(size);
                if (size == 9999) {
                    return false;
                }

                int j = 0;
                while (i <= scanInfo.lastCoeff) {
                    i1 = dctZigZag[i++];
                    while (data[i1] != 0 && i <= scanInfo.lastCoeff) {
                        t = readBit();
                        if (t == -1) {
                            return false;
                        }
                        if (t != 0) {
                            data[i1] += 1 << scanInfo.al;
                        }
                        i1 = dctZigZag[i++];
                    }
                    // Once r zero positions have been passed, the next zero position gets the new
                    // value, scaled by al.
                    if (++j > r) {
                        data[i1] = size << scanInfo.al;
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Decodes one sequential block: the DC difference updates the component's predictor, then
     * run/size symbols fill AC positions in zigzag order until the end-of-block symbol 0x00 or
     * position 64. data is cleared first, so absent coefficients are zero.
     */
    private boolean readDataUnit(HuffTable dcHuffTbl, HuffTable acHuffTbl, CompInfo compInfo, int[] data) {
        int r;
        int t;
        int k = 1;

        int sym;
        int i = readHuffSym(dcHuffTbl);
        if (i == 9999) {
            return false;
        } else if (i > 0) {
            i = readAmp(i);
            if (i == 9999) {
                return false;
            }
        } else {
            i = 0;
        }

        data[0] = compInfo.prevDC = compInfo.prevDC + i;
        for (i = 1; i < 64; ++i) {
            data[i] = 0;
        }

        while (k < 64) {
            r = 0;
            // Each 0xf0 adds 16 zeros to the run, up to three in a row (r < 48). A fourth falls
            // through and is treated as an ordinary run/size symbol.
            while ((sym = readHuffSym(acHuffTbl)) == 0xf0 && r < 48) {
                r += 16;
            }

            if (sym == 9999) {
                return false;
            }
            if (sym == 0x00) {
                break;
            }
            // For example, k=1 and sym 0x23 skip 2 zeros to k=3, read a 3-bit value and store it
            // at dctZigZag[3] = 16.
            k += ((sym >> 4) & 0xf) + r;

            t = readAmp(sym & 0xf);
            if (t == 9999) {
                return false;
            } else if (k < 64) {
                // Values that land past position 63 are read but dropped.
                data[dctZigZag[k++]] = t;
            }
        }
        return true;
    }

    /**
     * Parses a block like readDataUnit but skips the AC amplitude bits instead of storing them.
     * Only data[0] and the DC predictor change, which is all transformDataUnitDown8 reads.
     */
    private boolean readDataUnitDown8(HuffTable dcHuffTbl, HuffTable acHuffTbl, CompInfo compInfo, int[] data) {
        int r;
        int k = 1;
        int sym;
        int i = readHuffSym(dcHuffTbl);
        if (i == 9999) {
            return false;
        } else if (i > 0) {
            i = readAmp(i);
            if (i == 9999) {
                return false;
            }
        } else {
            i = 0;
        }

        data[0] = compInfo.prevDC = compInfo.prevDC + i;

        while (k < 64) {
            r = 0;
            while ((sym = readHuffSym(acHuffTbl)) == 0xf0 && r < 48) {
                r += 16;
            }
            if (sym == 9999) {
                return false;
            }
            if (sym == 0x00) {
                break;
            }
            k += (sym >> 4 & 0xf) + r;
            if (skipBits(sym & 0xf) == -1) {
                return false;
            }
            ++k;
        }
        return true;
    }

    /**
     * Reads size bits as an unsigned number, and values below 2^(size-1) map to negatives. For
     * example, size 3 with bits 010 is 2 < 4, giving 2-8+1 = -5, while 110 gives 6. With size 0, 1
     * << -1 is Integer.MIN_VALUE, so 0 is returned. End of data gives 9999.
     */
    private int readAmp(int size) {
        int v = 0;
        for (int i = 0; i < size; ++i) {
            int bit = readBit();
            if (bit == -1) {
                return 9999;
			}
            v = (v << 1) + bit;
        }
        if (v < 1 << (size - 1)) {
            v = v - (1 << size) + 1;
        }
        return v;
    }

    /**
     * Extends the code one bit at a time and tests each length against its canonical range. It
     * returns the symbol (0-255), or 9999 on end of data or when no code of up to 16 bits matches.
     */
    private int readHuffSym(HuffTable table) {
        short code = 0;
        int n = 0;
        do {
            int bit = readBit();
            if (bit == -1) {
                return 9999;
            }
            code = (short) ((code << 1) + bit);
            ++n;
            // Every shorter prefix has already failed, so code is never below firstCode[n] and the
            // offset is non-negative. With the example table in readHuffmanTables, bits 011 fail
            // at lengths 1 and 2 and match at length 3 with offset 1, giving sym[2].
            if (code - table.firstCode[n] < table.numCodes[n]) {
                short offset = (short) (code - table.firstCode[n]);
                return table.sym[(table.firstSym[n] & 0xff) + offset] & 0xff;
            }
        } while (n < 16);
        PDFError.error(getPos(), "Bad Huffman code in DCT stream");
        return 9999;
    }

    /**
     * Skips to the next 0xff, skips repeated 0xff fill bytes, and ignores 0xff 0x00 pairs. It
     * returns the marker code byte, or -1 from the wrapped stream when it runs out.
     */
    private int readMarker() {
        int c;
        do {
            do {
                c = str.getChar();
            } while (c != 0xff && c != -1);
            do {
                c = str.getChar();
            } while (c == 0xff);
        } while (c == 0x00);
        return c;
    }

    /**
     * Big-endian. For example, bytes 0x01, 0x02 give 258. It returns -1 if either byte is missing.
     */
    private int read16() {
        int c0 = str.getChar();
        if (c0 == -1) {
            return -1;
        }
        int c1 = str.getChar();
        if (c1 == -1) {
            return -1;
        }
        return (c0 << 8) + c1;
    }

    /**
     * Returns bits most significant first. In entropy-coded data, an 0xff byte, after any repeated
     * 0xff, must be followed by 0x00, and the pair counts as one 0xff data byte. Anything else,
     * such as a marker, returns -1 with an error.
     */
    private int readBit() {
        int bit;
		int x;
        if (inputBits == 0) {
            if ((x = str.getChar()) == -1) {
                return -1;
            }

            if (x == 0xff) {
                do {
                    x = str.getChar();
                } while (x == 0xff);
                if (x != 0x00) {
                    PDFError.error(getPos(), "Bad DCT data: missing 00 after ff");
                    return -1;
                }
                x = 0xff;
			}

            inputBuf = x;
            inputBits = 8;
        }
        bit = (inputBuf >>> (inputBits - 1)) & 1;
        --inputBits;
        return bit;
    }

    // Skip bits
    private int skipBits(int count) {
        // Discards count bits. If enough are buffered, only inputBits drops. Otherwise whole bytes
        // are read with the same 0xff 0x00 rule as readBit, and 8-count bits of the last byte stay
        // buffered. For example, 3 buffered and count 7 reads one byte and leaves 4. It returns 0
        // on success and -1 on end of data or a bad escape.
        int c;

        if (inputBits < count) {
            for (count -= inputBits;;) {
                c = str.getChar();
                if (c == -1) {
                    return -1;
                }
                
                if (c == 0xff) {
                    do {
                        c = str.getChar();
                    } while (c == 0xff);
                    
                    if (c != 0x00) {
                        PDFError.error(getPos(), "Bad DCT data: missing 00 after ff");
                        return -1;
                    }
                    c = 0xff;
                }

                if (count <= 8) {
                    break;
                }
                count -= 8;
            }
            inputBuf = c;
            inputBits = 8 - count;
        } else {
            inputBits -= count;
        }
        return 0;
    }

    /**
     * Expects the end-of-image code 0xd9 as the next marker.
     */
    private boolean readTrailer() {
        if (readMarker() != 0xd9) {
            PDFError.error(getPos(), "Bad DCT trailer");
            return false;
        }
        return true;
    }

    /**
     * Dropping the buffered bits discards the padding before a restart marker. The predictors and
     * EOB run start from zero in the new interval.
     */
    private void restart() {
        inputBits = 0;
        restartCtr = restartInterval;
        for (int i = 0; i < numComps; ++i) {
            compInfo[i].prevDC = 0;
        }
        eobRun = 0;
    }

	// Transform one data unit -- this performs the dequantization and
    // IDCT steps.
    private void transformDataUnit(short[] quantTable, int[] data, int[] dest) {
        // Both passes work in place on data, so the dequantized coefficients are overwritten. dest
        // receives 64 row-major samples in 0-255, with the +128 level shift applied.
        int v0;
        int v1;
        int v2;
        int v3;
        int v4;
        int v5;
        int v6;
        int v7;
        int t;
        int[] p;
		int i;
        int pp1;

        // dequant
        for (i = 0; i < 64; ++i) {
            data[i] *= quantTable[i];
        }

        // inverse DCT on rows
        for (i = 0; i < 64; i += 8) {
            p = data;
            pp1 = i;

            // check for all-zero AC coefficients
            if (p[pp1 + 1] == 0 && p[pp1 + 2] == 0 && p[pp1 + 3] == 0 && p[pp1 + 4] == 0 && p[pp1 + 5] == 0 && p[pp1 + 6] == 0 && p[pp1 + 7] == 0) {
                // A row with only a DC term gives eight equal outputs. For example, a dequantized
                // DC of 80 gives (5793*80+512)>>10 = 453.
                t = (dctSqrt2 * p[pp1 + 0] + 512) >> 10;
                p[pp1 + 0] = t;
                p[pp1 + 1] = t;
                p[pp1 + 2] = t;
                p[pp1 + 3] = t;
                p[pp1 + 4] = t;
                p[pp1 + 5] = t;
                p[pp1 + 6] = t;
                p[pp1 + 7] = t;
                continue;
            }

            // stage 4
            v0 = (dctSqrt2 * p[pp1 + 0] + 128) >> 8;
            v1 = (dctSqrt2 * p[pp1 + 4] + 128) >> 8;
            v2 = p[pp1 + 2];
            v3 = p[pp1 + 6];
            v4 = (dctSqrt1d2 * (p[pp1 + 1] - p[pp1 + 7]) + 128) >> 8;
            v7 = (dctSqrt1d2 * (p[pp1 + 1] + p[pp1 + 7]) + 128) >> 8;
            v5 = p[pp1 + 3] << 4;
            v6 = p[pp1 + 5] << 4;

            // stage 3
            t = (v0 - v1 + 1) >> 1;
            v0 = (v0 + v1 + 1) >> 1;
            v1 = t;
            t = (v2 * dctSin6 + v3 * dctCos6 + 128) >> 8;
            v2 = (v2 * dctCos6 - v3 * dctSin6 + 128) >> 8;
            v3 = t;
            t = (v4 - v6 + 1) >> 1;
            v4 = (v4 + v6 + 1) >> 1;
            v6 = t;
            t = (v7 + v5 + 1) >> 1;
            v5 = (v7 - v5 + 1) >> 1;
            v7 = t;

            // stage 2
            t = (v0 - v3 + 1) >> 1;
            v0 = (v0 + v3 + 1) >> 1;
            v3 = t;
            t = (v1 - v2 + 1) >> 1;
            v1 = (v1 + v2 + 1) >> 1;
            v2 = t;
            t = (v4 * dctSin3 + v7 * dctCos3 + 2048) >> 12;
            v4 = (v4 * dctCos3 - v7 * dctSin3 + 2048) >> 12;
            v7 = t;
            t = (v5 * dctSin1 + v6 * dctCos1 + 2048) >> 12;
            v5 = (v5 * dctCos1 - v6 * dctSin1 + 2048) >> 12;
            v6 = t;

            // stage 1
            p[pp1 + 0] = v0 + v7;
            p[pp1 + 7] = v0 - v7;
            p[pp1 + 1] = v1 + v6;
            p[pp1 + 6] = v1 - v6;
            p[pp1 + 2] = v2 + v5;
            p[pp1 + 5] = v2 - v5;
            p[pp1 + 3] = v3 + v4;
            p[pp1 + 4] = v3 - v4;
        }

        // inverse DCT on columns
        for (i = 0; i < 8; ++i) {
            p = data;
            pp1 = i;

            // check for all-zero AC coefficients
            if (p[pp1 + 8] == 0 && p[pp1 + 16] == 0 && p[pp1 + 24] == 0 && p[pp1 + 32] == 0 && p[pp1 + 40] == 0 && p[pp1 + 48] == 0
                    && p[pp1 + 56] == 0) {
                // Continuing the DC-only example, (5793*453+8192)>>14 = 160, and the final step
                // gives ((160+8)>>4)+128 = 138.
                t = (dctSqrt2 * p[pp1 + 0] + 8192) >> 14;
                p[pp1 + 0] = t;
                p[pp1 + 8] = t;
                p[pp1 + 16] = t;
                p[pp1 + 24] = t;
                p[pp1 + 32] = t;
                p[pp1 + 40] = t;
                p[pp1 + 48] = t;
                p[pp1 + 56] = t;
                continue;
            }

            // stage 4
            v0 = (dctSqrt2 * p[pp1 + 0] + 2048) >> 12;
            v1 = (dctSqrt2 * p[pp1 + 32] + 2048) >> 12;
            v2 = p[pp1 + 16];
            v3 = p[pp1 + 48];

            v4 = (dctSqrt1d2 * (p[pp1 + 8] - p[pp1 + 56]) + 2048) >> 12;
            v7 = (dctSqrt1d2 * (p[pp1 + 8] + p[pp1 + 56]) + 2048) >> 12;
            v5 = p[pp1 + 24];
            v6 = p[pp1 + 40];

            // stage 3
            t = (v0 - v1 + 1) >> 1;
            v0 = (v0 + v1 + 1) >> 1;
            v1 = t;

            t = (v2 * dctSin6 + v3 * dctCos6 + 2048) >> 12;
            v2 = (v2 * dctCos6 - v3 * dctSin6 + 2048) >> 12;
            v3 = t;
            t = (v4 - v6 + 1) >> 1;
            v4 = (v4 + v6 + 1) >> 1;
            v6 = t;
            t = (v7 + v5 + 1) >> 1;
            v5 = (v7 - v5 + 1) >> 1;
            v7 = t;

            // stage 2
            t = (v0 - v3 + 1) >> 1;
            v0 = (v0 + v3 + 1) >> 1;
            v3 = t;
            t = (v1 - v2 + 1) >> 1;
            v1 = (v1 + v2 + 1) >> 1;
            v2 = t;
            t = (v4 * dctSin3 + v7 * dctCos3 + 2048) >> 12;
            v4 = (v4 * dctCos3 - v7 * dctSin3 + 2048) >> 12;
            v7 = t;
            t = (v5 * dctSin1 + v6 * dctCos1 + 2048) >> 12;
            v5 = (v5 * dctCos1 - v6 * dctSin1 + 2048) >> 12;
            v6 = t;

            // stage 1
            p[pp1 + 0] = v0 + v7;
            p[pp1 + 56] = v0 - v7;
            p[pp1 + 8] = v1 + v6;
            p[pp1 + 48] = v1 - v6;
            p[pp1 + 16] = v2 + v5;
            p[pp1 + 40] = v2 - v5;
            p[pp1 + 24] = v3 + v4;
            p[pp1 + 32] = v3 - v4;
        }

        // convert to 8-bit integers
        for (i = 0; i < 64; ++i) {
            // The clip table absorbs overshoot in either direction.
            dest[i] = dctClip[dctClipOffset + (128 + ((data[i] + 8) >> 4))];
        }
    }

    /**
     * The DC-only case of transformDataUnit, giving the block's single average sample. A
     * dequantized DC of 80 gives 138, as in the worked shortcut there.
     */
    private void transformDataUnitDown8(short[] quantTable, int[] data, int[] dest) {
        // dequant
        data[0] *= quantTable[0];
        
        // inverse DCT on rows
        data[0] = (dctSqrt2 * data[0 + 0] + 512) >> 10;
        
        // inverse DCT on columns
        data[0] = (dctSqrt2 * data[0 + 0] + 8192) >> 14;
        // convert to 8 bits
        dest[0] = dctClip[dctClipOffset + (128 + ((data[0] + 8) >> 4))];
    }

    /**
     * Runs once after every scan has been read. For each MCU of the padded buffer, it transforms
     * each block from the coefficient layout readScan used, writes the 8-bit samples back into the
     * same plane at full resolution, and then applies the colour transform.
     */
    private void decodeImage() {
        short[] quantTable;
        int blkY;
        int blkX;
        int c;
        int n;
        int h;
        int v;
        int h1;
        int v1;
        int h2;
        int v2;
        int y2;
        int x2;

        int[] data1 = new int[64];
        int[] data2 = new int[64];

        for (y2 = 0; y2 < bufHeight; y2 += mcuHeight) {
            for (x2 = 0; x2 < bufWidth; x2 += mcuWidth) {
                // deal with one MCU
                for (c = 0; c < numComps; ++c) {
                    // The spacing follows the same arithmetic as readScan, so the 64 coefficients
                    // are gathered from rows spaced v2 apart.
                    quantTable = quantTables[compInfo[c].quantTable];
                    h = compInfo[c].hSample;
					v = compInfo[c].vSample;
					h1 = mcuWidth / h;
					v1 = mcuHeight / v;
					h2 = h1 / 8;
					v2 = v1 / 8;
                    
                    for (blkY = 0; blkY < mcuHeight; blkY += v1) {
						for (blkX = 0; blkX < mcuWidth; blkX += h1) {
							// transform
							n = 0;
							for (int i = 0; i < 8; ++i) {
								for (int ii = 0; ii < 8; ++ii) {
									data1[n++] = frameBuf[c][(y2 + blkY + i * v2) * bufWidth + x2 + (blkX + ii)];
								}
							}

							transformDataUnit(quantTable, data1, data2);

							// store
							if (h2 == 1 && v2 == 1) {
								// The output covers only this block's own h1 x v1 area, and its
								// coefficients have already been copied into data1, so writing in
								// place does not disturb other blocks.
								n = 0;
                                for (int i = 0; i < 8; ++i) {
                                    for (int ii = 0; ii < 8; ++ii) {
                                        frameBuf[c][(y2 + blkY + i) * bufWidth + x2 + (blkX + ii)] = data2[n++] & 0xff;
                                    }
                                }
                            } else {
								n = 0;
								for (int i = 0, kk = 0; i < 8; ++i, kk += v2) {
									for (int ii = 0, i2 = 0; ii < 8; ++ii, i2 += h2) {
										for (int yy = 0; yy < v2; ++yy) {
											for (int xx = 0; xx < h2; ++xx) {
												frameBuf[c][(y2 + blkY + kk + yy) * bufWidth + x2 + (blkX + i2 + xx)] = data2[n] & 0xff;
                                            }
                                        }
										++n;
									}
                                }
                            }
                        }
                    }
                }

                // color space conversion
                if (colorXform != 0) {
                    // Three components are converted as in readMCURow. With four, the three
                    // results are inverted (255 minus the value) and the fourth plane is left as
                    // decoded.
                    if (numComps == 3) {
                        for (int y1 = 0; y1 < mcuHeight; ++y1) {
                            for (int x1 = 0; x1 < mcuWidth; ++x1) {
                                int pos = (y2 + y1) * bufWidth + (x2 + x1);
                                int t1 = frameBuf[0][pos];
                                int t2 = frameBuf[1][pos] - 128;
                                int t3 = frameBuf[2][pos] - 128;
                                frameBuf[0][pos] = dctClip[dctClipOffset + (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16)];
                                frameBuf[1][pos] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16)];
                                frameBuf[2][pos] = dctClip[dctClipOffset + (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16)];
                            }
                        }
                    } else if (numComps == 4) {
                        for (int y1 = 0; y1 < mcuHeight; ++y1) {
                            for (int x1 = 0; x1 < mcuWidth; ++x1) {
                                int pos = (y2 + y1) * bufWidth + (x2 + x1);
                                int t1 = frameBuf[0][pos];
                                int t2 = frameBuf[1][pos] - 128;
                                int t3 = frameBuf[2][pos] - 128;
                                frameBuf[0][pos] = 255 - dctClip[dctClipOffset + (((t1 << 16) + (dctCrToR * t3) + 32768) >> 16)];
                                frameBuf[1][pos] = 255 - dctClip[dctClipOffset + (((t1 << 16) + (dctCbToG * t2) + (dctCrToG * t3) + 32768) >> 16)];
                                frameBuf[2][pos] = 255 - dctClip[dctClipOffset + (((t1 << 16) + (dctCbToB * t2) + 32768) >> 16)];
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-component frame parameters, plus the DC predictor that carries between blocks.
     */
    private static class CompInfo {
        int id;
        int hSample;
        int vSample;
        int quantTable;
        /**
         * Running DC value. It holds the DC predictor and restart() sets it back to zero.
         */
        int prevDC;
    }

    /**
     * Header of the current scan. The array fields are indexed by frame component index, not by
     * the order of the scan.
     */
    private static class ScanInfo {
        /**
         * True for each frame component that this scan codes.
         */
        boolean[] comp = new boolean[4];

        int numComps;

        int[] dcHuffTable = new int[4];

        int[] acHuffTable = new int[4];

        int firstCoeff;

        int lastCoeff;

        /**
         * Successive-approximation nibbles from the scan header. In progressive decoding, al is
         * the bit position where new values and correction bits are added.
         */
        int ah;

        int al;
	}
	
    /**
     * Canonical Huffman lookup data. Arrays of 17 are indexed by code length 1-16, with index 0
     * unused.
     */
    private static class HuffTable {
        /**
         * Offset into sym of the first symbol of each code length. It is stored as a byte, and
         * readHuffSym masks it to 0-255.
         */
        byte[] firstSym;

        /**
         * First canonical code of each code length.
         */
        short[] firstCode;

        /**
         * Number of codes of each length.
         */
        short[] numCodes;

        /**
         * Symbols in code order, up to 256 of them.
         */
        byte[] sym;

        HuffTable() {
            firstSym = new byte[17];
            firstCode = new short[17];
            numCodes = new short[17];
            sym = new byte[256];
		}
	}
}
