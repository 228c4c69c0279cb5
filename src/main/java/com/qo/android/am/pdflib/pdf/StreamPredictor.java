package com.qo.android.am.pdflib.pdf;

import java.util.Arrays;

//------------------------------------------------------------------------
//
// StreamPredictor
//
//------------------------------------------------------------------------

class StreamPredictor
{

	private PDFStream str;
	private int predictor;
	private int width;
	private int nComps;
	private int nBits;
	private int nVals;
	private int pixBytes;
	private int rowBytes;
	private byte[] predLine; // current line buffer
	private int predIdx; // current index in predLine
	private boolean ok;

	// Create a new StreamPredictor.
	StreamPredictor(final PDFStream strA, final int predictorA, final int widthA, final int nCompsA, final int nBitsA)
	{
		str = strA;
		predictor = predictorA;
		width = widthA;
		nComps = nCompsA;
		nBits = nBitsA;
		ok = false;

		nVals = width * nComps;
		if (width <= 0 || nComps <= 0 || nBits <= 0 || nComps >= Integer.MAX_VALUE / nBits || width >= Integer.MAX_VALUE / nComps / nBits || nVals * nBits + 7 < 0)
		{
			return;
		}
		pixBytes = (nComps * nBits + 7) >> 3;
		rowBytes = pixBytes + ((nVals * nBits + 7) >> 3);
		if (rowBytes > 0)
		{
			predLine = new byte[rowBytes];
			predIdx = rowBytes;
			ok = true;
		}
	}

	// Get the next line of values.
	private boolean getNextLine()
	{
		int curPred;
		byte upLeftBuf[] = new byte[65];
		int left, up, upLeft, p, pa, pb, pc;
		int c, bitMask;
		int inBuf, outBuf, inBits, outBits;
		int i, j, outIdx;

		if (predictor >= 10)
		{
			// read the predictor type
			curPred = str.getRawChar();
			if (curPred == -1)
			{
				return false;
			}
			curPred += 10;
		}
		else
		{
			curPred = predictor;
		}

		// read the raw line, apply PNG (byte) predictor
		Arrays.fill(upLeftBuf, (byte) 0);
		for (i = pixBytes; i < rowBytes; ++i)
		{
			// get the PNG (byte) predictor value
			for (j = pixBytes; j > 0; --j)
			{
				upLeftBuf[j] = upLeftBuf[j - 1];
			}
			upLeftBuf[0] = predLine[i];
			// read the raw byte
			c = str.getRawChar();
			if (c == -1)
			{
				// end of stream before any data in this line
				if (i <= pixBytes)
				{
					return false;
				}
				break;
			}
			// run the PNG (byte) predictor
			switch (curPred)
			{
			case 11: // PNG sub
				predLine[i] = (byte) (c + predLine[i - pixBytes]);
				break;
			case 12: // PNG up
				predLine[i] = (byte) (c + predLine[i]);
				break;
			case 13: // PNG average
				predLine[i] = (byte) (c + (((predLine[i - pixBytes] & 0xff) + (predLine[i] & 0xff)) >> 1));
				break;
			case 14: // PNG Paeth
				left = predLine[i - pixBytes] & 0xff;
				up = predLine[i] & 0xff;
				upLeft = upLeftBuf[pixBytes] & 0xff;
				p = left + up - upLeft;
				if ((pa = p - left) < 0)
				{
					pa = -pa;
				}
				if ((pb = p - up) < 0)
				{
					pb = -pb;
				}
				if ((pc = p - upLeft) < 0)
				{
					pc = -pc;
				}
				if (pa <= pb && pa <= pc)
				{
					predLine[i] = (byte) (c + left);
				}
				else if (pb <= pc)
				{
					predLine[i] = (byte) (c + up);
				}
				else
				{
					predLine[i] = (byte) (c + upLeft);
				}
				break;
			default: // no predictor or TIFF predictor
				predLine[i] = (byte) c;

				break;
			}
		}

		// apply TIFF (component) predictor
		if (predictor == 2)
		{
			if (nBits == 1)
			{
				inBuf = predLine[pixBytes - 1] & 0xff;
				for (i = pixBytes; i < rowBytes; i += 8)
				{
					inBuf = (inBuf << 8) | (predLine[i] & 0xff);
					predLine[i] ^= inBuf >>> nComps;
				}
			}
			else if (nBits == 8)
			{
				for (i = pixBytes; i < rowBytes; ++i)
				{
					predLine[i] += predLine[i - nComps];
				}
			}
			else
			{
				Arrays.fill(upLeftBuf, (byte) 0);
				bitMask = (1 << nBits) - 1;
				inBuf = outBuf = 0;
				inBits = outBits = 0;
				j = pixBytes;
				outIdx = pixBytes;
				for (i = 0; i < width; ++i)
				{
					for (int k = 0; k < nComps; ++k)
					{
						if (inBits < nBits)
						{
							inBuf = (inBuf << 8) | (predLine[j++] & 0xff);
							inBits += 8;
						}
						upLeftBuf[k] = (byte) ((upLeftBuf[k] + ((inBuf >> (inBits - nBits)) & bitMask)) & bitMask);
						inBits -= nBits;
						outBuf = (outBuf << nBits) | upLeftBuf[k];
						outBits += nBits;
						if (outBits >= 8)
						{
							predLine[outIdx++] = (byte) (outBuf >> (outBits - 8));
							outBits -= 8;
						}
					}
				}
				if (outBits > 0)
				{
					predLine[outIdx] = (byte) ((outBuf << (8 - outBits)) + (inBuf & ((1 << (8 - outBits)) - 1)));
				}
			}
		}

		predIdx = pixBytes;

		return true;
	}

	// Get the next pixel value. Returns -1 at end of stream.
	int getChar()
	{
		if (predIdx >= rowBytes)
		{
			if (!getNextLine())
			{
				return -1;
			}
		}
		return predLine[predIdx++] & 0xff;
	}

	// Get the predLine
	byte[] getPredLine()
	{
		return predLine;
	}

	// Get the predictor value
	int getPredictorValue()
	{
		return predictor;
	}

	// Check for an error.
	boolean isOk()
	{
		return ok;
	}

	// Get the next pixel value, but don't advance.
	int lookChar()
	{
		if (predIdx >= rowBytes)
		{
			if (!getNextLine())
			{
				return -1;
			}
		}
		return predLine[predIdx] & 0xff;
	}

}
