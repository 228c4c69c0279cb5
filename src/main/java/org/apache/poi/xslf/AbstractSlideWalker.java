/*
 * Sets up a roundtrip walker for slide markup by registering, when it is built, one processor for
 * each DrawingML or PresentationML element it should handle. Shapes, groups, fills, lines, colors,
 * bullets, level properties, paragraphs and text runs get dedicated processor classes. Many other
 * elements get a generic XPOIDefaultProcessor bound to their qualified name. The class declares no
 * fields and no other methods, so all of its behavior comes from what the constructor registers
 * with the inherited walker.
 */
package org.apache.poi.xslf;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.processors.AbstractShapeGroupProcessor;
import org.apache.poi.xslf.processors.AbstractShapeProcessor;
import org.apache.poi.xslf.processors.BlipProcessor;
import org.apache.poi.xslf.processors.BulletAutoNumProcessor;
import org.apache.poi.xslf.processors.BulletCharProcessor;
import org.apache.poi.xslf.processors.BulletFontProcessor;
import org.apache.poi.xslf.processors.BulletPictureProcessor;
import org.apache.poi.xslf.processors.BulletSizeProcessor;
import org.apache.poi.xslf.processors.CharacterRunProcessor;
import org.apache.poi.xslf.processors.CharacterRunPropertiesProcessor;
import org.apache.poi.xslf.processors.ColorProcessor;
import org.apache.poi.xslf.processors.FillProcessor;
import org.apache.poi.xslf.processors.GraphicsProcessor;
import org.apache.poi.xslf.processors.LevelPropertiesProcessor;
import org.apache.poi.xslf.processors.LineProcessor;
import org.apache.poi.xslf.processors.LinePropertiesProcessor;
import org.apache.poi.xslf.processors.NoBulletProcessor;
import org.apache.poi.xslf.processors.ParagraphProcessor;
import org.apache.poi.xslf.processors.ParagraphPropertiesProcessor;
import org.apache.poi.xslf.processors.ShapeFrameProcessor;
import org.apache.poi.xslf.processors.ShapeNameProcessor;
import org.apache.poi.xslf.processors.ShapePropertiesProcessor;
import org.apache.poi.xslf.processors.ShapeTypeProcessor;
import org.apache.poi.xslf.processors.StyleProcessor;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripWalker;

/**
 * Walker for slide content. It registers the processors for shapes, fills,
 * colors, bullets, level properties, paragraphs and text runs.
 */
public class AbstractSlideWalker extends XSLFRoundtripWalker {
	/**
	 * Registers every processor in one pass. pIsCreateAbstractObject goes straight to the
	 * superclass. pXPOIBlockHelper is passed only to the AbstractShapeProcessor,
	 * AbstractShapeGroupProcessor and ParagraphProcessor instances, so those are the processors
	 * that need the shared block helper.
	 */
	public AbstractSlideWalker(XPOIBlockHelper pXPOIBlockHelper,
			boolean pIsCreateAbstractObject) {
		//signals whether we create roundtrip objects.
		super(pIsCreateAbstractObject);
		
		//base layout processors
		registerProcessor(new AbstractShapeProcessor(PPTXTags.SHAPE_NAME,
				pXPOIBlockHelper));

		//connector
		registerProcessor(new AbstractShapeProcessor(
				PPTXTags.CONNECTOR_SHAPE_NAME, pXPOIBlockHelper));
		//picture
		registerProcessor(new AbstractShapeProcessor(
				PPTXTags.PICTURE_NAME, pXPOIBlockHelper));
		// Group shapes and the slide's shape tree both use AbstractShapeGroupProcessor, so the
		// top-level tree is handled by the same class as a nested group, each with its own
		// instance.
		registerProcessor(new AbstractShapeGroupProcessor(
				PPTXTags.SHAPE_GROUP_NAME, pXPOIBlockHelper));
		registerProcessor(new AbstractShapeGroupProcessor(
				PPTXTags.SHAPE_TREE_NAME, pXPOIBlockHelper));
		registerProcessor(new ShapeFrameProcessor());
		// off, ext, chOff and chExt are the DrawingML transform children. They get only the
		// default processor, keyed by the namespace URI plus the local name.
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "off")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "ext")));

		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "chOff")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "chExt")));
		
		//for shapes
		registerProcessor(new ShapePropertiesProcessor(
				new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main",
				"spPr")));
		// ShapePropertiesProcessor is registered twice, for spPr and for grpSpPr, so plain shapes
		// and groups share one property handler. Both names use the presentationml namespace, not
		// drawingml.
		registerProcessor(new ShapePropertiesProcessor(
				new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main",
				"grpSpPr")));
		registerProcessor(new ShapeNameProcessor());
		registerProcessor(new ShapeTypeProcessor());
		
		// for placeholders
		// <p:ph type="body" idx="1"/>
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/presentationml/2006/main", "ph")));
		registerProcessor(new XPOIDefaultProcessor(
				PPTXTags.PPT_BODY_PROPERTIES_NAME));
		
		//for styles
		registerProcessor(new StyleProcessor());
		// LineProcessor is bound both to the inline ln element and to the lnRef style reference
		// shown below. A line's settings can therefore arrive either way and are handled by the
		// same class.
		registerProcessor(new LineProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "ln")));
		//<a:lnRef idx="0"/>
		registerProcessor(new LineProcessor(PPTXTags.PPT_LN_REF_TAG_NAME));
		registerProcessor(new LinePropertiesProcessor());
		// Five fill elements reuse FillProcessor: the solid, gradient, group and fill-ref
		// constants here, and the blip fill constant under pictures.
		registerProcessor(new FillProcessor(PPTXTags.PPT_SOLID_FILL_NAME));
		registerProcessor(new FillProcessor(PPTXTags.PPT_GRADIENT_FILL_NAME));
		registerProcessor(new FillProcessor(PPTXTags.PPT_GROUP_FILL_NAME));
		registerProcessor(new FillProcessor(PPTXTags.PPT_FILL_REF_TAG_NAME));
		// These constants get only the generic default processor and no fill-specific handling.
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_GS_NAME));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_LIN_NAME));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_PATH_NAME));
		registerProcessor(new XPOIDefaultProcessor(
				PPTXTags.PPT_FILL_TO_RECT_NAME));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_TILE_RECT_NAME));

		// for pictures
		registerProcessor(new FillProcessor(PPTXTags.PPT_BLIP_FILL_NAME));
		// BlipProcessor is registered next to the blip fill. The alpha, fill-rect and tile
		// constants that follow use the default processor.
		registerProcessor(new BlipProcessor());
		registerProcessor(new XPOIDefaultProcessor(
				PPTXTags.PPT_ALPHA_MOD_FIX_NAME));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_FILL_RECT_NAME));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_TILE_NAME));
		
		// for colors
		registerProcessor(new ColorProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "schemeClr")));
		// Only schemeClr and srgbClr have a dedicated ColorProcessor. The alpha, lumMod and lumOff
		// modifiers and the shade constant get the default processor.
		registerProcessor(new ColorProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "srgbClr")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "alpha")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lumMod")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lumOff")));
		registerProcessor(new XPOIDefaultProcessor(PPTXTags.PPT_SHADE_NAME));
		
		// headEnd and tailEnd are DrawingML line-end children of ln. They are passed through the
		// default processor rather than LineProcessor.
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "headEnd")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "tailEnd")));
		
		//for bullet
		registerProcessor(new BulletFontProcessor());
		// Six bullet processors are registered, all built without arguments: font, character,
		// size, picture, none and auto-numbering.
		registerProcessor(new BulletCharProcessor());
		registerProcessor(new BulletSizeProcessor());
		registerProcessor(new BulletPictureProcessor());
		registerProcessor(new NoBulletProcessor());
		registerProcessor(new BulletAutoNumProcessor());

		
		// lnSpc, spcBef and spcAft are spacing containers, and spcPts and spcPct are their value
		// children. All five get only the default processor.
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lnSpc")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "spcBef")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "spcAft")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "spcPts")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "spcPct")));

		// for level properties
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl1pPr"), 0));
		// The second argument is a zero-based level equal to the digit in the element name minus
		// one. So lvl1pPr above maps to 0, lvl2pPr here maps to 1 and lvl9pPr maps to 8. Nine
		// levels are registered in all.
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl2pPr"), 1));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl3pPr"), 2));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl4pPr"), 3));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl5pPr"), 4));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl6pPr"), 5));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl7pPr"), 6));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl8pPr"), 7));
		registerProcessor(new LevelPropertiesProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "lvl9pPr"), 8));

		// for paragraphs
		registerProcessor(new ParagraphProcessor(pXPOIBlockHelper));
		// ParagraphProcessor, registered just above, is the only text processor that receives the
		// block helper. The properties processors for paragraphs and runs take no arguments.
		registerProcessor(new ParagraphPropertiesProcessor());
		registerProcessor(new CharacterRunProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "r")));
		registerProcessor(new CharacterRunPropertiesProcessor());
		registerProcessor(new XPOIDefaultProcessor(
				PPTXTags.PPT_FONT_REF_TAG_NAME));
		// CharacterRunProcessor is registered for three elements: r, PPT_FLD_TAG_NAME and
		// PPT_TEXT_BREAK_NAME. All three go through the same run handling.
		registerProcessor(new CharacterRunProcessor(
				PPTXTags.PPT_FLD_TAG_NAME));
		registerProcessor(new CharacterRunProcessor(PPTXTags.PPT_TEXT_BREAK_NAME));
		// gd, a DrawingML shape-guide element, is passed through the default processor.
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/drawingml/2006/main", "gd")));
		// GraphicsProcessor is the last registration and, like the bullet processors, is built
		// without a name or helper argument.
		registerProcessor(new GraphicsProcessor());
	}


}
