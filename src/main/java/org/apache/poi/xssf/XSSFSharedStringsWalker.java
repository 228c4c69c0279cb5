/*
 * Registers the processors for a shared strings part. String items are handled by a processor that
 * gets the document and the block helper. Run font properties such as font, scheme, bold, charset,
 * family, italic, strike, size, underline and colour each have their own processor. Text runs and
 * the end of a run are handled by processors that share the same block helper, so text and run
 * endings are collected in that helper while the string item processor builds the entries.
 */
package org.apache.poi.xssf;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.xssf.processors.XPOIBoldFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOIColorProcessor;
import org.apache.poi.xssf.processors.XPOIFontCharsetProcessor;
import org.apache.poi.xssf.processors.XPOIFontFamilyProcessor;
import org.apache.poi.xssf.processors.XPOIFontSchemeProcessor;
import org.apache.poi.xssf.processors.XPOIFontSizeProcessor;
import org.apache.poi.xssf.processors.XPOIFontStrikeProcessor;
import org.apache.poi.xssf.processors.XPOIFontUnderlineProcessor;
import org.apache.poi.xssf.processors.XPOIItalicFontStyleProcessor;
import org.apache.poi.xssf.processors.XPOIRFontProcessor;
import org.apache.poi.xssf.processors.XPOIRichTextRunPropertiesProcessor;
import org.apache.poi.xssf.processors.XPOIStringItemProcessor;
import org.apache.poi.xssf.processors.XPOITextRunProcessor;
import org.apache.poi.xssf.usermodel.XSSFDocument;

public class XSSFSharedStringsWalker extends XPOIBaseWalker {

	public XSSFSharedStringsWalker(XSSFDocument doc,
			XPOIBlockHelper blockHelper) {

		// 注册字符串
		this.registerProcessor(new XPOIStringItemProcessor(doc, blockHelper));

		// The font property processors take no arguments, so whatever they read has to travel
		// through the parsed stub tree rather than through doc or blockHelper.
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
	}

}
