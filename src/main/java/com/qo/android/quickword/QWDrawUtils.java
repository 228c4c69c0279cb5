/*
 * Turns word-processing paragraphs and tables into draw items whose text is a span-styled string
 * builder. createStringBuilderDrawItems calls getStringBuilder, which walks the runs, resolves
 * each run's character properties through linked, paragraph and run styles, appends text or
 * one-character picture placeholders, and applies spans through the shared static spanHelper.
 * Indentation, alignment, bullets and line spacing are then applied over the whole paragraph
 * range. Texts over 800 characters are split by divideLargeParagraph at a period, comma or space.
 * Tables become one row item per table row, and each cell's builder is made by calling
 * getStringBuilder once per paragraph.
 */
package com.qo.android.quickword;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.qo.android.base.ResourceHelper;
import com.qo.android.spans.QOImageSpan;
import com.qo.android.utils.ColorParser;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.ImageUtil;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IIndentationProperties;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.IShading;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class QWDrawUtils
{
	
	/**
	 * Compared with the paragraph's spacing line rule in applyLineSpacingToParagraph; any other
	 * rule value is handled like auto.
	 */
	public static final String LINE_RULE_AUTO = "auto";
	public static final String LINE_RULE_EXACT = "exact";
	public static final String LINE_RULE_ATLEAST = "atLeast";
	
	/**
	 * Upper bound for run font sizes, applied by calculateFontSize only when the view is not in
	 * page layout.
	 */
	private static int MAX_FONT_SIZE = 72;
	
	/**
	 * A run with a tab gets this fixed prefix, so every tab takes the same width whatever the tab
	 * stops are.
	 */
	private static String TAB_STR = "          "; //10 space chars
	private static String TAB_STR_UNDERLINE = "__________"; //10 underscores
	/**
	 * A picture takes exactly one character in the builder, so the image span covers one position
	 * and the run index advances by one.
	 */
	private static String IMAGE_SPAN_STR = "i";
	
	/**
	 * Shared by every static method here; setSpanHelper replaces it for all later calls.
	 */
	private static QWDrawUtilsSpanHelper spanHelper = new QWDrawUtilsSpanHelper();
	
	private QWDrawUtils()
	{ //to prevent instancing
		
	}
	
	/**
	 * Convenience overload that takes the document from the view's adapter.
	 */
	public static List<MVDrawItemBase> createStringBuilderDrawItems(IParagraph paragraph, ISectionDescription sdi,
			UIViewInterface uiViewInterface, int itemIndex, IDrawItemsManager manager)
	{
		return createStringBuilderDrawItems(paragraph, sdi, uiViewInterface, itemIndex, getDocumentObject(uiViewInterface),
				manager);
	}
	
	/**
	 * Creates draw items from an IParagraph object
	 * @param paragraph
	 * @param sdi - section description of the paragraph
	 * @param uiViewInterface
	 * @param itemIndex - index in the draw items array
	 * @return List<MVDrawItemBase> of MVDrawItemSb
	 */
	public static List<MVDrawItemBase> createStringBuilderDrawItems(IParagraph paragraph, ISectionDescription sdi,
			UIViewInterface uiViewInterface, int itemIndex, XWPFDocument document, IDrawItemsManager manager)
	{
		List<MVDrawItemBase> drawItems = new ArrayList<MVDrawItemBase>();
		
		QOSerializableStringBuilder sb = new QOSerializableStringBuilder();
		// Index 0 starts a fresh builder; widthToFit -1 marks a paragraph that is not in a table,
		// so picture widths come from the page or view and line spacing gets inTable false.
		getStringBuilder(paragraph, sb, 0, -1, uiViewInterface, false);
		
		QWUtils.replaceAllSpanFlags(sb);
		// Only the length and the character positions of this string are used, to pick split
		// points that line up with the builder.
		String plainText = sb.toString();
		
		final int totalLen = plainText.length();
		boolean isList = paragraph.getListProps() != null;
		
		final int leftIndent = (isList ? 0 : getLeftIndentParaPix(paragraph, document)); // pick up left indent here.
		// If we have a list, indent for it was applied already
		final int rightIndent = getRightIndentPix(paragraph, document, uiViewInterface);
		MVDrawItemSb item = null;
		String strBackColor = "";
		if ((paragraph.getProps() != null) && (paragraph.getProps() != null))
		{
			strBackColor = paragraph.getProps().getBackColor();
		}
		// The split is driven by length only: 801 characters goes through divideLargeParagraph and
		// 800 stays one item. The divide call passes pageWidth -1, so no part's height is measured
		// here, and color -1 is applied to a part only when strBackColor is null.
		if (totalLen > 800)
		{
			//dividing a big paragraph into small parts
			
			List<MVDrawItemSb> devidedDrawItems = divideLargeParagraph(sb, sdi, leftIndent, rightIndent, uiViewInterface, strBackColor,
					itemIndex, plainText, totalLen, -1, -1, -1, manager);
			if (devidedDrawItems != null && devidedDrawItems.size() > 0)
			{
				drawItems.addAll(devidedDrawItems);
			}
		}
		else
		{//normal paragraph
			item = prepareNormalParagraph(sb, sdi, leftIndent, rightIndent, uiViewInterface, strBackColor, itemIndex);
			drawItems.add(item);
		}
		
		return drawItems;
	}
	
	/**
	 * Returns true without measuring when no page width is known, when parts are 2 characters or
	 * fewer, or when the part holds an image span. Because parts of 2 or fewer always pass, the
	 * halving loop in divideLargeParagraph cannot shrink forever.
	 */
	private static boolean isDrawItemHeightOK(AbstractDrawItem item, int pageWidth, int pageHeight, int onePartLen,
			IDrawItemsManager manager)
	{
		if ((item != null) && (pageWidth != -1) && (onePartLen > 2)
				&& item.getSb().getSpans(0, item.getSb().length(), QOImageSpan.class).length <= 0)
		{
			return isDrawItemHeightOK(item, pageWidth, pageHeight, manager);
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * A part fits when its measured height is at most half the page height; with pageHeight 1000
	 * any height up to 500 passes.
	 */
	public static boolean isDrawItemHeightOK(AbstractDrawItem item, int pageWidth, int pageHeight, IDrawItemsManager manager)//in pixels
	{
		if (item == null)
		{
			return true;
		}
		return (item.getHeightNoCreate(pageWidth, manager) <= (pageHeight / 2));
	}
	
	/**
	 * Re-splits an existing item against real page sizes. It passes a null back color and the
	 * item's own shading color, so every new part gets that shading color copied in, and itemIndex
	 * 0.
	 */
	public static List<MVDrawItemSb> divideLargeParagraph(AbstractDrawItem item, UIViewInterface uiViewInterface,
			int pageWidth, int pageHeight, IDrawItemsManager manager)//in pixels
	{
		if (item == null)
		{
			return null;
		}
		
		QOSerializableStringBuilder sb = item.getSb();
		
		if (sb == null)
		{
			return null;
		}
		
		final String plainText = sb.toString();
		final int totalLen = plainText.length();
		
		ISectionDescription sdi = item.getSectionDescription();
		if (sdi == null)
		{
			return null;
		}
		
		return divideLargeParagraph(sb, sdi, item.getLeftIndent(), item.getRightIndent(), uiViewInterface, null, 0, plainText,
				totalLen, pageWidth, pageHeight, ((MVDrawItemBase) item).getShadingColor(), manager);
	}
	
	/**
	 * @param pageWidth - in pixels
	 * @param pageHeight - in pixels
	 */
	private static List<MVDrawItemSb> divideLargeParagraph(QOSerializableStringBuilder sb, ISectionDescription sdi, int leftIndent,
			int rightIndent, UIViewInterface uiViewInterface, String strBackColor, int itemIndex, final String plainText,
			final int totalLen, int pageWidth, int pageHeight, int color, IDrawItemsManager manager)
	{
		MVDrawItemSb item;
		List<MVDrawItemSb> drawItems = new ArrayList<MVDrawItemSb>();
		// onePartLen is where the search for a break starts and onePartLenMax is the hard limit of
		// a part. Both halve together each time a part measures too tall: 800/1000, then 400/500,
		// then 200/250.
		int onePartLen = 800;
		int onePartLenMax = 1000;
		boolean makePartLenLess = false;
		
		int curIdxFrom = 0;
		int curIdxTo;
		int curIdxToTmp;
		
		CharSequence cs;
		while (true)
		{
			// The halving happens before the start index moves, so a part that was too tall is
			// rebuilt from the same curIdxFrom with the smaller sizes.
			if (makePartLenLess)
			{
				onePartLen >>>= 1; //divide by 2
				onePartLenMax >>>= 1; //divide by 2
				makePartLenLess = false;
			}
			
			curIdxTo = (curIdxFrom + onePartLen);
			// When the rest of the text fits within onePartLen, it all becomes the last part and
			// the loop ends.
			if (curIdxTo >= totalLen)
			{
				cs = sb.subSequence(curIdxFrom, totalLen);
				item = new MVDrawItemSb(new QOSerializableStringBuilder(cs), sdi.getSharedId(), uiViewInterface, leftIndent,
						rightIndent, itemIndex, strBackColor);
				if (!isDrawItemHeightOK(item, pageWidth, pageHeight, onePartLen, manager))
				{
					makePartLenLess = true;
					continue;
				}
				// A null back color only happens on the public re-split path, where the caller's
				// shading color is carried over to the new part.
				if (strBackColor == null)
				{
					item.setShadingColor(color);
				}
				if (sdi != null)
				{
					item.setPageBreak(sb.getPageBreak());
				}
				
				// Only parts that do not start at the paragraph's first character go through
				// replaceParagraphSpanClearBefore; the first part keeps the paragraph span as
				// built.
				if (curIdxFrom > 0)
				{
					QWUtils.replaceParagraphSpanClearBefore(item.getSb());
				}
				drawItems.add(item);
				break;
			}
			else
			{
				// The break is the first period at or after curIdxTo, or else the first comma, or
				// else the first space, as long as it lies before curIdxFrom + onePartLenMax; the
				// delimiter stays in the part. Example with from 0, len 800, max 1000: a period at
				// 850 ends the part at 851; if the only candidate is a space at 1200, the part is
				// cut at 1000.
				int point = plainText.indexOf('.', curIdxTo);
				
				curIdxToTmp = (curIdxFrom + onePartLenMax); //to make parts not bigger than onePartLenMax in case of '.' is missed
				
				if ((point != -1) && (point < (curIdxFrom + onePartLenMax)))
				{
					curIdxTo = ++point; // to keep '.' inside as a last char
				}
				else
				{
					int comma = ','; //44
					point = plainText.indexOf(comma, curIdxTo);
					if ((point != -1) && (point < (curIdxFrom + onePartLenMax)))
					{
						curIdxTo = ++point; // to keep ',' inside as a last char
					}
					else
					{
						int space = ' ';
						point = plainText.indexOf(space, curIdxTo);
						if ((point != -1) && (point < (curIdxFrom + onePartLenMax)))
						{
							curIdxTo = ++point; // to keep ' '(space) inside as a last char
						}
						else
						{
							curIdxTo = curIdxToTmp;
						}
					}
				}
				
				// The clamp keeps a part within the hard limit. A cut at the limit can pass the
				// end of the text: with totalLen 900, from 0 and no delimiter, curIdxTo is 1000,
				// so the else branch takes 0..900 as the last part.
				curIdxToTmp = Math.min(curIdxTo, curIdxFrom + onePartLenMax);
				
				if (curIdxToTmp <= totalLen)
				{
					curIdxTo = curIdxToTmp;
					cs = sb.subSequence(curIdxFrom, curIdxTo);
					item = new MVDrawItemSb(new QOSerializableStringBuilder(cs), sdi.getSharedId(), uiViewInterface, leftIndent,
							rightIndent, itemIndex, strBackColor);
					if (!isDrawItemHeightOK(item, pageWidth, pageHeight, onePartLen, manager))
					{
						makePartLenLess = true;
						continue;
					}
					if (strBackColor == null)
					{
						item.setShadingColor(color);
					}
					if (sdi != null)
					{
						item.setPageBreak(sb.getPageBreak());
					}
					
					if (curIdxFrom > 0)
					{
						QWUtils.replaceParagraphSpanClearBefore(item.getSb());
					}
					drawItems.add(item);
					// All parts share this section description and the same shared id, so once a
					// part is added the break flags are cleared and later parts read them as
					// false.
					if (sdi != null)
					{
						// reset all paragraph section description properties to avoid repetition for all parts
						sdi.setRealSectionBreak(false);
						sdi.setPageBreak(false);
						sdi.setPageStartUser(false);
					}
				}
				else
				{
					cs = sb.subSequence(curIdxFrom, totalLen);
					item = new MVDrawItemSb(new QOSerializableStringBuilder(cs), sdi.getSharedId(), uiViewInterface, leftIndent,
							rightIndent, itemIndex, strBackColor);
					if (!isDrawItemHeightOK(item, pageWidth, pageHeight, onePartLen, manager))
					{
						makePartLenLess = true;
						continue;
					}
					if (strBackColor == null)
					{
						item.setShadingColor(color);
					}
					if (sdi != null)
					{
						item.setPageBreak(sb.getPageBreak());
					}
					
					if (curIdxFrom > 0)
					{
						QWUtils.replaceParagraphSpanClearBefore(item.getSb());
					}
					drawItems.add(item);
					if (sdi != null)
					{
						// reset all paragraph section description properties to avoid repetition for all parts
						sdi.setRealSectionBreak(false);
						sdi.setPageBreak(false);
						sdi.setPageStartUser(false);
					}
					break;
				}
				
				// The next part starts right after the delimiter kept at the end of this part.
				curIdxFrom = curIdxTo;
			}
		}
		
		return drawItems;
	}
	
	/**
	 * Wraps the whole builder without cutting it, and takes the page break from the section
	 * description rather than from the builder's flag as divided parts do.
	 */
	private static MVDrawItemSb prepareNormalParagraph(QOSerializableStringBuilder sb, ISectionDescription sdi, int leftIndent,
			int rightIndent, UIViewInterface uiViewInterface, String strBackColor, int itemIndex)
	{
		MVDrawItemSb item;
		item = new MVDrawItemSb(sb, sdi.getSharedId(), uiViewInterface, leftIndent, rightIndent, itemIndex, strBackColor);
		item.setPageBreak(sdi.hasPageBreak());
		return item;
	}
	
	/**
	 * Appends one paragraph to sb starting at index and returns the index just past its last
	 * character; getCellStringBuilder passes that value back for the next paragraph. widthToFit
	 * above zero marks a table cell, and firstParagraph only affects line spacing inside tables.
	 */
	public static int getStringBuilder(IParagraph paragraph, QOSerializableStringBuilder sb, int index, int widthToFit,
			UIViewInterface uiViewInterface, boolean firstParagraph)
	{
		
		// Run spans use each run's own start and end; this start is kept so that bullet, indent,
		// alignment and spacing spans cover the whole paragraph.
		int fixedStart = index; // pick up index of the beginning of current paragraph
		int paraMaxFontSize = -1;
		IListProperties listProps = paragraph.getListProps();
		boolean tryToFindPhoneLinks = true;
		for (ICharacterRun cr : paragraph.getRuns())
		{
			// Properties are rebuilt for each run from the linked style, the paragraph style and
			// the run style, in that order.
			ICharacterProperties prop = QWDrawUtils.getCombinedCRProperties(paragraph, cr, getDocumentObject(uiViewInterface));
			boolean hasUnderline = (prop.getStringUnderline() != null) && (!"".equals(prop.getStringUnderline()));
			boolean hasTab = cr.hasTab();
			boolean hasTextHighlight = (prop.getStringHighlightColor() != null) && (!"".equals(prop.getStringHighlightColor()));
			boolean hasShading = (prop.getShading() != null);
			
			String text = null;
			int start, end;
			// drawPicture appends its own placeholder and span. A -1 result skips the run
			// entirely, so it adds no text and moves no index.
			if (cr.getPicture() != null)
			{
				
				/*
				 * If picture is bad, it will be drawn like a usual text with big height
				 */
				
				int resH = drawPicture(paragraph, cr, sb, widthToFit, uiViewInterface);
				if (resH == -1)
				{
					continue;
				}
				text = IMAGE_SPAN_STR;
				start = index;
				end = index + 1;
				
			}
			else
			{
				// A tab run is the fixed prefix plus its text: run text "ab" yields 12 characters.
				if (hasTab)
				{
					text = TAB_STR;
					if (cr.getText() != null)
					{
						text = TAB_STR + cr.getText();
					}
				}
				else
				{
					text = cr.getText();
				}
				
				// There is no text for runs with line breaks:
				if (text == null)
				{
					if (cr.hasBreak())
					{
						text = "\n";
						
					}
					else
					{
						continue;
					}
				}
				else if (cr.hasBreak() || cr.hasPageBreak())
				{
					text = "\n" + text;
					
				}
				
				start = index;
				end = index + text.length();
				
				// Replacing newlines with spaces keeps the length, so start and end computed above
				// still match the appended text.
				if (listProps != null)
				{   //we need to create spaces between words when multiline lists
					text = text.replaceAll("\n", " ");
				}
				
				sb.append(text);
			}
			
			// Set on every run that is not skipped, so the builder's flag ends up reflecting the
			// last such run.
			sb.setPageBreak(cr.hasPageBreak());
			
			int style = Typeface.NORMAL;
			boolean isBold = prop.isBooleanBold();
			boolean isItalic = prop.isBooleanItalic();
			if (isBold && isItalic)
			{
				style = Typeface.BOLD_ITALIC;
			}
			else if (isBold)
			{
				style = Typeface.BOLD;
			}
			else if (isItalic)
			{
				style = Typeface.ITALIC;
			}
			
			QWDrawUtils.spanHelper.applyTypefaceSpan(sb, start, end, prop, style);
			
			int color;
			
			String colorFont = prop.getStringFontColor();
			
			// A missing color falls back to black. White text turns black unless a highlight or
			// shading lies behind it, and embossed or engraved white text is always black; white
			// text on a yellow highlight stays white.
			if ((colorFont != null) && (!"".equals(colorFont)))
			{
				color = ColorParser.parse(colorFont);
			}
			else
			{
				color = Color.BLACK;
			}
			
			if (color == Color.WHITE)
			{
				if (!hasTextHighlight && !hasShading)
				{
					color = Color.BLACK;
				}
			}
			if ((prop.isBooleanEmboss() || prop.isBooleanEngrave()) && (color == Color.WHITE))
			{
				color = Color.BLACK;
			}
			QWDrawUtils.spanHelper.applyForegroundColorSpan(sb, start, end, color);
			
			if (isBold && isItalic)
			{
				QWDrawUtils.spanHelper.applyBoldItalicStyleSpan(sb, start, end);
			}
			else if (isBold)
			{
				QWDrawUtils.spanHelper.applyBoldStyleSpan(sb, start, end);
			}
			else if (isItalic)
			{
				QWDrawUtils.spanHelper.applyItalicStyleSpan(sb, start, end);
			}
			if (prop.isBooleanStrike() || prop.isBooleanDoubleStrike())
			{
				QWDrawUtils.spanHelper.applyStrikethroughStyleSpan(sb, start, end);
			}
			
			if (hasUnderline)
			{
				QWDrawUtils.spanHelper.applyUnderlineStyleSpan(sb, start, end, prop);
			}
			
			// A color that fails to parse leaves white, and a white highlight adds no background
			// span.
			if (hasTextHighlight)
			{
				int highlightColor = Color.WHITE;
				try
				{
					highlightColor = ColorParser.parse(prop.getStringHighlightColor());
				}
				catch (IllegalArgumentException iae)
				{
				}
				if (highlightColor != Color.WHITE)
				{ // if it is not white
					QWDrawUtils.spanHelper.applyBackgroundColorSpan(sb, start, end, highlightColor);
				}
			}
			
			// The fill is lower-cased before parsing; any failure is logged and leaves white,
			// which again adds no span.
			if (hasShading)
			{
				IShading shading = prop.getShading();
				int highlightColor = Color.WHITE;
				try
				{
					String bkgrColor = shading.getFill().toLowerCase();
					highlightColor = ColorParser.parse(bkgrColor);
				}
				catch (Exception ia)
				{
					Log.error(ia);
				}
				if (highlightColor != Color.WHITE)
				{ // if it is not white
					QWDrawUtils.spanHelper.applyBackgroundColorSpan(sb, start, end, highlightColor);
				}
			}
			
			// calculateFontSize halves the stored size; paraMaxFontSize keeps the largest run size
			// for the line spacing step.
			int fontSize = calculateFontSize(prop, uiViewInterface);
			paraMaxFontSize = Math.max(fontSize, paraMaxFontSize);
			
			QWDrawUtils.spanHelper.applyRelativeSizeSpan(sb, start, end, uiViewInterface, fontSize);
			
			String verticalAlign = prop.getStringVerticalAlign();
			if ((verticalAlign != null) && (!"".equals(verticalAlign)))
			{
				if (verticalAlign.equals("superscript"))
				{
					QWDrawUtils.spanHelper.applySuperscriptSpan(sb, start, end);
				}
				else if (verticalAlign.equals("subscript"))
				{
					QWDrawUtils.spanHelper.applySubscriptSpan(sb, start, end);
				}
				// Superscript and subscript runs get a second size span at half the run size, e.g.
				// 12 gives 6 and 11 gives 5 after the int cast.
				QWDrawUtils.spanHelper.applyRelativeSizeSpan(sb, start, end, uiViewInterface, (int) (fontSize / (float) 2));
			}
			
			// Picture runs advance by one because their text is the one-character placeholder.
			index += text.length();
			
			// A run with a document hyperlink keeps the paragraph from being linkified, which
			// would drop the link's span.
			tryToFindPhoneLinks &= cr.getHyperlink(paragraph) == null;
			// Once the flag turns false it stays false, so from the first linked run onward each
			// run with a hyperlink gets a URL span.
			if (!tryToFindPhoneLinks)
			{
				IHyperlink hyperlink = cr.getHyperlink(paragraph);
				
				if (hyperlink != null)
				{
					String url = hyperlink.getUrl();
					if ((url != null))
					{
						QWDrawUtils.spanHelper.applyHyperlinkSpan(sb, start, end, url);
					}
				}
			}
		}
		
		// An empty paragraph gets one space sized by the paragraph's default character properties,
		// so it still takes a line; linkify is not tried for it.
		if ((paragraph.getRuns() == null) || (paragraph.getRuns().size() == 0))
		{
			ICharacterProperties prop = QWDrawUtils.getDefaultCRProperties(paragraph, getDocumentObject(uiViewInterface));
			int fontSize = calculateFontSize(prop, uiViewInterface);
			paraMaxFontSize = Math.max(fontSize, paraMaxFontSize);
			sb.append(" ");
			index++;
			QWDrawUtils.spanHelper.applyRelativeSizeSpan(sb, index - 1, index, uiViewInterface, fontSize);
		}
		else if (tryToFindPhoneLinks)
		{
			
			QWDrawUtils.spanHelper.applyLinkifySpan(sb, tryToFindPhoneLinks);
		}
		
		//Save bullet list to text with BulletSpan:
		if (listProps != null)
		{
			
			// A null or empty bullet color gives black; a color that fails to parse is logged and
			// black stays.
			int color = Color.BLACK;
			
			String strBulletColor = listProps.getColor();
			if ((strBulletColor != null))
			{
				try
				{
					if (strBulletColor.length() != 0)
					{
						color = ColorParser.parse(strBulletColor);
					}
					else
					{
						color = Color.BLACK;
					}
				}
				catch (Throwable t)
				{
					Log.error("ColorParser.parse with color=" + strBulletColor + ", Exception=", t);
				}
				
			}
			else
			{
				color = Color.BLACK;
			}
			
			int bulletRPosList = getLeftIndentListPix(paragraph) - getLeftHangingListPix(paragraph);
			int bulletRPosPara = getLeftIndentParaPix(paragraph, getDocumentObject(uiViewInterface))
					- getLeftHangingParaPix(paragraph, getDocumentObject(uiViewInterface));
			int textLPosList = getLeftHangingListPix(paragraph);
			int textLPosPara = getLeftHangingParaPix(paragraph, getDocumentObject(uiViewInterface));
			// Paragraph indentation wins over the list's own values whenever the paragraph gives a
			// nonzero bullet position or hanging indent.
			if (bulletRPosPara != 0 || textLPosPara != 0)
			{ //priority on Paragraph properties
				bulletRPosList = bulletRPosPara;
				textLPosList = textLPosPara;
			}
			
			int firstLineIndentPosList = (getFirstLineListIndentPix(paragraph) - getLeftHangingListPix(paragraph));
			int firstLineIndentPosPara = (getFirstLineParaIndentPix(paragraph, getDocumentObject(uiViewInterface))
					- getLeftHangingParaPix(paragraph, getDocumentObject(uiViewInterface)));
			
			if (bulletRPosList < firstLineIndentPosList)
			{
				bulletRPosList = firstLineIndentPosList;
			}
			
			boolean justifiedLeft = (listProps.getJustification() != null) && ("left".equals(listProps.getJustification()));
			String text = listProps.getText();
			String bulletStr = text;
			// Example: a list left indent of 36 px with a first-line indent of -18 px gives 36 -
			// 36 = 0, and -24 px gives -12, clamped to 0.
			int left = getLeftIndentListPix(paragraph) + getFirstLineListIndentPix(paragraph) * 2;
			if (left < 0)
			{
				left = 0;
			}
			
			// The bullet span covers the whole paragraph, from its first character to the index
			// after its last.
			QWDrawUtils.spanHelper.applyBulletSpan(sb, fixedStart, index, uiViewInterface, listProps, bulletStr, color, left,
					textLPosList, justifiedLeft);
			
		}
		else
		{ // apply paragraph properties (Indents, alignment) to the NON-list paragraph
			// List paragraphs skip these spans because the bullet span already carries their
			// indentation.
			applyIndentationToParagraph(paragraph, fixedStart, index, sb, uiViewInterface);
			applyAlignToParagraph(paragraph, fixedStart, index, sb, getDocumentObject(uiViewInterface));
		}
		
		// Line spacing is applied to every paragraph, list or not; only paragraphs inside a table
		// are marked inTable.
		boolean inTable = (widthToFit > 0);
		applyLineSpacingToParagraph(paragraph, fixedStart, index, sb, paraMaxFontSize, inTable, uiViewInterface, firstParagraph,
				prevParagraphEndsWithPageBreak(paragraph));
		
		return index;
	}
	
	/**
	 * True only when the previous block is a paragraph whose last run has a break and no text. A
	 * previous block that is not a paragraph, or that has no runs, exits through the labelled
	 * break with false.
	 */
	private static boolean prevParagraphEndsWithPageBreak(IParagraph paragraph)
	{
		boolean prevParaEndsWithPageBreak = false;
		check: if (paragraph.getPreviousBlock() != null)
		{
			IParagraph prevParagraph = paragraph.getPreviousBlock().getAsParagraph();
			if ((prevParagraph == null) || (prevParagraph.getRuns()) == null)
			{
				break check;
			}
			
			int runCount = prevParagraph.getRuns().size();
			
			if (runCount <= 0)
			{
				break check;
			}
			
			ICharacterRun lastRun = prevParagraph.getRuns().get(runCount - 1);
			prevParaEndsWithPageBreak = lastRun.hasBreak() && ((lastRun.getText() == null) || (lastRun.getText().length() == 0));
			
		}
		
		return prevParaEndsWithPageBreak;
	}
	
	/**
	 * Example: a stored size of 24 gives 12; 0 or a null property gives 12; 200 gives 100, cut to
	 * 72 when not in page layout.
	 */
	private static int calculateFontSize(ICharacterProperties prop, UIViewInterface uiViewInterface)
	{
		int fontSize = (prop == null) ? 0 : (int) prop.getFloatFontSize() / 2;
		if (fontSize == 0)
		{
			fontSize = 12;
		}
		
		if (!uiViewInterface.isPageLayout())
		{
			fontSize = Math.min(fontSize, QWDrawUtils.MAX_FONT_SIZE);
		}
		return fontSize;
	}
	
	/**
	 * The adapter's document is cast without a check, so every caller assumes an XWPF document.
	 */
	private static XWPFDocument getDocumentObject(UIViewInterface uiViewInterface)
	{
		
		return (XWPFDocument) uiViewInterface.getAdapter().getDocument();
		
	}
	
	/**
	 * Any exception while reading the properties, such as missing paragraph properties, counts as
	 * visible text.
	 */
	public static boolean isVanish(IParagraph paragraph)
	{
		try
		{
			return paragraph.getProps().getCharacterProperties().isBooleanVanish();
		}
		catch (Exception ex)
		{
		}
		return false;
	}
	
	// Returns picture height
	// Returns -1 if no bitmap could be obtained for a picture without size
	private static int drawPicture(IParagraph paragraph, ICharacterRun cr, QOSerializableStringBuilder sb, int widthToFit,
			UIViewInterface uiViewInterface)
	{
		int leftIndent = 0;
		int drawWPix = 0;
		
		// The width available to the picture comes from the table cell when widthToFit is
		// positive; in page layout it is the page width minus both margins, converted from twips;
		// otherwise it is the view's width minus the paragraph's left and right indents.
		ISectionDescription sdProps = paragraph.getSectionDescription();
		
		if (widthToFit > 0)
		{
			drawWPix = widthToFit;
		}
		else
		{
			if (uiViewInterface.isPageLayout())
			{
				if (sdProps != null)
				{
					drawWPix = FontHelper.getPixelsFromTwips(sdProps.getPageW()
							- (sdProps.getLeftMargin() + sdProps.getRightMargin()));
				}
				else
				{
					int availableWidth = uiViewInterface.getAvailableWidth();
					int leftIndentParaPix = QWDrawUtils.getLeftIndentParaPix(paragraph, getDocumentObject(uiViewInterface));
					int rightIndentPix = QWDrawUtils.getRightIndentPix(paragraph, getDocumentObject(uiViewInterface),
							uiViewInterface);
					drawWPix = availableWidth - (leftIndent + leftIndentParaPix + rightIndentPix);
				}
			}
			else
			{
				leftIndent = 0;
				int availableWidth = uiViewInterface.getAvailableWidth();
				int leftIndentParaPix = QWDrawUtils.getLeftIndentParaPix(paragraph, getDocumentObject(uiViewInterface));
				int rightIndentPix = QWDrawUtils.getRightIndentPix(paragraph, getDocumentObject(uiViewInterface), uiViewInterface);
				
				drawWPix = availableWidth - (leftIndent + leftIndentParaPix + rightIndentPix);
			}
		}
		
		Bitmap bmp = null;
		IPicture picture = cr.getPicture();
		
		// A width or height of -1 makes the code decode the picture. If that fails, the bad-image
		// bitmap is used, and only when that is also missing is -1 returned; the bitmap's sizes
		// then go through the same EMU conversion below.
		int width = picture.getWidth();
		int height = picture.getHeight();
		//check for bad format without width/height
		if ((width == -1) || (height == -1))
		{
			
			bmp = null;
			try
			{
				bmp = ImageUtil.getScaledBySystemBitmap((byte[]) null, picture, 1);
			}
			catch (Exception oOm)
			{
			}
			if (bmp == null)
			{
				bmp = getBadImageBitmap(uiViewInterface);
			}
			if (bmp == null)
			{
				return -1;
			}
			width = bmp.getWidth();
			height = bmp.getHeight();
		}
		
		float widthExPix = FontHelper.getPixelsFromEMU(width);
		float heightExPix = FontHelper.getPixelsFromEMU(height);
		
		// The image span is never wider than the available draw width; the natural height is
		// passed on unchanged.
		float scaledWidth = Math.min(widthExPix, drawWPix);
		
		int indexFrom = sb.length();
		sb.append(IMAGE_SPAN_STR);
		int indexTo = sb.length();
		QWDrawUtils.spanHelper.applyImageSpan(sb, indexFrom, indexTo, uiViewInterface, picture, widthExPix, heightExPix,
				scaledWidth);
		// Callers only check this value against -1; it is the picture's height before the pixel
		// conversion.
		return height;
	}
	
	/**
	 * The linked style is applied to the run's properties first, then the paragraph style's
	 * character properties are combined in, then the run style, or the document's default
	 * character style, is applied last. Returns null when the run or its properties are null.
	 */
	private static ICharacterProperties getCombinedCRProperties(IParagraph paragraph, ICharacterRun cr,
			XWPFDocument documentObject)
	{
		
		ICharacterProperties result = null;
		if (cr != null)
		{
			ICharacterProperties crProps = cr.getProps();
			if (crProps != null)
			{
				
				// Combine with linked style if exists:
				StyleManager styleManager = documentObject.getStyleManager();
				String linkedStyleName = getParagraphLinkedStyleName(paragraph, documentObject);
				if ((linkedStyleName != null) && (!"".equals(linkedStyleName)))
				{
					result = styleManager.getCharacterProperties(crProps, linkedStyleName);
				}
				
				// Combine with paragraph style if exists:
				String paragraphCrStyleName;
				if (paragraph.getProps() == null)
				{
					paragraphCrStyleName = "";
				}
				else
				{
					paragraphCrStyleName = paragraph.getProps().getStyleId();
				}
				if (paragraphCrStyleName == null || paragraphCrStyleName.equals(""))
				{
					paragraphCrStyleName = styleManager.getDefaultParagraphStyle();
				}
				if ((paragraphCrStyleName != null) && (!"".equals(paragraphCrStyleName)))
				{
					ICharacterProperties charProps = styleManager.getCharacterParagraphProperties(paragraphCrStyleName);
					if (charProps != null)
					{
						if (result == null)
						{
							result = crProps;
						}
						result = Style.combineCharacterProperties((XCharacterProperties) result, (XCharacterProperties) charProps);
					}
				}
				
				// Combine with character run style if exists:
				String crStyleName = crProps.getStyleId();
				if (crStyleName == null || crStyleName.equals(""))
				{
					crStyleName = styleManager.getDefaultCharacterStyle();
				}
				
				if (result == null)
				{
					result = crProps;
				}
				result = styleManager.getCharacterProperties(result, crStyleName);
			}
		}
		return result;
	}
	
	/**
	 * Used for runless paragraphs. With no run properties it starts from the linked style alone,
	 * falls back to Style.DEFAULT_STYLE rather than the manager's default paragraph style, and may
	 * return null, which calculateFontSize turns into size 12.
	 */
	private static ICharacterProperties getDefaultCRProperties(IParagraph paragraph, XWPFDocument documentObject)
	{
		ICharacterProperties crProps = null;
		ICharacterProperties result = null;
		StyleManager styleManager = documentObject.getStyleManager();
		
		// Combine with linked style if exists:
		String linkedStyleName = getParagraphLinkedStyleName(paragraph, documentObject);
		if ((linkedStyleName != null) && (!"".equals(linkedStyleName)))
		{
			result = styleManager.getCharacterProperties(crProps, linkedStyleName);
		}
		
		String paragraphCrStyleName;
		if (paragraph.getProps() == null)
		{
			paragraphCrStyleName = "";
		}
		else
		{
			paragraphCrStyleName = paragraph.getProps().getStyleId();
		}
		if ((paragraphCrStyleName == null) || ("".equals(paragraphCrStyleName)))
		{
			paragraphCrStyleName = Style.DEFAULT_STYLE;
		}
		ICharacterProperties charProps = styleManager.getCharacterParagraphProperties(paragraphCrStyleName);
		
		if ((result != null) && (charProps != null))
		{
			result = Style.combineCharacterProperties((XCharacterProperties) result, (XCharacterProperties) charProps);
		}
		else if (result == null)
		{
			result = charProps;
		}
		
		return result;
	}
	
	/**
	 * The list's own left indent, converted from twips to pixels; 0 when there is no list or no
	 * indentation.
	 */
	private static int getLeftIndentListPix(IParagraph paragraph)
	{
		int indentPix = 0;
		
		IListProperties listProps = paragraph.getListProps();
		if (listProps != null)
		{
			IndentationProperties intendationProps = listProps.getIndentation();
			if (intendationProps != null)
			{
				indentPix = FontHelper.getPixelsFromTwips(intendationProps.getLeft());
			}
		}
		return indentPix;
	}
	
	// Left indent of the paragraph in pixels; 0 when a hanging indent is set.
	public static int getLeftIndentParaPix(IParagraph paragraph, XWPFDocument documentObject)
	{
		int indentPix = 0;
		
		// When the left value converts to 0 pixels, the character-based left indent is used
		// instead.
		IParagraphProperties paragraphProps = QWDrawUtils.getCombinedParagraphProperties(paragraph, documentObject);
		
		IIndentationProperties intendationProps = paragraphProps.getIndentationProperties();
		if (intendationProps != null)
		{
			if (intendationProps.getHanging() != 0)
			{
				indentPix = 0;
			}
			else
			{
				indentPix = FontHelper.getPixelsFromTwips(intendationProps.getLeft());
				if (indentPix == 0)
				{
					indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getLeftChars());
				}
			}
		}
		
		return indentPix;
	}
	
	/**
	 * Hanging indent of the list level in pixels; when twips give 0 it falls back to the
	 * character-based value.
	 */
	private static int getLeftHangingListPix(IParagraph paragraph)
	{
		int indentPix = 0;
		IListProperties listProps = paragraph.getListProps();
		if (listProps != null)
		{
			IndentationProperties intendationProps = listProps.getIndentation();
			if (intendationProps != null)
			{
				indentPix = FontHelper.getPixelsFromTwips(intendationProps.getHanging());
				if (indentPix == 0)
				{
					indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getHangingChars());
				}
			}
		}
		
		return indentPix;
	}
	
	/**
	 * Same twips-then-characters fallback as the list version, but read from the combined
	 * paragraph and style properties.
	 */
	private static int getLeftHangingParaPix(IParagraph paragraph, XWPFDocument documentObject)
	{
		int indentPix = 0;
		
		IParagraphProperties paragraphProps = QWDrawUtils.getCombinedParagraphProperties(paragraph, documentObject);
		
		IIndentationProperties intendationProps = paragraphProps.getIndentationProperties();
		if (intendationProps != null)
		{
			indentPix = FontHelper.getPixelsFromTwips(intendationProps.getHanging());
			if (indentPix == 0)
			{
				indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getHangingChars());
			}
		}
		return indentPix;
	}
	
	/**
	 * First-line indent of the list level in pixels, with the character-based value used when
	 * twips give 0.
	 */
	private static int getFirstLineListIndentPix(IParagraph paragraph)
	{
		int indentPix = 0;
		IListProperties listProps = paragraph.getListProps();
		if (listProps != null)
		{
			IndentationProperties intendationProps = listProps.getIndentation();
			if (intendationProps != null)
			{
				indentPix = FontHelper.getPixelsFromTwips(intendationProps.getFirstLine());
				if (indentPix == 0)
				{
					indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getFirstLineChars());
				}
			}
		}
		
		return indentPix;
	}
	
	/**
	 * First-line indent from the combined paragraph properties in pixels, with the same
	 * character-based fallback.
	 */
	private static int getFirstLineParaIndentPix(IParagraph paragraph, XWPFDocument documentObject)
	{
		int indentPix = 0;
		
		IParagraphProperties paragraphProps = QWDrawUtils.getCombinedParagraphProperties(paragraph, documentObject);
		
		IIndentationProperties intendationProps = paragraphProps.getIndentationProperties();
		if (intendationProps != null)
		{
			indentPix = FontHelper.getPixelsFromTwips(intendationProps.getFirstLine());
			if (indentPix == 0)
			{
				indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getFirstLineChars());
			}
		}
		
		return indentPix;
	}
	
	/**
	 * Keeps the indents in twips, converting character-based values to pixels and back, and hands
	 * them to the span with the current zoom. An empty range adds no span.
	 */
	private static void applyIndentationToParagraph(IParagraph paragraph, int indexFrom, int indexTo, QOSpannableStringBuilder sb,
			UIViewInterface uiViewInterface)
	{
		if (indexFrom < indexTo)
		{
			IParagraphProperties paragraphProps = getCombinedParagraphProperties(paragraph,
					getDocumentObject(uiViewInterface));
			IIndentationProperties intendationProps = paragraphProps.getIndentationProperties();
			int indentFirstLine = 0;
			int indentHanging = 0;
			if (intendationProps != null)
			{
				indentFirstLine = intendationProps.getFirstLine();
				if (indentFirstLine == 0)
				{
					indentFirstLine = FontHelper.getTwipsFromPixels(FontHelper.getPixelsFromCharacterWidth100(intendationProps.getFirstLineChars()));
				}
				
				indentHanging = intendationProps.getHanging();
				if (indentHanging == 0)
				{
					indentHanging = FontHelper.getTwipsFromPixels(FontHelper.getPixelsFromCharacterWidth100(intendationProps.getHangingChars()));
				}
			}
			
			float zoomCoeff = uiViewInterface.getCurrentZoom();
			
			// When both a first-line and a hanging indent are set, only the hanging one is kept;
			// e.g. 360 and 720 become 0 and 720.
			indentFirstLine = (((indentFirstLine != 0) && (indentHanging != 0)) ? 0 : indentFirstLine);
			
			QWDrawUtils.spanHelper.applyLeadingMarginSpan(sb, indexFrom, indexTo, indentFirstLine, indentHanging, zoomCoeff);
		}
	}
	
	/**
	 * An alignment span is added only for a non-empty range with a non-null alignment string.
	 */
	private static void applyAlignToParagraph(IParagraph paragraph, int indexFrom, int indexTo, QOSerializableStringBuilder sb,
			XWPFDocument documentObject)
	{
		if (indexFrom < indexTo)
		{
			IParagraphProperties prop = getCombinedParagraphProperties(paragraph, documentObject);
			String alignString = prop.getAlignment();
			if (alignString != null)
			{
				QWDrawUtils.spanHelper.applyAlignmentSpan(sb, indexFrom, indexTo, alignString);
			}
		}
	}
	
	private static void applyLineSpacingToParagraph(IParagraph paragraph, int indexFrom, int indexTo, QOSerializableStringBuilder sb,
			int paraMaxFontSize, boolean inTable, UIViewInterface uiViewInterface, boolean firstParagraph, boolean prevParaEndsPB)
	{
		// Properties without spacing get a default line value. Spacing before becomes 0 right
		// after a paragraph ending in a bare break, and otherwise is the larger of this
		// paragraph's space before and the previous block's space after: 10 px before and 15 px
		// after gives 15.
		if (indexFrom < indexTo)
		{
			IParagraphProperties prop = getCombinedParagraphProperties(paragraph, getDocumentObject(uiViewInterface));
			
			if (!prop.hasSpacingProperties())
			{
				prop.setSpacingLine(276); //12pt x 23
			}
			
			int spacingBefore;
			
			if (prevParaEndsPB)
			{
				spacingBefore = 0;
			}
			else
			{
				spacingBefore = FontHelper.getPixelsFromTwips(prop.getSpacingBefore());
			}
			// First read from the previous block's raw properties, then replaced by the combined
			// style properties when that block is a paragraph.
			int prevBlockSpacingAfter = (paragraph.getPreviousBlock() == null ? 0 : FontHelper.getPixelsFromTwips(paragraph
					.getPreviousBlock().getProps().getSpacingAfter()));
			
			if ((paragraph.getPreviousBlock() != null) && (paragraph.getPreviousBlock() instanceof IParagraph))
			{
				IParagraphProperties prevProp = getCombinedParagraphProperties((IParagraph) paragraph.getPreviousBlock(),
						getDocumentObject(uiViewInterface));
				prevBlockSpacingAfter = FontHelper.getPixelsFromTwips(prevProp.getSpacingAfter());
				// With contextual spacing on the previous paragraph and the same style id on both,
				// the gap between them is removed entirely.
				if (prevProp.isContextualSpacing() && (prop.getStyleId().equals(prevProp.getStyleId())))
				{
					prevBlockSpacingAfter = 0;
					spacingBefore = 0;
				}
			}
			
			spacingBefore = Math.max(spacingBefore, prevBlockSpacingAfter);
			
			int lineHeight = prop.getSpacingLine();
			if (lineHeight == -1)
			{
				lineHeight = 276; //12pt x 23
			}
			
			String lineRule = prop.getSpacingLineRule();
			int lineHeightInMultiples = 1;
			
			// Exact and atLeast turn the value into pixels times 12 and set multiples to 0 so the
			// span treats it as absolute; exact negates the value first and, outside page layout,
			// is raised to at least the largest run font size. Auto keeps the raw value with
			// multiples 1.
			if (lineRule.equals(LINE_RULE_EXACT))
			{
				lineHeight = FontHelper.getPixelsFromTwips(-lineHeight) * 12;
				if (!uiViewInterface.isPageLayout())
				{
					lineHeight = Math.max(lineHeight, paraMaxFontSize);
				}
				lineHeightInMultiples = 0;
			}
			else if (lineRule.equals(LINE_RULE_ATLEAST))
			{
				lineHeight = FontHelper.getPixelsFromTwips(lineHeight) * 12;
				lineHeightInMultiples = 0;
			}
			else if (lineRule.equals(LINE_RULE_AUTO))
			{
				// line height stays in multiples
			}
			
			// The bullet size is in half points; once converted and divided by 1.5, a bullet
			// taller than the largest run font replaces the line height, given back in twips.
			int bulletH = getBulletHeight(paragraph);
			if (bulletH != -1)
			{
				float bulletHInPixels = FontHelper.getTextSizeFromHalfPoints(bulletH) / 1.5f;
				if (bulletHInPixels > paraMaxFontSize)
				{
					lineHeight = FontHelper.getTwipsFromPixels((int) bulletHInPixels);
				}
			}
			
			// The last argument is true only for paragraphs after the first inside a table cell.
			QWDrawUtils.spanHelper.applyParagraphSpan(sb, indexFrom, indexTo, uiViewInterface, spacingBefore, lineHeight,
					lineHeightInMultiples, (inTable && !firstParagraph));
		}
	}
	
	/**
	 * Right indent in pixels with the character-based fallback. Outside page layout a negative
	 * indent is limited by the view's right padding: padding 8 and indent -20 give -8.
	 */
	public static int getRightIndentPix(IParagraph paragraph, XWPFDocument documentObject, UIViewInterface uiViewInterface)
	{
		int indentPix = 0;
		
		IParagraphProperties paragraphProps = QWDrawUtils.getCombinedParagraphProperties(paragraph, documentObject);
		
		IIndentationProperties intendationProps = paragraphProps.getIndentationProperties();
		if (intendationProps != null)
		{
			indentPix = FontHelper.getPixelsFromTwips(intendationProps.getRight());
			if (indentPix == 0)
			{
				indentPix = FontHelper.getPixelsFromCharacterWidth100(intendationProps.getRightChars());
			}
		}
		
		int paddingRight = uiViewInterface.getPaddingRight();
		if (!uiViewInterface.isPageLayout())
		{
			if (indentPix < -paddingRight)
			{
				indentPix = -paddingRight;
			}
		}
		return indentPix;
	}
	
	/**
	 * Returns the style linked to the paragraph's style, or to the default paragraph style when
	 * none is set; null when the paragraph or its properties are null.
	 */
	private static String getParagraphLinkedStyleName(IParagraph paragraph, XWPFDocument documentObject)
	{
		String linkedStyleName = null;
		if (paragraph != null)
		{
			IParagraphProperties props = paragraph.getProps();
			if (props != null)
			{
				StyleManager styleManager = documentObject.getStyleManager();
				String styleName = props.getStyleId();
				if (styleName == null || styleName.equals(""))
				{
					styleName = styleManager.getDefaultParagraphStyle();
				}
				
				linkedStyleName = styleManager.getLinkedStyleName(styleName);
			}
		}
		return linkedStyleName;
	}
	
	/**
	 * Merges the paragraph's own properties with its style, or the default paragraph style.
	 * Returns null for a null paragraph or null properties, and most callers here read from the
	 * result without a null check.
	 */
	public static IParagraphProperties getCombinedParagraphProperties(IParagraph paragraph, XWPFDocument documentObject)
	{
		
		IParagraphProperties properties = null;
		if (paragraph != null)
		{
			IParagraphProperties props = paragraph.getProps();
			if (props != null)
			{
				String styleName = props.getStyleId();
				StyleManager styleManager = documentObject.getStyleManager();
				if (styleName == null || styleName.equals(""))
				{
					styleName = styleManager.getDefaultParagraphStyle();
				}
				properties = styleManager.getParagraphProperties(props, styleName);
			}
		}
		return properties;
	}
	
	// returns -1 in case of absence
	private static int getBulletHeight(IParagraph paragraph)
	{
		IListProperties listProps = paragraph.getListProps();
		
		return (listProps != null) ? listProps.getSize() : -1;
	}
	
	/**
	 * Sets the page break flag when the previous paragraph has more than one run and its last run
	 * has a page break, or when this paragraph's first run has one. Marks a real section break
	 * when the previous paragraph's section description differs and the type is not 3. Any failure
	 * is logged and the description is still returned.
	 */
	public static ISectionDescription updateSectionDescription(IParagraph paragraph)
	{
		ISectionDescription sdi = paragraph.getSectionDescription();
		if (sdi == null)
		{
			return null;
		}
		
		// Get previous paragraph
		IParagraph prevParagraph = null;
		if ((paragraph.getPreviousBlock() != null) && (paragraph.getPreviousBlock() instanceof IParagraph))
		{
			prevParagraph = (IParagraph) paragraph.getPreviousBlock();
		}
		
		try
		{
			sdi.setPageBreak(
					// If previous paragraph has page break in the end
					(prevParagraph != null
							&& (prevParagraph.getRuns().size() > 1 && (prevParagraph.getRuns()
									.get(prevParagraph.getRuns().size() - 1)).hasPageBreak()))
							// if current paragraph has page break in the beginning
							|| (paragraph.getRuns().size() > 0 && paragraph.getRuns().get(0).hasPageBreak()));
			sdi.setRealSectionBreak(prevParagraph != null && !(prevParagraph.getSectionDescription().equals(sdi))
					&& (sdi.getType() != 3)
			);
		}
		catch (Throwable t)
		{
			Log.error("Exception in updateSectionDescription:", t);
		}
		return sdi;
	}
	
	// Rethrows the out of memory condition so the caller does not continue without the image
	public static void outOfMemoryReclaimHelper()
	{
		throw new OutOfMemoryError();
	}
	
	/**
	 * Decodes the bad_image drawable; an out-of-memory failure is thrown again as a new
	 * OutOfMemoryError rather than returning null.
	 */
	public static Bitmap getBadImageBitmap(Resources resources)
	{
		Bitmap bitmap = null;
		
		try
		{
			bitmap = BitmapFactory.decodeResource(resources, ResourceHelper.getDrawableId("bad_image"));
		}
		catch (OutOfMemoryError oome)
		{
			bitmap = null;
			outOfMemoryReclaimHelper();
		}
		
		return bitmap;
	}
	
	public static Bitmap getBadImageBitmap(UIViewInterface uiViewInterface)
	{
		return getBadImageBitmap(uiViewInterface.getResourceHandle());
	}
	
	/**
	 * The paint's color is restored after drawing, so a paint shared with other drawing code keeps
	 * its color.
	 */
	public static void drawRectangle(int x, int y, int cx, int cy, Canvas canvas, Paint paint, int color)
	{
		
		Rect rct = new Rect(x, y, x + cx, y + cy);
		int prevColor = paint.getColor();
		
		paint.setColor(color);
		canvas.drawRect(rct, paint);
		paint.setColor(prevColor);
	}
	
	/**
	 * Builds one row item per table row, with draw index size + rowIdx, and only the first row
	 * gets the spacing before the table. The section description's break flags are cleared after
	 * each row is built, so rows after the first see them as false.
	 */
	public static List<MVDrawItemBase> createTableDrawItems(ITable iTable, QOAdapter docAdapter, ISectionDescription sdi,
			UIDrawHolderInterface uiDrawHolderInterface, UIViewInterface uiViewInterface, int size, int itemIndex)
	{//size - number of items already in the draw items array
		
		List<MVDrawItemBase> drawItems = new ArrayList<MVDrawItemBase>();
		
		int numRows = iTable.getNumRows();
		boolean lastRowInTuable;
		MVDrawItemTableRow row;
		for (int rowIdx = 0; rowIdx < numRows; rowIdx++)
		{
			lastRowInTuable = (rowIdx == numRows - 1);
			int indexInDrawArray = size + rowIdx;
			row = new MVDrawItemTableRow(indexInDrawArray, iTable.getRowHeight(rowIdx), lastRowInTuable, sdi, uiViewInterface,
					uiDrawHolderInterface, itemIndex);
			if (rowIdx == 0)
			{
				int spacingBeforeTable = spacingBeforeTable(iTable, docAdapter);
				row.setSpacingBeforeTable(spacingBeforeTable);
			}
			
			int rowCellsCnt = iTable.getNumCells(rowIdx);
			for (int cellIdx = 0; cellIdx < rowCellsCnt; cellIdx++)
			{
				MVDrawItemTableCell cell = prepareCell(iTable, docAdapter, uiDrawHolderInterface, uiViewInterface, size, rowIdx,
						cellIdx);
				
				row.addCell(cell);
			}
			
			if (sdi != null)
			{
				sdi.setRealSectionBreak(false);
				sdi.setPageBreak(false);
				sdi.setPageStartUser(false);
			}
			drawItems.add(row);
		}
		
		return drawItems;
	}
	
	/**
	 * Continuation cells of a vertical merge take their shading from the draw holder for the row
	 * above; other cells convert the table's color. When the final shading's brightness is below
	 * 60, all the cell text gets a white foreground span.
	 */
	private static MVDrawItemTableCell prepareCell(ITable iTable, QOAdapter docAdapter, UIDrawHolderInterface uiDrawHolderInterface,
			UIViewInterface uiViewInterface, int size, int rowIdx, int cellIdx)
	{
		QOSerializableStringBuilder cellSb = getCellStringBuilder(iTable, rowIdx, cellIdx, uiViewInterface);
		
		MVDrawItemTableCell cell = new MVDrawItemTableCell(cellSb, iTable.getCellWidth(rowIdx, cellIdx));
		boolean verticallyMerged = iTable.isCellVerticallyMerged(rowIdx, cellIdx);
		boolean firstVerticallyMerged = iTable.isCellFirstVerticallyMerged(rowIdx, cellIdx);
		cell.setVerticallyMerged(verticallyMerged);
		cell.setFirstVerticallyMerged(firstVerticallyMerged);
		
		int cellShadingBackgroundColor = iTable.getCellBackColor(rowIdx, cellIdx); //without color conversion
		if (verticallyMerged && !firstVerticallyMerged)
		{
			cellShadingBackgroundColor = getMergedCellShadingColor(size + rowIdx, cellIdx, uiDrawHolderInterface);
		}
		else
		{
			cellShadingBackgroundColor = updateCellShadingColor(cellShadingBackgroundColor);
		}
		cell.setShadowColor(cellShadingBackgroundColor);
		
		// changing black substrate for text to a white color
		int colorTextForDarkFon = cellShadingBackgroundColor & 0xFFFFFF;
		if (QWUtils.getBrightness(Color.red(colorTextForDarkFon), Color.green(colorTextForDarkFon),
				Color.blue(colorTextForDarkFon)) < 60)
		{
			int color = Color.WHITE;
			QOSerializableStringBuilder cellStringBuilder = cell.getSb();
			QWDrawUtils.spanHelper.applyForegroundColorSpan(cellStringBuilder, 0, cellStringBuilder.length(), color);
		}
		
		cell.setVAlign(MVDrawItemTableCell.parseAlignString(iTable.getCellVAlign(rowIdx, cellIdx)));
		return cell;
	}
	
	/**
	 * White is kept as is; any other color has its red and blue swapped and alpha forced to 255,
	 * e.g. 0x00112233 becomes 0xFF332211.
	 */
	private static int updateCellShadingColor(int cellShadingColor)
	{
		int shadingColor;
		if (cellShadingColor == Color.WHITE)
		{
			shadingColor = Color.WHITE;
		}
		else
		{
			// swap blue and red channels
			shadingColor = Color.argb(255, Color.blue(cellShadingColor), Color.green(cellShadingColor),
					Color.red(cellShadingColor));
		}
		return shadingColor;
	}
	
	/**
	 * Looks up the same cell one draw index earlier, which is the row above in this table.
	 */
	private static int getMergedCellShadingColor(int rowIdx, int cellIdx, UIDrawHolderInterface uiDrawHolderInterface)
	{
		return uiDrawHolderInterface.getMergedCellShadow(rowIdx - 1, cellIdx);
	}
	
	/**
	 * Space after the previous block, taken from combined style properties when that block is a
	 * paragraph and converted from twips to pixels; 0 when the table comes first.
	 */
	private static int spacingBeforeTable(ITable table, QOAdapter docAdapter)
	{
		int spacingBeforeTable = 0;
		if (table.getPreviousBlock() != null)
		{
			spacingBeforeTable = table.getPreviousBlock().getProps().getSpacingAfter();
			if (table.getPreviousBlock() instanceof IParagraph)
			{
				
				IParagraphProperties prevProp = QWDrawUtils.getCombinedParagraphProperties((IParagraph) table.getPreviousBlock(),
						(XWPFDocument) docAdapter.getDocument());
				
				spacingBeforeTable = prevProp.getSpacingAfter();
			}
		}
		return FontHelper.getPixelsFromTwips(spacingBeforeTable);
	}
	
	/**
	 * Joins the cell's paragraphs into one builder, with a newline between them. Each paragraph is
	 * linked to the one before it in the cell so spacing rules see its neighbour; the first one is
	 * linked to null.
	 */
	public static QOSerializableStringBuilder getCellStringBuilder(ITable table, int rowIdx, int cellIdx,
			UIViewInterface uiViewInterface)
	{//creates cell with all sorts of span styles, for table in PageLayout and TextRendering modes
		
		QOSerializableStringBuilder sb = new QOSerializableStringBuilder();
		
		table.getCellWidth(rowIdx, cellIdx);
		int index = 0;
		ITableCell cell = table.getCell(rowIdx, cellIdx);
		Iterator paragraphIterator = cell.getParagraphs();
		
		int numPar = 0; //number of current paragraph inside a cell
		IBlock prevBlock = null;
		int leftInd, rInd = 0;
		while (paragraphIterator.hasNext())
		{
			numPar++;
			// Example: an adjusted cell width of 200 gives 201, then 191 after the 10-pixel cut.
			int widthOfTableCell = MVDrawItemTableRow.getAdvancedPOICellWidth(cell.getWidth(), uiViewInterface.getCurrentZoom()) + 1;
			widthOfTableCell -= 10;
			IParagraph paragraph = (IParagraph) paragraphIterator.next();
			paragraph.setPreviousBlock(prevBlock);
			// Hidden paragraphs add no text, but they still become the previous block of the next
			// paragraph.
			if (!isVanish(paragraph))
			{
				int newIndex = QWDrawUtils.getStringBuilder(paragraph, sb, index, widthOfTableCell, uiViewInterface,
						(numPar == 1));
				if (paragraph.getListProps() == null)
				{ // it's not a list
					leftInd = QWDrawUtils.getLeftIndentParaPix(paragraph, getDocumentObject(uiViewInterface));
					// The right indent is the largest one over all non-list paragraphs. The left
					// indent set on the builder is the one from the last such paragraph, because
					// each call overwrites it.
					rInd = Math.max(rInd, QWDrawUtils.getRightIndentPix(paragraph, getDocumentObject(uiViewInterface),
							uiViewInterface));
					if (leftInd != 0)
					{
						int width1;
						width1 = widthOfTableCell - leftInd - rInd;
						
						if (width1 <= 0)
						{
							width1 = widthOfTableCell; // fall back to the full cell width
						}
						QWDrawUtils.spanHelper.applyLeadingMarginSpan(sb, index, newIndex, uiViewInterface, leftInd, width1);
					}
					sb.setLeftIndent(leftInd);
				}
				index = newIndex;
				
				if (paragraphIterator.hasNext())
				{
					sb.append("\n");
				}
				
				// The increment accounts for the newline appended between paragraphs; after the
				// last paragraph the index is no longer read.
				index++;
			}
			prevBlock = paragraph;
		}
		sb.setRightIndent(rInd);
		return sb;
	}
	
	/**
	 * Replaces the helper for every later call in the process, because the field is static.
	 */
	public static void setSpanHelper(QWDrawUtilsSpanHelper spanHelper)
	{
		QWDrawUtils.spanHelper = spanHelper;
	}
	
}
