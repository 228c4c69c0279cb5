/*
 * Finds case-insensitive literal matches of a search string in a document's draw items (text items
 * and table cells), records which items match, and scrolls the view to the current match.
 * highlightSearchedText is the entry point: a new search runs through a ThreadDelegate, clears old
 * highlights, matches every item through doHighlight and match, and makes the first hit current; a
 * move request steps between hits with moveToNextOccurence instead. The search state is shared
 * through PageControl and the items: the list of matching item indices, the current position in
 * that list, the current cell, and each item's current span, where -1 means none.
 * setScrollPosOnSearch turns a span's bounds from getSpanBounds and getLineBounds into scroll
 * messages, computed differently for page layout and reflow.
 */
package com.qo.android.quickcommon;

import android.graphics.Rect;
import android.text.Layout;

import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.IHighlightable;
import com.qo.android.quickword.MVDrawItemSb;
import com.qo.android.quickword.MVDrawItemTableCell;
import com.qo.android.quickword.MVDrawItemTableRow;
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.pagecontrol.PageMetrics;
import com.qo.android.quickword.threads.ThreadDelegate;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods; every piece of search state it reads or writes lives in the
 * PageControl or in the draw items.
 */
public class TextSearchEngine {

	/**
	 * Moves to the next occurrence, scrolling the window as needed.
	 * 
	 * @param pControl
	 * @param drawArray
	 * @param forth
	 *            -- moves forth if true, back otherwise
	 * @param justFocusOn
	 *            -- moves to the next occurrence if true, only scrolls to the current one otherwise
	 */
	private static void moveToNextOccurence(
											PageControl pControl,
											MVDocxDrawHolder drawArray,
											boolean forth,
											boolean justFocusOn,
											int avWidth,
											int avHeight,
											float zoomScale,
											IDrawItemsManager manager) {
		// Holds drawArray indices of matching items, added by doHighlight in scan order and so
		// ascending.
		ArrayList<Integer> blockWithSearchedText = pControl.getBlockWithSearchedText();

		if ((blockWithSearchedText == null) || (blockWithSearchedText.size() <= 0)) {
			pControl.sendNoMatchNotification();
		} else {
			pControl.showPrevNextInSearchDlg();

			// This is a position in blockWithSearchedText, not a drawArray index; the loop maps it
			// to an item.
			int paragraphHighlighted = pControl.getCurrentlyHighlightedItem();

			// An out-of-range position skips all movement, but search progress is still stopped.
			if (paragraphHighlighted < blockWithSearchedText.size() && paragraphHighlighted >= 0) {

				// With justFocusOn false, just starts true, the loop never runs and the view only
				// scrolls to the current block. highlightSearchedText calls this only with true,
				// so from there the loop runs.
				boolean just = false;
				if (!justFocusOn) {
					just = true;
				}

				if (just) {
					// Scrolls to the block's required shift plus a fixed 60.
					pControl.setScrollPosPost(pControl.getRequiredShift(blockWithSearchedText.get(paragraphHighlighted)) + 60);
				}
				// Each pass either makes a span current and sets just, or moves the block position
				// one step and tries the next block, wrapping at both ends.
				while (!just) {
					int currentItem = pControl.getCurrentlyHighlightedItem();
					int toHighlight = blockWithSearchedText.get(currentItem);
					AbstractDrawItem itm = drawArray.elementAt(toHighlight);
					if (itm instanceof IHighlightable) {
						IHighlightable highlightable = (IHighlightable) itm;
						int expectedSize = highlightable.getSelectionArraySize();
						if (expectedSize > 0) {
							int spanHighlighted = highlightable.getCurrentHighlightedSpan();

							itm.flushItem();
							if (itm instanceof MVDrawItemSb) {// includes MVDrawItemParagraph and MVDrawItemSbInTextBox

								int chs = 0;

								// Text items have no cells; the cell index is read by
								// getSpanBounds and getLineBounds only for table rows.
								pControl.setCellCurrentlyHighlighted(-1);
								if (forth) {
									// The pre-decrement turns the count into the last valid index.
									// With 3 matches, span 1 is below 2 and becomes 2, while span
									// 2 moves on to the next block.
									if (spanHighlighted < --expectedSize) {
										chs = spanHighlighted + 1;
										highlightable.setCurrentHighlightedSpan(chs);

										// the forward step is added when the span bounds are calculated
										setScrollPosOnSearch(pControl, itm, forth, toHighlight, avHeight, avWidth, spanHighlighted, zoomScale, drawArray, manager);
										just = true;
									} else {

										// logically, we shift to the next item
										highlightable.setCurrentHighlightedSpan(-1);
										currentItem++;
										pControl.setItemCurrentlyHighlighted(currentItem);
									}
								} else {
									// A span of -1 means the item is entered from behind, so the
									// last match is taken: with 3 matches, index 2.
									if (spanHighlighted < 0) {
										// set to the last
										chs = expectedSize - 1;
										highlightable.setCurrentHighlightedSpan(chs);
										just = true;
									} else if (spanHighlighted > 0) {
										// normal search
										chs = spanHighlighted - 1;
										highlightable.setCurrentHighlightedSpan(chs);
										just = true;
									} else if (spanHighlighted == 0) {
										// current item is processed
										highlightable.setCurrentHighlightedSpan(-1);

										// logically, we shift to the previous item
										currentItem--;
										pControl.setItemCurrentlyHighlighted(currentItem);
									}
									if (just) {

										// Moving back, chs itself is passed and getSpanBounds adds
										// 0.
										setScrollPosOnSearch(pControl, itm, forth, toHighlight, avHeight, avWidth, chs, zoomScale, drawArray, manager);
									}
								}
							}
						}
					}

					// For a table row the search moves across cells, starting at the current cell.
					if (itm instanceof MVDrawItemTableRow) { 
						MVDrawItemTableRow row = (MVDrawItemTableRow)itm;
						int rowSize = row.getCellsCount();
						boolean found = false;
						int cell = pControl.getCellCurrentlyHighlighted();
						// A cell index of -1 starts at the first cell going forward or the last
						// cell going back.
						cell = getValidCellIndex(forth, rowSize, cell);
						if (forth) {
							for (int i = cell; i < rowSize; i++) {
								MVDrawItemTableCell cellIt = row.getCellByIndex(i);
								if (cellIt.isSelected() && !just) {
									int spanHighlighted = cellIt.getCurrentHighlightedSpan();
									int expectedSize = cellIt.getSelectionArraySize();
									// When the match is found in a later cell, the span of the
									// cell it started from is reset to -1.
									if (cell != i){
										clearPreviousCell(row, cell);
									}
									// Same pre-decrement rule as for text items;
									// highlightNextRowOccurrence then adds 1 to the span.
									if (spanHighlighted < --expectedSize) {
										highlightNextRowOccurrence(pControl, spanHighlighted, i, cellIt, row, forth);
										// highlightNextRowOccurrence must run first, because
										// getSpanBounds reads the cell index it sets. The old span
										// plus incr 1 gives the new span's bounds.
										setScrollPosOnSearch(pControl, itm, forth, toHighlight, avHeight, avWidth, spanHighlighted, zoomScale, drawArray, manager);
										found = true;
										just = true;
										break;
									}
								}
							}
						} else {
							// Going back, cells are scanned from the current one down to 0.
							for (int i = cell; i >= 0; i--) {
								MVDrawItemTableCell cellIt = row.getCellByIndex(i);
								if (cellIt.isSelected()) {
									int spanHighlighted = cellIt.getCurrentHighlightedSpan();

									if (cell != i){
										clearPreviousCell(row, cell);
									}
									// Span 0 means the cell's first match is already current, so
									// an earlier cell is tried.
									if (spanHighlighted == 0) {
										continue;
									}
									// set to the last
									if (spanHighlighted < 0) {
										// A cell not yet entered counts as one past its last
										// match. With 3 matches, span becomes 3,
										// highlightNextRowOccurrence sets 2, and the bounds use 3
										// - 1 = 2.
										spanHighlighted = cellIt.getSelectionArraySize();
									}

									// A cell with no entries in its selection array reaches here
									// as 0 and is skipped.
									if (spanHighlighted > 0 || spanHighlighted == 0 && cellIt.getSelectionArraySize() == 1) {
										highlightNextRowOccurrence(pControl, spanHighlighted, i, cellIt, row, forth);
										setScrollPosOnSearch(pControl, itm, forth, toHighlight, avHeight, avWidth, spanHighlighted - 1, zoomScale, drawArray, manager);
										found = true;
										just = true;
										break;
									} else {
										continue;
									}
								}
							}
						}

						// No cell in this direction took a new match, so the block position moves
						// one step and the cell index is reset.
						if (!found) {
							moveToNextRow(pControl, row, forth, currentItem);
						}

					}

					// Wraps the block position: past the end goes to 0, below 0 goes to the last
					// block.
					if (pControl.getCurrentlyHighlightedItem() >= blockWithSearchedText.size()) {
						pControl.setItemCurrentlyHighlighted(0);
					} else if (pControl.getCurrentlyHighlightedItem() < 0) {
						pControl.setItemCurrentlyHighlighted(blockWithSearchedText.size() - 1);
					}

					pControl.postInvalidate();
				}
			}

			pControl.setStopSearchProgress();
		}
	}
	
	/**
	 * Sets the position of scroller for both page and reflow mode
	 * @param pControl
	 * @param itm
	 * @param forth
	 * @param toHighlight
	 * @param avHeight
	 * @param avWidth
	 * @param chs
	 * @param zoomScale
	 * @param drawArray
	 * @param manager
	 * @return always false
	 */
	private static boolean setScrollPosOnSearch(PageControl pControl,
												AbstractDrawItem itm,
												boolean forth,
												int toHighlight,
												int avHeight,
												int avWidth,
												int chs,
												float zoomScale,
												MVDocxDrawHolder drawArray,
												IDrawItemsManager manager){
		// stDraw is the first item drawn after the scroll and is passed to resetDrawFrom.
		int stDraw = toHighlight;
		int compensation = 0;
		int scrollShift = 0;
		
		// incr is added to chs when selection lists are read. Forward callers pass the previous
		// span, so the +1 reaches the new one.
		int incr = forth ? 1 : 0;
		// Reflow mode: vertical shift only, measured from the item before the match.
		if (!pControl.isPageLayout()) {
			if (stDraw == 0) {
				stDraw = 0;
			} else {
				stDraw = toHighlight -1;
			}
			// bounds.bottom is the bottom of the match's line inside its own item.
			Rect bounds = getSpanBounds(pControl, itm, toHighlight, avWidth, chs, zoomScale, drawArray, incr);
			
			scrollShift = bounds.bottom;
			
			int rem = 0; 
			if (toHighlight != 0) {
				// The preceding item's height is added because drawing starts at stDraw. With
				// bottom 300, a previous height of 500 and avHeight 800, the shift is 300 + 500 -
				// 400 = 400.
				rem = drawArray.elementAt(stDraw).getHeight(avWidth, pControl.isPageLayout(), manager);
				scrollShift += rem;
			}
			
			compensation = (avHeight / 2);
			scrollShift -= compensation;
			// Any negative result is replaced by -40.
			if (scrollShift < 0) {
				scrollShift = -40;
			}

		} else {

			/*
			 * First, get the logical page number and
			 * get the index of the element that belongs to that logical page
			 */
			int logicalPageNum = drawArray.elementAt(toHighlight).getPageNum() - 1;
			pControl.setCurrentLogicalPageNumber(logicalPageNum);
			// Drawing restarts at the first item of the match's page, so topBorder is measured
			// from there.
			stDraw = pControl.getFirstElementByLogicalPage(logicalPageNum);

			
			/*
			 * Then calculate the left corner of word which must be highlighted
			 * Get the span
			 */
			
			PageMetrics pageMetrics = new PageMetrics(itm, zoomScale);
			int drawWidth = pageMetrics.getDrawWidth();
			Rect bounds = getSpanBounds(pControl, itm, toHighlight, drawWidth, chs, zoomScale, drawArray, incr);
			
			
			/*
			 * Basing on this span we can calculate how much we must scroll up and left
			 */
			int topBorder = bounds.top;
			int rem = 0;
			if (stDraw != toHighlight) {
				// Adds the heights of the items between the page's first item and the match, at
				// the draw width less the match item's indents scaled by zoom.
				for (int i = stDraw; i < toHighlight; i++) {
					AbstractDrawItem element = drawArray.elementAt(i);
					rem =
							element.getHeight(drawWidth - (int) ((itm.getRightIndent() + itm.getLeftIndent()) * pControl.getZoomScale()),
									true, manager);
					topBorder += rem;
				}
			}

			
			// A top under 40 scrolls up by the difference; a top below mid-screen scrolls it to
			// mid-screen; otherwise the shift stays 0. With avHeight 1000 and topBorder 700, the
			// shift is 200.
			if (topBorder < 40){
				scrollShift = topBorder - 40;
			}else if (topBorder > avHeight / 2) {
				scrollShift = topBorder - avHeight / 2;
			}
			
			int spanLeftBorder = bounds.left;
			int spanRightBorder = bounds.right;
			
			// Adding the page's left margin moves the span bounds into page coordinates.
			spanLeftBorder += pageMetrics.getLeftMargin();
			spanRightBorder += pageMetrics.getLeftMargin();
			
			int spanCenter = (spanLeftBorder + spanRightBorder) / 2;
			
			// The signed distance from the screen centre to the span centre. With avWidth 1000 and a
			// span at 620..700, 660 - 500 = 160.
			int horizontalShiftPL = spanCenter - avWidth / 2;

			// Horizontal scrolling here is for page layout only; reflow tables scroll in
			// getSpanBounds.
			pControl.sendDoHorizontalScrollMessageOnSearch(horizontalShiftPL);


		}
		
		// The draw start is reset before the vertical scroll message is sent.
		pControl.resetDrawFrom(stDraw);		
		pControl.sendDoVerticalScrollMessageOnSearch(scrollShift);

		pControl.setStopSearchProgress();

		// Callers in this file ignore the result.
		return false;
	}
	
	
	/**
	 * Returns the rectangle of match chs + incr. A text item uses its own selection lists; a table
	 * row uses the current cell's lists and adds the match's x offsets within the cell.
	 */
	private static Rect getSpanBounds(PageControl pControl, AbstractDrawItem itm, int toHighlight, int avWidth, int chs, float zoomScale, MVDocxDrawHolder drawArray, int incr){
		Rect bounds = null;
		if (itm instanceof MVDrawItemSb) {// includes MVDrawItemParagraph and MVDrawItemSbInTextBox
			int st = ((MVDrawItemSb) itm).getSelectionStart().get(chs + incr);
			int end = ((MVDrawItemSb) itm).getSelectionEnd().get(chs + incr);
			bounds = getLineBounds(pControl, itm, st, end, avWidth, zoomScale);
		}else {
			// Relies on the current cell index being set before the call.
			int cellIndex = pControl.getCellCurrentlyHighlighted();
			MVDrawItemTableCell cell = ((MVDrawItemTableRow)itm).getCellByIndex(cellIndex);
			// An index past the cell's matches is clamped to the last one, so 3 with 3 matches
			// reads entry 2.
			if (chs >= cell.getSelectionArraySize()){
				chs = cell.getSelectionArraySize() - 1;
			}
			int st = cell.getSelectionStart().get(chs + incr);
			int end = cell.getSelectionEnd().get(chs + incr);
			
			bounds = getLineBounds(pControl, itm, st, end, avWidth, zoomScale);
			MVDrawItemTableRow currentRow = (MVDrawItemTableRow)itm;
			
			PageMetrics pageMetrics = new PageMetrics(itm, zoomScale);
			int drawWidth = pageMetrics.getDrawWidth();
			int cellWidth = (int)currentRow.getCellsWidths(drawWidth, pControl.isPageLayout()).get(cellIndex);

			// x positions of the match start and end in the cell's layout.
			int spanLeftBound = (int)currentRow.getCellStaticLayout(cell, cellWidth).getPrimaryHorizontal(st);
			int spanRightBound = (int)currentRow.getCellStaticLayout(cell, cellWidth).getSecondaryHorizontal(end);
			int horizontalTableScroll = 0;
			// In reflow, a match past the screen's right edge is centred; one left of 0 is shifted
			// right by -left. With left -30, the row scrolls 30.
			if (!pControl.isPageLayout()) {
				
				if (bounds.right > pControl.getAvailableScreenWidth()) {
					int center = bounds.left + ((spanLeftBound + spanRightBound) / 2);
					horizontalTableScroll = -(center - pControl.getAvailableScreenWidth() / 2);
				} else if (bounds.left < 0) {
					horizontalTableScroll = -bounds.left;
				}
				
				// The sign is inverted here, so the message carries the negative of
				// horizontalTableScroll.
				pControl.sendDoHorizontalScrollMessageOnSearch(-horizontalTableScroll);
			}
			
			// The rectangle from getLineBounds is widened by the match's x offsets within the
			// cell.
			bounds.left += spanLeftBound;
			bounds.right += spanRightBound;
		}
		return bounds;
	}
	
	private static void clearPreviousCell (MVDrawItemTableRow row, int cellHighlighted) {
		if(cellHighlighted >= 0 && cellHighlighted < row.getCellsCount()){
			row.getCellByIndex(cellHighlighted).setCurrentHighlightedSpan(-1);
		}
		row.flushItem();
	}
	
	private static int getValidCellIndex(boolean forth, int rowSize, int cellHighlighted){
		if (cellHighlighted < 0){
			if (forth){
				cellHighlighted = 0;
			}else {
				cellHighlighted = rowSize -1;
			}
		}
		return cellHighlighted;
	}
	
	private static void highlightNextRowOccurrence (	PageControl pControl, 
														int spanHighlighted, 
														int cellHighlighted, 
														MVDrawItemTableCell cell, 
														MVDrawItemTableRow row, 
														boolean forth){
		cell.setCurrentHighlightedSpan(spanHighlighted + (forth?	1: -1));
		pControl.setCellCurrentlyHighlighted(cellHighlighted );
		row.flushItem();
	}
	
	private static void moveToNextRow(PageControl pControl, MVDrawItemTableRow row, boolean forth, int paragraphIndex){
		row.flushItem();
		pControl.setItemCurrentlyHighlighted(paragraphIndex + (forth?	1:	-1));			
		clearPreviousCell (row,pControl.getCellCurrentlyHighlighted()); 
		pControl.setCellCurrentlyHighlighted (-1);
	}
	
	/**
	 * Gives the rectangle of the line that holds offset st, moved by the cell's x offset for
	 * reflow table rows.
	 */
	private static Rect getLineBounds(PageControl pControl, AbstractDrawItem itm, int st, int end, int avWidth, float zoomScale){
		Rect bounds = new Rect();
		int horizontalShift = 0;
		if (itm instanceof MVDrawItemSb) {// includes MVDrawItemParagraph and MVDrawItemSbInTextBox
			QOStaticLayout qoStLt = (((MVDrawItemSb) itm).getStaticLayout(avWidth, zoomScale));
			Log.debug("zoomScale="+ zoomScale + " drawWidth="+avWidth);
			if (qoStLt != null) {
				// The line containing the match start sets the vertical bounds.
				int line = qoStLt.getLineForOffset(st);
				qoStLt.getLineBounds(line, bounds);
				// left gains the x of the match start; right is replaced by the x of the match
				// end.
				bounds.left += (int) qoStLt.getPrimaryHorizontal(st);
				int spanRightBorder = (int) qoStLt.getSecondaryHorizontal(end);
				bounds.right = spanRightBorder;
				Log.debug("left bound="+ bounds.left + " right bound="+bounds.right);
			}
		}else {
			MVDrawItemTableRow row = (MVDrawItemTableRow)itm;
			int cellHighlighted = pControl.getCellCurrentlyHighlighted();
			PageMetrics pageMetrics = new PageMetrics(itm, zoomScale);
			int drawWidth = pageMetrics.getDrawWidth();
			int cellWidth = (int)row.getCellsWidths(drawWidth, pControl.isPageLayout()).get(cellHighlighted);
			QOSpannableStringBuilder sb = row.getCellByIndex(cellHighlighted).getSb();
			QOAlignmentSpan.QOAlignment sla = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
			Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
			// In reflow, a cell's x offset is the sum of the widths of the cells before it plus
			// the row shift. With widths 100 and 150 and cell 2, that is 250 plus the shift.
			if (!pControl.isPageLayout()) {
				ArrayList<Integer> cellWidths = row.getCellsWidths(drawWidth, pControl.isPageLayout());
				for (int i = 0; i < cellHighlighted; i++) {
					horizontalShift += cellWidths.get(i);
				}
				horizontalShift += row.getShift();

			}
			// Builds a fresh layout of the cell text at the cell width with normal alignment.
			QOStaticLayout qoStLt = new QOStaticLayout(sb, row.getTextPaint(), cellWidth, la, sla, 1.0f, 1.0f, false );
			if (qoStLt != null) {
				int line = qoStLt.getLineForOffset(st);
				qoStLt.getLineBounds(line, bounds);
			}
		}
		// horizontalShift stays 0 for text items and for page-layout rows.
		bounds.right += horizontalShift;
		bounds.left += horizontalShift;
		return bounds;	
	}
	
	/**
	 * Finds all matches of the pattern in the text and sets them as the selection of the element
	 * 
	 * @param pControl
	 * @param expr
	 * @param p
	 * @param ovrBl
	 * @return true if at least one match was found
	 */
	private static boolean match(PageControl pControl, String expr, Pattern p, IHighlightable ovrBl) {
		Matcher m;
		m = p.matcher(expr);
		ArrayList<Integer> ss_ = new ArrayList<Integer>();
		ArrayList<Integer> se_ = new ArrayList<Integer>();

		// Collects the start and end of each non-overlapping match in two parallel lists, in text
		// order.
		while (m.find()) {
			ss_.add(m.start());
			se_.add(m.end());
		}

		// The instanceof test passes for any non-null target; on a match the target's selection is
		// replaced and the control is flagged as highlighted.
		if (ss_.size() > 0 && ovrBl instanceof IHighlightable) {
			ovrBl.setSelection(ss_, se_);
			pControl.setSearchHighlighted(true);
			return true;
		}
		return false;
	}

	/**
	 * Highlights a string
	 * 
	 * @param pControl
	 * @param drawArray
	 * @param occurrence
	 * @param isMoveInSearch
	 * @param forth
	 * @param avWidth
	 * @param avHeight
	 * @param zoomScale
	 * @param manager
	 */
	public static synchronized void highlightSearchedText(	final PageControl pControl,
															final MVDocxDrawHolder drawArray,
															final String occurrence,
															boolean isMoveInSearch,
															final boolean forth,
															final int avWidth,
															final int avHeight,
															final float zoomScale,
															final IDrawItemsManager manager) {

		// A new search is scheduled as a ThreadDelegate task; a move request runs directly on the
		// calling thread.
		if (!isMoveInSearch) {
			new ThreadDelegate() {
				@Override
				public void update() {
					clearHighlight(pControl, drawArray);
					int asize = drawArray.size();
					boolean found = false;
					boolean occurenceFound = false;
					String expr;
					// LITERAL keeps regex characters in occurrence from being parsed;
					// CASE_INSENSITIVE ignores case.
					Pattern p = Pattern.compile(occurrence, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
					// Items are scanned in order, and found ensures only the earliest hit is made
					// current and scrolled to.
					for (int i = 0; i < asize; i++) {

						AbstractDrawItem element = drawArray
								.elementAt(i);
						// Each cell of a row is matched separately, and its index is passed so the
						// first hit records its cell.
						if (element instanceof MVDrawItemTableRow) {
							Vector<MVDrawItemTableCell> cells = ((MVDrawItemTableRow)element).getCells();
							int rowSize = cells.size();
							for (int cellN = 0; cellN < rowSize; cellN++){
								expr = cells.get(cellN).getSb().toString();
								MVDrawItemTableCell cell =  cells.get(cellN);
								boolean[] rslt = doHighlight(pControl, expr, found,
										cell, p, i, cellN, manager);
								found = rslt[0];
								occurenceFound = rslt[1];
								// A row is flushed for each cell that matched.
								if (occurenceFound){
									element.flushItem();
								}
							}
						}
						if (element instanceof MVDrawItemSb) {

							expr = ((MVDrawItemSb) element).getSb().toString();
							boolean[] rslt = doHighlight(pControl, expr, found,
									(IHighlightable) element, p, i, manager);
							found = rslt[0];
							occurenceFound = rslt[1];
							if (occurenceFound){
								element.flushItem();
							}
						}
					}
					// Progress is stopped before the no-match check, so an empty result also ends
					// the progress state.
					pControl.setStopSearchProgress();
					ArrayList<Integer> blockWithSearchedText = pControl.getBlockWithSearchedText();

					if (blockWithSearchedText == null || blockWithSearchedText.size() <= 0){
						pControl.sendNoMatchNotification();
					}
				}

				@Override
				public String describe() {
					return "highlightSearch";
				}

			}.add2Manager();
		} else {
			moveToNextOccurence(pControl, drawArray, forth, isMoveInSearch, avWidth, avHeight, zoomScale, manager);
			pControl.setStopSearchProgress();
			pControl.invalidate();
		}
	}

	/**
	 * @param pControl
	 * @param expr
	 * @param found
	 * @param ovrBl
	 * @param p
	 * @param paragraphIndex
	 * @param manager
	 * @return the updated found flag and whether the element contains an occurrence
	 */
	private static boolean[] doHighlight(PageControl pControl, String expr,
			boolean found, IHighlightable ovrBl, Pattern p,
			int paragraphIndex, IDrawItemsManager manager) {
		
		// Only the first matching item in the whole scan becomes current; every matching item's
		// index is added once.
		boolean occurenceFound = false;
		occurenceFound = match(pControl, expr, p, ovrBl);
		if (occurenceFound) {
			if (!found) {
				found = highlightFirstOccurrence(pControl, ovrBl, paragraphIndex, manager);
			}
			if (!pControl.getBlockWithSearchedText().contains(paragraphIndex)){
				pControl.getBlockWithSearchedText().add(paragraphIndex);
			}
		}

		return new boolean[] {found, occurenceFound};
	}
	
	/**
	 * @param pControl
	 * @param expr
	 * @param found
	 * @param ovrBl
	 * @param p
	 * @param paragraphIndex
	 * @param cell
	 * @param manager
	 * @return the updated found flag and whether the cell contains an occurrence
	 */
	private static boolean[] doHighlight(PageControl pControl, String expr,
			boolean found, IHighlightable ovrBl, Pattern p,
			int paragraphIndex, int cell, IDrawItemsManager manager) {
		
		boolean occurenceFound = false;
		occurenceFound = match(pControl, expr, p, ovrBl);
		if (occurenceFound) {
			if (!found) {
				// The cell index is set before highlightFirstOccurrence because getSpanBounds
				// reads it while scrolling.
				pControl.setCellCurrentlyHighlighted(cell);
				found = highlightFirstOccurrence (pControl, ovrBl, paragraphIndex, manager); 
			}
			if (!pControl.getBlockWithSearchedText().contains(paragraphIndex)){
				pControl.getBlockWithSearchedText().add(paragraphIndex);
			}
		}
		return new boolean[] {found, occurenceFound};
	}
	
	private static boolean highlightFirstOccurrence(PageControl pControl, IHighlightable ovrBl, int paragraphIndex, IDrawItemsManager manager){
		// Span 0 with forth false gives incr 0, so the scroll targets the first match. The array,
		// screen size and zoom come from pControl, not from the caller.
		ovrBl.setCurrentHighlightedSpan(0);
		setScrollPosOnSearch(pControl, pControl.getDrawArray().elementAt(paragraphIndex),
				false, paragraphIndex, pControl.getAvailableScreenHeight(), pControl.getAvailableScreenWidth(), 0, pControl.getZoomScale(), pControl.getDrawArray(), manager);

		pControl.showPrevNextInSearchDlg();
		return true;
	}
	
	/**
	 * Stops highlighting of searched text
	 * 
	 * @param pControl
	 * @param drawArray
	 */
	public static void clearHighlight(PageControl pControl, MVDocxDrawHolder drawArray) {
		// Does nothing unless match has set the highlighted flag.
		if (pControl.isSearchHighlighted()) {
			ArrayList<Integer> blockWithSearchedText = pControl.getBlockWithSearchedText();
			int size = blockWithSearchedText.size();
			for (int i = 0; i < size; i++) {
				AbstractDrawItem element = drawArray.elementAt(blockWithSearchedText.get(i));
				element.flushItem();
				// For a row, the selection is dropped on each selected cell; other items drop
				// their own selection.
				if (element instanceof MVDrawItemTableRow) {
					MVDrawItemTableRow row = (MVDrawItemTableRow) element;
					int rowSize = ((MVDrawItemTableRow) element).getCells().size();
					for (int c = 0; c < rowSize; c++) {
						MVDrawItemTableCell cell = row.getCells().elementAt(c);
						if (cell.isSelected()) {
							cell.dropSelection();
							cell.setCurrentHighlightedSpan(-1);
						}
					}
				}else{
					((IHighlightable)drawArray.elementAt(blockWithSearchedText.get(i))).dropSelection();
					((IHighlightable)drawArray.elementAt(blockWithSearchedText.get(i))).setCurrentHighlightedSpan(-1);
				}
			}
			// Resets the flag, empties the block list and moves the block position back to 0; the
			// cell index is left as it was.
			pControl.setSearchHighlighted(false);
			pControl.clearBlockWithSearchedText();
			pControl.setItemCurrentlyHighlighted(0);
		}
	}

}
