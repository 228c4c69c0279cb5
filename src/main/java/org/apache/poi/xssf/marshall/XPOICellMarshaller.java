/*
 * Turns one XPOICell into a spreadsheetml c element, writing the markup as bytes straight to the
 * stream. The marshall method picks the t attribute and the value form from the cell type and from
 * whether the cell has a formula. String and blank cells without a formula become inline strings
 * inside is, and every other case gets a v element, preceded by an f element from writeCellFormula
 * for most formula-bearing types. A style index of 0 falls back to the parent row's style.
 * writeInlineString emits rich text runs with their run properties, or plain text when there are
 * none.
 */
package org.apache.poi.xssf.marshall;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.xssf.usermodel.IStringProperties;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOICellFormula;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIRichTextRun;
import org.apache.poi.xssf.usermodel.XPOIRunProperties;

/**
 * This marshaller is responsible for cell xml part
 * marshalling.
 */
public class XPOICellMarshaller extends XPOIBaseMarshaller<XPOICell> {

  /**
   * This method marshalls cell into xml string
   *
   * @param cell cell to marshall
   * @param os   output stream to write xml string
   * @throws java.io.IOException if some IO problems occur during marshalling
   * @throws ClassNotFoundException declared by the base marshaller
   */
  @Override
  public void marshall(XPOICell cell, OutputStream os) throws IOException, ClassNotFoundException {
    // The formula is read once up front because whether it is null decides both the t attribute
    // and the choice between a v value and an inline string.
    XPOICellFormula xpoiCellFormula = cell.getXPOIFormula();
    // Write cell xml tag.
    os.write(("<c r=\"" + cell.getCellReference() + "\"").getBytes());
    // Write cell type. Strings and blanks without formula are inline strings.
    if (cell.getCellType() != HSSFCell.CELL_TYPE_STRING &&
        cell.getCellType() != HSSFCell.CELL_TYPE_BLANK ||
        xpoiCellFormula != null) {
      // Because && binds before ||, this branch also takes string and blank cells that have a
      // formula. Blank cells among them match none of the checks below, so no t attribute is
      // written for them.
      if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
        os.write(" t=\"n\"".getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
        os.write(" t=\"b\"".getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
        os.write(" t=\"e\"".getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
        // Only string cells that carry a formula reach this point, because string cells without
        // one took the inlineStr branch.
        os.write(" t=\"str\"".getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
        // A formula cell whose cached text is "#ERROR" is typed as an error, one with a text
        // result as str. A number result, or a shared formula, gets no t attribute at all.
        if (cell.getStringCellValue().equals("#ERROR")) {
          os.write(" t=\"e\"".getBytes());
        } else if (xpoiCellFormula != null && !xpoiCellFormula.isShared()
            && cell.getCachedFormulaResultType() != HSSFCell.CELL_TYPE_NUMERIC) {
          os.write(" t=\"str\"".getBytes());
        }
      }
    } else {
      // String or blank cells without a formula end up here; their text goes into an is element
      // below instead of a v element.
      os.write(" t=\"inlineStr\"".getBytes());
    }
    // Write cell style if exists; fall back to the parent row style
    // when the cell has none.
    int styleIndex = cell.getStyleIndex();
    // A style index of 0 counts as unset. A cell with index 0 in a row with index 4 gets s="4",
    // and when both are 0 no s attribute is written.
    if (styleIndex == 0) {
      int parentRowStyleIndex = cell.getParentRowStyleIndex();
      if (parentRowStyleIndex != 0)
        styleIndex = parentRowStyleIndex;
    }
    if (styleIndex != 0) {
      // The trailing space sits before the closing bracket, giving for example <c r="B2" t="n"
      // s="4" >, which is still well-formed.
      os.write((" s=\"" + styleIndex + "\" ").getBytes());
    }
    os.write(">".getBytes());
    // Write value.
    if ((cell.getCellType() != HSSFCell.CELL_TYPE_STRING || xpoiCellFormula != null) &&
        (
          cell.getCellType() != HSSFCell.CELL_TYPE_BLANK ||
          xpoiCellFormula != null)
    ) {
      // The outer condition is the t-attribute test in another form. Without a formula it admits
      // every type except string and blank; with a formula it admits every type. So a cell gets a
      // v element here exactly when it got a t attribute other than inlineStr, or none at all.
      if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
        // The double is concatenated as Java text, so 5 becomes 5.0 and 12345678 becomes
        // 1.2345678E7. No f element is written in this branch.
        os.write(("<v>" + cell.getNumericCellValue() + "</v>").getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
        // Only string cells with a formula get here, so the f element comes before the cached text
        // in v.
        writeCellFormula(cell, os);
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(("<v>" + cellValue + "</v>").getBytes("UTF-8"));
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
        // Boolean and error cells write an f element only when a formula exists. The cell's string
        // value, run through the filter, becomes the v content.
        if (cell.getXPOIFormula() != null) {
          writeCellFormula(cell, os);
        }
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(("<v>" + cellValue + "</v>").getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
        if (cell.getXPOIFormula() != null) {
          writeCellFormula(cell, os);
        }
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(("<v>" + cellValue + "</v>").getBytes());
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
        // writeCellFormula writes nothing when the formula object is null, so a formula-type cell
        // without one gets just its v element.
        writeCellFormula(cell, os);
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(("<v>" + cellValue + "</v>").getBytes("UTF-8"));
      } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
        // Only blank cells that have a formula arrive here. They get their string value in v and
        // no f element.
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(("<v>" + cellValue + "</v>").getBytes("UTF-8"));
      }
    } else {
      os.write("<is>".getBytes());
      // Inside is, string cells without a formula may carry rich text through writeInlineString.
      // The only other case here is a blank cell without a formula, written as a single t element.
      if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING &&
          xpoiCellFormula == null) {
        writeInlineString(cell, os);
      } else {
        os.write("<t>".getBytes());
        String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
        os.write(cellValue.getBytes("UTF-8"));
        os.write("</t>".getBytes());
      }
      os.write("</is>".getBytes());
    }
    os.write("</c>".getBytes());
  }

  /**
   * Write inline string property.
   *
   * @param cell cell to be processed.
   * @param os written buffer.
   */
  private void writeInlineString(XPOICell cell, OutputStream os) throws IOException {
    // There are three outcomes: rich runs when the string properties hold at least one run, the
    // properties' plain text when the run list is null or empty, and the cell's own string value
    // when there are no string properties at all.
    IStringProperties rts = cell.getIString();
    if (rts != null) {
      if (null != rts.getRichTextRuns() && rts.getRichTextRuns().size() > 0) {
        List<XPOIRichTextRun> textRuns = rts.getRichTextRuns();
        for (int i = 0; i < textRuns.size(); i++) {
          os.write("<r>".getBytes());
          XPOIRichTextRun textRun = textRuns.get(i);
          XPOIRunProperties runProperties = textRun.getRunProperties();
          // A run without properties is written as bare text in t, without the
          // xml:space="preserve" that formatted runs get below.
          if (null == runProperties) {
            os.write("<t>".getBytes());
            String cellValue = XMLSpecialCharsFilter.filter(textRun.getText());
            os.write(cellValue.getBytes("UTF-8"));
            os.write("</t>".getBytes());
            os.write("</r>".getBytes());
          } else {
            boolean bold = runProperties.isBold();
            boolean condense = runProperties.isCondense();
            boolean extend = runProperties.isExtend();
            boolean italic = runProperties.isItalic();
            boolean outline = runProperties.isOutline();
            boolean shadow = runProperties.isShadow();
            boolean strike = runProperties.isStrike();
            String underline = runProperties.getUnderline();
            double size = runProperties.getSize();
            XPOIColor color = runProperties.getColor();
            String rfont = runProperties.getRFont();
            int family = runProperties.getFamily();
            int charset = runProperties.getCharset();
            String scheme = runProperties.getScheme();
            String valign = runProperties.getVertAlign();

            // The rPr children are written in a fixed order. Flags appear only when true, and
            // underline, scheme and vertAlign only when non-null and non-empty. sz, rFont, family
            // and charset are written unconditionally, so a size of 0 gives sz val="0.0" and a
            // null font name gives the text null.
            os.write("<rPr>".getBytes());
            if (bold) {
              os.write("<b/>".getBytes());
            }
            // The underline style string is written as the val attribute.
            if (underline != null && !"".equals(underline)) {
              os.write(("<u val=\"" + underline + "\"/>").getBytes());
            }
            if (condense) {
              os.write("<condense/>".getBytes());
            }
            if (extend) {
              os.write("<extend/>".getBytes());
            }
            if (italic) {
              os.write("<i/>".getBytes());
            }
            if (outline) {
              os.write("<outline/>".getBytes());
            }
            if (shadow) {
              os.write("<shadow/>".getBytes());
            }
            if (strike) {
              os.write("<strike/>".getBytes());
            }
            // The size is written as a double, so a size of 10.5 stays 10.5.
            os.write(("<sz val=\"" + size + "\"/>").getBytes());
            // Color output is delegated to the styles marshaller with the element name color, so
            // run colors use the same format as style colors.
            XPOIStylesMarshaller.writeColor("color", color, os);
            os.write(
                new StringBuilder().append("<rFont val=\"")
                    .append(rfont).append("\"/>").toString().getBytes("UTF-8")
            );
            os.write(
                new StringBuilder().append("<family val=\"")
                    .append(family).append("\"/>").toString().getBytes()
            );
            os.write(
                new StringBuilder().append("<charset val=\"")
                    .append(charset).append("\"/>").toString().getBytes()
            );
            if (scheme != null && !"".equals(scheme)) {
              os.write(
                  new StringBuilder().append("<scheme val=\"")
                      .append(scheme).append("\"/>").toString().getBytes()
              );
            }
            if (valign != null && !"".equals(valign)) {
              os.write(
                  new StringBuilder().append("<vertAlign val=\"")
                      .append(valign).append("\"/>").toString().getBytes()
              );
            }
            os.write("</rPr>".getBytes());
            os.write("<t xml:space=\"preserve\">".getBytes());
            String cellValue = XMLSpecialCharsFilter.filter(textRun.getText());
            os.write(cellValue.getBytes("UTF-8"));
            os.write("</t>".getBytes());
            os.write("</r>".getBytes());
          }
        }
      } else {
        os.write("<t>".getBytes());
        String rtsText = rts.getText();
        // When the text is null, an empty t element is still written.
        if (null != rtsText) {
          String cellValue = XMLSpecialCharsFilter.filter(rtsText);
          os.write(cellValue.getBytes("UTF-8"));
        }
        os.write("</t>".getBytes());
      }
    } else {
      // With no string properties, the cell's string value is written as plain text.
      os.write("<t>".getBytes());
      String cellValue = XMLSpecialCharsFilter.filter(cell.getStringCellValue());
      os.write(cellValue.getBytes("UTF-8"));
      os.write("</t>".getBytes());
    }
  }

  /**
   * Writes formula of the cell.
   *
   * @param cell cell to be processed.
   * @param os   output stream for written information.
   * @throws IOException if writing to the stream fails
   */
  private void writeCellFormula(XPOICell cell, OutputStream os) throws IOException {
    // Nothing is written when the cell has no formula, which lets the callers above invoke this
    // without checking.
    XPOICellFormula xpoiCellFormula = cell.getXPOIFormula();
    if (xpoiCellFormula != null) {
      os.write("<f".getBytes());
      // The t, ref and si attributes appear only when their values are non-null.
      if (xpoiCellFormula.getType() != null) {
        os.write((" t=\"" + xpoiCellFormula.getType() + "\"").getBytes());
      }
      if (xpoiCellFormula.getRangeOfCells() != null) {
        os.write((" ref=\"" + xpoiCellFormula.getRangeOfCells() + "\"").getBytes());
      }
      if (xpoiCellFormula.getSharedGroupIndexString() != null) {
        os.write((" si=\"" + xpoiCellFormula.getSharedGroupIndexString() + "\"").getBytes());
      }
      // Each boolean attribute is written only when its AttrFound flag is set, so an attribute
      // that was absent stays absent rather than showing up with a default. The value prints as
      // true or false.
      if (xpoiCellFormula.isAlwaysCalculateArrayAttrFound()) {
        os.write((" aca=\"" + xpoiCellFormula.isAlwaysCalculateArray() + "\"").getBytes());
      }
      if (xpoiCellFormula.isBxAttrFound()) {
        os.write((" bx=\"" + xpoiCellFormula.isBx() + "\"").getBytes());
      }
      if (xpoiCellFormula.isCalculateCellAttrFound()) {
        os.write((" ca=\"" + xpoiCellFormula.isCalculateCell() + "\"").getBytes());
      }
      if (xpoiCellFormula.isDataTableRowAttrFound()) {
        os.write((" dtr=\"" + xpoiCellFormula.isDataTableRow() + "\"").getBytes());
      }
      if (xpoiCellFormula.isDel1AttrFound()) {
        os.write((" del1=\"" + xpoiCellFormula.isDel1() + "\"").getBytes());
      }
      if (xpoiCellFormula.isDel2AttrFound()) {
        os.write((" del2=\"" + xpoiCellFormula.isDel2() + "\"").getBytes());
      }
      if (xpoiCellFormula.isDt2DAttrFound()) {
        os.write((" dt2D=\"" + xpoiCellFormula.isDt2D() + "\"").getBytes());
      }
      os.write(">".getBytes());
      // A shared formula's text is written only when a ref range is present. A shared formula with
      // si 2 and no type or ref therefore gives <f si="2"></f>, while a non-shared formula always
      // gets its text.
      if (xpoiCellFormula.isShared()) {
        if (xpoiCellFormula.getRangeOfCells() != null) {
          String cellFormulaValue = XMLSpecialCharsFilter.filter(cell.getCellFormula());
          os.write(cellFormulaValue.getBytes("UTF-8"));
        }
      } else {
        String cellFormulaValue = XMLSpecialCharsFilter.filter(cell.getCellFormula());
        os.write(cellFormulaValue.getBytes("UTF-8"));
      }
      // The element is closed with a separate end tag even when the body is empty.
      os.write("</f>".getBytes());
    }
  }
}
