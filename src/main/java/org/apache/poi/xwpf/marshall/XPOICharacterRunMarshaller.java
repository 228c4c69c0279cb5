/*
 * Writes one character run as WordprocessingML markup to a byte stream, optionally inside a
 * w:hyperlink element and with an embedded picture drawing. marshall sets the run's parent to the
 * paragraph given to the constructor, opens the hyperlink, then writes w:r with its properties
 * (delegated to XPOICharacterPropertiesMarshaller) followed by tab, break, rendered page break,
 * text and drawing in that fixed order. marshallPicture writes the whole wp:inline or wp:anchor
 * tree as direct string writes, passing names and free-text attributes through escapeXml. A page
 * break goes inside the run only when the run holds nothing else; otherwise it gets a run of its
 * own after the hyperlink closes.
 */
package org.apache.poi.xwpf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.Marshallizable;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.xwpf.usermodel.XPicture;

public class XPOICharacterRunMarshaller extends XPOIBaseMarshaller<ICharacterRun> {
    /**
     * These attribute strings are written verbatim into element tags, so the a: and pic: prefixes
     * are declared on the elements that use them.
     */
    static final public String XMLNS_A = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"";
    static final public String XMLNS_PIC = "xmlns:pic=\"http://schemas.openxmlformats.org/drawingml/2006/picture\"";
    static final public String URI = "uri=\"http://schemas.openxmlformats.org/drawingml/2006/picture\"";
    /**
     * marshall casts this to IParagraph for the hyperlink lookup, so a parent that is not a
     * paragraph fails there with a ClassCastException.
     */
    private XPOIStubObject parent;

    /**
     * XPOIParagraphMarshaller creates one instance per paragraph and reuses it for every run in
     * that paragraph.
     */
    public XPOICharacterRunMarshaller(XPOIStubObject parent) {
        super();
        this.parent = parent;
    }

    /**
     * "&" is replaced first; otherwise the "&" of the other entities would be escaped again,
     * turning "<" into "&amp;lt;".
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * A null picture writes nothing; any non-null IPicture must be an XPicture or the cast below
     * throws.
     */
    private void marshallPicture(IPicture pic, OutputStream os) throws IOException {

        if (pic != null) {
            XPicture picture = (XPicture) pic;
            String name = picture.suggestFullFileName();
            if (name != null) {
                // strip any directory part, Windows separators first
                for (String sep : new String[]{"\\", "/"}) {
                    int idx = name.lastIndexOf(sep);
                    if (idx >= 0) {
                        name = name.substring(idx + 1);
                    }
                }
            } else {
                // Fallback used when the picture suggests no file name.
                name = "picture";
            }
            // The name fills the docPr name and descr attributes and the cNvPr name attribute, so
            // it is escaped once here rather than at each use.
            name = escapeXml(name);
            os.write("<w:drawing>".getBytes());
            // The element name is chosen by IsInline here and again when closing, so both choices
            // must stay the same.
            os.write(("<wp:" + (picture.IsInline() ? "inline" : "anchor") + " " +
                    "distT=\"" + picture.getDistT() + "\" " +
                    "distB=\"" + picture.getDistB() + "\" " +
                    "distL=\"" + picture.getDistL() + "\" " +
                    "distR=\"" + picture.getDistR() + "\"")
                    .getBytes());
            if (!picture.IsInline()) {
                // Anchor-only boolean attributes are written as "1" or "0".
                os.write((" allowOverlap=\"" + (picture.IsAllowOverlap() ? "1" : "0") + "\"").getBytes());
                os.write((" behindDoc=\"" + (picture.IsBehindDoc() ? "1" : "0") + "\"").getBytes());
                os.write((" hidden=\"" + (picture.IsHidden() ? "1" : "0") + "\"").getBytes());
                os.write((" layoutInCell=\"" + (picture.IsLayoutInCell() ? "1" : "0") + "\"").getBytes());
                os.write((" locked=\"" + (picture.IsLocked() ? "1" : "0") + "\"").getBytes());
                // relativeHeight is omitted when it is zero or negative.
                if (picture.getRelativeHeight() > 0) {
                    os.write((" relativeHeight=\"" + picture.getRelativeHeight() + "\"").getBytes());
                }
                os.write((" simplePos=\"" + (picture.IsSimplePos() ? "1" : "0") + "\"").getBytes());
            }
            os.write(">".getBytes());
            if (!picture.IsInline()) {
                // Children keep this order: simplePos, positionH, positionV, extent,
                // effectExtent, then wrapNone. Each position element appears only for a non-empty
                // relativeFrom. Its align appears only when non-empty, and its posOffset when
                // positive or when there is no align.
                os.write(("<wp:simplePos x=\"" + picture.getSimplePosX() + "\" y=\"" + picture.getSimplePosY() + "\"/>")
                        .getBytes());
                if (picture.getRelativeFromH() != null && picture.getRelativeFromH().length() > 0) {
                    os.write(("<wp:positionH relativeFrom=\"" + escapeXml(picture.getRelativeFromH()) + "\">").getBytes());
                    if (picture.getRelativeFromHalign() != null && picture.getRelativeFromHalign().length() > 0) {
                        os.write("<wp:align>".getBytes());
                        os.write(escapeXml(picture.getRelativeFromHalign()).getBytes());
                        os.write("</wp:align>".getBytes());
                    }
                    // Example: align "center" with offset 0 writes only the align; an empty align
                    // with offset 0 writes posOffset 0 so the element is not left empty; align
                    // "center" with offset 5 writes both.
                    if (picture.getRelativeFromHoffset() > 0 || picture.getRelativeFromHalign() == null
                            || picture.getRelativeFromHalign().length() == 0) {
                        os.write("<wp:posOffset>".getBytes());
                        os.write(String.valueOf(picture.getRelativeFromHoffset()).getBytes());
                        os.write("</wp:posOffset>".getBytes());
                    }
                    os.write("</wp:positionH>".getBytes());
                }
                if (picture.getRelativeFromV() != null && picture.getRelativeFromV().length() > 0) {
                    os.write(("<wp:positionV relativeFrom=\"" + escapeXml(picture.getRelativeFromV()) + "\">").getBytes());
                    if (picture.getRelativeFromValign() != null && picture.getRelativeFromValign().length() > 0) {
                        os.write("<wp:align>".getBytes());
                        os.write(escapeXml(picture.getRelativeFromValign()).getBytes());
                        os.write("</wp:align>".getBytes());
                    }
                    if (picture.getRelativeFromVoffset() > 0 || picture.getRelativeFromValign() == null
                            || picture.getRelativeFromValign().length() == 0) {
                        os.write("<wp:posOffset>".getBytes());
                        os.write(String.valueOf(picture.getRelativeFromVoffset()).getBytes());
                        os.write("</wp:posOffset>".getBytes());
                    }
                    os.write("</wp:positionV>".getBytes());
                }

            }
            // Width and height also feed a:ext inside spPr, so the two sizes always match.
            os.write(("<wp:extent cx=\"" + picture.getWidth() + "\" cy=\"" + picture.getHeight() + "\"/>").getBytes());
            os.write(("<wp:effectExtent l=\"" + picture.getEffectExtentL() + "\" t=\"" + picture.getEffectExtentT() +
                    "\" r=\"" + picture.getEffectExtentR() + "\" b=\"" + picture.getEffectExtentB() + "\"/>")
                    .getBytes());
            // Only anchored pictures get a wrap element; inline pictures take none.
            if (!picture.IsInline()) {
                os.write("<wp:wrapNone/>".getBytes());
            }
            os.write(("<wp:docPr id=\"" + picture.getDocPrId() + "\" name=\"" + name +
                    "\" descr=\"" + name + "\"").getBytes());
            // add hidden attribute in docPr element when exists
            if (picture.getDocPrHidden()) {
                os.write(" hidden=\"true\"".getBytes());
            }
            os.write("/>".getBytes());
            // cNvGraphicFramePr
            os.write("<wp:cNvGraphicFramePr>".getBytes());
            // Aspect-ratio locking is always written as on.
            os.write(("<a:graphicFrameLocks noChangeAspect=\"1\" " + XMLNS_A + "/>").getBytes());
            os.write("</wp:cNvGraphicFramePr>".getBytes());
            // a:graphic + a:graphicData
            os.write(("<a:graphic " + XMLNS_A + ">").getBytes());
            os.write(("<a:graphicData " + URI + ">").getBytes());
            os.write(("<pic:pic " + XMLNS_PIC + ">").getBytes());
            // nvPicPr
            os.write("<pic:nvPicPr>".getBytes());
            os.write(("<pic:cNvPr id=\"" + picture.getCNvPrId() + "\" name=\"" + name + "\"").getBytes());
            // add hidden attribute in cNvPr element when exists
            if (picture.getCNvPrHidden()) {
                os.write(" hidden=\"true\"".getBytes());
            }
            os.write("/>".getBytes());
            os.write("<pic:cNvPicPr/>".getBytes());
            os.write("</pic:nvPicPr>".getBytes());
            // blipFill
            if (picture.getBlipEmbed() != null && picture.getBlipEmbed().length() > 0) {
                os.write("<pic:blipFill>".getBytes());
                os.write(("<a:blip r:embed=\"" + escapeXml(picture.getBlipEmbed()) + "\"").getBytes());
                if (picture.getBlipCstate() != null && picture.getBlipCstate().length() > 0) {
                    os.write(" cstate=\"".getBytes());
                    os.write(escapeXml(picture.getBlipCstate()).getBytes());
                    os.write("\"".getBytes());
                }
                os.write("/>".getBytes());
                os.write("<a:stretch><a:fillRect/></a:stretch>".getBytes());
                os.write("</pic:blipFill>".getBytes());
            }
            // spPr
            os.write("<pic:spPr>".getBytes());
            os.write("<a:xfrm>".getBytes());
            os.write(("<a:off x=\"" + picture.getXfrmOffX() + "\" y=\"" + picture.getXfrmOffY() + "\"/>").getBytes());
            os.write(("<a:ext cx=\"" + picture.getWidth() + "\" cy=\"" + picture.getHeight() + "\"/>").getBytes());
            os.write("</a:xfrm>".getBytes());
            // prstGeom
            if (picture.getGeomPrst() != null) {
                os.write(("<a:prstGeom prst=\"" + escapeXml(picture.getGeomPrst()) + "\">").getBytes());
                os.write("<a:avLst/>".getBytes());
                os.write("</a:prstGeom>".getBytes());
            }
            // end spPr
            os.write("</pic:spPr>".getBytes());
            // end pic:pic
            os.write("</pic:pic>".getBytes());
            // end a:graphicData
            os.write("</a:graphicData>".getBytes());
            // end a:graphic
            os.write("</a:graphic>".getBytes());
            // Closes the wp:inline or wp:anchor element opened above.
            os.write(("</wp:" + (picture.IsInline() ? "inline" : "anchor") + ">")
                    .getBytes());
            os.write("</w:drawing>".getBytes());
        }
    }

    /**
     * Writes only the opening tag; marshall closes it after the run. Each attribute is omitted
     * when its value is null or empty.
     */
    private void marshallHyperlink(IHyperlink link, OutputStream os) throws IOException {
        os.write("<w:hyperlink".getBytes());
        if (link.getAnchor() != null && link.getAnchor().length() > 0)
            os.write((" w:anchor=\"" + escapeXml(link.getAnchor()) + "\"").getBytes());
        if (link.getDocLocation() != null && link.getDocLocation().length() > 0)
            os.write((" w:docLocation=\"" + escapeXml(link.getDocLocation()) + "\"").getBytes());
        if (link.getHistory() != null && link.getHistory().length() > 0)
            os.write((" w:history=\"" + escapeXml(link.getHistory()) + "\"").getBytes());
        if (link.getTgtFrame() != null && link.getTgtFrame().length() > 0)
            os.write((" w:tgtFrame=\"" + escapeXml(link.getTgtFrame()) + "\"").getBytes());
        if (link.getToolTip() != null && link.getToolTip().length() > 0)
            os.write((" w:toolTip=\"" + escapeXml(link.getToolTip()) + "\"").getBytes());
        if (link.getId() != null && link.getId().length() > 0)
            os.write((" r:id=\"" + escapeXml(link.getId()) + "\"").getBytes());
        os.write(">".getBytes());
    }

    /**
     * Writes nothing when the run has no page break; the caller decides which run holds it.
     */
    private void marshallPageBreak(ICharacterRun characterRun, OutputStream os) throws IOException {
        if (characterRun.hasPageBreak())
            os.write("<w:br w:type=\"page\"/>".getBytes());
    }

    @Override
    public void marshall(ICharacterRun characterRun, OutputStream os) throws IOException,
            ClassNotFoundException, ForceCloseException {
        ((XPOIStubObject) characterRun).setParent(parent);
        // The hyperlink is resolved against the parent paragraph; a null result means the run is
        // written without a w:hyperlink wrapper.
        IHyperlink link = characterRun.getHyperlink((IParagraph) parent);
        if (link != null)
            marshallHyperlink(link, os);
        // Run properties must come right after the opening tag, before any content.
        os.write("<w:r>".getBytes());
        ((Marshallizable) characterRun.getProps())
                .marshall(new XPOICharacterPropertiesMarshaller(), os);
        // Write the tab
        if (characterRun.hasTab())
            os.write("<w:tab/>".getBytes());
        // Write the break
        if (characterRun.hasBreak())
            os.write("<w:br/>".getBytes());
        if (characterRun.hasRenderedPageBreak())
            os.write("<w:lastRenderedPageBreak/>".getBytes());
        if (characterRun.getText() != null) {
            // "&" is replaced first so the entities added for ">" and "<" are not escaped again;
            // quotes are left as they are since element text does not need them.
            String s = characterRun.getText().replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
            os.write("<w:t".getBytes());
            // Example: " a" or "a " differ from their trimmed form and get xml:space="preserve";
            // "a b" does not, because only leading or trailing whitespace counts.
            if (!s.trim().equals(s))
                os.write(" xml:space=\"preserve\"".getBytes());
            // Text content is encoded explicitly as UTF-8.
            os.write((">" + s).getBytes("UTF-8"));
            os.write("</w:t>".getBytes());
        }
        marshallPicture(characterRun.getPicture(), os);
        // a run holding nothing else carries the page break itself
        boolean bWriteRun = !(link != null || characterRun.getText() != null || characterRun.getPicture() != null ||
                characterRun.hasTab() || characterRun.hasBreak() || characterRun.hasRenderedPageBreak());
        // Example: a run with only a page break writes <w:r>props<w:br w:type="page"/></w:r>; a
        // run with text "x" and a page break writes the text run, then a second run holding just
        // the break.
        if (bWriteRun)
            marshallPageBreak(characterRun, os);
        os.write("</w:r>".getBytes());
        // The hyperlink is closed before any separate page-break run, so the break sits outside
        // the link.
        if (link != null)
            os.write("</w:hyperlink>".getBytes());
        // otherwise the page break goes into a run of its own
        if (!bWriteRun && characterRun.hasPageBreak()) {
            os.write("<w:r>".getBytes());
            marshallPageBreak(characterRun, os);
            os.write("</w:r>".getBytes());
        }
    }
}
