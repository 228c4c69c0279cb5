/*
 * Builds a layout model of one PDF page from the text, path and image objects reported while the
 * page renders, and can lay that model out again in a narrow column for reflow viewing.
 * addTextObj, addPath and addImage are called during drawing; each takes the next value of a
 * shared layer counter, so layer numbers follow drawing order. makeBlocks then runs the grouping
 * steps in a fixed order and checks the observer for cancellation between steps. The sorted block
 * list, plus a page string and a character array whose indices line up with it, back selection,
 * search, link detection and makeReflowBlocks. makeReflowBlocks also writes reflow coordinates
 * into each character for later hit rectangles.
 */
package com.qo.android.am.pdflib.blocker;

import android.graphics.RectF;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.Gfx8BitFont;
import com.qo.android.am.pdflib.pdf.GfxFont;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.ImageObj;
import com.qo.android.am.pdflib.render.PDFObserver;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderComps;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves one page: every coordinate it compares is in that page's units, and
 * layerCount keeps rising across all text, path and image objects added to it.
 */
public class Blocker {

    /**
     * Used only by makeReflowBlocks, which takes the renderer's font table from it and adds new
     * reflow fonts to that table.
     */
    private CpdfRender pdfRender;
    
    /**
     * When true, makeReflowBlocks leaves image blocks (type 2) out of the reflow; table blocks
     * (type 3) are still placed.
     */
    private boolean bNoGraphics;
    /**
     * When true, reflowed text blocks get a white background, and white text is drawn black so it
     * stays visible on that white.
     */
    private boolean bNoBackgrounds;
    
    /**
     * pageWidth and pageHeight size lineArray, and addPath only indexes lineArray with x in [0,
     * pageWidth) and y in [0, pageHeight).
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Cached page text: each word is followed by a space, and the last word of a block by a
     * newline, so index i matches entry i of charObjArray.
     */
    private String charValArray;
    /**
     * Block types set in this class: 1 for a text paragraph, 2 for a large image, 3 for a table.
     */
    Vector blocks; // of BlockObjs
    /**
     * Every PathColl in creation order; horizontal and vertical line collections are also filed by
     * row or column in lineArray.
     */
    Vector pathColls;  // of PathColls
    Vector imageColls; // of ImageColls
    /**
     * Per-row and per-column lists of line collections, so addPath can extend the last collection
     * on the same row or column instead of starting a new one.
     */
    LineArray lineArray;
    /**
     * Head and tail of a doubly linked list of text lines in creation order; mergeTextLines and
     * combineTextLines remove lines from it.
     */
    TextLineObj firstTextLine;
	TextLineObj lastTextLine;
	TextLineObj curTextLine;
	/**
	 * Word that is receiving characters; it is null after a space or a new line, so the next
	 * character opens a new word.
	 */
	WordObj curWord;
	/**
	 * Layer counter shared by text lines, paths and images; findBlockBackgrounds, mergeTextLines
	 * and sortBlocks compare these numbers as drawing order.
	 */
	private int layerCount;
	/**
	 * Lazily built by getCharObjArray: every CharObj in block order, with a null after each word
	 * to match the separator character in charValArray.
	 */
	private Vector charObjArray;
	/**
	 * Output of the last makeReflowBlocks call; null until that method has run.
	 */
	Vector reflowBlocks;
		
	public static final int RESOLUTION = 300;
    /**
     * IsBulleted treats a first word that starts with either of these, or with BULLET_CHAR, as a
     * list marker.
     */
    private static final char ENDASH = 0x0096;
    private static final char EMDASH = 0x0097;
    private static final char BULLET_CHAR = 0x2022;
    
    /**
     * Slack used when joining line segments in addPath, and when gathering lines and text for a
     * table in findTables.
     */
    private static final int TABLEPAD = 10;
	/**
	 * Horizontal overlap allowed between side-by-side lines in mergeTextLines, and extra room
	 * added to the next line's first word width in the findParagraphs right-edge test.
	 */
	private static final int SMALLSPACEPAD = 20;
	/**
	 * Gap below which mergeTextLines always merges a neighbour, and the indent that makes
	 * findParagraphs split a paragraph.
	 */
	private static final int MEDSPACEPAD = 30;

	/**
	 * lineArray is sized from the page dimensions passed here, so later addPath coordinates must
	 * be in the same space.
	 */
	public Blocker(CpdfRender pdfRender, int pageWidth, int pageHeight) {
		
        this.pdfRender = pdfRender;
		bNoGraphics = false;
		bNoBackgrounds = false;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		blocks = new Vector(50, 50);
		pathColls = new Vector(50, 50);
		imageColls = new Vector(5, 5);
		lineArray = new LineArray(this.pageWidth, this.pageHeight);
    }

	private void addBlock(BlockObj block) {
		blocks.addElement(block);
	}

	/**
	 * Adds one glyph box to the current word and line. A new line opens when the box leaves the
	 * line's vertical band or jumps back to the left; a new word opens when bWord is set, when no
	 * word is open, or after a space. Space characters are never stored: they only end the current
	 * word, so word gaps stay implicit in the word list.
	 */
	private void addChar(int x, int y, int width, int height, char unicodeValue, char glyphValue, TextObj textObj, boolean bWord) {
		boolean bNewTextLine;
		int charFontSize = textObj.getFontSize();
		if (unicodeValue != ' ') {
			// The band test has 2 units of slack. Example: with a line spanning y 100 to 130, a
			// char at y=127 stays on it (127 is not above 128), while y=129 starts a new line.
			bNewTextLine = false;
			if (curTextLine == null) {
				bNewTextLine = true;
			} else if ((y > curTextLine.yEnd-2) || ((y + height) < (curTextLine.yBegin+2))) {
				bNewTextLine = true;
			} else if ( ((x + width) < curTextLine.xEnd) && (x < curTextLine.lastWord.lastChar.xBegin)) {
				// char moves back to the left: start a new line
				bNewTextLine = true;
			}
			if (bNewTextLine) {
				// The baseline is estimated two thirds down the first char's box; the line takes
				// the next layer number, which mergeTextLines uses to judge drawing order.
				curTextLine = new TextLineObj(x, y, x + width, y + height, y + height*2/3, layerCount++, charFontSize, textObj.direction);
				addTextLine(curTextLine);
				curWord = null;
			}

			// bWord forces a word break even without a space, which addTextObj uses when it
			// detects wide gaps between glyphs.
			if (curWord == null || bWord) {
				curWord = new WordObj(x, y, x + width, y + height, y + height, charFontSize);
				curTextLine.AddWord(curWord);
			}

			curWord.AddChar(new CharObj(x, y, x + width, y + height, y + height, unicodeValue, glyphValue, textObj));
			// The line's right edge follows the current word's end, and its band widens to cover
			// the word; xBegin stays at the first char of the line.
			curTextLine.xEnd = curWord.xEnd;
			curTextLine.yBegin = java.lang.Math.min(curTextLine.yBegin, curWord.yBegin);
			curTextLine.yEnd   = java.lang.Math.max(curTextLine.yEnd,   curWord.yEnd);
		} else {
			// Clearing curWord means the next non-space char always starts a new WordObj on the
			// same line.
			curWord = null; // done with this word
		}
	}

	/**
	 * Appends to the tail of the line list and keeps the prev/next links symmetric.
	 */
	private void addTextLine(TextLineObj textLine) {
		if (firstTextLine == null)
			firstTextLine = lastTextLine = textLine;
		else {
			lastTextLine.nextTextLine = textLine;
			textLine.prevTextLine = lastTextLine;
			lastTextLine = textLine;
		}
	}

	/**
	 * Joins nextTextLine's word chain onto the end of textLine's and widens textLine's box to the
	 * union of both. It then unlinks nextTextLine from the line list so later traversals skip it.
	 * nextTextLine's words now belong to textLine.
	 */
	private void combineTextLines(TextLineObj textLine, TextLineObj nextTextLine) {
		textLine.xBegin = java.lang.Math.min(textLine.xBegin, nextTextLine.xBegin);
		textLine.yBegin = java.lang.Math.min(textLine.yBegin, nextTextLine.yBegin);
		textLine.xEnd   = java.lang.Math.max(textLine.xEnd  , nextTextLine.xEnd  );
		textLine.yEnd   = java.lang.Math.max(textLine.yEnd  , nextTextLine.yEnd  );
		textLine.lastWord.nextWord = nextTextLine.firstWord;
		nextTextLine.firstWord.prevWord = textLine.lastWord;
		textLine.lastWord = nextTextLine.lastWord;

		// A line with no previous line is the list head, so the head moves to its successor.
		if (nextTextLine.prevTextLine != null) {
			nextTextLine.prevTextLine.nextTextLine = nextTextLine.nextTextLine;
			if (nextTextLine.nextTextLine != null) {
				nextTextLine.nextTextLine.prevTextLine = nextTextLine.prevTextLine;
			}
		} else {
			firstTextLine = nextTextLine.nextTextLine;
			nextTextLine.nextTextLine.prevTextLine = null;
		}
		// the merged line is unlinked; clear its bounds
		nextTextLine.xBegin = nextTextLine.yBegin = nextTextLine.xEnd = nextTextLine.yEnd = 0;
	}

	/**
	 * For each block, finds the topmost (highest layer) filled path collection and the topmost
	 * image whose box contains the block centre and whose area is larger than 30 times the block
	 * width. The path's colour becomes the block background. Image and graphic blocks made later
	 * in findGraphics keep their white default, because this step runs first in makeBlocks.
	 */
	private void findBlockBackgrounds() {
		BlockObj block;
		PathColl pathColl;
		PathColl bestPathColl;
		PathObj bestPathObj;
		ImageColl imageColl;
		ImageColl bestImageColl;

		for (Enumeration en = blocks.elements() ; en.hasMoreElements() ;) {
			block = (BlockObj)en.nextElement();
			// find center of the text block
			int xMid = (block.xBegin + block.xEnd)/2;
			int yMid = (block.yBegin + block.yEnd)/2;
			int textWidth = block.xEnd - block.xBegin;
			// Example: a block 200 wide gives a threshold of 6000, so a filled rectangle whose
			// area is 5000 is ignored as a background.
			int threshold = textWidth * 30;
			bestPathColl = null;
			for (Enumeration en1 = pathColls.elements() ; en1.hasMoreElements() ;) {
				pathColl = (PathColl)en1.nextElement();
				if (pathColl.bFilled &&
						pathColl.xBegin <= xMid && pathColl.xEnd >= xMid &&
						pathColl.yBegin <= yMid && pathColl.yEnd >= yMid &&
						pathColl.area > threshold &&
						(bestPathColl == null || pathColl.layer > bestPathColl.layer))
					bestPathColl = pathColl;
			}
			bestImageColl = null;
			for (Enumeration en1 = imageColls.elements() ; en1.hasMoreElements() ;) {
				imageColl = (ImageColl)en1.nextElement();
				if (imageColl.xBegin <= xMid && imageColl.xEnd >= xMid &&
						imageColl.yBegin <= yMid && imageColl.yEnd >= yMid &&
						imageColl.area > threshold &&
						(bestImageColl == null || imageColl.layer > bestImageColl.layer))
					bestImageColl = imageColl;
			}

			// pick highlighted background first IF it exists
			if (null != bestPathColl ) {
				// The colour of the first path in the winning collection stands for the whole
				// collection.
				bestPathObj = (PathObj)bestPathColl.pathObjs.elementAt(0);
				block.backgroundColor = bestPathObj.color;
			}
			// check image for white text on black background
			if (bestImageColl!= null && block.type == 1) {
				// Only text blocks are checked; the colour of the block's first char stands for
				// the whole block.
				TextLineObj firstTLObj = (TextLineObj)block.objs.elementAt(0);
				CharObj firstCharObj = firstTLObj.firstWord.firstChar;
				// White text on a white background that lies over an image gets a black background
				// instead, so the text stays readable when the block is drawn on its own
				// background colour.
				if (firstCharObj.textObj.color == 0xFFFFFFFF && block.backgroundColor == 0xFFFFFFFF)
					block.backgroundColor = 0xFF000000;
			} 

		}
	}

	/**
	 * Each image wider and taller than 150 units becomes its own type 2 block at the image's
	 * layer, with a white background and direction 0; smaller images get no block.
	 */
	private void findGraphics() {
		ImageColl imageColl;

		for (Enumeration en = imageColls.elements() ; en.hasMoreElements() ;) {
			imageColl = (ImageColl)en.nextElement();
			if ((imageColl.width > 150 ) && (imageColl.height > 150)) {
				BlockObj block = new BlockObj(imageColl.xBegin, imageColl.yBegin, imageColl.xEnd, imageColl.yEnd, imageColl.layer, 0xFFFFFFFF, 2, 0);
				addBlock(block);
				block.AddObj(imageColl);
			}
		}
	}

	/**
	 * Links text lines into paragraphs through aboveTextLine and belowTextLine. It first links
	 * each line to its nearest horizontally overlapping neighbour above and below, then cuts links
	 * in stages: links that are not mutual, uneven spacing, bulleted lines, and mismatched left or
	 * right edges. makeTextBlockObjs later turns each chain that starts at a line with no
	 * aboveTextLine into one paragraph block.
	 */
	private void findParagraphs() {
		TextLineObj textLine;
		TextLineObj closestAbove;
		TextLineObj closestBelow;
		int yGap;

		for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
			TextLineObj otherTextLine;
			closestAbove = null;
			closestBelow = null;
			int closestDelta = 100; // only lines up to 100 units away count
			// Starting both at 101 and using a strict less-than lets a gap of exactly 100 qualify.
			int closestAboveDelta = closestDelta + 1;
			int closestBelowDelta = closestDelta + 1;

			// find closest textLines above and below that overlap horizontally

			for (otherTextLine = firstTextLine; otherTextLine != null; otherTextLine = otherTextLine.nextTextLine) {
				if (textLine == otherTextLine)
					continue;
				// The horizontal overlap test is strict, so lines that only touch at an edge are
				// never linked. A line with the same yBegin falls into the below branch with a gap
				// of 0.
				if (otherTextLine.xBegin < textLine.xEnd && otherTextLine.xEnd > textLine.xBegin) {
					if (otherTextLine.yBegin < textLine.yBegin) {
						yGap = textLine.yBegin - otherTextLine.yBegin;
						if (yGap < closestAboveDelta) {
							closestAboveDelta = yGap;
							closestAbove = otherTextLine;
						}
					} else {
						yGap = otherTextLine.yBegin - textLine.yBegin;
						if (yGap < closestBelowDelta) {
							closestBelowDelta = yGap;
							closestBelow = otherTextLine;
						}
					}
				}
			}

			// fill in closest above and below textLines

			textLine.aboveTextLine = closestAbove;
			textLine.belowTextLine = closestBelow;
		}

		// cut any links to lines that are not reciprocated

		for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
			TextLineObj textLine2;
			// A link survives only if the other line chose this line back, which keeps the
			// above/below links consistent pairs.
			if ((textLine2 = textLine.aboveTextLine) != null) {
				if (textLine2.belowTextLine != textLine)
					textLine.aboveTextLine = null;
			}
			if ((textLine2 = textLine.belowTextLine) != null) {
				if (textLine2.aboveTextLine != textLine)
					textLine.belowTextLine = null;
			}
		}

		// cut links where there is a significantly smaller delta between two lines
		//    cutting both links

		for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
			TextLineObj textLineA;
			TextLineObj textLineB;
			// Gaps are measured top to top, between the yBegin values of the lines.
			if ((textLineA = textLine.aboveTextLine) != null && (textLineB = textLine.belowTextLine) != null) {
				int deltaA = textLine.yBegin - textLineA.yBegin;
				int deltaB = textLineB.yBegin - textLine.yBegin;
				// A line keeps only the neighbour whose gap is within 25% of the other gap.
				// Example: deltaA 40, deltaB 30 gives 40 > 30 + 7, so the wider gap above is cut
				// on both sides.
				if (deltaA > deltaB + deltaB/4) {
					textLineA.belowTextLine = null;
					textLine.aboveTextLine = null;
				}
				if (deltaB > deltaA + deltaA/4) {
					textLineB.aboveTextLine = null;
					textLine.belowTextLine = null;
				}
			}
		}

		// bulleted lists

		for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
			// A bulleted line always starts a new paragraph, so its link to the line above is
			// removed on both sides.
			if ((textLine.aboveTextLine != null) && (IsBulleted(textLine))) {
				textLine.aboveTextLine.belowTextLine = null;
				textLine.aboveTextLine = null;
			}
		}

		// split paragraphs where line indentation or line ends don't match
		for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
			boolean bDone = false;
			while (!bDone) {
				TextLineObj otherTextLine = textLine;
				// Only paragraph heads (no line above, at least one below) are examined. The
				// head's whole chain is measured again after every pass that cut something, until
				// a pass cuts nothing.
				if (textLine.aboveTextLine == null && textLine.belowTextLine != null) {
					Vector vector = new Vector(30, 20);
					// maxleft and maxright are the widest left and right edges over the whole
					// chain.
					int maxleft = pageWidth;
					int nLines = 0;
					int maxright = 0;

					while (otherTextLine != null) {
						LineMergeInfo info = new LineMergeInfo();

						info.textLine = otherTextLine;
						if (otherTextLine.xBegin < maxleft)
							maxleft = otherTextLine.xBegin;
						if (otherTextLine.xEnd > maxright)
							maxright = otherTextLine.xEnd;
						info.LeftWordWidth = otherTextLine.firstWord.xEnd - otherTextLine.firstWord.xBegin;
						TextLineObj aboveLine = otherTextLine.aboveTextLine;
						if (aboveLine != null) {
							// Positive when this line starts right of its neighbour (indented);
							// the right-side value is positive when the neighbour reaches further
							// right.
							info.SpaceAtLeftFromAboveLine = otherTextLine.xBegin - aboveLine.xBegin;
							info.SpaceAtRightFromAboveLine = aboveLine.xEnd - otherTextLine.xEnd;
						}
						TextLineObj belowLine = otherTextLine.belowTextLine;
						if (belowLine != null) {
							info.SpaceAtLeftFromBelowLine = otherTextLine.xBegin - belowLine.xBegin;
							info.SpaceAtRightFromBelowLine = belowLine.xEnd - otherTextLine.xEnd;
						}
						vector.addElement(info);
						nLines++;
						otherTextLine = otherTextLine.belowTextLine;
					}

					for (int lineIndex = 0; lineIndex < nLines; lineIndex++) {
						LineMergeInfo mergeinfo = (LineMergeInfo)vector.elementAt(lineIndex);
						mergeinfo.SpaceAtLeftFromMaxLine = mergeinfo.textLine.xBegin - maxleft;
						mergeinfo.SpaceAtRightFromMaxLine = maxright - mergeinfo.textLine.xEnd;
					}

					boolean bRemovedLine = false;
					for (int lineIndex = 1; lineIndex < nLines; lineIndex++) {
						LineMergeInfo curLineInfo = (LineMergeInfo)vector.elementAt(lineIndex - 1);
						LineMergeInfo nextLineInfo = (LineMergeInfo)vector.elementAt(lineIndex);
						boolean removeLine = false;
						// rightSideSpace uses the smaller of the gaps to the lines above and
						// below. For the head, which has no line above, the above field stays 0,
						// so the first pair is tested against the below line alone.
						int rightSideSpace = java.lang.Math.min(curLineInfo.SpaceAtRightFromAboveLine, curLineInfo.SpaceAtRightFromBelowLine);
						// If the current line ends short of its neighbour by more than the next
						// line's first word width plus 20, that word would have fitted, so the
						// current line ended a paragraph. Example: a 60-wide first word and a 90
						// gap split, since 90 > 80. A next line indented more than 30 from both
						// neighbours also starts a paragraph. A last line has no below link, so
						// its below value stays 0 and never passes that indent test.
						if (lineIndex == 1 && curLineInfo.SpaceAtRightFromBelowLine > nextLineInfo.LeftWordWidth + SMALLSPACEPAD) {
							removeLine = true;
						} else if (lineIndex > 1 && rightSideSpace > nextLineInfo.LeftWordWidth + SMALLSPACEPAD) {
							removeLine = true;
						} else if (nextLineInfo.SpaceAtLeftFromAboveLine > MEDSPACEPAD && nextLineInfo.SpaceAtLeftFromBelowLine > MEDSPACEPAD) {
							removeLine = true;
						}

						// Cutting both sides of the link makes the next line a new paragraph head
						// for later passes.
						if (removeLine) {
							nextLineInfo.textLine.aboveTextLine = null;
							curLineInfo.textLine.belowTextLine = null;
							bRemovedLine = true;
						}
					}

					if (bRemovedLine) {
						bDone = false;
					} else {
						bDone = true;
					}
				} else {
					bDone = true;
				}
			}
		}
	}

	/**
	 * Starts from each vertical line that is not yet in a block and grows a box by absorbing every
	 * horizontal or vertical line within TABLEPAD of it, repeating until the box stops growing. A
	 * box with at least two lines of each kind and more than five lines in all becomes a type 3
	 * block. That block claims every unclaimed path and text line inside the box.
	 */
	private void findTables() {

		int x1;
		int y1;
		int x2;
		int y2;

		for (Enumeration en = pathColls.elements() ; en.hasMoreElements() ;) {
			PathColl pathColl = (PathColl)en.nextElement();
			if (pathColl.bVertLine && pathColl.bInBlock == false) {
				x1 = pathColl.xBegin;
				y1 = pathColl.yBegin;
				x2 = pathColl.xEnd;
				y2 = pathColl.yEnd;
				// The counts are reset on each pass, so the final counts come from the last,
				// stable pass; the seed line counts as one vertical.
				int nVert = 1;
				int nHoriz = 0;
				boolean bStable = false;

				while (!bStable) {
					bStable = true;
					nVert = 1;
					nHoriz = 0;

					for (Enumeration en1 = pathColls.elements() ; en1.hasMoreElements() ;) {
						PathColl pathColl1 = (PathColl)en1.nextElement();
						if (pathColl1.bInBlock)
							continue;
						if (!pathColl1.bHorLine && !pathColl1.bVertLine)
							continue;
						if (pathColl1 == pathColl)
							continue;
						// Example: with the box's right edge at 500, a line starting at x 508
						// still joins, since 508 is not past 510.
						if (pathColl1.xBegin > x2 + TABLEPAD ||
								pathColl1.yBegin > y2 + TABLEPAD ||
								pathColl1.xEnd < x1 - TABLEPAD ||
								pathColl1.yEnd < y1 - TABLEPAD)
							continue;
						if (pathColl1.xBegin < x1) {
							x1 = pathColl1.xBegin;
							bStable = false;
						}
						if (pathColl1.yBegin < y1) {
							y1 = pathColl1.yBegin;
							bStable = false;
						}
						if (pathColl1.xEnd   > x2) {
							x2 = pathColl1.xEnd;
							bStable = false;
						}
						if (pathColl1.yEnd   > y2) {
							y2 = pathColl1.yEnd;
							bStable = false;
						}
						if (pathColl1.bHorLine)
							nHoriz++;
						else
							nVert++;
					}
				}

				// Example: 3 horizontal and 2 vertical lines (5 in all) are rejected; 3 and 3 form
				// a table.
				if (nHoriz < 2 || nVert < 2 || nHoriz + nVert <= 5)
					continue;

				//  check for rectangles and horizontal and vertical lines and text that falls within them

				BlockObj block;
				// The table block takes the seed line's layer and the exact grown box, without
				// padding.
				block = new BlockObj(x1, y1, x2, y2, pathColl.layer, 0xFFFFFFFF, 3, 0);
				addBlock(block);

				for (Enumeration en1 = pathColls.elements() ; en1.hasMoreElements() ;) {
					PathColl pathColl1 = (PathColl)en1.nextElement();
					// Every line that grew the box lies fully inside it, so all of them, the seed
					// included, are marked here and cannot seed or join another table.
					if (pathColl1.xBegin >= x1 && pathColl1.yBegin >= y1 &&
							pathColl1.xEnd   <= x2 && pathColl1.yEnd   <= y2 &&
							pathColl1.bInBlock == false) {
						block.AddObj(pathColl1);
						pathColl1.bInBlock = true;
					}
				}
				TextLineObj textLine;

				for (textLine = firstTextLine; textLine != null; textLine = textLine.nextTextLine) {
					// Text qualifies by its baseline, so ascenders above the top edge do not
					// exclude a line; the sides and bottom allow TABLEPAD of slack.
					if (textLine.xBegin >= x1 - TABLEPAD && textLine.baseline  >= y1 &&
							textLine.xEnd   <= x2 + TABLEPAD && textLine.baseline  <= y2 + TABLEPAD &&
							textLine.bInBlock == false) {
						// Cutting the paragraph links keeps table text out of the chains that
						// makeTextBlockObjs later follows from other lines.
						if (textLine.aboveTextLine != null) {
							textLine.aboveTextLine.belowTextLine = null;
							textLine.aboveTextLine = null;
						}
						if (textLine.belowTextLine != null) {
							textLine.belowTextLine.aboveTextLine = null;
							textLine.belowTextLine = null;
						}
						block.AddObj(textLine);
						textLine.bInBlock = true;
					}
				}
			}
		}
	}

	/**
	 * Attaches each horizontal line to the text lines it underlines. The line is trimmed by 6
	 * units at each end. It then goes to the first text block that contains it, and within that
	 * block to every text line that spans it horizontally and whose band, from baseline minus 6 to
	 * yEnd plus 6, holds it.
	 */
	private void findUnderlines() {
		PathColl pathColl;

		for (Enumeration en = pathColls.elements() ; en.hasMoreElements() ;) {
			pathColl = (PathColl)en.nextElement();
			if (pathColl.bHorLine) {
				int lineLeft = pathColl.xBegin + 6;
				int lineRight = pathColl.xEnd - 6;
				BlockObj block;
				for (Enumeration en1 = blocks.elements() ; en1.hasMoreElements() ;) {
					block = (BlockObj)en1.nextElement();
					if (block.type != 1)
						continue;
					if (lineLeft >= block.xBegin && lineRight <= block.xEnd && 
							pathColl.yBegin >= block.yBegin && pathColl.yEnd <= block.yEnd) {
						for (Enumeration en2 = block.objs.elements() ; en2.hasMoreElements() ;) {
							TextLineObj textLine = (TextLineObj)en2.nextElement();
							if (lineLeft >= textLine.xBegin && lineRight <= textLine.xEnd &&
									pathColl.yBegin >= textLine.baseline - 6 && pathColl.yEnd <= textLine.yEnd + 6) {
								textLine.AddUnderline(pathColl);
							}
						}
						// Stops at the first containing block, so one path underlines text in at
						// most one block.
						break;
					}
				}
			}
		}
	}

	/**
	 * Built once and then reused; it reflects the blocks as they were at first use.
	 */
	private Vector getCharObjArray() {
		if (charObjArray == null)
			charObjArray = makeCharObjArray();
		return charObjArray;
	}

	/**
	 * Normally already filled at the end of makeBlocks; otherwise built here from the current
	 * blocks.
	 */
	private String getCharValArray() {
		if (charValArray == null) {
			charValArray = makeCharValArray();
		}
		return charValArray;
	}

	/**
	 * Joins lines that sit side by side on the same band, such as separate text runs of one visual
	 * line. For each line it finds the closest line that overlaps it vertically, starts at most 20
	 * units left of its end and at most one font size right of it. A merge keeps the current line
	 * in place so it is tested again, which lets a chain of fragments collapse into one line.
	 * Cancellation is polled every 20 iterations.
	 */
	private void mergeTextLines(PDFObserver observe) {
		TextLineObj textLine = firstTextLine;
		int nTextLines = 0;

		while (textLine != null) {
			TextLineObj otherTextLine;
			TextLineObj textLine1;
			int closestOther;

			// The textLine1 == null check admits the first candidate whatever its gap, so this
			// start value only bounds later comparisons.
			closestOther = textLine.fontSize + 1;
			textLine1 = null;

			for (otherTextLine = firstTextLine; otherTextLine != null; otherTextLine = otherTextLine.nextTextLine) {
				if (otherTextLine != textLine) {
					boolean bBothSided;
					// Example: a line ending at x 500 with font size 40 accepts a candidate
					// starting at 485 or at 530; one starting at 470 (more than 20 left) or at 545
					// (gap over 40) is rejected.
					if (otherTextLine.yBegin <= textLine.yEnd && otherTextLine.yEnd >= textLine.yBegin) {
						if (otherTextLine.xBegin < textLine.xEnd - SMALLSPACEPAD)
							bBothSided = false;
						else if (otherTextLine.xBegin - textLine.xEnd > textLine.fontSize)
							bBothSided = false;
						else
							bBothSided = true;
					} else
						bBothSided = false;

					if (bBothSided && (textLine1 == null || otherTextLine.xBegin - textLine.xEnd < closestOther)) {
						closestOther = otherTextLine.xBegin - textLine.xEnd;
						textLine1 = otherTextLine;
					}
				}
			}

			boolean bIncText;

			if (textLine1 != null) {
				// The lines merge unless the gap is at least 30, the line has a successor in the
				// list, that successor is not the candidate, and the successor is strictly closer
				// in layer than the candidate. Example: layers 10 (line), 11 (next) and 25
				// (candidate) with a gap of 35 do not merge.
				if (closestOther < MEDSPACEPAD ||
						textLine.nextTextLine == null ||
						textLine.nextTextLine == textLine1 ||
						(java.lang.Math.abs(textLine.nextTextLine.layer - textLine.layer) >= 
						java.lang.Math.abs(textLine1.layer - textLine.layer))) {
					bIncText = false;
				} else {
					bIncText = true;
				}
			} else
				bIncText = true;

			// After merging the list position does not advance, so the widened line looks for a
			// further right-hand neighbour.
			if (!bIncText) {
				// merge
				combineTextLines(textLine, textLine1);
			} else
				textLine = textLine.nextTextLine;

			if (++nTextLines == 20) {
				if (observe != null && observe.pdfCancelled())
					break;
				nTextLines = 0;
			}
		}
	}

	/**
	 * Orders blocks for reading. The first stage bubble-sorts by layer (drawing order) for at most
	 * 50 passes. The second stage moves each block in front of the first earlier block that it
	 * overlaps horizontally and that ends lower, so within a column a higher block comes first. It
	 * runs for 50 passes or until cancellation.
	 */
	private void sortBlocks(PDFObserver observe) {
		int nBlocks = blocks.size();
		boolean bStable = false;

		for (int j = 0; !bStable && j < 50; j++) {
			bStable = true;
			for (int i = 0; i < nBlocks - 1; i++) {
				BlockObj block0 = (BlockObj)blocks.elementAt(i);
				BlockObj block1 = (BlockObj)blocks.elementAt(i + 1);
				if (block1.layer < block0.layer) {
					blocks.setElementAt(block1, i);
					blocks.setElementAt(block0, i + 1);
					bStable = false;
				}
			}
			if (observe != null && observe.pdfCancelled())
				return;
		}

		bStable = false;
		for (int k = 0; !bStable && k < 50; k++) {
			for (int l = 1; l < nBlocks; l++) {
				BlockObj block = (BlockObj)blocks.elementAt(l);
				BlockObj block3;
				for (int i1 = 0; i1 < l; i1++) {
					block3 = (BlockObj)blocks.elementAt(i1);
					// Example: a block spanning y 100 to 200 moves ahead of an earlier block
					// spanning y 300 to 400 when their x ranges overlap.
					if (block.yEnd < block3.yEnd && block.xBegin < block3.xEnd && block.xEnd > block3.xBegin) {
						blocks.removeElementAt(l);
						blocks.insertElementAt(block, i1);
						break;
					}
				}
			}
			if (observe != null && observe.pdfCancelled())
				break;
		}
	}

	/**
	 * Decides whether a line starts a list item by looking only at the chars of its first word. It
	 * accepts a leading '-', '*', '>', bullet or either dash, a lone 'o', or a short label. Traced
	 * examples that pass: "1.", "a.", "iv.", "(3)", "[b]" and "2)".
	 */
	public boolean IsBulleted(TextLineObj textLine) {
		boolean bReturn = false;
		WordObj firstWord = textLine.firstWord;
		CharObj firstChar = firstWord.firstChar;
		char firstCH = firstChar.unicodeValue;
		CharObj lastChar = null;

		// The nextChar chain ends at the word's last char, so nChars counts only the first word.
		int nChars = 0;
		while (firstChar.nextChar != null) {
			nChars++;
			firstChar = firstChar.nextChar;
		}
		nChars++;
		lastChar = firstChar;
		char lastCH = lastChar.unicodeValue;

		// rightPos holds the index of the first ']' and leftPos the index of the first ')' in the
		// first word; each stays -1 when that char is absent.
		int rightPos = -1;
		int leftPos = -1;
		int currentPos = 0;
		CharObj currentIndex = firstWord.firstChar;
		while (currentIndex != null) {
			char currentCH = currentIndex.unicodeValue;
			if (currentCH == ']' && rightPos == -1) {
				rightPos = currentPos;
			} else if (currentCH == ')' && leftPos == -1) {
				leftPos = currentPos;
			}
			currentIndex = currentIndex.nextChar;
			currentPos++;
		}

		// 45, 42 and 62 are the character codes of '-', '*' and '>', and 111 below is 'o'.
		if (firstCH == 45 || firstCH == 42 ||
				firstCH == (int)BULLET_CHAR || firstCH == 62 ||
				firstCH == (int)ENDASH || firstCH == (int)EMDASH)
			bReturn = true;

		else if (nChars == 1 && firstCH == 111)
			bReturn = true;

		if (bReturn == false) {
			boolean rightHandCloser = false;
			boolean leftHandCloser = false;
			int endPos = nChars - 1;
			int startPos = 0;
			// For a label like "[b]" or "(3)", the opening bracket is skipped and scanning stops
			// before the closer, so only the inner chars are classified.
			if (nChars > 2) {
				if (firstCH == '[' && rightPos >= 2) {
					rightHandCloser = true;
					endPos = rightPos - 1;
					startPos = 1;
				} else if (firstCH == '(' && leftPos >= 2) {
					leftHandCloser = true;
					endPos = leftPos - 1;
					startPos = 1;
				}
			}
			boolean leftHandPara = false;
			// A label like "2)" scans only the chars before the ')'.
			if (nChars >= 2 && leftPos != -1 && !leftHandCloser) {
				leftHandPara = true;
				endPos = leftPos - 1;
			}
			// The first loop sets each flag if any char in range belongs to that class. A '.' is
			// noted only when it is the last char scanned.
			boolean hasDigit = false;
			boolean hasDot = false;
			boolean hasLC = false;
			boolean hasUC = false;
			boolean outlineRoman = false;
			boolean xboxRoman = false;
			currentIndex = firstWord.firstChar;
			currentPos = 0;
			while (currentIndex != null) {
				if (currentPos >= startPos && currentPos <= endPos) {
					char currentCH = currentIndex.unicodeValue;
					if (currentCH >= '0' && currentCH <= '9') {
						hasDigit = true;
					} else if (currentCH >= 'a' && currentCH <= 'z') {
						hasLC = true;
						if (currentCH == 'i' || currentCH == 'v' || currentCH == 'x')
							outlineRoman = true;
					} else if (currentCH >= 'A' && currentCH <= 'Z') {
						hasUC = true;
						if (currentCH == 'I' || currentCH == 'V' || currentCH == 'X')
							xboxRoman = true;
					} else if (currentCH == '.' && currentPos == endPos) {
						hasDot = true;
					}
				}
				currentIndex = currentIndex.nextChar;
				currentPos++;
			}

			// This loop clears a flag as soon as any non-dot char in range falls outside that
			// class, so the surviving flags mean every non-dot char belongs to it.
			currentIndex = firstWord.firstChar;
			currentPos = 0;
			while (currentIndex != null) {
				if (currentPos >= startPos && currentPos <= endPos) {
					char currentCH = currentIndex.unicodeValue;
					if (currentCH != '.') {
						if (currentCH < '0' || currentCH > '9')
							hasDigit = false;
						if (currentCH < 'a' || currentCH > 'z')
							hasLC = false;
						if (currentCH < 'A' || currentCH > 'Z')
							hasUC = false;
						if (currentCH != 'i' && currentCH != 'v' && currentCH != 'x')
							outlineRoman = false;
						if (currentCH != 'I' && currentCH != 'V' && currentCH != 'X')
							xboxRoman = false;
					}
				}
				currentIndex = currentIndex.nextChar;
				currentPos++;
			}

			// Bracketed labels pass on digits or roman letters, or on a single letter (optionally
			// followed by a dot). Unbracketed labels need a trailing dot after up to two digits,
			// one letter, or any run of roman letters, as in "12.", "b." or "xii.".
			if (rightHandCloser || leftHandCloser || leftHandPara) {
				if (hasDigit || outlineRoman || xboxRoman) {
					bReturn = true;
				} else if ((hasLC || hasUC) && (startPos == endPos || (endPos == startPos + 1 && hasDot))) {
					bReturn = true;
				}
			} else if (hasDigit && hasDot && endPos <= startPos + 2) {
				bReturn = true;
			} else if ((hasLC || hasUC) && hasDot && endPos == startPos + 1) {
				bReturn = true;
			} else if ((outlineRoman || xboxRoman) && hasDot) {
				bReturn = true;
			}
		}

		return bReturn;
	}

	/**
	 * An image gets the next layer number, which findBlockBackgrounds and findGraphics later copy
	 * into its collection and block.
	 */
	public void addImage(ImageObj imageObj) 	{
		ImageColl imageColl = new ImageColl(imageObj, layerCount++);
		imageColls.addElement(imageColl);
	}

	/**
	 * Classifies a path as a thin horizontal line, a thin vertical line, or anything else by its
	 * box. Lines on the same exact row or column that continue within TABLEPAD of the last
	 * collection's end are joined into it. Every other path gets its own PathColl with the next
	 * layer number.
	 */
	public void addPath(PathObj pathObj) {

		int width = pathObj.userBBox.width;
		// Zero or negative sizes become 1, which keeps the ratio tests below from dividing by
		// zero.
		if (width <= 0)
			width = 1;
		int height = pathObj.userBBox.height;
		if (height <= 0)
			height = 1;
		int x = pathObj.userBBox.x;
		int y = pathObj.userBBox.y;

		boolean bHorzLine = false;
		boolean bVertLine = false;
		// A horizontal line is under 10 units tall with height at most 15% of width, and its row
		// lies inside the page. Example: 200 by 3 gives 3*100/200 = 1, a line; 200 by 40 does not
		// qualify.
		if (height < 10 && height * 100 / width <= 15 && y >= 0 && y < pageHeight)
			bHorzLine = true;
		if (width < 10 && width * 100 / height <= 15 && x >= 0 && x < pageWidth)
			bVertLine = true;

		 // A path that passes both tests is filed only as horizontal.
		 if (bHorzLine) {
			 if (lineArray.horLines[y] != null) {
				 PathColl pathColl = (PathColl)lineArray.horLines[y].lastElement();
				 // The new segment joins when it starts within TABLEPAD of where the collection
				 // ends: xEnd - 10 < x <= xEnd + 10. Example: a collection ending at 300 absorbs a
				 // segment starting at 305 and then ends at the segment's end.
				 if (pathColl.xEnd + TABLEPAD >= x && pathColl.xEnd - TABLEPAD < x) {
					 pathColl.xEnd = width + x;
					 pathColl.pathObjs.addElement(pathObj);
				 }
				 else {
					 pathColl = new PathColl(pathObj, bHorzLine, bVertLine, layerCount++);
					 pathColls.addElement(pathColl);
					 lineArray.horLines[y].addElement(pathColl);
				 }
			 } else {
				 PathColl pathColl = new PathColl(pathObj, bHorzLine, bVertLine, layerCount++);
				 pathColls.addElement(pathColl);
				 lineArray.horLines[y] = new Vector(5, 5);
				 lineArray.horLines[y].addElement(pathColl);
			 }
		 } else if (bVertLine) {
			 if (lineArray.vertLines[x] != null) {
				 PathColl pathColl = (PathColl)lineArray.vertLines[x].lastElement();
				 if (pathColl.yEnd + TABLEPAD >= y && pathColl.yEnd - TABLEPAD < y) {
					 pathColl.yEnd = height + y;
					 pathColl.pathObjs.addElement(pathObj);
				 }
				 else
				 {
					 pathColl = new PathColl(pathObj, bHorzLine, bVertLine, layerCount++);
					 pathColls.addElement(pathColl);
					 lineArray.vertLines[x].addElement(pathColl);
				 }
			 } else {
				 PathColl pathColl = new PathColl(pathObj, bHorzLine, bVertLine, layerCount++);
				 pathColls.addElement(pathColl);
				 lineArray.vertLines[x] = new Vector(5, 5);
				 lineArray.vertLines[x].addElement(pathColl);
			 }
		 } else {
			 // Filled shapes and other paths are kept one per collection and never joined.
			 PathColl pathColl = new PathColl(pathObj, bHorzLine, bVertLine, layerCount++);
			 pathColls.addElement(pathColl);
		 }

	}

	/**
	 * Turns a text run into positioned chars through addChar. Without a GfxFont, char widths come
	 * from the distance to the next char's position, and the last char reaches to the run's box
	 * edge. With a font, widths come from the font's width table in thousandths of the font size,
	 * or from positions. The gap before each char then decides where words break.
	 */
	public void addTextObj(TextObj textObj) {
		char[] stringBuf = textObj.getStringBuffer();
		char[] glyphBuf = textObj.getGlyphBuffer();
		int charFontSize = textObj.getFontSize();
		// xyArray holds an x,y pair per char; taking the shorter buffer keeps both buffers
		// indexable.
		int nChars = java.lang.Math.min(stringBuf.length, glyphBuf.length);
		int[] xyArray = textObj.getXYUserPts();
		GfxFont gfxFont = textObj.fontObj.gfxFont;

		// The 8-bit case covers every font that is not a CID font, so both flags are false only
		// when there is no GfxFont.
		boolean c0IDFont = (gfxFont != null &&gfxFont.isCIDFont());
		boolean c8BitFont = (gfxFont != null && !c0IDFont);
		boolean bType3Font = (gfxFont != null && gfxFont.getType() == 5 /*fontType3*/);
		int type3FontHeight = 0;

		// if type 3 font, get the font height (y1 - y0) from the FontBBox
		if (bType3Font ) {
			// Type 3 font widths are scaled by the FontBBox height (y1 - y0), floored at 10 units
			// so the divisor below stays above zero.
			int[] type3FontBBox = gfxFont.getFontBBox();
			type3FontHeight = java.lang.Math.max(type3FontBBox[3]-type3FontBBox[1], 10);
		}

		// if CIDFont, use x-axis word spacing since no widths array

		if (c0IDFont == false && c8BitFont == false) {
			if (nChars > 1) {
				for (int i = 0; i < nChars; i++) {
					int x = i * 2;
					if (i < nChars - 1)
						addChar(xyArray[x], xyArray[x + 1] - charFontSize * 2/3, xyArray[x + 2] - xyArray[x], charFontSize, stringBuf[i], glyphBuf[i], textObj, false);
					else {
						int width = textObj.userBBox.x + textObj.userBBox.width - xyArray[x];
						addChar(xyArray[x], xyArray[x + 1] - charFontSize * 2/3, width, charFontSize, stringBuf[i], glyphBuf[i], textObj, false);
					}
				}
			} else if (nChars == 1) {
				// A lone char has no next position, so its width is taken as two thirds of the
				// font size.
				addChar(xyArray[0], xyArray[1] - charFontSize * 2/3, charFontSize * 2/3, charFontSize, stringBuf[0], glyphBuf[0], textObj, false);
			}

			// CID or 8-bit font: derive widths and word breaks from the glyph spacing
		} else {
			int[] eightbitWidthsArray = null;
			if (c8BitFont) {
				Gfx8BitFont gfx8BitFont = (Gfx8BitFont)gfxFont;
				eightbitWidthsArray = gfx8BitFont.getWidthsArray();
			}
			boolean bHasToUnicode = (gfxFont.getToUnicode() != null);
			int[] charToGlyphTable = gfxFont.charToGlyphTable;
			Vector gfxFontGlyphs = gfxFont.glyphs;

			// The first gap is measured from the end of the open word, so a run that continues a
			// word on the same line does not break it without a real gap.
			int prevCharEndPos = (curWord != null ) ? curWord.xEnd : xyArray[0];
			int[] xtraWidthArray = new int[nChars];
			int[] xtraSpaceArray = new int[nChars];

			// Example: font size 40 gives a large-space threshold of 8 and a word-space threshold
			// of 5.
			int largeSpaceThreshold = charFontSize / 5;
			int wordSpaceThreshold = charFontSize / 8;
			int nSmallSpaces = 0;
			int mostDeltaSpace = 0;
			int nSpaceChars = 0;

			for (int i = 0; i < nChars; i++) {
				int x = i * 2;
				char glyphChar = glyphBuf[i];
				int width;

				if (c8BitFont && eightbitWidthsArray != null && glyphChar < 256 && glyphChar < eightbitWidthsArray.length) {
					if (bType3Font) {
						// Example: a type 3 width entry of 2000 at size 40 with a box height of 10
						// gives 2000*40/(10*1000) = 8.
						width = eightbitWidthsArray[glyphChar] * charFontSize / (type3FontHeight * 1000);
					} else {
						// Widths are rounded up. Example: 500 at size 40 gives (20000 + 999)/1000
						// = 20.
						width = (eightbitWidthsArray[glyphChar] * charFontSize + 999) / 1000;
					}
				} else {
					if (i < nChars - 1)
						width = xyArray[x + 2] - xyArray[x];
					else	{
						width = textObj.userBBox.x + textObj.userBBox.width - xyArray[x];
					}
				}
				xtraWidthArray[i] = width;

				// each char will have been added with the space before it rather than after it
				int spaceBeforeChar = xyArray[x] - prevCharEndPos;
				xtraSpaceArray[i] = spaceBeforeChar;
				prevCharEndPos = xyArray[x] + width;

				// Space chars are counted only when the font maps to Unicode, since only then is '
				// ' in the string buffer meaningful.
				if (bHasToUnicode && stringBuf[i] == ' ') {
					nSpaceChars++;
				}
				if (spaceBeforeChar > mostDeltaSpace)
					mostDeltaSpace = spaceBeforeChar;
				// Gaps before the first char are left out of the small-gap count.
				if (spaceBeforeChar < wordSpaceThreshold && i > 0)
					nSmallSpaces++;
			}
			int avgNumCharsPerWord;
			if (nSpaceChars > 0)
				avgNumCharsPerWord = nChars / nSpaceChars;
			else
				avgNumCharsPerWord = nChars;

			// Runs with long average words and little spacing (either no gap above the large
			// threshold plus 1, or more than two thirds small gaps) lower the threshold to size/7,
			// so tighter gaps still split words. Example: size 40 goes from 8 to 5.
			if (avgNumCharsPerWord >= 8 && (mostDeltaSpace <= largeSpaceThreshold+1 || nSmallSpaces > 2*nChars/3))
				largeSpaceThreshold = charFontSize / 7;

			// With real spaces present and short average words, the space chars themselves mark
			// the words, and a gap breaks a word only before the run's first char.
			boolean spacesSuspect = (nSpaceChars != 0 && avgNumCharsPerWord < 8);
			boolean bWord = false;

			for (int h = 0; h < nChars; h++) {
				int x = h * 2;
				if (bHasToUnicode) {
					if (spacesSuspect) {
						if (h == 0 && xtraSpaceArray[h] >= largeSpaceThreshold)
							bWord = true;
						else
							bWord = false;
					} else if (xtraSpaceArray[h] < largeSpaceThreshold)
						bWord = false;
					else
						bWord = true;
					// This branch places chars a full font size above the reported y with a box
					// 4/3 of the size tall, unlike the two-thirds offset used without a font.
					addChar(xyArray[x], xyArray[x+1] - charFontSize, xtraWidthArray[h], charFontSize * 4/3, stringBuf[h], glyphBuf[h], textObj, bWord);
				} else if (charToGlyphTable != null && isMissingGlyph(charToGlyphTable, gfxFontGlyphs, glyphBuf[h]))  {
					// a missing glyph starts a new word with the next char
					bWord = true;
				} else {	// Render this with large space threshold
					// A large gap starts a new word. bWord is never cleared before this test, so a
					// char right after a missing glyph also starts a new word.
					if (xtraSpaceArray[h] >= largeSpaceThreshold)
						bWord = true;
					addChar(xyArray[x], xyArray[x + 1] - charFontSize, xtraWidthArray[h], charFontSize * 4/3, stringBuf[h], glyphBuf[h], textObj, bWord);
					bWord = false;
				}
			}
		}
	}

	/**
	 * Reports a glyph as missing when its code lies outside the table, when the mapped index is
	 * negative or past the glyph list, or when the list or that slot is null.
	 */
	private static boolean isMissingGlyph(int[] charToGlyphTable, Vector glyphs, char glyphChar) {
		if (glyphChar >= charToGlyphTable.length)
			return true;
		int glyphIndex = charToGlyphTable[glyphChar];
		return glyphs == null || glyphIndex < 0 || glyphIndex >= glyphs.size() || glyphs.elementAt(glyphIndex) == null;
	}

	/**
	 * Splits the index range [iat1, iat2) of charObjArray into runs and returns one rectangle per
	 * run, from the run's first char to its last. In page coordinates a run continues while each
	 * char starts at or right of the previous one and its bottom is not above that char's top. In
	 * reflow coordinates only a move left ends a run. Null word separators are skipped without
	 * ending a run, so a link that wraps onto a second line yields two rectangles.
	 */
	public Vector calcSpanRects(Vector charObjArray, int iat1, int iat2, boolean bUseReflowCoords)
	{
		int y2;
		int x1;
		int y1;
		int x2;
		Vector spanRects = new Vector();
		while (iat1 < iat2) {
			CharObj charObj2 = (CharObj)charObjArray.elementAt(iat1);
			CharObj charObj1 = (CharObj)charObjArray.elementAt(iat1);
			boolean lastElemIsSet = false;
			while (!lastElemIsSet)  {
				iat1++;
				if (iat1 < iat2) {
					CharObj charObj = (CharObj)charObjArray.elementAt(iat1);
					if (charObj != null)  {
						if (bUseReflowCoords)  {
							// Each run ends at the first char that starts left of the last
							// accepted one, the point where reflow wrapped to a new line.
							if (charObj.reflowXBegin < charObj2.reflowXBegin)  {
								lastElemIsSet = true;
							} else {
								charObj2 = charObj;
							}
						} else  {
							if (charObj.xBegin >= charObj2.xBegin && charObj.yEnd >= charObj2.yBegin)
								charObj2 = charObj;
							else
								lastElemIsSet = true;
						}
					}
				} else
					lastElemIsSet = true;
			}
			// XYRect takes width and height, so x2 and y2 here hold sizes, not end coordinates.
			if (bUseReflowCoords) {
				x1 = charObj1.reflowXBegin;
				y1 = charObj1.reflowYBegin;
				x2 = charObj2.reflowXEnd - x1;
				y2 = charObj2.reflowYEnd - y1;
			} else {
				x1 = charObj1.xBegin;
				y1 = charObj1.yBegin;
				x2 = charObj2.xEnd - x1;
				y2 = charObj2.yEnd - y1;
			}
			XYRect highlightRect = new XYRect(x1, y1, x2, y2);
			spanRects.addElement(highlightRect);
		}
		return spanRects;
	}

	/**
	 * Links are found again on every call; only the page string and the char array are cached.
	 */
	public Vector getLinkRects(boolean reflow) {
		return makeLinkRects(reflow);
	}

	public Vector getReflowBlocks() {
		return reflowBlocks;
	}

	/**
	 * Selection in two passes over the blocks in reading order. Pass 1 records the first and last
	 * chars whose boxes intersect the region. Pass 2 walks from the first to the last, building
	 * one rectangle per line of text. When newlines is true it also builds the text, with spaces
	 * between words and newlines between blocks. The text stays empty when newlines is false.
	 */
	public PageRect getSelectedText(RectF regionRect, boolean newlines, boolean reflow) {

		Vector selectedTextRects;

		StringBuffer selectedTextSBuf = new StringBuffer(100);
		selectedTextRects = new Vector();

		boolean nextWordGetsSpace = false;
		int nextWordXC = Integer.MIN_VALUE;
		boolean ready1 = false;
		boolean ready2 = false;
		CharObj start = null;
		CharObj end = null;

		for (int pass = 1 ; (pass <= 2); pass++) {
			// When nothing intersects the region, pass 2 is skipped and an empty selection is
			// returned.
			if (pass == 2 && start == null) break;
			for (Enumeration en = blocks.elements() ; en.hasMoreElements() && !ready2;) {
				BlockObj block = (BlockObj)en.nextElement();
				// A newline is added between blocks only once the selection has started and some
				// text has been collected.
				if (ready1 == false && ready2 == false) { }
				else if (newlines && selectedTextSBuf.length() > 0) selectedTextSBuf.append('\n');
				// next block starts at line start
				nextWordGetsSpace = false;
				XYRect textLineRect = null;

				TextLineObj textLineObj;
				for (Enumeration textEnum = block.objs.elements() ; textEnum.hasMoreElements() && !ready2;) {
					Object object = textEnum.nextElement();
					if (object instanceof TextLineObj) {
						textLineObj = (TextLineObj)object;
						WordObj wordObj = textLineObj.firstWord;
						// In page mode every text line starts a new rectangle. In reflow mode a
						// rectangle can continue across source lines, because reflow joins them.
						if (!reflow) textLineRect = null;
						CharObj charObj = null;
						while (wordObj != null && !ready2) {
							charObj = wordObj.firstChar;
							while (charObj != null && !ready2) {
								int charLeft = (reflow ? charObj.reflowXBegin :  charObj.xBegin);
								int charRight= (reflow ? charObj.reflowXEnd :  charObj.xEnd);
								int charTop = (reflow ? charObj.reflowYBegin :  charObj.yBegin);
								int charBottom = (reflow ? charObj.reflowYEnd :  charObj.yEnd);

								if (pass == 1) {
									if (charLeft > regionRect.right || charTop > regionRect.bottom ||
											charRight < regionRect.left || charBottom < regionRect.top) { }
									else {
										if (start == null) start = charObj;
										end = charObj;
									}
								} else {
// pass 2
									if (charObj == start) ready1 = true;
									if (ready1) {
										// nextWordXC holds the previous selected char's left edge,
										// so in reflow mode a char that lies further left, having
										// wrapped to a new reflow line, opens a new rectangle.
										if (textLineRect != null && (!reflow || charLeft >= nextWordXC)) {
											// resize next rect in line
											int rectYBegin = java.lang.Math.min(textLineRect.y, charTop);
											int rectYHeight = java.lang.Math.max(textLineRect.y + textLineRect.height, charBottom);
											textLineRect.y = rectYBegin;
											textLineRect.height = rectYHeight - rectYBegin;
											textLineRect.width = charRight - textLineRect.x;
										} else {
											// new rect
											textLineRect = new XYRect(charLeft, 
													charTop, 
													charRight - charLeft, 
													charBottom  - charTop);
											selectedTextRects.add(textLineRect);
										}
										if (newlines) {
											if (nextWordGetsSpace) {
												selectedTextSBuf.append(' ');
											}
											selectedTextSBuf.append(charObj.unicodeValue);
											// The space is added before the next char rather than
											// after the last, so no trailing space is added after
											// the last selected word.
											nextWordGetsSpace = (charObj == wordObj.lastChar);
										}
										nextWordXC = charLeft;
									}
									// Reaching the last recorded char ends every loop, including
									// the block and pass loops, through ready2.
									if (charObj == end) ready2 = true;
								}
								charObj = charObj.nextChar;
							}// charObj
							wordObj = wordObj.nextWord;
						} // word
					}
				} // textline
			} // block
		}
		return new PageRect(selectedTextRects, selectedTextSBuf.toString());
	}

	/**
	 * The order is required. Lines are merged before paragraphs are linked. Tables claim their
	 * text and cut its links before paragraph blocks are made. Backgrounds and underlines need the
	 * text blocks, and image blocks are added after them so they keep a white background. Sorting
	 * comes after all blocks exist, and the page string is built last so its order follows the
	 * sorted blocks.
	 */
	public void makeBlocks(PDFObserver obs) {

		mergeTextLines(obs);
		if (obs == null || !obs.pdfCancelled()) {
			findParagraphs();
			if (obs == null || !obs.pdfCancelled()) {
				findTables();
				if (obs == null || !obs.pdfCancelled()) {
					makeTextBlockObjs();
					if (obs == null || !obs.pdfCancelled()) {
						findBlockBackgrounds();
						if (obs == null || !obs.pdfCancelled()) {
							findUnderlines();
							if (obs == null || !obs.pdfCancelled()) {
								findGraphics();
								if (obs == null || !obs.pdfCancelled()) {
									sortBlocks(obs);
									if (obs == null || !obs.pdfCancelled()) {
										charValArray = makeCharValArray();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A null follows every word, matching the space or newline that makeCharValArray writes there,
	 * so string index i and array index i name the same char.
	 */
	public Vector makeCharObjArray() {
		TextLineObj textLineObj;
		BlockObj block;

		Vector charObjArray = new Vector(100, 100);
		for (Enumeration en = blocks.elements() ; en.hasMoreElements() ;) {
			block = (BlockObj)en.nextElement();
			for (Enumeration textEnum = block.objs.elements() ; textEnum.hasMoreElements() ;) {
				Object object = textEnum.nextElement();
				if (object instanceof TextLineObj) {
					textLineObj = (TextLineObj)object;
					WordObj wordObj = textLineObj.firstWord;
					while (wordObj != null) {
						CharObj charObj = wordObj.firstChar;
						while (charObj != null) {
							charObjArray.addElement(charObj);
							charObj = charObj.nextChar;
						}
						// place null in array at space positions
						charObjArray.addElement(null);
						wordObj = wordObj.nextWord;
					}
				}
			}
		}
		return charObjArray;
	}

	/**
	 * After each word a space is written, except after the last word of a block's last object,
	 * which gets a newline; line ends inside a block become spaces.
	 */
	public String makeCharValArray() {
		TextLineObj textLineObj;
		BlockObj block;

		StringBuffer charValSBuf = new StringBuffer(100);

		for (Enumeration en = blocks.elements() ; en.hasMoreElements() ;) {
			block = (BlockObj)en.nextElement();
			Vector objs = block.objs;
			int nObjs = objs.size();
			for (int i = 0; i < nObjs; i++) {
				Object object = objs.elementAt(i);
				if (object instanceof TextLineObj) {
					textLineObj = (TextLineObj)object;
					WordObj wordObj = textLineObj.firstWord;
					while (wordObj != null) {
						CharObj charObj = wordObj.firstChar;
						while (charObj != null) {
							charValSBuf.append(charObj.unicodeValue);
							charObj = charObj.nextChar;
						}
						wordObj = wordObj.nextWord;
						if (wordObj == null && i >= nObjs-1) {
							charValSBuf.append('\n');
						} else {
							charValSBuf.append(' ');
						}
					}
				}
			}
		}
		return charValSBuf.toString();
	}

	/**
	 * Runs Linkify with all link types over the page string and maps each link's char range to
	 * rectangles through the aligned char array. Links are returned in PageRects with their URL. A
	 * phone link is dropped if it wraps onto more than one rectangle or has fewer than 7 digits;
	 * for example "555-1234" is kept and "12-34" is dropped.
	 */
	public Vector makeLinkRects(boolean bUseReflowCoords) {
		Vector linkRects;
		linkRects = new Vector();
		String charValS = getCharValArray();
		Spannable spannableS = Spannable.Factory.getInstance().newSpannable(charValS);
		int linkmask = Linkify.ALL;
		Linkify.addLinks(spannableS, linkmask);
		URLSpan[] spans = spannableS.getSpans(0, spannableS.length(), URLSpan.class);
		for (int i = 0, count=spans.length; i < count; i++) {
			String link = spans[i].getURL();

			int iat1 = spannableS.getSpanStart(spans[i]);
			int iat2 = spannableS.getSpanEnd(spans[i]);

			// Built once and cached, so fetching it inside the loop costs only the first time.
			Vector charObjArray = getCharObjArray();
			Vector rects = calcSpanRects(charObjArray, iat1, iat2, bUseReflowCoords);

			boolean validLink = true;
			if (link.startsWith("tel")) {
				if (rects.size() > 1) // spanning a line
					validLink = false;
				else {	// check for 7 or more digits in the spanned range
					int numDigits = 0;
					for (int j = iat1; j < iat2; j++) {
						char val = charValS.charAt(j);
						if (val >= '0' && val <= '9') numDigits++;
					}
					if (numDigits < 7) // if it has less than 7 digits, its a false telephone number
						validLink = false;
				}
			}
			if (validLink) {
				PageRect pageRect = new PageRect(rects, spans[i].getURL());
				linkRects.add(pageRect);
			}
		}
		
		return linkRects;
	}

	/**
	 * Lays all blocks out in one column of width pageWidth, with a 4-unit margin on each side, and
	 * returns the total height. Text blocks whose direction is within 45 of horizontal are
	 * reflowed. Their chars are gathered into words with scaled widths and trailing gaps, the
	 * words are wrapped into lines, and the chars are emitted as TextObjs split by font run. Each
	 * char's reflow box is written back into it. Image and table blocks are scaled down to the
	 * width and keep their contents. Other text blocks are left out.
	 */
	public int makeReflowBlocks(int pageWidth, int scale, int dpi, int dens, RenderComps renderComps) {

		Hashtable fontObjHashtable;

		int[] rectLeft = new int[6];
		// availWidth leaves the 4-unit margin at each side; every line later starts at x 4.
		int availWidth = pageWidth - 4 * 2;

		BlockObj block;
		reflowBlocks = new Vector(50, 25);
		fontObjHashtable = pdfRender.getFontObjHashtable();
		rectLeft[0] = rectLeft[3] = 1;

		boolean bDoGlyphs = true;
		int yPos = 0;
		int xPos = availWidth + 1;
		int xLinePos = 0;
		int blockWidth;
		int blockHeight;
		BlockObj prevBlock = null;
		for (Enumeration en = blocks.elements() ; en.hasMoreElements() ;) {
			block = (BlockObj)en.nextElement();
			// Directions from 45 to 315 exclusive count as not horizontal, and such text blocks
			// are skipped, so every block handled below is horizontal.
			boolean isHorizontalText = !(block.direction > 45 && block.direction < 315);
			if (block.type == 1 && isHorizontalText) {
				Vector wordInfos = new Vector(20);	// array of ReflowWordInfo
				TextLineObj textLineObj;
				TextObj lastTextObj = null;
				FontObj fontObj = null;
				ReflowCharInfo reflowCharInfo;
				ReflowWordInfo reflowWordInfo = null;

				int postSpaceWidth = 0;
				int reflowSize = 0;
				int charFontSize = 0;
				for (Enumeration textLineEnum = block.objs.elements() ; textLineEnum.hasMoreElements() ;) {
					Object object = textLineEnum.nextElement();
					textLineObj = (TextLineObj)object;
					WordObj wordObj = textLineObj.firstWord;
					boolean skipLastWord = false;	// have to skip last word if it ends in a hyphen


					while (wordObj != null) {
						boolean bNoMoreWords = (wordObj.nextWord == null);
						// reflowWordInfo stays set when a line ended in a skipped hyphen, so the
						// next line's first word is appended to the same word, joining the
						// hyphenated halves.
						if (reflowWordInfo == null) {
							reflowWordInfo = new ReflowWordInfo();
							wordInfos.addElement(reflowWordInfo);
							reflowWordInfo.maxFontSize = reflowSize;
							reflowWordInfo.spaceSize = 0;
						}
						CharObj charObj = wordObj.firstChar;
						while (charObj != null) {
							// A trailing '-' on a line's last word is dropped, unless the hyphen
							// is the line's only char.
							if (charObj.nextChar == null && charObj.unicodeValue == '-' && bNoMoreWords && (charObj.prevChar != null || wordObj.prevWord != null)) {
								// char is last char of line; if word is not only char and
								//  end hyphen is end of line, combine with next line-ending word
								//   unless word is a hyphen by itself
								skipLastWord = true;
							} else {
								reflowCharInfo = new ReflowCharInfo();
								reflowWordInfo.characters.addElement(reflowCharInfo);
								reflowCharInfo.character = charObj;
								if (lastTextObj == null || charObj.textObj.fontObj != lastTextObj.fontObj) {
									// set fontInfo values here
									lastTextObj = charObj.textObj;
									int fontType;
									GfxFont gfxFont = lastTextObj.fontObj.gfxFont;
									// bDoGlyphs is decided again on each font change; when it is
									// false, spaceSize keeps the previous postSpaceWidth.
									bDoGlyphs = false;
									boolean bType3font = false;
									fontType = gfxFont.getType();
									if (fontType == 5) { // fontType3
										bType3font = true;
									}

									if (gfxFont.charToGlyphTable != null || bType3font) {
										bDoGlyphs = true;
									}

									charFontSize = lastTextObj.fontObj.fontSize;

									// Converts the font size to output units, at least 1. Example:
									// size 40 at scale 160 and dpi 300 gives 21.
									charFontSize = java.lang.Math.max(charFontSize* scale/dpi, 1);

									if (bType3font) {
										reflowSize = java.lang.Math.min(charFontSize,50);
									} else {

										// On dense screens sizes over 52 become 36, sizes from 21
										// to 52 keep only half their excess over 20, and sizes
										// under 8 rise to 8. Example: 30 becomes 25. Type 3 fonts
										// are only capped at 50.
										if (dens > 190) {
											if (charFontSize > 52)  {
												reflowSize = 36;
											}
											else if (charFontSize > 20) {
												reflowSize = (charFontSize - 20)/2 + 20;
											}
											else if (charFontSize < 8) {
												reflowSize = 8;
											}
											else {
												reflowSize = charFontSize;
											} // just right
										}
										else {
											// At lower densities the caps are lower. Example: 30
											// becomes (30 - 18)/2 + 18 = 24, and anything over 36
											// becomes 27.
											if (charFontSize > 36) {
												reflowSize = 27;
											}
											else if (charFontSize > 18) {
												reflowSize = (charFontSize - 18)/2 + 18;
											}
											else if (charFontSize < 8) {
												reflowSize = 8;
											}
											else {
												reflowSize = charFontSize;
											} // just right
										}

									}

									int color = charObj.textObj.getColor();
									// Done only when bNoBackgrounds is set, because the
									// backgrounds are then white.
									if (bNoBackgrounds && color == 0xFFFFFFFF)  // white turns into black if no background
										color = 0xFF000000;

									int italicFactor;
									// The factor only changes one argument of the font key and
									// constructor, so such type 3 fonts get their own cached
									// FontObj.
									if (bType3font && gfxFont.getFontMatrix()[3] > 0) {
										italicFactor = -1;
									} else {
										italicFactor = 1;
									}

									// Fonts are cached in the renderer's table by size, colour and
									// source font, so chars with the same settings share one
									// FontObj.
									int fontObjHash = FontObj.makeHashCode(reflowSize, color, 100, 0, 0, italicFactor*100, 0, gfxFont);
									fontObj = (FontObj) fontObjHashtable.get(fontObjHash);
									if (fontObj == null) {

										fontObj = new FontObj(reflowSize, color, 100, 0, 0, italicFactor*100, 0, gfxFont, fontObjHash);

										fontObjHashtable.put(fontObjHash, fontObj);
									}
									// maxFontSize rises only on font changes; a new word starts
									// from the current reflowSize.
									if (reflowSize > reflowWordInfo.maxFontSize)
										reflowWordInfo.maxFontSize = reflowSize;
								}
								reflowCharInfo.fontObj = fontObj;
								reflowCharInfo.fontSize = reflowSize;
								int intWidth;
								if (isHorizontalText) {
									intWidth = charObj.xEnd - charObj.xBegin;
								} else {
									// display text vertically rotated when text reads bottomUp
									if (block.direction >= 135 && block.direction <= 225) {
										intWidth =  charObj.xEnd - charObj.xBegin;
									} else {
										intWidth =  charObj.yEnd - charObj.yBegin;

									}
								}

								// scale charInfo based on reflown scale and font size
								intWidth = intWidth*scale*reflowSize/(dpi * charFontSize);
								reflowCharInfo.width = intWidth;
								reflowWordInfo.width += intWidth;
							}
							charObj = charObj.nextChar;
						}

						// The trailing gap is the gap to the next word, or for the line's last
						// word the gap from the previous word. A lone word gets half the font
						// size.
						if (bDoGlyphs) {
							// calculate spaceSize
							if (wordObj.nextWord != null) {
								if (isHorizontalText) {
									postSpaceWidth = wordObj.nextWord.xBegin - wordObj.xEnd;
								} else {
									// take words in wrong order when text not rendering horizontally
									if (block.direction >= 135 && block.direction <= 225) {
										postSpaceWidth = wordObj.xBegin - wordObj.nextWord.xEnd;
									} else {
										if (wordObj.nextWord.yBegin >= wordObj.yEnd) {
											postSpaceWidth = wordObj.nextWord.yBegin - wordObj.yEnd;
										} else {
											postSpaceWidth = wordObj.yBegin - wordObj.nextWord.yEnd;
										}
									}
								}
							} else if (wordObj.prevWord != null) {
								if (isHorizontalText) {
									postSpaceWidth = wordObj.xBegin - wordObj.prevWord.xEnd;
								} else {
									// take words in wrong order when text not rendering horizontally
									if (block.direction >= 135 && block.direction <= 225) {
										postSpaceWidth = wordObj.prevWord.xBegin - wordObj.xEnd;
									} else {
										if (wordObj.yBegin >= wordObj.prevWord.yEnd) {
											postSpaceWidth = wordObj.yBegin - wordObj.prevWord.yEnd;
										} else {
											postSpaceWidth = wordObj.prevWord.yBegin - wordObj.yEnd;
										}
									}
								}
							} else {
								postSpaceWidth = reflowSize/2;
							}

							// The gap is scaled like the char widths, then clamped: a negative gap
							// or one wider than reflowSize becomes reflowSize.
							postSpaceWidth = postSpaceWidth*scale*reflowSize/(dpi * charFontSize);

							// postSpaceWidth is length (pixels) to leave after the word
							if (postSpaceWidth > reflowSize || postSpaceWidth < 0) {
								postSpaceWidth = reflowSize;
							}
						}
						reflowWordInfo.spaceSize = postSpaceWidth;

						wordObj = wordObj.nextWord;
						// At the end of a line whose hyphen was skipped, the word stays open for
						// the next line; otherwise the next word gets a new info.
						if (skipLastWord && wordObj == null)
							skipLastWord = false;
						else
							reflowWordInfo = null;
					}
				}

				// With bNoBackgrounds the block is white, which pairs with the white-to-black text
				// swap above.
				int backgroundColor = bNoBackgrounds ? 0xFFFFFFFF : block.backgroundColor;
				ReflowBlockObj reflowBlockObj = new ReflowBlockObj(backgroundColor, block.type);
				boolean bUnderlineFlag = false;
				int nWordInfos = wordInfos.size();
				TextObj reflowTextObj = null;
				ReflowWordInfo leftoverWordInfo = null;
				boolean bFirstLine = true;
				int wordIndex = 0;
				ReflowTextLineObj reflowTextLineObj = null;
				int startUnderlineOffset = 0;

				// leftoverWordInfo carries the rest of a split word into the next iteration before
				// the list moves on.
				while (wordIndex < nWordInfos || leftoverWordInfo != null) {
					ReflowWordInfo reflowWordInfo1;

					if (leftoverWordInfo != null) {
						reflowWordInfo1 = leftoverWordInfo;
						leftoverWordInfo = null;
					} else {
						reflowWordInfo1 = (ReflowWordInfo)wordInfos.elementAt(wordIndex++);
					}
					int maxFontSize = reflowWordInfo1.maxFontSize;
					int spaceSize = reflowWordInfo1.spaceSize;
					boolean bInsertNewLine = false;
					if (bFirstLine) {
						bInsertNewLine = true;
					}

					// The word wraps when it is wider than the space left on the current line; the
					// first-line clause adds nothing new, since a new line is forced there anyway.
					if (bFirstLine && reflowWordInfo1.width > availWidth || reflowWordInfo1.width > availWidth - xPos) {
						// Splits a word wider than the whole column, keeping at least one char.
						// Example: availWidth 300 and five 100-wide chars keep three chars on this
						// line and carry two chars (200 wide) forward.
						if (reflowWordInfo1.width > availWidth) {
							// word is wider than the page: split it at the overflow point
							int charWidth = 0;
							int nChars = reflowWordInfo1.characters.size();
							int splitPos;
							for (splitPos = 0; splitPos < nChars; splitPos++) {
								reflowCharInfo = (ReflowCharInfo)reflowWordInfo1.characters.elementAt(splitPos);
								if (charWidth + reflowCharInfo.width > availWidth && splitPos > 0) {
									break;
								}
								charWidth += reflowCharInfo.width;
							}
							leftoverWordInfo = new ReflowWordInfo();
							leftoverWordInfo.characters = new Vector(nChars - splitPos);
							leftoverWordInfo.maxFontSize = reflowWordInfo1.maxFontSize;
							leftoverWordInfo.spaceSize = reflowWordInfo1.spaceSize;
							leftoverWordInfo.width = 0;
							for (int k = splitPos; k < nChars; k++) {
								reflowCharInfo = (ReflowCharInfo)reflowWordInfo1.characters.elementAt(k);
								leftoverWordInfo.characters.addElement(reflowCharInfo);
								leftoverWordInfo.width += reflowCharInfo.width;
							}
							// remove overflow characters from the current word
							reflowWordInfo1.characters.setSize(splitPos);
						}
						// A split word also starts a new line.
						bInsertNewLine = true;
					}

					if (bInsertNewLine) {

						// Closing the current line finishes its last text run at the current x and
						// baseline.
						if (reflowTextObj != null) {

							reflowTextObj.finish(xPos, yPos);

							if (reflowTextLineObj == null) {
								reflowTextLineObj = new ReflowTextLineObj();
							}
							reflowTextLineObj.AddTextObj(reflowTextObj);

							if (bUnderlineFlag) {
								// underline continues on the next line from its start
								reflowTextLineObj.AddUnderline(startUnderlineOffset, xPos, xLinePos);
								// The underline continues from the left margin on the next line.
								startUnderlineOffset = 4;
							}

							reflowBlockObj.AddReflowTextLine(reflowTextLineObj);
							reflowTextObj = null;
							reflowTextLineObj = null;
						}

						// Paragraph separation is applied once, before the block's first line.
						if (bFirstLine) {
							yPos += scale/15;  // extra separation before a paragraph
							bFirstLine = false;
						}
						// The line advances by the largest font size of the word that opens it,
						// and the baseline sits a third of that size above the new yPos. Example:
						// yPos 100 and size 24 give a baseline of 92.
						yPos += maxFontSize;
						xLinePos = (yPos - (1 * maxFontSize/3));
						xPos = 4;
					}

					Enumeration fontEnum = reflowWordInfo1.characters.elements();
					while (fontEnum.hasMoreElements()) {
						reflowCharInfo = (ReflowCharInfo)fontEnum.nextElement();
						CharObj charObj;
						charObj = reflowCharInfo.character;

						// fontObj still holds the previous run's font, so a new TextObj starts
						// whenever the font changes.
						if (reflowTextObj == null || reflowCharInfo.fontObj != fontObj) {
							if (reflowTextObj != null) {
								reflowTextObj.finish(xPos, yPos);
								if (reflowTextLineObj == null) {
									reflowTextLineObj = new ReflowTextLineObj();
								}
								reflowTextLineObj.AddTextObj(reflowTextObj);
							}
							fontObj = reflowCharInfo.fontObj;
							XYRect initialRect = new XYRect(xPos, yPos - (maxFontSize + 2), maxFontSize, maxFontSize + 4);
							reflowTextObj = new TextObj(initialRect, fontObj);
						}
						reflowTextObj.addChar(charObj.unicodeValue, charObj.glyphValue, xPos, xLinePos);

						// Update reflow coordinates in charObj
						charObj.reflowXBegin = xPos;
						// The reflow box runs from three quarters of the size above the baseline
						// to one quarter below; selection and search read these values when reflow
						// coordinates are requested.
						charObj.reflowYBegin = xLinePos - 3*maxFontSize/4;
						charObj.reflowXEnd = xPos + reflowCharInfo.width;
						charObj.reflowYEnd = xLinePos + maxFontSize/4;

						// flag 0x1 marks underline start, 0x20 underline end
						if ((charObj.flags & 1) != 0) {
							// The underline start is remembered so an underline can span several
							// runs or wrap onto later lines.
							bUnderlineFlag = true;
							startUnderlineOffset = xPos;
						}
						xPos += reflowCharInfo.width;

						// Flag 0x20 closes the underline at the right edge of this char.
						if ((charObj.flags & 0x20) != 0) {
							if (reflowTextLineObj == null) {
								reflowTextLineObj = new ReflowTextLineObj();
							}
							reflowTextLineObj.AddUnderline(startUnderlineOffset, xPos, xLinePos);
							bUnderlineFlag = false;
						}
					}
					// Every word is followed by its gap, including the last word of the block.
					xPos += spaceSize;
				}
				if (reflowTextObj != null)  {
					reflowTextObj.finish(xPos, yPos);
					if (reflowTextLineObj == null) {
						reflowTextLineObj = new ReflowTextLineObj();
					}
					reflowTextLineObj.AddTextObj(reflowTextObj);
					reflowBlockObj.AddReflowTextLine(reflowTextLineObj);
				}
				reflowBlocks.addElement(reflowBlockObj);
				// The next block starts at the left margin; yPos carries on from this block.
				xPos = 4;
			} else if ((block.type == 2 && !bNoGraphics) || block.type == 3) {
				// An image block directly below the previous image block (same x range, touching
				// within 1 unit) gets no separation, so image strips stay joined.
				if (prevBlock != null && prevBlock.type == 2 && prevBlock.xBegin == block.xBegin &&
						prevBlock.xEnd == block.xEnd && block.yBegin <= prevBlock.yEnd && block.yBegin >= prevBlock.yEnd-1) {
				} else {
					yPos += (scale/10); // separation between blocks
				}
				blockWidth = block.xEnd - block.xBegin;
				blockHeight = block.yEnd - block.yBegin;
				int blockReflowWidth;
				// Blocks wider than the column are shrunk with the aspect ratio kept. Example:
				// 1000 by 500 into 600 becomes 600 by 300.
				if (blockWidth > availWidth) {
					blockHeight = blockHeight * availWidth / blockWidth;
					blockReflowWidth = availWidth;
				} else {
					blockReflowWidth = blockWidth;
				}
				ReflowBlockObj reflowBlockObj = new ReflowBlockObj(block.backgroundColor, block.type);
				reflowBlockObj.xBegin = 4;
				reflowBlockObj.yBegin = yPos;
				reflowBlockObj.xEnd = reflowBlockObj.xBegin + blockReflowWidth;
				reflowBlockObj.yEnd = reflowBlockObj.yBegin + blockHeight;
				reflowBlockObj.scaleNumerator = blockReflowWidth;
				reflowBlockObj.scaleDenominator = blockWidth;
				// The translation maps source coordinates into the reflow position after scaling
				// by blockReflowWidth/blockWidth. Example: xBegin 200, width 1000, reflow width
				// 600 gives -120 + 4 = -116.
				reflowBlockObj.translateX = -(block.xBegin * blockReflowWidth / blockWidth) + 4;
				reflowBlockObj.translateY = -(blockReflowWidth * block.yBegin / blockWidth) + yPos;
				reflowBlocks.addElement(reflowBlockObj);
				for (Enumeration en1 = block.objs.elements() ; en1.hasMoreElements() ;) {
					Object object = en1.nextElement();
					if (object instanceof TextLineObj) {
						reflowBlockObj.AddTextLine((TextLineObj)object);
					} else if (object instanceof PathColl) {
						reflowBlockObj.AddPathColl((PathColl)object);
					} else if (object instanceof ImageColl) {
						reflowBlockObj.AddImageColl((ImageColl)object);
					}
				}
				// yPos moves past the scaled block; text blocks do not advance yPos here, since
				// their lines already did.
				yPos += blockHeight;
			}
			prevBlock = block;
		}

		// The total height includes a 4-unit bottom margin.
		return (yPos + 4);
	}

	/**
	 * Finds every match of a literal string in the page text and maps each match to rectangles
	 * through the aligned char array. A match can cross word boundaries, because the separator in
	 * the string lines up with a null in the array.
	 */
	public Vector makeSearchRects(String srchStr, boolean srchCase, boolean srchWhole, boolean bUseReflowCoords) {

		Vector rc = new Vector();
		// Without case matching, Unicode case folding is used as well as ASCII.
		int flags = srchCase ? 0 : (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

		// Quoting makes regex characters in the search string match literally.
		String regex = Pattern.quote(srchStr);
		// For whole words, the lookarounds reject a match that has a word char directly before or
		// after it.
		if (srchWhole)
			regex = "(?<!\\w)" + regex + "(?!\\w)";
		Pattern pattern = Pattern.compile(regex, flags);
		Matcher matcher = pattern.matcher(getCharValArray());
		while (matcher.find()) {
			Vector charObjArray = getCharObjArray();
			Vector spanRects = calcSpanRects(charObjArray, matcher.start(), matcher.end(), bUseReflowCoords);
			PageRect pageRect = new PageRect(spanRects, null);
			rc.add(pageRect);
		}
		return rc;
	}

	/**
	 * Each text line that is not in a table and has no line above starts a paragraph. The block
	 * takes that line's box, layer and direction, and then the chain of lines below it.
	 */
	public void makeTextBlockObjs() {
		TextLineObj textLineObj;
		for (textLineObj = firstTextLine; textLineObj != null; textLineObj = textLineObj.nextTextLine) {
			TextLineObj line;
			if (textLineObj.aboveTextLine != null ||
					textLineObj.bInBlock)
				continue;
			BlockObj block = new BlockObj(textLineObj.xBegin, textLineObj.yBegin, textLineObj.xEnd, textLineObj.yEnd, textLineObj.layer, 0xFFFFFFFF, 1, textLineObj.direction);
			addBlock(block);	// do sort blocks later before rendering
			// Each line is reached only from its chain head, because findParagraphs keeps
			// above/below links mutual, so no line joins two blocks.
			for (line = textLineObj; line != null; line = line.belowTextLine)
				block.AddTextLine(line);
		}
	}

	/**
	 * Empties and drops the block, path and image lists and the cached text and char array; any
	 * later call that reads those lists would fail on null. The text line list and reflowBlocks
	 * are left as they are.
	 */
	public void recycleObjs() {		
		blocks.clear();
		blocks = null;
		pathColls.clear();
		pathColls = null;
		imageColls.clear();
		imageColls = null;
		charValArray = null;
		if (charObjArray != null) {
			charObjArray.clear();
			charObjArray = null;
		}
	}

	/**
	 * Per-line measurements for the paragraph edge tests in findParagraphs; a field stays 0 when
	 * the matching neighbour is missing.
	 */
	private static class LineMergeInfo {
		TextLineObj textLine;
		int LeftWordWidth;
		int SpaceAtLeftFromAboveLine;
		int SpaceAtLeftFromBelowLine;
		int SpaceAtLeftFromMaxLine;
		int SpaceAtRightFromAboveLine;
		int SpaceAtRightFromBelowLine;
		int SpaceAtRightFromMaxLine;
	}

	/**
	 * One char placed in reflow, with the font and the scaled width it will be drawn with.
	 */
	private static class ReflowCharInfo {
		CharObj character;
		FontObj fontObj;
		int fontSize;
		int width;
	}

	/**
	 * One word in reflow: width is the sum of its char widths, maxFontSize sets the line advance
	 * when the word opens a line, and spaceSize is the gap drawn after it.
	 */
	private static class ReflowWordInfo {
		Vector characters = new Vector(10, 10);  // a list of ReflowCharInfos
		int width;
		int maxFontSize;
		int spaceSize;
	}
}
