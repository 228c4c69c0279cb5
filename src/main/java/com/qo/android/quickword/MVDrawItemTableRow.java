/*
 * Renders one table row as a single bitmap, built from the rich text of its cells. getBitmap
 * drives the work: getCellsWidths turns the cells' source widths into pixel columns, getCellBitmap
 * renders each cell's text into its own bitmap, and the row grows to its tallest cell. The cell
 * bitmaps are then painted with shading, vertical alignment and grid lines. rowHeight and
 * itemRowHeight cache the computed heights, with -1 meaning not yet known; flushItem resets them.
 * zoom rescales every cell's text, then flushes the item.
 */
package com.qo.android.quickword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.spans.QOImageSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.poi.wpf.ISectionDescription;

public final class MVDrawItemTableRow extends MVDrawItemBase
{
    /**
     * Horizontal inset in pixels: each cell bitmap is rendered this much narrower than its column
     * and drawn this far right of the column's left edge.
     */
    public static final int CELL_LEFT_SHIFT = 5;
    /**
     * Divisor applied before zoom in getAdvancedPOICellWidth, so a source width of 1500 gives 100
     * pixels at zoom 1.
     */
    public static final int DRAW_CELL_COEFF = 0xf;
    private static final long serialVersionUID = 21321344241L;

    private int rowIdx;
    /**
     * Source row height converted to pixels in the constructor, or 0 when the source gives none;
     * getBitmap scales it by zoom only in page layout.
     */
    private int poiRowHeight;
    /**
     * Height of the cell area in pixels; -1 until getBitmap computes it, then raised to fit the
     * tallest cell.
     */
    private int rowHeight;
    private boolean lastRow;
    private int spacingBeforeTable = 0;

    /**
     * Full bitmap height, rowHeight plus spacingBeforeTable; -1 means unknown, and getHeight then
     * falls back to the base class.
     */
    private int itemRowHeight;
    private Vector<MVDrawItemTableCell> cells;
    /**
     * Scratch list that getCellsWidths fills and getBitmap clears once the row is painted.
     */
    private ArrayList<Integer> cellWidths;

    public MVDrawItemTableRow(int _rowIdx, int _poiRowHeight, boolean _lastRow, ISectionDescription _pageDescr,
            final UIViewInterface _viewInterface, final UIDrawHolderInterface _uiDrawHolderInterface,
            int index)
    {
        // A missing section description gives a shared id of -1.
        super(_pageDescr == null ? -1 : _pageDescr.getSharedId(),
                _viewInterface, index);
        cells = new Vector<MVDrawItemTableCell>();
        // Zero or negative source heights become 0, which leaves the row height to the cell
        // contents and the 20 px minimum in getBitmap.
        poiRowHeight = _poiRowHeight > 0 ? FontHelper.getPixelsFromTwips(_poiRowHeight) : 0;
        rowHeight = -1;
        rowIdx = _rowIdx;
        lastRow = _lastRow;
        uiDrawHolderInterface = _uiDrawHolderInterface;
        itemRowHeight = -1;
    }

    public int getSpacingBeforeTable()
    {
        return spacingBeforeTable;
    }

    public void setSpacingBeforeTable(int _spacingBeforeTable)
    {
        spacingBeforeTable = _spacingBeforeTable;
        // -1 is treated as no spacing, so the value added to every height is never negative.
        if (spacingBeforeTable == -1)
        {
            spacingBeforeTable = 0;
        }
    }

    public void addCell(MVDrawItemTableCell cell)
    {
        cells.add(cell);
    }

    public int getCellsCount()
    {
        return cells.size();
    }

    public Vector<MVDrawItemTableCell> getCells()
    {
        return cells;
    }

    public MVDrawItemTableCell getCellByIndex(int index)
    {
        MVDrawItemTableCell cell = null;
        // An out-of-range index is logged and yields null instead of propagating the exception.
        try
        {
            cell = cells.get(index);
        }
        catch (Throwable t)
        {
            Log.error("Exception in MVDrawItemTableRow.getCellByIndex ", t);
        }
        return cell;
    }

    @Override
    public int getXFrom(final int screenW, final int minDrawWidth, int paddingLeft, float zoomscale)
    {
        // Example: screenW 800, bitmap 1000 wide, shift -300: 1000 - 300 = 700 < 800, so the shift
        // becomes -200 and the row's right edge meets the screen edge. A row narrower than the
        // screen is never shifted.
        int tableShift = getShift();

        int width = bmp != null ? bmp.getWidth() : screenW;
        if (width > screenW && width + tableShift < screenW)
        {
            tableShift = screenW - width;
        }

        if (width < screenW)
        {
            tableShift = 0;
        }
        setShift(tableShift);
        return super.getXFrom(screenW, minDrawWidth, paddingLeft, zoomscale);
    }

    /**
     * Calculate cell width
     */
    public static int getAdvancedPOICellWidth(int poiWidth, float scale)
    {
        // Example: poiWidth 1500, scale 1.5 gives 1500 / 15 = 100, then 150 pixels.
        float f_tmp = ((float)poiWidth) / ((float) DRAW_CELL_COEFF);

        return (int)(f_tmp * scale);
    }

    private Bitmap getCellBitmap(MVDrawItemTableCell cell, int cellW, IDrawItemsManager manager)
    {
        // Width is clamped to at least 1 pixel before any layout or bitmap is made.
        if (cellW < 1)
        {
            cellW = 1;
        }
        Bitmap rslt = null;
        try
        {
            {
                // A selected cell is rendered whole, so its selection range and highlighted span
                // keep their offsets into the cell text.
                if (cell.isSelected)
                {
                    MVDrawItemSb drawItem = new MVDrawItemSb(cell.sb, uiViewInterface);
                    drawItem.setSelection(cell.startSelection, cell.endSelection);
                    drawItem.setCurrentHighlightedSpan(cell.chs);
                    rslt = drawItem.getBitmap(cellW, true, true, manager);
                    return rslt;
                }
                QOSerializableStringBuilder sbCell = cell.sb;
                int rightIndentCell = sbCell.getRightIndent();
                String str = sbCell.toString();
                int indx;
                // Text with line breaks is rendered one paragraph at a time, each with the cell's
                // right indent, and the pieces are stacked vertically.
                if (str.indexOf('\n') != -1)
                {
                    int start = 0;
                    int heightCell = 0;
                    ArrayList<Bitmap> bmpArrayList = new ArrayList<Bitmap>();
                    while ((indx = str.indexOf('\n')) != -1)
                    {
                        // str is cut after each break, so indx is relative to the remaining text;
                        // start + indx maps it back to sbCell. Example "ab\ncd": the first
                        // paragraph is [0,2), start becomes 3, and the tail "cd" is rendered from
                        // 3 to the end.
                        str = str.substring(indx + 1);
                        int end = start + indx;
                        CharSequence csPar = sbCell.subSequence(start, end);
                        start = start + indx + 1;

                        QOSerializableStringBuilder sbPar = new QOSerializableStringBuilder(csPar);

                        sbPar.setRightIndent(rightIndentCell);
                        {
                            MVDrawItemSb drawItem = new MVDrawItemSb(sbPar, uiViewInterface);
                            Bitmap bmpPar = drawItem.getBitmap(cellW, true, true, manager);
                            bmpArrayList.add(bmpPar);
                            heightCell += bmpPar.getHeight();
                        }
                    }
                    // Text ending in a line break leaves str empty here, so no extra blank
                    // paragraph is added.
                    if (str.length() > 0)
                    {
                        CharSequence csPar = sbCell.subSequence(start, sbCell.length());
                        QOSerializableStringBuilder sbPar = new QOSerializableStringBuilder(csPar);

                        sbPar.setRightIndent(rightIndentCell);
                        {
                            MVDrawItemSb drawItem = new MVDrawItemSb(sbPar, uiViewInterface);
                            Bitmap bmpPar = drawItem.getBitmap(cellW, true, true, manager);
                            bmpArrayList.add(bmpPar);
                            heightCell += bmpPar.getHeight();
                        }
                    }
                    // The cell bitmap is exactly as tall as the sum of its paragraph heights.
                    Bitmap bmpCell = Bitmap.createBitmap(cellW, heightCell, Bitmap.Config.ARGB_4444);
                    Canvas cnv = new Canvas(bmpCell);
                    int yPar = 0;
                    for (int ibmp = 0; ibmp < bmpArrayList.size(); ibmp++)
                    {
                        Bitmap bmpPar = bmpArrayList.get(ibmp);
                        cnv.drawBitmap(bmpPar, 0, yPar, new Paint());
                        yPar += bmpPar.getHeight();
                    }
                    rslt = bmpCell;
                }
                else
                {
                    {
                        MVDrawItemSb drawItem = new MVDrawItemSb(cell.sb, uiViewInterface);
                        rslt = drawItem.getBitmap(cellW, true, true, manager);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure is logged, and the cell yields null, which getBitmap skips when drawing.
            Log.error("Interrupted while drawing table: ", e);
            e.printStackTrace();
        }
        return rslt;
    }

    public QOStaticLayout getCellStaticLayout(MVDrawItemTableCell cell, int cellW)
    {
        QOStaticLayout rslt = null;

        try
        {
            {
                MVDrawItemSb drawItem;
                if (cell.isSelected)
                {
                    drawItem = new MVDrawItemSb(cell.sb, uiViewInterface);
                    drawItem.setSelection(cell.startSelection, cell.endSelection);
                    drawItem.setCurrentHighlightedSpan(cell.chs);
                }
                else
                {
                    drawItem = new MVDrawItemSb(cell.sb, uiViewInterface);
                }
                // Uses the same selection setup as getCellBitmap, laid out at the current zoom; a
                // failure is logged and returns null.
                rslt = drawItem.getStaticLayout(cellW, uiViewInterface.getCurrentZoom());
            }
        }
        catch (Throwable e)
        {
            Log.info("Interrupted while getting layout for cell: " + e);
        }

        return rslt;
    }

    @Override
    public int getHeight(int cxToFit, boolean fitInWidth, IDrawItemsManager manager)
    {
        setBitmapParameters(cxToFit, fitInWidth);
        int rslt;
        // Once getBitmap has run, the cached height already includes the spacing; otherwise the
        // base height plus spacing is used.
        if (itemRowHeight != -1)
        {
            rslt = itemRowHeight;
        }
        else
        {
            rslt = super.getHeight(cxToFit, fitInWidth, manager) + spacingBeforeTable;
        }
        return rslt;
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    @Override
    public int getHeightNoCreate(int width, IDrawItemsManager manager)
    {
        return getHeight(width, false, manager);
    }

    @Override
    public int getHeightNoCreate()
    {
        // Reports 0 rather than building anything when the height has not been computed.
        return itemRowHeight != -1 ? itemRowHeight : 0;
    }

    public int getMergedCellShadowColor(int colIdx)
    {
        // Indexes past the last cell are clamped to it.
        if (colIdx >= cells.size()) 
        {
            colIdx = cells.size() - 1;
        }
        MVDrawItemTableCell cell = cells.elementAt(colIdx);
        // The first cell of a vertical merge uses its own shading. Later cells take the color the
        // holder reports for the row above at the same column, so the merged block stays one
        // color.
        return cell.firstVerticallyMerged ? cell.shadowColor : uiDrawHolderInterface
                .getMergedCellShadow(rowIdx - 1, colIdx);
    }

    /**
     * Widths are taken from cumulative source sums so rounding never accumulates. Example: three
     * cells of 1000 at zoom 1 give running borders 66, 133 and 200, hence widths 66, 67 and 67,
     * totalling exactly 3000 / 15.
     */
    public ArrayList<Integer> getCellsWidths(int cxToFit, boolean fitInWidth)
    {
        int numCells = cells.size();

        cellWidths = new ArrayList<Integer>();

        int srcSum = 0;
        int cellWidthsSum = 0;
        {
            for (int cellIdx = 0; cellIdx < numCells; cellIdx++)
            {
                MVDrawItemTableCell cell = cells.elementAt(cellIdx);

                int poiWidth = cell.poiWidth;
                srcSum += poiWidth;
                int srcSumEx = getAdvancedPOICellWidth(srcSum, uiViewInterface.getCurrentZoom());
                int cellW = srcSumEx - cellWidthsSum;
                cellWidths.add(new Integer(cellW));
                cellWidthsSum += cellW;
            }

            // When fitting is requested and the row is too wide, the columns shrink
            // proportionally, again through cumulative borders. Example: widths 66, 67, 67 fitted
            // to 100 (percent 0.5) give 33, 33 and 34.
            if (fitInWidth && cellWidthsSum > cxToFit)
            {
                int notScaledSum = 0;
                int scaledSum = 0;
                float percent = cxToFit / (float) cellWidthsSum;
                for (int cellIdx = 0; cellIdx < numCells; cellIdx++)
                {
                    int notScaledW = cellWidths.get(cellIdx).intValue();
                    float border = (notScaledSum + notScaledW) * percent;
                    float actualW = border - scaledSum;
                    cellWidths.set(cellIdx, new Integer((int)actualW));
                    notScaledSum += notScaledW;
                    // The int += float assignment truncates scaledSum, and the next border
                    // subtraction absorbs the dropped fraction.
                    scaledSum += actualW;

                    QOSerializableStringBuilder ss = cells.get(cellIdx).sb;
                    QOImageSpan qoSpans[] = ss.getSpans(0, ss.length(), QOImageSpan.class);
                    for(int i = 0; i < qoSpans.length; i++)
                    {
                        // Images in the cell get the same factor, so pictures shrink with their
                        // column.
                        qoSpans[i].setTableScale(percent);
                    }
                }
            }

        }
        // Returns the field itself, which getBitmap clears after painting.
        return cellWidths;
    }

    @Override
    public synchronized Bitmap getBitmap(int cxToFit, boolean fitInWidth, boolean inTable, IDrawItemsManager manager)
    {
        setBitmapParameters(cxToFit, fitInWidth);
        try
        {
            // The row is built only when no bitmap is held; otherwise the existing one is
            // returned.
            if (bmp == null)
            {
                Vector<Bitmap> bmpRow = new Vector<Bitmap>();
                cellWidths = new ArrayList<Integer>();

                int numCells = cells.size();

                // Starting height comes from the source, scaled by zoom only in page layout.
                rowHeight = poiRowHeight;
                if (uiViewInterface.isPageLayout())
                {
                    rowHeight = (int)(poiRowHeight * uiViewInterface.getCurrentZoom());
                }
                itemRowHeight = rowHeight + spacingBeforeTable;

                int rowWidth = 0;

                {
                    // prepare cell widths
                    getCellsWidths(cxToFit, fitInWidth);

                    // prepare cell bitmaps
                    for (int cellIdx = 0; cellIdx < numCells; cellIdx++)
                    {
                        MVDrawItemTableCell cell = cells.elementAt(cellIdx);
                        int cellW = cellWidths.get(cellIdx).intValue();

                        // The cell is rendered narrower by the inset it is later drawn at.
                        Bitmap cellBmp = getCellBitmap(cell, cellW - CELL_LEFT_SHIFT, manager);
                        if (cellBmp != null)
                        {
                            int i = cellBmp == null ? 0 : cellBmp.getHeight();
                            // An empty cell with a short bitmap counts as 20 scaled by zoom, e.g.
                            // 30 at zoom 1.5, so empty rows stay visible.
                            if (i <= 20 && cell.sb != null && cell.sb.length() <= 0)
                            {
                                i = (int)(20 * uiViewInterface.getCurrentZoom());
                            }
                            // The row grows to the tallest cell, and itemRowHeight is kept in
                            // step.
                            if (i > rowHeight)
                            {
                                rowHeight = i;
                                itemRowHeight = rowHeight + spacingBeforeTable;
                            }
                        }
                        rowWidth += cellW;
                        bmpRow.add(cellBmp);
                    }
                }

                // enforce a minimum row height
                if (rowHeight < 20)
                {
                    // The check compares against an unscaled 20, but the replacement height is
                    // scaled by zoom.
                    rowHeight = (int)(20 * uiViewInterface.getCurrentZoom());
                    itemRowHeight = rowHeight + spacingBeforeTable;
                }

                if (rowWidth <= 0)
                {
                    // A row with no width still gets a 20 px wide bitmap.
                    rowWidth = 20;
                }
                try
                {
                    bmp = Bitmap.createBitmap(rowWidth, itemRowHeight, Bitmap.Config.ARGB_4444);
                }
                catch (OutOfMemoryError e)
                {
                    // When memory runs out, memory is reclaimed and a placeholder image is used;
                    // if that is null too, the method returns null.
                    bmp = null;
                    //here we can try to reclaim some of the memory 
                    QWDrawUtils.outOfMemoryReclaimHelper();
                    bmp = QWDrawUtils.getBadImageBitmap(uiViewInterface);
                }
                if (bmp == null)
                {
                    return null;
                }
                Canvas cnv = new Canvas(bmp);

                {
                    int xPos = 0;
                    int numCellsInRow = bmpRow.size();
                    for (int cellIdx = 0; cellIdx < numCellsInRow; cellIdx++)
                    {

                        Bitmap cellBmp = bmpRow.elementAt(cellIdx);
                        int cellW = cellWidths.get(cellIdx).intValue();

                        MVDrawItemTableCell cell = cells.elementAt(cellIdx);
                        
                            // The shared text paint temporarily takes the cell's shading color to
                            // fill the cell background below the spacing band.
                            int prevColor = super.getTextPaint().getColor();

                            int shadowColorCell = cell.shadowColor;
                            super.getTextPaint().setColor(shadowColorCell);

                            cnv.drawRect(new Rect(xPos, spacingBeforeTable, xPos + cellW, itemRowHeight),
                                        super.getTextPaint());

                            // A previous color of black is restored as
                            // FontHelper.getDefaultColor(shadingColor) rather than black.
                            if (prevColor == Color.BLACK)
                            {
                                prevColor = FontHelper.getDefaultColor(shadingColor);
                                if (prevColor == Color.WHITE) 
                                {
                                    prevColor = Color.WHITE;
                                }
                            }
                            super.getTextPaint().setColor(prevColor);
                        if (cellBmp != null)
                        {
   
                                int yPos = 0;

                                // Alignment 1 centres and 2 bottom-aligns; other values keep the
                                // top. Example: rowHeight 60 and a 20 px bitmap give 20 for middle
                                // and 40 for bottom, both then shifted down by the spacing.
                                if (cell.getVAlign() == 1) //MS/Excel Middle align
                                {
                                    yPos = rowHeight / 2 - cellBmp.getHeight() / 2;
                                }
                                else if (cell.getVAlign() == 2) //MS/Excel Bottom align
                                {
                                    yPos = rowHeight - cellBmp.getHeight();
                                }

                                yPos += spacingBeforeTable;

                                cnv.drawBitmap(cellBmp, xPos + CELL_LEFT_SHIFT, yPos, super.getTextPaint());
                            
                        }

                        {
                            // Every cell draws its left border.
                            cnv.drawLine(xPos, spacingBeforeTable, xPos, itemRowHeight, linePaint);

                            // The top border is drawn only for unmerged cells or the first cell of
                            // a vertical merge, so merged cells read as one block.
                            if (!cell.verticallyMerged
                                    || (cell.verticallyMerged && cell.firstVerticallyMerged))
                            {
                                cnv.drawLine(xPos, spacingBeforeTable, xPos + cellW, spacingBeforeTable, linePaint);
                            }
                            if (isLastRow())
                            {
                                // The bottom border sits at itemRowHeight - 1 to stay inside the
                                // bitmap.
                                cnv.drawLine(xPos, itemRowHeight - 1, xPos + cellW, itemRowHeight - 1, linePaint);
                            }
                        }
                        xPos += cellW;
                    }
                    // After the loop, xPos is the row width; the closing right border is drawn one
                    // pixel inside it, in black.
                    linePaint.setColor(Color.BLACK);
                    cnv.drawLine(xPos - 1, spacingBeforeTable, xPos - 1, itemRowHeight, linePaint);

                    // bottom border when the next row starts a new page
                    if (uiDrawHolderInterface.itemFirstInPage(rowIdx + 1))
                    {
                        // A row followed by a page start gets a bottom border, so the table is
                        // closed at the page break.
                        cnv.drawLine(0, itemRowHeight - 1, rowWidth, itemRowHeight - 1, linePaint);
                    }
                    bmpRow.clear();
                    cellWidths.clear();
                }
            }
            // The index is registered with the manager on every call, even when a cached bitmap is
            // returned.
            manager.addIndex(m_index);
        }
        catch (Throwable t)
        {
            // Failures are logged, and whatever bitmap is currently held is returned, possibly
            // null.
            Log.error("MVItemTableRow::getBitmap", t);
        }
        return bmp;
    }

    /**
     * Rescales each cell's text against the available width, recomputes the height for the stored
     * cxToFit, then flushes the cached state.
     */
    public void zoom(float zoomvalue, IDrawItemsManager manager)
    {
        int sz = cells.size();
        for (int i = 0; i < sz; i++)
        {
            MVDrawItemTableCell cell = cells.elementAt(i);
            if (cell.sb != null)
            {
                QWUtils.zoomStringBuilder(cell.sb, zoomvalue, uiViewInterface.getAvailableWidth(), uiViewInterface);
            }
        }

        setCalculateHeight(cxToFit, manager);
        flushItem();
    }

    @Override
    public void zoom(float zoomvalue, int cxToFit, boolean fitInWidth, IDrawItemsManager manager)
    {
        // Stores the fit parameters first, because the two-argument zoom reads cxToFit.
        setBitmapParameters(cxToFit, fitInWidth);
        zoom(zoomvalue, manager);
    }

    /**
     * Selection is tracked per cell, so a row-level selection rectangle is ignored.
     */
    @Override
    public void setSelectionRect(RectF aSelectionRect)
    {
    }

    @Override
    public QOStaticLayout getStaticLayout()
    {
        // A row has no single text layout; per-cell layouts come from getCellStaticLayout.
        return null;
    }

    @Override
    public void flushItem()
    {
        // Marks both heights as unknown so that getHeight and getBitmap recompute them.
        rowHeight = -1;
        itemRowHeight = -1;
        super.flushItem();
    }

    @Override
    public void freeMemory()
    {
        super.freeMemory();
    }

    @Override
    public QOSerializableStringBuilder getSb()
    {
        // Text lives in the cells, so the row exposes no builder of its own, and setSb ignores its
        // argument.
        return null;
    }

    @Override
    public void setSb(QOSerializableStringBuilder _sb)
    {

    }

    @Override
    public boolean isTableRowSpan()
    {
        // Identifies this item as a table row to code that distinguishes item kinds.
        return true;
    }

    public boolean isLastRow()
    {
        return lastRow;
    }
}
