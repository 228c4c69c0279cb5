/*
 * Parses a sampled (type 0) function from a PDF stream and its dictionary, then evaluates it by
 * multilinear interpolation over a grid of samples. parse() first calls the base init(), which
 * supplies the input count m, the output count n, domain and range. It then reads Size,
 * BitsPerSample, Encode and Decode and unpacks every sample into a normalised table. transform()
 * maps each input onto that grid, blends the 2^m surrounding samples and scales the result into
 * the output range. Each call to transform() reuses the sBuf scratch buffer that parse()
 * allocates.
 */
package com.qo.android.am.pdflib.pdf;

//------------------------------------------------------------------------
//
// Sampled (type 0) function
//
//------------------------------------------------------------------------

class SampledFunction extends Function
{

	/**
	 * Caps the input count because sBuf holds 2^m corner values, so 16 inputs already need 65536
	 * doubles.
	 */
	static final int sampledFuncMaxInputs = 16;

	private int[] sampleSize;
	private double[][] encode;
	private double[][] decode;
	/**
	 * Per-input scale from domain units to encode units, computed once in parse() so transform()
	 * only multiplies.
	 */
	private double[] inputMul;
	/**
	 * Stride in samples for one step along each input. Outputs are interleaved, so the stride of
	 * input 0 is n.
	 */
	private int[] idxMul;
	/**
	 * All sample values, already divided by 2^BitsPerSample - 1 so each lies in [0, 1].
	 */
	private double[] samples;
	/**
	 * Scratch space for the 2^m corner samples, overwritten on every transform() call.
	 */
	double[] sBuf;

	/**
	 * Logs an error and returns null on the first missing or invalid entry, so callers get either
	 * a fully built function or null.
	 */
	static SampledFunction parse(final Object funcObj, final PDFDict dict)
	{
		SampledFunction func;
		int nSamples;
		Object obj1, obj2;
		double sample, inMax;
		PDFStream str;
		int idx, bitBuffer, bits, bitsPerSample, bitMask, s;
		int i;

		func = new SampledFunction();
		if (!func.init(dict))
		{
			return null;
		}

		if (!func.hasRange)
		{
			PDFError.error(-1, "Type 0 function is missing range");
			return null;
		}

		// buffer
		if (func.m > sampledFuncMaxInputs)
		{
			PDFError.error(-1, "Sampled functions with more than " + sampledFuncMaxInputs + " inputs are unsupported");
			return null;
		}
		// Sized 2^m so that transform() can hold one value per corner of the surrounding grid
		// cell.
		func.sBuf = new double[1 << func.m];

		// get the stream
		if (!(funcObj instanceof PDFStream))
		{
			PDFError.error(-1, "Type 0 function isn't a stream");
			return null;
		}
		str = (PDFStream) funcObj;

		// get the size array
		func.sampleSize = new int[func.m];
		obj1 = dict.lookup("/Size");
		if (!(obj1 instanceof PDFArray) || ((PDFArray) obj1).getLength() != func.m)
		{
			PDFError.error(-1, "Function has missing or invalid size array");
			return null;
		}
		for (i = 0; i < func.m; ++i)
		{
			obj2 = ((PDFArray) obj1).get(i);
			if (!(obj2 instanceof Integer))
			{
				PDFError.error(-1, "Illegal value in function size array");
				return null;
			}
			func.sampleSize[i] = ((Integer) obj2).intValue();
			if (func.sampleSize[i] <= 0)
			{
				PDFError.error(-1, "Illegal non-positive value in function size array");
				return null;
			}
		}
		func.idxMul = new int[func.m];
		// Example: with m=2, n=3 and Size [4 5], idxMul becomes [3 12], so output i at grid point
		// (a,b) sits at index i+3a+12b.
		func.idxMul[0] = func.n;
		for (i = 1; i < func.m; ++i)
		{
			func.idxMul[i] = func.idxMul[i - 1] * func.sampleSize[i - 1];
		}

		// check the bits per sample
		obj1 = dict.lookup("/BitsPerSample");
		if (!(obj1 instanceof Integer))
		{
			PDFError.error(-1, "Function has missing or invalid BitsPerSample");
			return null;
		}
		bitsPerSample = ((Integer) obj1).intValue();
		if (bitsPerSample < 1 || bitsPerSample > 32)
		{
			PDFError.error(-1, "Function has missing or invalid BitsPerSample");
			return null;
		}

		// bit mask
		bitMask = (1 << bitsPerSample) - 1;

		// get the encode info
		inMax = Math.pow(2.0, bitsPerSample) - 1.0;
		func.encode = new double[func.m][2];
		obj1 = dict.lookup("/Encode");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2 * func.m)
		{
			for (i = 0; i < func.m; ++i)
			{
				obj2 = ((PDFArray) obj1).get(2 * i);
				if (!(obj2 instanceof Number))
				{
					PDFError.error(-1, "Illegal value in function encode array");
					return null;
				}
				func.encode[i][0] = ((Number) obj2).doubleValue();
				obj2 = ((PDFArray) obj1).get(2 * i + 1);
				if (!(obj2 instanceof Number))
				{
					PDFError.error(-1, "Illegal value in function encode array");
					return null;
				}
				func.encode[i][1] = ((Number) obj2).doubleValue();
			}
		}
		else
		{
			for (i = 0; i < func.m; ++i)
			{
				func.encode[i][0] = 0;
				// Without a valid Encode array, each input maps onto the whole grid, from 0 to
				// Size-1.
				func.encode[i][1] = func.sampleSize[i] - 1;
			}
		}

		// get the input multiplier
		func.inputMul = new double[func.m];
		for (i = 0; i < func.m; ++i)
		{
			// Example: Domain [0 1] with Encode [0 3] gives a multiplier of 3, so input 0.5 lands
			// on grid coordinate 1.5.
			func.inputMul[i] = (func.encode[i][1] - func.encode[i][0]) / (func.domain[i][1] - func.domain[i][0]);
		}

		// get the decode info
		func.decode = new double[func.n][2];
		obj1 = dict.lookup("/Decode");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2 * func.n)
		{
			for (i = 0; i < func.n; ++i)
			{
				obj2 = ((PDFArray) obj1).get(2 * i);
				if (!(obj2 instanceof Number))
				{
					PDFError.error(-1, "Illegal value in function decode array");
					return null;
				}
				func.decode[i][0] = ((Number) obj2).doubleValue();
				obj2 = ((PDFArray) obj1).get(2 * i + 1);
				if (!(obj2 instanceof Number))
				{
					PDFError.error(-1, "Illegal value in function decode array");
					return null;
				}
				func.decode[i][1] = ((Number) obj2).doubleValue();
			}
		}
		else
		{
			for (i = 0; i < func.n; ++i)
			{
				// Without a valid Decode array, normalised samples are stretched straight onto
				// Range.
				func.decode[i][0] = func.range[i][0];
				func.decode[i][1] = func.range[i][1];
			}
		}

		// get the samples
		nSamples = func.n;
		for (i = 0; i < func.m; ++i)
		{
			// Checks before multiplying, so the total n times the product of Size never wraps past
			// Integer.MAX_VALUE.
			if (nSamples > Integer.MAX_VALUE / func.sampleSize[i])
			{
				PDFError.error(-1, "Integer overflow in sampled function setup");
				return null;
			}
			nSamples *= func.sampleSize[i];
		}
		func.samples = new double[nSamples];
		idx = 0;
		bitBuffer = 0;
		bits = 0;
		str.reset();

		// Reads exactly nSamples values from the stream after the reset above, whatever the bit
		// width.
		for (i = 0; idx < nSamples; ++i)
		{
			if (bitsPerSample == 8)
			{
				sample = str.getChar();
				bits = 0;
			}
			else if (bitsPerSample == 16)
			{
				// 16-bit samples are big-endian: high byte first.
				sample = (str.getChar() << 8) + str.getChar();
				bits = 0;
			}
			else if (bitsPerSample == 32)
			{
				s = (str.getChar() << 8) + str.getChar();
				s = (s << 8) + str.getChar();
				// The widening to long keeps the last 8-bit shift of the 24-bit partial value out
				// of int arithmetic.
				sample = ((long) s << 8) + str.getChar();
				bits = 0;
			}
			else
			{
				// Other widths are unpacked most-significant bit first. Example: at 4 bits one
				// byte yields two samples, the high nibble first, with bits going 8, 4, 0.
				while (bits < bitsPerSample)
				{
					bitBuffer = (bitBuffer << 8) | (str.getChar() & 0xff);
					bits += 8;
				}
				bits -= bitsPerSample;
				sample = ((bitBuffer >> bits) & bitMask);
			}
			// Example: at 4 bits, inMax is 15, so a raw 15 becomes 1.0 and a raw 5 becomes about
			// 0.333.
			func.samples[idx++] = sample * (1.0 / inMax);
		}
		str.close();

		return func;
	}

	public Object clone()
	{
		SampledFunction clonedFunction;
		clonedFunction = new SampledFunction();

		super.clone(clonedFunction);
		clonedFunction.sampleSize = sampleSize.clone();
		clonedFunction.encode = encode.clone();
		clonedFunction.decode = decode.clone();
		clonedFunction.inputMul = inputMul.clone();
		clonedFunction.idxMul = idxMul.clone();
		clonedFunction.samples = samples.clone();
		// The clone gets its own sBuf array, so the copy and the original do not write into one
		// scratch buffer.
		clonedFunction.sBuf = sBuf.clone();

		return clonedFunction;
	}

	double getDecodeMax(final int i)
	{
		return decode[i][1];
	}

	double getDecodeMin(final int i)
	{
		return decode[i][0];
	}

	double getEncodeMax(final int i)
	{
		return encode[i][1];
	}

	double getEncodeMin(final int i)
	{
		return encode[i][0];
	}

	int getSampleSize(final int i)
	{
		return sampleSize[i];
	}

	double[] getSamples()
	{
		return samples;
	}

	int getType()
	{
		return 0;
	}

	/**
	 * Reads m values from in and writes n values to out.
	 */
	void transform(final double[] in, final double[] out)
	{
		final int[][] e = new int[m][2];
		double x, d[] = new double[m], d2[] = new double[m];
		int idx0;
		int i, j, k, kk;

		// map input values into sample array
		for (i = 0; i < m; ++i)
		{
			// Continuing the Encode example, input 0.5 gives x=1.5, so e=[1,2], d2=0.5 and d=0.5.
			// Any x outside [0, Size-1] is clamped first.
			x = (in[i] - domain[i][0]) * inputMul[i] + encode[i][0];
			if (x < 0)
			{
				x = 0;
			}
			else if (x > sampleSize[i] - 1)
			{
				x = sampleSize[i] - 1;
			}
			e[i][0] = (int) x;
			e[i][1] = e[i][0] + 1;
			// On the last grid point both neighbours are the same sample, so the lookup never
			// reads past the grid edge.
			if (e[i][1] >= sampleSize[i])
			{
				e[i][1] = e[i][0];
			}
			d2[i] = x - e[i][0];
			d[i] = 1 - d2[i];
		}

		for (i = 0; i < n; ++i)
		{

			// pull out the values
			for (j = 0; j < (1 << m); ++j)
			{
				idx0 = i;
				for (k = 0, kk = j; k < m; ++k, kk >>= 1)
				{
					idx0 += idxMul[k] * e[k][kk & 1];
				}
				sBuf[j] = samples[idx0];
			}

			// do m linear interpolations
			for (j = 0, kk = (1 << m); j < m; ++j, kk >>= 1)
			{
				for (k = 0; k < kk; k += 2)
				{
					sBuf[k >> 1] = d[j] * sBuf[k] + d2[j] * sBuf[k + 1];
				}
			}

			// map output value to range
			out[i] = sBuf[0] * (decode[i][1] - decode[i][0]) + decode[i][0];
			// The decoded value is clamped into Range, because Decode may extend beyond it.
			if (out[i] < range[i][0])
			{
				out[i] = range[i][0];
			}
			else if (out[i] > range[i][1])
			{
				out[i] = range[i][1];
			}
		}
	}

}
