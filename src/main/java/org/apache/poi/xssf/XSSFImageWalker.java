/*
 * Builds a walker that turns a spreadsheet drawing part into a tree of picture objects. A
 * twoCellAnchor element becomes an XPOIDrawing. Its from and to anchors, their row and column
 * values, its pic and that picture's blipFill are parsed in turn and attached to whatever stub is
 * passed in as the parent. When the parent is not of the expected type, the object is still parsed
 * but null is returned. The innermost blip element resolves its embed relationship against the
 * drawing part and stores the image bytes on the enclosing XPOIBlip.
 */
package org.apache.poi.xssf;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.container.XPOIPart;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.IDrawingCoordinates;
import org.apache.poi.xssf.usermodel.XPOIBlip;
import org.apache.poi.xssf.usermodel.XPOICoord;
import org.apache.poi.xssf.usermodel.XPOIDrawing;
import org.apache.poi.xssf.usermodel.XPOIDrawingFromCoords;
import org.apache.poi.xssf.usermodel.XPOIDrawingToCoords;
import org.apache.poi.xssf.usermodel.XPOIPicture;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XSSFImageWalker extends XPOIBaseWalker {

	/**
	 * Tags for parse drawing.xml
	 */
	private static final XPOIFullName SHEET_DRAWING_TWOCELLANCHOR_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "twoCellAnchor");

	/**
	 * The anchor and coordinate tags all use the spreadsheetDrawing namespace, so a same-named
	 * element in another namespace will not match these names.
	 */
	private static final XPOIFullName SHEET_DRAWING_FROM_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "from");
	private static final XPOIFullName SHEET_DRAWING_TO_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "to");
	private static final XPOIFullName SHEET_DRAWING_ROW_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "row");
	private static final XPOIFullName SHEET_DRAWING_COL_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "col");
	private static final XPOIFullName SHEET_DRAWING_ROWOFF_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "rowOff");
	private static final XPOIFullName SHEET_DRAWING_COLOFF_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "colOff");

	private static final XPOIFullName SHEET_DRAWING_PIC_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "pic");

	private static final XPOIFullName SHEET_DRAWING_BLIPFILL_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing", "blipFill");

	/**
	 * Unlike the other tags, blip lives in the general drawingml main namespace, so matching it
	 * depends on that exact namespace string.
	 */
	private static final XPOIFullName SHEET_DRAWING_BLIP_TAG_FULLNAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/drawingml/2006/main", "blip");

	/**
	 * drawingXMLPart is captured by the blip processor and is used to resolve image relationship
	 * ids while the walk runs, so it must be the part whose XML is being walked.
	 */
	public XSSFImageWalker(final XPOIPart drawingXMLPart) {
		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_TWOCELLANCHOR_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// No parent check is made here, so every twoCellAnchor produces a fresh
				// XPOIDrawing for its from, to and pic children to attach to.
				XPOIDrawing xpoiDrawing = new XPOIDrawing(xpp);
				xpoiDrawing.parse(xpp);
				return xpoiDrawing;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_FROM_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				XPOIDrawingFromCoords from = new XPOIDrawingFromCoords(xpp, parentStub);
				from.parse(xpp);
				// The anchor is parsed before this check, so its coordinate children are consumed
				// either way; outside an XPOIDrawing the result is simply discarded and null
				// returned.
				if (parentStub == null || !(parentStub instanceof XPOIDrawing)) {
					from = null;
				} else {
					((XPOIDrawing) parentStub).setFrom(from);
				}
				return from;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_TO_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// The same pattern as from, except that the result goes to setTo on the drawing.
				XPOIDrawingToCoords to = new XPOIDrawingToCoords(xpp, parentStub);
				to.parse(xpp);
				if (parentStub == null || !(parentStub instanceof XPOIDrawing)) {
					to = null;
				} else {
					((XPOIDrawing) parentStub).setTo(to);
				}
				return to;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_ROW_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// One XPOICoord type serves row, col, rowOff and colOff; which field it fills
				// depends only on the setter this processor calls on the IDrawingCoordinates
				// parent.
				XPOICoord coord = new XPOICoord(xpp, parentStub);
				coord.parse(xpp);
				if (parentStub == null || !(parentStub instanceof IDrawingCoordinates)) {
					coord = null;
				} else {
					((IDrawingCoordinates) parentStub).setRow(coord);
				}
				return coord;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_COL_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				XPOICoord coord = new XPOICoord(xpp, parentStub);
				coord.parse(xpp);
				if (parentStub == null || !(parentStub instanceof IDrawingCoordinates)) {
					coord = null;
				} else {
					((IDrawingCoordinates) parentStub).setCol(coord);
				}
				return coord;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_ROWOFF_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// Offsets follow the same rule as row and col: they are only kept under an
				// IDrawingCoordinates parent, otherwise null.
				XPOICoord coord = new XPOICoord(xpp, parentStub);
				coord.parse(xpp);
				if (parentStub == null || !(parentStub instanceof IDrawingCoordinates)) {
					coord = null;
				} else {
					((IDrawingCoordinates) parentStub).setRowOff(coord);
				}
				return coord;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_COLOFF_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				XPOICoord coord = new XPOICoord(xpp, parentStub);
				coord.parse(xpp);
				if (parentStub == null || !(parentStub instanceof IDrawingCoordinates)) {
					coord = null;
				} else {
					((IDrawingCoordinates) parentStub).setColOff(coord);
				}
				return coord;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_PIC_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				XPOIPicture pic = new XPOIPicture(xpp, parentStub);
				pic.parse(xpp);
				// A picture is attached only directly under an XPOIDrawing, so a pic elsewhere
				// yields null and its blip data is never linked to a drawing.
				if (parentStub == null || !(parentStub instanceof XPOIDrawing)) {
					pic = null;
				} else {
					((XPOIDrawing) parentStub).setPicture(pic);
				}
				return pic;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_BLIPFILL_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// The blipFill element is modelled as the XPOIBlip itself, which then serves as
				// the parent that the inner blip processor fills with bytes.
				XPOIBlip blip = new XPOIBlip(xpp, parentStub);
				blip.parse(xpp);
				if (parentStub == null || !(parentStub instanceof XPOIPicture)) {
					blip = null;
				} else {
					((XPOIPicture) parentStub).setBlip(blip);
				}
				return blip;
			}

		});

		registerProcessor(new XPOIProcessor() {

			@Override
			public XPOIFullName getFullName() {
				return SHEET_DRAWING_BLIP_TAG_FULLNAME;
			}

			@Override
			public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parentStub) {
				// A plain stub is enough here because only the element's attributes are needed,
				// not a typed model object.
				XPOIStubObject stub = new XPOIStubObject();
				stub.parse(xpp);
				// The image bytes are set on the parent stub when it is an XPOIBlip. Under any other
				// parent (a shape's fill, a picture outside a twoCellAnchor) null is returned and
				// nothing is read.
				if (parentStub instanceof XPOIBlip) {
					// The embed attribute holds the relationship id, which is looked up relative
					// to the drawing part rather than the workbook.
					String imgRelId = stub.getAttribute("embed");
					BufferedInputStream is = null;
					try {
						// If the id does not resolve, the outcome depends on getPartById; only
						// IOException and XmlPullParserException are caught below.
						XPOIPart part = drawingXMLPart.getPartById(imgRelId);
						is = new BufferedInputStream(part.getInputStream(), 8192);
						// The whole image is read into memory in one array, so large images cost
						// their full size in heap.
						byte[] b = IOUtils.toByteArray(is);
						((XPOIBlip) parentStub).setData(b);
					} catch (IOException e) {
						// On a read or lookup error the trace is printed and setData is never
						// called, so the XPOIBlip keeps whatever data it already had.
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} finally {
						// is stays null when the failure happens before the stream opens, hence
						// the check before closing.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								// ignored on close
							}
						}
					}
				} else {
					stub = null;
				}
				// Under a blip holder the plain stub is returned whether or not image data was loaded.
				return stub;
			}

		});
	}

}
