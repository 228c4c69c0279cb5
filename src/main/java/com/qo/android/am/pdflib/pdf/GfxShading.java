/*
 * Parses a PDF shading object, given as a dictionary or a stream, into the concrete shading kind
 * chosen by its /ShadingType. It also holds the attributes that every kind shares: the type
 * number, the color space, an optional background color and an optional bounding box. parse only
 * picks the subclass parser; types 4 through 7 also get the stream, because their data is in it.
 * init reads /ColorSpace, /Background and /BBox into this object's fields. clone(GfxShading)
 * deep-copies those fields into a fresh instance.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Graphics state shading attributes<br>
 * <br>
 */
abstract class GfxShading implements Cloneable
{
	/**
	 * Shading type number given to the constructor and copied by clone(GfxShading).
	 */
	private int type;
	
	private GfxColorSpace colorSpace;
	private GfxColor background;
	/**
	 * True only when /Background had exactly one entry per color component; background is
	 * allocated by init even when this stays false.
	 */
	private boolean hasBackground;
	private GfxBBox bbox;
	/**
	 * When no four-entry /BBox was read, hasBBox is false and bbox keeps its null default;
	 * clone(GfxShading) tests bbox for null before copying it.
	 */
	private boolean hasBBox;

	/**
	 * Constructor used by cloneing code
	 */
	GfxShading()
	{
	}

	GfxShading(int type)
	{
		this.type = type;
	}

	static GfxShading parse(Object obj)
	{
		PDFDict dict;
		int typeA;
		GfxShading shading;

		// For a stream the keys come from its dictionary, while obj itself is kept so that types 4
		// to 7 can read the stream data.
		if (obj instanceof PDFDict) {
			dict = (PDFDict)obj;
		} else if (obj instanceof PDFStream) {
			dict = ((PDFStream)obj).getDict();
		} else {
			return null;
		}
		Object pfShadingType = dict.lookup("/ShadingType");
		// Only an Integer passes, so a real value such as 2.0 or a missing key logs an error and
		// yields null.
		if (!(pfShadingType instanceof Integer)) {
			PDFError.error(-1, "Invalid ShadingType in shading dictionary");
			return null;
		}
		typeA = ((Integer)pfShadingType).intValue();
		switch (typeA) {
		case 1:
			shading = GfxFunctionShading.parse(dict);
			break;
		case 2:
			shading = GfxAxialShading.parse(dict);
			break;
		case 3:
			shading = GfxRadialShading.parse(dict);
			break;
		case 4:
			// Types 4 through 7 need the stream for their data, so a plain dictionary is rejected
			// with an error and null.
			if (obj instanceof PDFStream) {
				shading = GfxGouraudTriangleShading.parse(4, dict, (PDFStream)obj);
			} else {
				PDFError.error(-1, "Invalid Type 4 shading object");
				return null;
			}
			break;
		case 5:
			if (obj instanceof PDFStream) {
				shading = GfxGouraudTriangleShading.parse(5, dict, (PDFStream)obj);
			} else {
				PDFError.error(-1, "Invalid Type 5 shading object");
				return null;
			}
			break;
		case 6:
			if (obj instanceof PDFStream) {
				shading = GfxPatchMeshShading.parse(6, dict, (PDFStream)obj);
			} else {
				PDFError.error(-1, "Invalid Type 6 shading object");
				return null;
			}
			break;
		case 7:
			if (obj instanceof PDFStream) {
				shading = GfxPatchMeshShading.parse(7, dict, (PDFStream)obj);
			} else {
				PDFError.error(-1, "Invalid Type 7 shading object");
				return null;
			}
			break;
		// Any other number, such as 0, 8 or a negative value, is logged as unimplemented and gives
		// null.
		default:
			PDFError.error(-1, "Unimplemented shading type " + typeA);
			return null;
		}
		return shading;
	}

	@Override
	public Object clone()
	{
		return null;
	}

	/**
	 * Copies the color space, background and bbox instead of sharing them; colorSpace and
	 * background are dereferenced without a check, so the source must be an instance on which init
	 * set them.
	 */
	protected void clone(GfxShading shading)
	{
		shading.type = type;
		shading.colorSpace = (GfxColorSpace)colorSpace.clone();
		shading.background = (GfxColor)background.clone();
		shading.hasBackground = hasBackground;
		if (bbox != null) shading.bbox = (GfxBBox)bbox.clone();
		shading.hasBBox = hasBBox;
	}

	GfxBBox getBBox()
	{
		return bbox;
	}

	GfxColor getBackground()
	{
		return background;
	}

	GfxColorSpace getColorSpace()
	{
		return colorSpace;
	}

	boolean getHasBBox()
	{
		return hasBBox;
	}

	boolean getHasBackground()
	{
		return hasBackground;
	}

	int getType()
	{
		return type;
	}

	/**
	 * Returns false only when the color space cannot be parsed; a bad /Background or /BBox is
	 * logged and skipped, and its flag stays false.
	 */
	boolean init(PDFDict dict)
	{
		Object obj1, obj2;

		//----- get the color space
		if ((colorSpace = GfxColorSpace.parse(dict.lookup("/ColorSpace"))) == null) {
			PDFError.error(-1, "Bad color space in shading dictionary");
			return false;
		}
		
		//----- get the background color
		background = new GfxColor();
		hasBackground = false;
		obj1 = dict.lookup("/Background");
		if (obj1 instanceof PDFArray) {
			// With an RGB space of 3 components, a 4-entry array logs an error and leaves
			// hasBackground false; entries that are not numbers keep the value new GfxColor() gave
			// them.
			if (((PDFArray)obj1).getLength() == colorSpace.getNComps()) {
				hasBackground = true;
				for (int i = 0; i < colorSpace.getNComps(); ++i) {
					obj2 = ((PDFArray)obj1).get(i);
					if (obj2 instanceof Number) {
						background.c[i] = GfxColor.dblToCol(((Number)obj2).doubleValue());
					}
				}
			} else {
				PDFError.error(-1, "Bad Background in shading dictionary");
			}
		}
		
		//----- get the bounding box
		hasBBox = false;
		obj1 = dict.lookup("/BBox");
		if (obj1 instanceof PDFArray) {
			if (((PDFArray)obj1).getLength() == 4) {
				obj2 = ((PDFArray)obj1).get(0);
				// Coordinates are stored in hundredths and truncated toward zero, so 612.345
				// becomes 61234 and -0.009 becomes 0; an entry that is not a number becomes 0.
				int llx = (obj2 instanceof Number) ? (int)(((Number)obj2).doubleValue() * 100.0) : 0;

				obj2 = ((PDFArray)obj1).get(1);
				int lly = (obj2 instanceof Number) ? (int)(((Number)obj2).doubleValue() * 100.0) : 0;

				obj2 = ((PDFArray)obj1).get(2);
				int urx = (obj2 instanceof Number) ? (int)(((Number)obj2).doubleValue() * 100.0) : 0;

				obj2 = ((PDFArray)obj1).get(3);
				int ury = (obj2 instanceof Number) ? (int)(((Number)obj2).doubleValue() * 100.0) : 0;

				hasBBox = true;

				// Corners are taken in array order and are not reordered, so llx may end up
				// greater than urx.
				bbox = new GfxBBox(llx, lly, urx, ury);
			} else {
				PDFError.error(-1, "Bad BBox in shading dictionary");
			}
		}
		
		return true;
	}
}
