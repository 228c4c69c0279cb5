/*
 * Represents one level of a stack of PDF resource dictionaries, linked through next, so lookups
 * search this level's resources before those of the enclosing levels. The constructor keeps the
 * font, XObject, colour space, pattern, shading and ExtGState entries, and only those that resolve
 * to dictionaries. Each lookup walks the chain from this level and returns the first hit. Several
 * lookups cache fetched indirect objects by object number in the xref's shared objCache, so every
 * level and later call reuse them. Device gray, RGB and CMYK colour spaces are cached per
 * instance.
 */
package com.qo.android.am.pdflib.pdf;

// ------------------------------------------------------------------------
// GfxResources
// ------------------------------------------------------------------------

class GfxResources
{
	private XRef xref; // the xref table for this PDF file

	private GfxFontDict fonts; // list of fonts

	private PDFDict xObjDict; // list of XObjects

	private PDFDict colorSpaceDict; // list of color spaces
	private PDFDict patternDict; // list of pattern
	private PDFDict shadingDict; // list of shading
	private PDFDict gStateDict; // list of extended graphic states
	private GfxDeviceGrayColorSpace deviceGrayColorSpace; // gray color
	// space (cached)
	private GfxDeviceRGBColorSpace deviceRGBColorSpace; // RGB color
	// space (cached)
	private GfxDeviceCMYKColorSpace deviceCMYKColorSpace; // CMYK color
	// space (cached)
	private boolean bNoImages; // flag if number of XObjects is >= 50

	/**
	 * Enclosing level, null at the bottom; every lookup falls through to it when this level has no
	 * match.
	 */
	private GfxResources next; // the next set of resources on the stack

	// Constructor
	// xref - the xref table for the current document
	// res - this resource's dictionary
	// nextA - the next set of resources on the stack
	GfxResources(XRef xreF, PDFDict res, GfxResources nextA,
			OutputDev dev, int nLayers, int depth)
	{
		xref = xreF;
		fonts = null;
		xObjDict = null;
		colorSpaceDict = null;
		patternDict = null;
		shadingDict = null;
		gStateDict = null;
		bNoImages = false;

		if (res != null)
		{
			if (dev != null)
			{
				// Progress is reported with nLayers + 3, the same count given to the font
				// dictionary below.
				dev.updateProgress(6, nLayers + 3);
			}
			// Read without resolving, so an indirect reference can be passed on together with the
			// fetched dictionary; an inline dictionary is passed with a null reference.
			Object obj1 = res.lookupNF("/Font");
			if (obj1 instanceof PDFRef)
			{
				Object obj = xref.fetch((PDFRef) obj1);
				if (obj instanceof PDFDict)
				{
					fonts = new GfxFontDict(xref, (PDFRef) obj1, (PDFDict) obj, dev,
							nLayers + 3, depth);
				}
			}
			else if (obj1 instanceof PDFDict)
			{
				fonts = new GfxFontDict(xref, null, (PDFDict) obj1, dev, nLayers
						+ 3, depth);
			}
			Object nextObj = res.lookup("/XObject");
			if (nextObj instanceof PDFDict)
			{
				xObjDict = (PDFDict) nextObj;
				// Only this level's count sets the flag; enclosing levels do not affect it.
				if (xObjDict.size() >= 50) bNoImages = true;
			}

			nextObj = res.lookup("/ColorSpace");
			if (nextObj instanceof PDFDict)
			{
				colorSpaceDict = (PDFDict) nextObj;
			}
			nextObj = res.lookup("/Pattern");
			if (nextObj instanceof PDFDict)
			{
				patternDict = (PDFDict) nextObj;
			}
			nextObj = res.lookup("/Shading");
			if (nextObj instanceof PDFDict)
			{
				shadingDict = (PDFDict) nextObj;
			}
			nextObj = res.lookup("/ExtGState");
			if (nextObj instanceof PDFDict)
			{
				gStateDict = (PDFDict) nextObj;
			}
		}
		next = nextA;
	}

	GfxColorSpace getColorSpaceViaNameCache(Object newColorSpace)
	{
		// The space is always parsed. For device gray, RGB and CMYK, the first instance this
		// object saw replaces the new one, so repeated lookups return the same object; other
		// spaces come back as parsed.
		GfxColorSpace colorSpace = GfxColorSpace.parse(newColorSpace);

		if (colorSpace instanceof GfxDeviceGrayColorSpace)
		{
			if (deviceGrayColorSpace == null)
			{
				deviceGrayColorSpace = (GfxDeviceGrayColorSpace) colorSpace;
			}
			else
			{
				colorSpace = deviceGrayColorSpace;
			}
		}
		else if (colorSpace instanceof GfxDeviceRGBColorSpace)
		{
			if (deviceRGBColorSpace == null)
			{
				deviceRGBColorSpace = (GfxDeviceRGBColorSpace) colorSpace;
			}
			else
			{
				colorSpace = deviceRGBColorSpace;
			}
		}
		else if (colorSpace instanceof GfxDeviceCMYKColorSpace)
		{
			if (deviceCMYKColorSpace == null)
			{
				deviceCMYKColorSpace = (GfxDeviceCMYKColorSpace) colorSpace;
			}
			else
			{
				colorSpace = deviceCMYKColorSpace;
			}
		}
		return colorSpace;
	}

	GfxColorSpace getColorSpaceViaRefCache(PDFRef ref)
	{
		GfxColorSpace colorSpace = null;
		// The shared cache is used only when some level on the chain has a colour space
		// dictionary, and a parsed space is stored under its object number. If no level has one,
		// the space is parsed below without caching.
		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.colorSpaceDict != null)
			{
				// look up the object cache
				colorSpace = (GfxColorSpace) (xref.objCache.get(ref.getNum()));
				if (colorSpace == null)
				{
					// parse the colorspace
					colorSpace = GfxColorSpace.parse(xref.fetch(ref));

					if (colorSpace != null)
					{
						xref.objCache.put(ref.getNum(), colorSpace);
					}
				}
				if (colorSpace != null) { return colorSpace; }
			}
		}
		// parse without caching
		if (colorSpace == null)
		{
			colorSpace = GfxColorSpace.parse(xref.fetch(ref));
		}
		return colorSpace;
	}

	//--- functions for the resources manager
	GfxResources getNext()
	{
		return next;
	}

	int getXObjectDictSize()
	{
		int size = 0;

		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.xObjDict != null)
				size += r.xObjDict.size();
		}

		return size;
	}

	//--- dictionary lookup functions
	Object lookupColorSpace(String name)
	{
		Object obj = null;

		for (GfxResources r = this; r != null; r = r.next)
		{
			// The first level whose dictionary has the name wins; null if no level has it.
			if (r.colorSpaceDict != null && (obj = r.colorSpaceDict.lookup(name)) != null) { return obj; }
		}
		return obj;
	}

	Object lookupColorSpaceNF(String name)
	{
		Object obj = null;

		for (GfxResources r = this; r != null; r = r.next)
		{
			// Same search, but the entry is returned unresolved, for example as a reference.
			if (r.colorSpaceDict != null && (obj = r.colorSpaceDict.lookupNF(name)) != null) { return obj; }
		}
		return obj;
	}

	GfxFont lookupFont(String name)
	{
		GfxFont font;

		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.fonts != null)
				if ((font = r.fonts.lookup(name)) != null) { return font; }
		}
		// Unknown font: an error is logged and null returned.
		PDFError.error(-1, "Unknown font tag '" + name + "'");
		return null;
	}

	Object lookupGState(String name)
	{
		Object obj;
		Object ref;
		PDFRef r;

		for (GfxResources res = this; res != null; res = res.next)
		{
			// Levels without an ExtGState dictionary are skipped; the first level holding the name
			// wins.
			if (res.gStateDict == null) continue;

			obj = res.gStateDict.lookupNF(name);
			if (obj == null) continue;
			// An indirect state is fetched once and cached by object number; a direct entry is
			// returned as it is.
			if (obj instanceof PDFRef)
			{
				r = (PDFRef) obj;
				ref = xref.objCache.get(r.getNum());
				if (ref == null)
				{
					ref = xref.fetch(r);
					xref.objCache.put(r.getNum(), ref);
				}
				obj = ref;
			}
			return obj;
		}
		PDFError.error(-1, "ExtGState '" + name + "' is unknown");
		return null;
	}

	GfxPattern lookupPattern(String name)
	{
		Object obj;

		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.patternDict != null)
			{
				// Each hit is parsed again; patterns are not cached.
				if ((obj = r.patternDict.lookup(name)) != null)
				{
					return GfxPattern.parse(obj);
				}
			}
		}
		PDFError.error(-1, "Unknown pattern '" + name + "'");
		return null;
	}

	GfxShading lookupShading(String name)
	{
		Object obj;

		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.shadingDict != null)
			{
				if ((obj = r.shadingDict.lookup(name)) != null)
				{
					// Shadings are parsed on every lookup, like patterns.
					return GfxShading.parse(obj);
				}
			}
		}
		PDFError.error(-1, "Unknown shading '" + name + "'");
		return null;
	}

	Object lookupXObject(String name)
	{
		Object obj, ref;
		PDFRef r;

		for (GfxResources resources = this; resources != null; resources = resources.next)
		{
			if (resources.xObjDict != null)
			{
				obj = resources.xObjDict.lookupNF(name);
				// The search stops only at an entry that is an indirect reference; it is resolved
				// through objCache and cached on its first fetch.
				if (obj instanceof PDFRef)
				{
					r = (PDFRef) obj;
					ref = xref.objCache.get(r.getNum());
					if (ref != null)
					{
						obj = ref;
						return obj;
					}
					else
					{
						obj = xref.fetch(r);
						xref.objCache.put(r.getNum(), obj);
						return obj;
					}
				}
			}
		}
		PDFError.error(-1, "XObject '" + name + "' is unknown");
		return null;
	}

	Object lookupXObjectNF(String name)
	{
		Object obj = null;

		for (GfxResources r = this; r != null; r = r.next)
		{
			if (r.xObjDict != null)
				if ((obj = r.xObjDict.lookupNF(name)) != null) { return obj; }
		}
		PDFError.error(-1, "XObject '" + name + "' is unknown");
		return obj;
	}

	boolean showImages()
	{
		// False once any XObject dictionary of 50 or more entries was seen at this level.
		return !bNoImages;
	}
}
