/*
 * Function-based shading: parses /Domain, /Matrix and /Function from a shading dictionary and
 * evaluates a colour at a point. Domain and matrix values are stored as ints scaled by 100 and
 * truncated, and getColor divides the point back by 100 before calling the functions. parse
 * returns null on any failure, including a failed base-class init.
 */
package com.qo.android.am.pdflib.pdf;

class GfxFunctionShading extends GfxShading
{
	/**
	 * Domain bounds times 100; they default to 0 and 100.
	 */
	private int x0, y0;
	private int x1, y1;
	private int[] matrix;
	private Function[] funcs;
	private int nFuncs;

	GfxFunctionShading()
	{
	}

	GfxFunctionShading(int x0a, int y0a, int x1a, int y1a, int[] matrixA, Function[] funcsA, int nFuncsA)
	{
		super(1);
		x0 = x0a;
		y0 = y0a;
		x1 = x1a;
		y1 = y1a;
		matrix = matrixA;
		funcs = funcsA;
		nFuncs = nFuncsA;
	}

	static GfxFunctionShading parse(PDFDict dict)
	{
		int x0, y0, x1, y1;
		int[] matrixA;
		Function[] funcsA;
		int nFuncsA;
		GfxFunctionShading shading;
		Object obj1;
		Object obj2;
		int t;
		int i;

		// For example, /Domain [0 1 0 2] gives x0=0, x1=100, y0=0, y1=200, and 0.555 becomes 55.
		// Arrays of any length other than 4 are ignored.
		x0 = y0 = 0;
		x1 = y1 = 100;
		obj1 = dict.lookup("/Domain");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 4)
		{
			obj2 = ((PDFArray) obj1).get(0);
			if (obj2 instanceof Number)
			{
				t = (int) (((Number) obj2).doubleValue() * 100);
				x0 = t;
			}
			obj2 = ((PDFArray) obj1).get(1);
			if (obj2 instanceof Number)
			{
				t = (int) (((Number) obj2).doubleValue() * 100);
				x1 = t;
			}
			obj2 = ((PDFArray) obj1).get(2);
			if (obj2 instanceof Number)
			{
				t = (int) (((Number) obj2).doubleValue() * 100);
				y0 = t;
			}
			obj2 = ((PDFArray) obj1).get(3);
			if (obj2 instanceof Number)
			{
				t = (int) (((Number) obj2).doubleValue() * 100);
				y1 = t;
			}
		}
		// The default is the identity matrix scaled by 100.
		matrixA = new int[6];
		matrixA[0] = 100;
		matrixA[1] = 0;
		matrixA[2] = 0;
		matrixA[3] = 100;
		matrixA[4] = 0;
		matrixA[5] = 0;
		obj1 = dict.lookup("/Matrix");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 6)
		{
			for (i = 0; i < 6; ++i)
			{
				obj2 = ((PDFArray) obj1).get(i);
				if (obj2 instanceof Number)
				{
					t = (int) (((Number) obj2).doubleValue() * 100);
					matrixA[i] = t;
				}
			}
		}
		// There are 32 fixed slots, and an array of more than 32 functions is rejected. A
		// non-array entry is parsed as a single function. Any function that fails to parse makes
		// the result null.
		funcsA = new Function[32];
		obj1 = dict.lookup("/Function");
		if (obj1 instanceof PDFArray)
		{
			nFuncsA = ((PDFArray) obj1).getLength();
			if (nFuncsA > 32)
			{
				PDFError.error(-1, "Invalid Function array in shading dictionary");
				return null;
			}
			for (i = 0; i < nFuncsA; ++i)
			{
				if ((funcsA[i] = Function.parse(((PDFArray) obj1).get(i))) == null)
				{
					return null;
				}
			}
		}
		else
		{
			nFuncsA = 1;
			if ((funcsA[0] = Function.parse(obj1)) == null)
			{
				return null;
			}
		}
		{
			GfxFunctionShading u = new GfxFunctionShading(x0, y0, x1, y1, matrixA, funcsA, nFuncsA);
			if (!u.init(dict))
			{
				return null;
			}
			shading = u;
		}

		return shading;
	}

	/**
	 * Clones the matrix and each non-null function, and keeps the 32-slot array length.
	 */
	public Object clone()
	{
		int i;
		GfxFunctionShading shading;

		shading = new GfxFunctionShading();
		super.clone(shading);
		shading.x0 = x0;
		shading.y0 = y0;
		shading.x1 = x1;
		shading.y1 = y1;
		shading.matrix = matrix.clone();
		shading.funcs = new Function[funcs.length];
		for (i = funcs.length - 1; i >= 0; i--)
		{
			if (funcs[i] != null)
			{
				shading.funcs[i] = (Function) funcs[i].clone();
			}
		}
		shading.nFuncs = nFuncs;
		return shading;
	}

	/**
	 * The point (50, 25) becomes the input (0.5, 0.25). With one function, all 32 outputs become
	 * colour components. With several, function i contributes only its first output, as component
	 * i.
	 */
	GfxColor getColor(double x, double y)
	{
		double[] in = new double[2];
		double[] out = new double[32];
		GfxColor color;
		int i;
		color = new GfxColor();
		for (i = 0; i < 32; ++i)
		{
			out[i] = 0;
		}
		in[0] = x / 100;
		in[1] = y / 100;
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

	/**
	 * Domain getters return the values scaled by 100.
	 */
	int getDomainX0()
	{
		return x0;
	}

	int getDomainX1()
	{
		return x1;
	}

	int getDomainY0()
	{
		return y0;
	}

	int getDomainY1()
	{
		return y1;
	}

	Function getFunc(int i)
	{
		return funcs[i];
	}

	int[] getMatrix()
	{
		return matrix;
	}

	int getNFuncs()
	{
		return nFuncs;
	}
}
