/*
 * Converts raw image sample bytes into colors for one image. The constructor validates the bit
 * depth and decode ranges, then precomputes a per-component lookup table from raw sample value to
 * color component. For indexed and separation color spaces the table already yields components of
 * the underlying base or alternate space. getRGB, getGray and getCMYK read that table and hand the
 * result to the matching color space, while getColor decodes samples directly from the decode
 * ranges.
 */
package com.qo.android.am.pdflib.pdf;

import java.lang.reflect.Array;
import java.util.zip.CRC32;

class GfxImageColorMap {
	private int bits;
	private int nComps;
	private GfxColorSpace colorSpace;

	private GfxColorSpace colorSpace2;
	private int nComps2;
	/**
	 * lookup[k][pix] is color component k for raw sample value pix. It has nComps2 rows when a
	 * base or alternate space is set, otherwise nComps.
	 */
	private int[][] lookup;

	/**
	 * Per-component decode start and width (high minus low), set either from the color space
	 * defaults or from the Decode array.
	 */
	double[] decodeLow;
	double[] decodeRange;

	GfxImageColorMap(int bitsA, Object decode, GfxColorSpace colorSpaceA)
			throws SyntaxException {
		int maxPixel;

		if (bitsA < 1 || bitsA > 16) {
			throw new SyntaxException("Bad image parameters");
		}
		this.bits = bitsA;
		maxPixel = (1 << bits) - 1;

		colorSpace = colorSpaceA;

		// Without a Decode array the component count and ranges come from the color space's
		// defaults for maxPixel.
		if (decode == null) {
			nComps = colorSpace.getNComps();
			decodeLow = colorSpace.getDefaultDecodeLow(maxPixel);
			decodeRange = colorSpace.getDefaultDecodeRange(maxPixel);
		} else {
			if (decode instanceof PDFArray) {
				// Decode must hold one low/high pair per color space component; an odd trailing
				// entry is ignored by the division.
				nComps = ((PDFArray) decode).getLength() / 2;
				if (nComps != colorSpace.getNComps()) {
					throw new SyntaxException("Bad image parameters");
				}
				decodeLow = new double[nComps];
				decodeRange = new double[nComps];
				for (int i = 0;  i < nComps; ++i) {
					Object obj1, obj2;

					if (!((obj1 = ((PDFArray) decode).get(i*2))
							instanceof Number)) {
						throw new SyntaxException("Bad image parameters");
					}
					decodeLow[i] = ((Number) obj1).doubleValue();
					if (!((obj2 = ((PDFArray) decode).get(i*2+1))
							instanceof Number)) {
						throw new SyntaxException("Bad image parameters");
					}
					decodeRange[i] = ((Number) obj2).doubleValue() - decodeLow[i];
				}
			} else {
				throw new SyntaxException("Bad image parameters");
			}
		}

		colorSpace2 = null;
		nComps2 = 0;
		// mode 7: indexed color space
		if (colorSpace.getMode() == 7) {
			// Maps each raw sample to a palette index through the first decode range, clamped to
			// [0, indexHigh]. The palette bytes then go through the base space's default decode.
			GfxIndexedColorSpace indexedCS = (GfxIndexedColorSpace)colorSpace;
			colorSpace2 = indexedCS.getBase();
			int maxPixel2 = indexedCS.getIndexHigh();
			nComps2 = colorSpace2.getNComps();
			this.lookup = new int[nComps2][maxPixel+1];
			byte[] lookup2 = indexedCS.getLookup();
			double[] decodeLow2 = colorSpace2.getDefaultDecodeLow(maxPixel2);
			double[] decodeRange2 = colorSpace2.getDefaultDecodeRange(maxPixel2);
			for (int k=0; k<nComps2; k++) {
				for (int pix=0; pix<=maxPixel; pix++) {
					// Rounds the decoded index. With bits 8 and Decode [0 255], pix 10 gives 10 +
					// 0.5, truncated to 10.
					int baseIndexedValue = (int)(decodeLow[0] + (decodeRange[0] * pix) /
											 maxPixel + 0.5);
					if (baseIndexedValue < 0) {
						baseIndexedValue = 0;
					} else if (baseIndexedValue > maxPixel2) {
						baseIndexedValue = maxPixel2;
					}
					// The palette stores nComps2 unsigned bytes per entry. Byte 0xff becomes 1.0
					// and so maps to decodeLow2[k] + decodeRange2[k].
					this.lookup[k][pix] = GfxColor.dblToCol(decodeLow2[k] +
					((((int)lookup2[baseIndexedValue * nComps2 + k]) & 0xff)
							/ 255.0) * decodeRange2[k]);
				}
			}
		// mode 8: separation color space
		} else if (colorSpace.getMode() == 8) {
			// The tint from the first decode range is run through the separation function, whose
			// output is already in the alternate space.
			GfxSeparationColorSpace sepCS = (GfxSeparationColorSpace)colorSpace;
			colorSpace2 = sepCS.getAlt();
			nComps2 = colorSpace2.getNComps();
			this.lookup = new int[nComps2][maxPixel+1];
			Function func = sepCS.getFunc();
			double[] in = new double[1];
			double[] out = new  double[nComps2];
			for (int k=0; k<nComps2; k++) {
				for (int pix=0; pix<=maxPixel; pix++) {
					in[0] = decodeLow[0] + (decodeRange[0] * pix) / maxPixel;
					func.transform(in, out);
					this.lookup[k][pix] = GfxColor.dblToCol(out[k]);
				}
			}

		} else {
			// Ordinary spaces store each component's decoded value. With decode [0 1] and 8 bits,
			// pix 255 gives 1.0.
			this.lookup = new int[nComps][maxPixel+1];
			for (int k=0; k<nComps; k++) {
				for (int pix=0; pix<=maxPixel; pix++) {
					this.lookup[k][pix] = GfxColor.dblToCol(decodeLow[k] +
						(decodeRange[k] * pix) /
						maxPixel);
				}
			}
		}
	}

    /**
     * Generate a hash code from the given color map parameters
     */
    public static int makeHashCode(int mode, Object colorData, GfxColorSpace colorSpace) {
        // Packs the low 8 bits of mode and the big-endian bytes of both hash codes into 9 bytes,
        // then returns their CRC-32 as an int. A null argument leaves its 4 bytes zero.
        CRC32 crc = new CRC32();
        byte[] tmp = new byte[9];
        tmp[0] = (byte)mode;
        if (colorData != null) {
            int h = colorData.hashCode();
            tmp[1] = (byte)(h>>24);
            tmp[2] = (byte)(h>>16);
            tmp[3] = (byte)(h>>8);
            tmp[4] = (byte)(h);
        }
        if (colorSpace != null) {
            int h = colorSpace.hashCode();
            tmp[5] = (byte)(h>>24);
            tmp[6] = (byte)(h>>16);
            tmp[7] = (byte)(h>>8);
            tmp[8] = (byte)(h);
        }
        crc.update(tmp,0,tmp.length);
        return (int)crc.getValue();
    }

    int getBits() {return bits;}

	/**
	 * With a base or alternate space only p[0] is read, since a single sample selects all of its
	 * components. Samples are masked to 0..255.
	 */
	GfxCMYK getCMYK(byte[] p) {
        GfxCMYK cmyk;
        GfxColor color = new GfxColor();
		if (colorSpace2 != null) {
			for (int k=0; k<nComps2; k++) {
				color.c[k] = this.lookup[k][p[0] & 0xff];
			}
			cmyk = colorSpace2.getCMYK(color);
		} else {
			for (int k=0; k<nComps; k++) {
				 color.c[k] = this.lookup[k][p[k] & 0xff];
			}
			cmyk = colorSpace.getCMYK(color);
		}
		return cmyk;
	}

	/**
	 * Decodes straight from the decode ranges without the lookup table or any base space. For
	 * example, bits 8 with decode [0 1] maps p = 128 to 128 / 255 ≈ 0.502.
	 */
	GfxColor getColor(byte[] p) {
		GfxColor color = new GfxColor();
		long intVal;
		long maxPixel = (1 << bits) - 1;
		for (int k = 0; k < nComps; ++k) {
			intVal = ((int)p[k]) & 0xff;
			color.c[k] = GfxColor.dblToCol(decodeLow[k] +
					(decodeRange[k] * intVal) / maxPixel);
		}
		return color;
	}

	GfxColorSpace getColorSpace() {return colorSpace;}

	double getDecodeHigh(int i) {
		return decodeLow[i] + decodeRange[i];
	}

	double getDecodeLow(int i) { return decodeLow[i]; }

	/**
	 * Builds the color from the lookup table in the same way as getRGB and getCMYK, then lets the
	 * final space reduce it to gray.
	 */
	int getGray(byte[] p) {
		GfxColor color = new GfxColor();
        int gray;
		if (colorSpace2 != null) {
			for (int k=0; k<nComps2; k++) {
				color.c[k] = this.lookup[k][p[0] & 0xff];
			}
			gray = colorSpace2.getGray(color);
		} else {
			for (int k=0; k<nComps; k++) {
				 color.c[k] = this.lookup[k][p[k] & 0xff];
			}
			gray = colorSpace.getGray(color);
		}
		return gray;
	}

	int[][] getLookup() { return lookup; }

	int getNumPixelComps() {return nComps;}

	GfxRGB getRGB(byte[] p) {
        GfxRGB rgb;
		GfxColor color = new GfxColor();
		if (colorSpace2 != null) {
			for (int k=0; k<nComps2; k++) {
				 color.c[k] = this.lookup[k][p[0] & 0xff];
			}
			rgb = colorSpace2.getRGB(color);
		} else {
			for (int k=0; k<nComps; k++) {
				 color.c[k] = this.lookup[k][p[k] & 0xff];
			}
			rgb = colorSpace.getRGB(color);
		}
		return rgb;
	}
}
