/*
 * Registers the processors for a worksheet part. Dimension, sheet format, row, cell, merged cell,
 * chart sheet, active cell and column elements each get a processor. Cells, rows, text runs and
 * inline strings share one block helper, and cells and chart sheets also get the document. The
 * column processor is kept in a field so that setSheet can hand it the sheet object. The same
 * rich-text font processors used for shared strings are registered too, so inline rich text in
 * cells is read the same way.
 */
package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.commonxml.processors.XPOIPredefinedProcessor;
import org.apache.poi.xssf.processors.XPOIActiveCellProcessor;
import org.apache.poi.xssf.processors.XPOIBoldFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOICellProcessor;
import org.apache.poi.xssf.processors.XPOIChartSheetProcessor;
import org.apache.poi.xssf.processors.XPOIColorProcessor;
import org.apache.poi.xssf.processors.XPOIColumnProcessor;
import org.apache.poi.xssf.processors.XPOIDimensionProcessor;
import org.apache.poi.xssf.processors.XPOIFontCharsetProcessor;
import org.apache.poi.xssf.processors.XPOIFontFamilyProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeProcessor;
import org.apache.poi.xssf.processors.XPOIFontSizeProcessor;
import org.apache.poi.xssf.processors.XPOIFontStrikeProcessor;
import org.apache.poi.xssf.processors.XPOIFontUnderlineProcessor;
import org.apache.poi.xssf.processors.XPOIFormulaProcessor;
import org.apache.poi.xssf.processors.XPOIInlineStringProcessor;
import org.apache.poi.xssf.processors.XPOIItalicFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOIMergeCellProcessor;
import org.apache.poi.xssf.processors.XPOIRFontProcessor;
import org.apache.poi.xssf.processors.XPOIRichTextRunPropertiesProcessor;
import org.apache.poi.xssf.processors.XPOIRowProcessor;
import org.apache.poi.xssf.processors.XPOISheetFormatProcessor;
import org.apache.poi.xssf.processors.XPOITextRunProcessor;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XPOIStringItem;
import org.apache.poi.xssf.usermodel.XSSFDocument;

public class XSSFSheetWalker extends XPOIBaseWalker {

	/**
	 * Only this processor is held by reference, so it is the only one that setSheet can reach
	 * after construction.
	 */
	private XPOIColumnProcessor processor;

	public XSSFSheetWalker(XPOIBlockHelper blockHelper, XSSFDocument xssfDocument) {

		registerProcessor(new XPOIDimensionProcessor());
		
		registerProcessor(new XPOISheetFormatProcessor());
		
		// Cells and rows share blockHelper, and the cell processor also has the document, so cell
		// content is tied to the document through it.
		registerProcessor(new XPOICellProcessor(blockHelper,xssfDocument));
		registerProcessor(new XPOIRowProcessor(blockHelper));
		registerProcessor(new XPOIMergeCellProcessor());
		registerProcessor(new XPOIChartSheetProcessor(xssfDocument));
		registerProcessor(new XPOIActiveCellProcessor());

		processor = new XPOIColumnProcessor();
		
		registerProcessor(processor);
		// si elements inside the sheet are mapped by class name to XPOIStringItem, giving inline
		// string items the same model type as shared strings.
		registerProcessor(new XPOIPredefinedProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "si"), XPOIStringItem.class
				.getName()));
		// sheetView and sheetViews get the default processor and no dedicated model type.
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "sheetView")));
		registerProcessor(new XPOIDefaultProcessor(new XPOIFullName(
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "sheetViews")));

		// 普通文字
		registerProcessor(new XPOITextRunProcessor(blockHelper));
		// Formula elements get their own processor, separate from the text runs that hold cell
		// text.
		registerProcessor(new XPOIFormulaProcessor());
		
		registerProcessor(new XPOIRFontProcessor());
		// <rFont val="Arial"/>
		registerProcessor(new XPOIFontSchemeProcessor());
		// <scheme val="minor"/>
		// 加粗
		registerProcessor(new XPOIBoldFontStyleProcessor());
		// <b/>
		// 字符集
		registerProcessor(new XPOIFontCharsetProcessor());
		// <charset val="238"/>
		// 字体家族
		registerProcessor(new XPOIFontFamilyProcessor());
		// <family val="2"/>
		// 斜体
		registerProcessor(new XPOIItalicFontStyleProcessor());
		// <i/>
		// 删除线
		registerProcessor(new XPOIFontStrikeProcessor());
		// <strike/>
		// 文字大小
		registerProcessor(new XPOIFontSizeProcessor());
		// <sz val="11"/>
		// 下划线
		registerProcessor(new XPOIFontUnderlineProcessor());
		// <u/>
		registerProcessor(new XPOIColorProcessor());
		// <color theme="0"/>
		// 普通文字
		registerProcessor(new XPOITextRunProcessor(blockHelper));
		// <t>...</t>
		// 如果节点结束
		registerProcessor(new XPOIRichTextRunPropertiesProcessor(blockHelper));
		// </r>
		registerProcessor(new XPOIInlineStringProcessor(blockHelper));
		registerProcessor(new XPOIRichTextRunPropertiesProcessor(blockHelper));
	}

	/**
	 * The sheet is passed only to the column processor; the other processors registered above
	 * never see it through this method.
	 */
	public void setSheet(XPOISheet sheet) {
		processor.setSheet(sheet);
	}

}
