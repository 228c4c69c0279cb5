/*
 * Holds a radial shading: two circles given by centre and radius, a parameter domain, up to 32
 * colour functions and two extend flags. parse reads these from a shading dictionary, scaling each
 * coordinate and domain value by 100 and truncating it to int, then hands the same dictionary to
 * the base class's init. getColor maps a parameter t through the functions into a GfxColor. clone
 * gives the copy its own function objects.
 */
package com.qo.android.am.pdflib.pdf;

class GfxRadialShading extends GfxShading
{
	/**
	 * Stored in hundredths and truncated; e.g. 1.234 becomes 123.
	 */
	private int x0, y0, r0, x1, y1, r1;
	/**
	 * Domain bounds, also in hundredths; without a Domain entry they are 0 and 100, i.e. 0 to 1.
	 */
	private int t0, t1;
	private Function[] funcs;
	private int nFuncs;
	private boolean extend0, extend1;

	GfxRadialShading() {}

	GfxRadialShading(int x0, int y0, int r0, int x1, int y1, int r1, int t0, int t1, Function[] funcs,
			int nFuncs, boolean extend0, boolean extend1)
	{

		// 3 is the PDF shading type number for radial shadings.
		super(3);
		this.x0 = x0;
		this.y0 = y0;
		this.r0 = r0;
		this.x1 = x1;
		this.y1 = y1;
		this.r1 = r1;
		this.t0 = t0;
		this.t1 = t1;
		this.funcs = funcs;
		this.nFuncs = nFuncs;
		this.extend0 = extend0;
		this.extend1 = extend1;
	}

	public Object clone()
	{
		GfxRadialShading retShading = new GfxRadialShading();
		super.clone(retShading);

		retShading.x0 = x0;
		retShading.y0 = y0;
		retShading.r0 = r0;
		retShading.x1 = x1;
		retShading.y1 = y1;
		retShading.r1 = r1;
		retShading.t0 = t0;
		retShading.t1 = t1;
		// The copy gets an array of the same length with each non-null function cloned, so it
		// shares no function objects with this shading.
		retShading.funcs = new Function[funcs.length];
		for (int i = funcs.length - 1; i >= 0; i--)
		{
			if (funcs[i] != null)
			{
				retShading.funcs[i] = (Function) funcs[i].clone();
			}
		}
		retShading.nFuncs = nFuncs;
		retShading.extend0 = extend0;
		retShading.extend1 = extend1;

		return retShading;
	}

	GfxColor getColor(double t)
	{
		double[] in = new double[1];
		// Room for 32 outputs; any output a function does not write stays zero.
		double[] out = new double[32];
		GfxColor color = new GfxColor();
		int i;

		for (i = 0; i < 32; ++i)
		{
			out[i] = 0;
		}
		in[0] = t;

		// One function yields all components at once. With several, function i supplies component
		// i from its first output; e.g. three functions fill c[0], c[1] and c[2].
		if (nFuncs == 1)
		{
			funcs[0].transform(in, out);
			for (i = 0; i < 32; ++i)
			{
				color.c[i] = GfxColor.dblToCol(out[i]);
			}
		}
		else
		{
			for (i = 0; i < nFuncs; ++i)
			{
				funcs[i].transform(in, out);
				color.c[i] = GfxColor.dblToCol(out[0]);
			}
		}
		return color;
	}

	int getCoordR0()
	{
		return r0;
	}

	int getCoordR1()
	{
		return r1;
	}

	int getCoordX0()
	{
		return x0;
	}

	int getCoordX1()
	{
		return x1;
	}

	int getCoordY0()
	{
		return y0;
	}

	int getCoordY1()
	{
		return y1;
	}

	int getDomain0()
	{
		return t0;
	}

	int getDomain1()
	{
		return t1;
	}

	boolean getExtend0()
	{
		return extend0;
	}

	boolean getExtend1()
	{
		return extend1;
	}

	Function getFunc(int i)
	{
		return funcs[i];
	}

	int getNFuncs()
	{
		return nFuncs;
	}

	static GfxRadialShading parse(PDFDict dict)
	{
		GfxRadialShading shading;

		int x0 = 0, y0 = 0, r0 = 0, x1 = 0, y1 = 0, r1 = 0;
		int t0 = 0, t1 = 0;
		Function[] funcs;
		Function func;
		int nFuncs;
		boolean extend0 = false, extend1 = false;
		Object obj1, obj2;
		int i;

		shading = null;
		// Fixed room for 32 functions; a longer Function array is rejected below.
		funcs = new Function[32];
		nFuncs = 0;
		obj1 = dict.lookup("/Coords");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 6)
		{
			// coordinates are stored multiplied by 100
			obj2 = ((PDFArray) obj1).get(0);
			// A non-numeric entry becomes 0 instead of rejecting the shading.
			x0 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj2 = ((PDFArray) obj1).get(1);
			y0 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj2 = ((PDFArray) obj1).get(2);
			r0 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj2 = ((PDFArray) obj1).get(3);
			x1 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj2 = ((PDFArray) obj1).get(4);
			y1 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj2 = ((PDFArray) obj1).get(5);
			r1 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
			obj1 = dict.lookup("/Domain");
			if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2)
			{
				obj2 = ((PDFArray) obj1).get(0);
				t0 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 0;
				obj2 = ((PDFArray) obj1).get(1);
				t1 = obj2 instanceof Number ? (int) (((Number) obj2).doubleValue() * 100) : 1;
			}
			else
			{
				t0 = 0;
				t1 = 100;
			}
			obj1 = dict.lookup("/Function");
			if (obj1 instanceof PDFArray)
			{
				// An array holds one function per colour component; if any entry fails to parse,
				// the whole shading is rejected.
				nFuncs = ((PDFArray) obj1).getLength();
				if (nFuncs > 32)
				{
					PDFError.error(-1, "Invalid Function array in shading dictionary");
					return null;
				}
				for (i = 0; i < nFuncs; ++i)
				{
					if ((func = Function.parse(((PDFArray) obj1).get(i))) == null)
					{
						return null;
					}
					funcs[i] = func;
				}
			}
			else
			{
				// Otherwise the entry itself is parsed as a single function.
				nFuncs = 1;
				if ((func = Function.parse(obj1)) == null) { return null; }
				funcs[0] = func;
			}
			obj1 = dict.lookup("/Extend");
			if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2)
			{
				obj2 = ((PDFArray) obj1).get(0);
				// Missing or non-boolean entries leave the flag false.
				extend0 = (obj2 instanceof Boolean) ? ((Boolean) obj2).booleanValue() : false;
				obj2 = ((PDFArray) obj1).get(1);
				extend1 = (obj2 instanceof Boolean) ? ((Boolean) obj2).booleanValue() : false;
			}
			else
			{
				extend0 = extend1 = false;
			}
			shading = new GfxRadialShading(x0, y0, r0, x1, y1, r1, t0, t1, funcs, nFuncs, extend0,
			        extend1);
			// The base class receives the same dictionary; if its init fails, no shading is
			// returned.
			if (!shading.init(dict))
			{
				shading = null;
			}
		}
		else
		{
			// Coords must be an array of exactly six entries; otherwise an error is logged and
			// null returned.
			PDFError.error(-1, "Missing or invalid Coords in shading dictionary");
			shading = null;
		}
		return shading;
	}
}
