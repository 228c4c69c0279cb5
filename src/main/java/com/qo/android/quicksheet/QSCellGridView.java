/*
 * Renders the spreadsheet cell area onto a Canvas in one pass driven by drawCellGrid. For each
 * cell in the control's visible set it turns sheet pixel positions into screen positions by
 * subtracting the scroll offsets. It then draws the cell's drawable or a row-colored fill, then
 * its borders and, in active-cell redraw mode, the selection outline. Pictures are drawn next, on
 * top of the cells, with scaled bitmaps cached by picture hash for the life of this view; dashed
 * resize guide lines come last while a header is being resized. All geometry and data come from
 * the QSCellGridControl given to setCellGridControl. A single Paint is shared by every step, so
 * color and style set by one helper carry into the next unless that helper resets them.
 */
package com.qo.android.quicksheet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.qo.android.utils.FontHelper;
import com.qo.android.utils.ImageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ssf.IPicture;
import org.apache.poi.xssf.usermodel.XSSFPicture;

public class QSCellGridView {
    /** The color for drawing resizing lines */
    public static final int DEFAULT_RESIZE_LINE_COLOR = 0xff000000;
    /**
     * Side identifiers passed to drawCellBorderInternal as its borderNumber argument.
     */
    private static final int LEFT_BORDER = 0;
    private static final int RIGHT_BORDER = 1;
    private static final int TOP_BORDER = 2;
    private static final int BOTTOM_BORDER = 3;
    private QSCellGridControl cellGridControl;
    /**
     * Bitmaps scaled on first draw, keyed by IPicture.hashCode(); this class only ever adds
     * entries, so a bitmap scaled at the zoom of its first draw is reused and stretched at later
     * zoom levels.
     */
    private Map<Integer, Bitmap> pictures = new HashMap<Integer, Bitmap>(); //save scaled pictures

    /**
     * A cell covers screen pixels from its start up to one before the next cell's start; that last
     * pixel row and column is where grid and border lines go. firstRow and firstColumn, taken from
     * the scroll position, let drawCellBorder hide color-only left and top borders on the edge of
     * the viewport.
     */
    public void drawCellGrid(Canvas canvas) {
        int xOffset = cellGridControl.getScrollX();
        int yOffset = cellGridControl.getScrollY();

        int selectr = cellGridControl.getSelectedRow();
        int selectc = cellGridControl.getSelectedColumn();

        int firstColumn = cellGridControl.getColumnByX(xOffset);
        int firstRow = cellGridControl.getRowByY(yOffset);

        Paint borderPaint = new Paint();
        
        // HashSet iteration order is not fixed, so when two neighbours both draw the shared line
        // at the same x or y, whichever is drawn later decides its color.
        HashSet<CellCoordinate> visibleCells = cellGridControl.getVisibleCells();
        for (Iterator<CellCoordinate> iterator = visibleCells.iterator(); iterator.hasNext();) {
            CellCoordinate currentCoordinate = iterator.next();
            Drawable cellDrawable = cellGridControl.getCellDrawable(currentCoordinate);
            int cellStartX = cellGridControl.getCellStartX(currentCoordinate.getCol()) - xOffset;
            int cellStartY = cellGridControl.getCellStartY(currentCoordinate.getRow()) - yOffset;

            // A main merged cell is drawn once over its whole span; when it has no drawable,
            // nothing is drawn for it, not even borders or selection.
            if (cellGridControl.isMainMergedCell(currentCoordinate.getRow(), currentCoordinate.getCol())) {
                if (cellDrawable != null) {
                    // Example: a main cell at column 3 with colSpan 2 ends at getCellStartX(5), so
                    // it covers columns 3 and 4.
                    int colSpan = cellGridControl.getHorizontalCellsCountForMainMergedCell(currentCoordinate.getRow(), currentCoordinate.getCol());
                    int nextCellStartX = cellGridControl.getCellStartX(currentCoordinate.getCol() + colSpan) - xOffset;
                    int rowSpan = cellGridControl.getVerticalCellsCountForMainMergedCell(currentCoordinate.getRow(), currentCoordinate.getCol());
                    int nextCellStartY = cellGridControl.getCellStartY(currentCoordinate.getRow() + rowSpan) - yOffset;

                    // note: all data taking from main merged cell, except right and
                    // bottom border colors and styles, taking from last merged cell

                    // get border colors
                    QSCell2003.BorderColors bc = cellGridControl.getCell(currentCoordinate.getRow(), currentCoordinate.getCol()).getBorderColors();
                    // The bottom-right cell of the merge is at (row + rowSpan - 1, col + colSpan -
                    // 1); for a main cell at (2, 3) spanning 3 rows and 2 columns that is (4, 4),
                    // and its right and bottom settings replace those read from the main cell.
                    QSCell2003.BorderColors bcRight = cellGridControl.getCell(currentCoordinate.getRow() + rowSpan - 1, currentCoordinate.getCol() + colSpan - 1).getBorderColors();
                    bc.setRightBorderColor(bcRight.getRightBorderColor());
                    bc.setBottomBorderColor(bcRight.getBottomBorderColor());
                    // get border styles
                    QSCell2003.BorderStyles bs = cellGridControl.getCell(currentCoordinate.getRow(), currentCoordinate.getCol()).getBorderStyles();
                    QSCell2003.BorderStyles bsRight = cellGridControl.getCell(currentCoordinate.getRow() + rowSpan - 1, currentCoordinate.getCol() + colSpan - 1).getBorderStyles();
                    bs.setRightBorderStyle(bsRight.getRightBorderStyle());
                    bs.setBottomBorderStyle(bsRight.getBottomBorderStyle());

                    // draw merged cell
                    drawCell(canvas, cellDrawable, cellStartX, cellStartY, nextCellStartX, nextCellStartY);

                    // draw border for merged cell
                    drawCellBorder(canvas, borderPaint, bc, bs, firstRow, firstColumn,
                            currentCoordinate.getRow(), currentCoordinate.getCol(), cellStartX, cellStartY, nextCellStartX, nextCellStartY);

                    // The selection outline is drawn after the borders so it stays on top of them,
                    // and only in active-cell redraw mode.
                    if (cellGridControl.isActiveCellRedrawMode() && isCurrentCellSelected(currentCoordinate.getRow(), currentCoordinate.getCol(), selectr, selectc)) {
                        drawSelectedCellBorder(canvas, borderPaint, cellStartX, cellStartY, nextCellStartX, nextCellStartY);
                    }
                }
            }  else {
                // A cell that is not a main merged cell is drawn as exactly one row by one column.
                int nextCellStartX = cellGridControl.getCellStartX(currentCoordinate.getCol() + 1) - xOffset;
                int nextCellStartY = cellGridControl.getCellStartY(currentCoordinate.getRow() + 1) - yOffset;

                QSCell2003.BorderColors bc = cellGridControl.getCell(currentCoordinate.getRow(), currentCoordinate.getCol()).getBorderColors();
                QSCell2003.BorderStyles bs = cellGridControl.getCell(currentCoordinate.getRow(), currentCoordinate.getCol()).getBorderStyles();
                
                if (cellDrawable != null) {
                    drawCell(canvas, cellDrawable, cellStartX, cellStartY, nextCellStartX, nextCellStartY);
                } else {
                    // fill cells without drawable with the row background
                    drawEmptyCell(canvas, borderPaint, currentCoordinate.getRow(), cellStartX, cellStartY, nextCellStartX, nextCellStartY);
                }                        
                drawCellBorder(canvas, borderPaint, bc, bs, firstRow, firstColumn,
                        currentCoordinate.getRow(), currentCoordinate.getCol(), cellStartX, cellStartY, nextCellStartX, nextCellStartY);
                if (cellGridControl.isActiveCellRedrawMode() && isCurrentCellSelected(currentCoordinate.getRow(), currentCoordinate.getCol(), selectr, selectc)) {
                    drawSelectedCellBorder(canvas, borderPaint, cellStartX, cellStartY, nextCellStartX, nextCellStartY);
                }
            }
        }

        // This local list hides the bitmap cache field of the same name; pictures are drawn after
        // every cell, so they cover cell content and borders.
        List<IPicture> pictures = cellGridControl.getPictures();
        if (pictures != null && pictures.size() != 0) {
            for (Iterator<IPicture> iterator = pictures.iterator(); iterator.hasNext();) {
                IPicture currentPicture = iterator.next();

                drawPicture(canvas, borderPaint, currentPicture, xOffset, yOffset);
            }
        }

        //if header resizing, draw resizing line over cell grid:
        if (cellGridControl.isHeaderResizing()) {
            // The full grid width and height are used as line lengths, so the guide lines cross
            // the whole grid.
            int nextSheetGridWidth = cellGridControl.getSheetGridWidth();
            int nextSheetGridHeight = cellGridControl.getSheetGridHeight();
            drawResizingLines(canvas, borderPaint, nextSheetGridWidth, nextSheetGridHeight, xOffset, yOffset);
        }
    }

    private boolean isCurrentCellSelected(int currentRow, int currentCol, int selectrow, int selectcol) {
        return currentRow == selectrow && currentCol == selectcol;
    }

    /**
     * A resizing row or column of -1 means none. Each dimension gets two dashed lines, 5 pixels on
     * and 5 off: one at the old start edge and one at the old end edge shifted by the live delta.
     * Example: a column from x 100 to 180 on screen with delta 20 gives lines at x 99 and x 199.
     */
    private void drawResizingLines(Canvas canvas, Paint paint, int nextSheetWidth, int nextSheetHeight, int scrollX, int scrollY) {
        int resizingRow = cellGridControl.getResizingRow();
        int resizingColumn = cellGridControl.getResizingColumn();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(DEFAULT_RESIZE_LINE_COLOR);
        PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
        paint.setPathEffect(effects);

        // draw resizing column
        if (resizingColumn != -1) {
            int cellStartX = cellGridControl.getCellStartX(resizingColumn) - scrollX;
            int nextCellstartX = cellGridControl.getCellStartX(resizingColumn + 1) - scrollX;
            int xOffset = cellGridControl.getResizingColumnDelta();
            canvas.drawLine(nextCellstartX-1 + xOffset, 0, nextCellstartX-1 + xOffset, nextSheetHeight, paint);
            canvas.drawLine(cellStartX-1, 0, cellStartX-1, nextSheetHeight, paint);
        }

        // draw resizing row
        if (resizingRow != -1) {
            int cellStartY = cellGridControl.getCellStartY(resizingRow) - scrollY;
            int nextCellstartY = cellGridControl.getCellStartY(resizingRow + 1) - scrollY;
            int yOffset = cellGridControl.getResizingRowDelta();
            canvas.drawLine(0, nextCellstartY-1 + yOffset, nextSheetWidth, nextCellstartY-1 + yOffset, paint);
            canvas.drawLine(0, cellStartY-1, nextSheetWidth, cellStartY-1, paint);
        }

        // The dash is cleared so later drawing with the shared paint is solid; the stroke style
        // and color stay as set here.
        paint.setPathEffect(null);
    }

    /**
     * A side is drawn when its color or its style is non-zero. For left and top, a non-zero color
     * alone is ignored on the first column or row under the scroll position, so only a styled
     * border shows there. When only the style is set, the paint color is 0, which is fully
     * transparent in ARGB. Left and right lines sit at start - 1 and next - 1, so neighbouring
     * cells draw on the same pixel column.
     */
    private void drawCellBorder(Canvas canvas, Paint paint, QSCell2003.BorderColors bordersColors,
            QSCell2003.BorderStyles bordersStyles, int firstRow, int firstCol, int row, int col, int cellStartX, int cellStartY, int nextCellStartX,
            int nextCellStartY) {
        //if border really IS present, or cell styles say there should be border
        
        //left border color is ignored on the first visible column unless a style is set
        if ((bordersColors.getLeftBorderColor() != 0 && col != firstCol) || bordersStyles.leftBorderStyle != 0) {
            paint.setColor(bordersColors.getLeftBorderColor());
            drawCellBorderInternal(canvas, paint, bordersStyles.leftBorderStyle,
                    cellStartX - 1, cellStartY, cellStartX - 1, nextCellStartY - 1, LEFT_BORDER);
        }
        if (bordersColors.getRightBorderColor() != 0 || bordersStyles.rightBorderStyle != 0) {
            paint.setColor(bordersColors.getRightBorderColor());
            drawCellBorderInternal(canvas, paint, bordersStyles.rightBorderStyle,
                    nextCellStartX - 1, cellStartY, nextCellStartX - 1, nextCellStartY - 1, RIGHT_BORDER);
        }
        //top border color is ignored on the first visible row unless a style is set
        if ((bordersColors.getTopBorderColor() != 0 && row != firstRow) || bordersStyles.topBorderStyle != 0) {
            paint.setColor(bordersColors.getTopBorderColor());
            drawCellBorderInternal(canvas, paint, bordersStyles.topBorderStyle,
                    cellStartX, cellStartY - 1, nextCellStartX - 1, cellStartY - 1, TOP_BORDER);
        }
            
        if (bordersColors.getBottomBorderColor() != 0 || bordersStyles.bottomBorderStyle != 0) {
            paint.setColor(bordersColors.getBottomBorderColor());
            drawCellBorderInternal(canvas, paint, bordersStyles.bottomBorderStyle,
                    cellStartX, nextCellStartY - 1, nextCellStartX - 1, nextCellStartY - 1, BOTTOM_BORDER);
        }
    }
    
    /**
     * Every border is drawn as a solid hairline: stroke width 0 gives a one-pixel line whatever
     * the canvas scale. The caller's style, width and path effect are saved first and restored
     * afterwards, so the shared paint leaves this method unchanged apart from its color.
     */
    private void drawCellBorderInternal(Canvas canvas, Paint _paint, short borderStyle,
            int cellStartX, int cellStartY, //start in
            int nextCellStartX, int nextCellStartY, int borderNumber//stop in
    ) {
        final Paint.Style paintStyle = _paint.getStyle();
        final float oldStrokeWidth = _paint.getStrokeWidth();
        final PathEffect pathEffect = _paint.getPathEffect();

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(0f);
        // Clearing the path effect keeps a dash left on the paint from making borders dashed.
        _paint.setPathEffect(null);

        canvas.drawLine(cellStartX, cellStartY, nextCellStartX, nextCellStartY, _paint);

        _paint.setStyle(paintStyle);
        _paint.setStrokeWidth(oldStrokeWidth);
        _paint.setPathEffect(pathEffect);
    }

   /**
    * Fills the cell with its row's color up to next - 1, leaving the grid-line pixels alone; the
    * shared paint stays in FILL style afterwards.
    */
   private void drawEmptyCell(Canvas canvas, Paint paint, int row, int cellStartX, int cellStartY, int nextCellStartX, int nextCellStartY) {
        paint.setColor(cellGridControl.getRowColor(row));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(cellStartX, cellStartY, nextCellStartX - 1, nextCellStartY - 1, paint);
    }

    /**
     * The picture spans from (col1, row1) plus offset (dx1, dy1) to (col2, row2) plus offset (dx2,
     * dy2). XSSF offsets are EMUs, turned into pixels and multiplied by 0.9 times the zoom scale.
     * Other offsets are read as thousandths of the anchor cell's size, multiplied before dividing
     * so integer math keeps precision: dx1 500 in an 80-pixel-wide cell gives 40 pixels.
     */
    private void drawPicture(Canvas canvas, Paint paint, IPicture picture, int scrollX, int scrollY) {
        // picture coordinates
        int picStartCellX = cellGridControl.getCellStartX(picture.getCol1());
        int picStartCellX1 = cellGridControl.getCellStartX(picture.getCol1() + 1);
        int picStartCellWidth = picStartCellX1 - picStartCellX;
        float zoomScale = 0.9f * cellGridControl.getCurrentZoomScale();
        int picStartDx;
        if (picture instanceof XSSFPicture) {
            int xEmus = picture.getDx1();
            picStartDx = (int) (FontHelper.getPixelsFromEMUs(xEmus) * (zoomScale));
        } else {
            picStartDx = picture.getDx1() * (picStartCellWidth) / 1000;
        }
        
        int picStartCellY = cellGridControl.getCellStartY(picture.getRow1());
        int picStartCellY1 = cellGridControl.getCellStartY(picture.getRow1() + 1);
        int picStartCellHeight = picStartCellY1 - picStartCellY;
        int picStartDy;
        if (picture instanceof XSSFPicture) {
            int yEmus = picture.getDy1();
            picStartDy = (int) (FontHelper.getPixelsFromEMUs(yEmus) * (zoomScale));
        } else {
            picStartDy = picture.getDy1() * (picStartCellHeight) / 1000;
        }
        
        int picEndCellX = cellGridControl.getCellStartX(picture.getCol2());
        int picEndCellX1 = cellGridControl.getCellStartX(picture.getCol2() + 1);
        int picEndCellWidth = picEndCellX1 - picEndCellX;
        int picEndDx;
        if (picture instanceof XSSFPicture) {
            int xEmus = picture.getDx2();
            picEndDx = (int) (FontHelper.getPixelsFromEMUs(xEmus) * (zoomScale));
        } else {          
            picEndDx = picture.getDx2() * (picEndCellWidth) / 1000;
        }
        
        int picEndCellY = cellGridControl.getCellStartY(picture.getRow2());
        int picEndCellY1 = cellGridControl.getCellStartY(picture.getRow2() + 1);
        int picEndCellHeight = picEndCellY1 - picEndCellY;
        int picEndDy;
        if (picture instanceof XSSFPicture) {
            int yEmus = picture.getDy2();
            picEndDy = (int) (FontHelper.getPixelsFromEMUs(yEmus) * (zoomScale));
        } else {
            picEndDy = picture.getDy2() * (picEndCellHeight) / 1000;
        }

        int picStartX = picStartCellX + picStartDx - scrollX;
        int picStartY = picStartCellY + picStartDy - scrollY;
        int picEndX = picEndCellX + picEndDx - scrollX;
        int picEndY = picEndCellY + picEndDy - scrollY;
        // Drawing is skipped when the end is not strictly right of and below the start, or when
        // the rectangle lies wholly outside the control.
        if (!isCorrectPictureCoordinate(picStartX, picStartY, picEndX, picEndY)
                || isPictureOutOfScreen(picStartX, picStartY, picEndX, picEndY)) {
            return;
        }

        Bitmap scaledPicture;

        // On a cache miss the bitmap is scaled to the picture's unscrolled width in sheet pixels.
        // canvas.drawBitmap with a null source then stretches the whole bitmap into the current
        // screen rectangle.
        int pictureHash = picture.hashCode();
        if (pictures.containsKey(pictureHash)) {
            scaledPicture = pictures.get(pictureHash);
        } else {
            scaledPicture = ImageUtil.getScaledBitmap(picture.getData(), null, null,
                    picEndCellX + picEndDx - (picStartCellX + picStartDx), 1.0f);
            pictures.put(pictureHash, scaledPicture);
        }

        // A null scaling result is stored in the cache too, so that picture is also skipped on
        // later draws.
        if (scaledPicture != null) {
            Rect drawingSrc = new Rect(picStartX, picStartY, picEndX, picEndY);
            canvas.drawBitmap(scaledPicture, null, drawingSrc, paint);
        }

    }

    private boolean isCorrectPictureCoordinate(int x1, int y1, int x2, int y2) {
        return x1 < x2 && y1 < y2;
    }

    /**
     * A rectangle that only touches an edge counts as on screen: x1 equal to the width or x2 equal
     * to 0 still draws.
     */
    private boolean isPictureOutOfScreen(int x1, int y1, int x2, int y2) {
        return x1 > cellGridControl.getWidth() 
            || x2 < 0
            || y1 > cellGridControl.getHeight() 
            || y2 < 0;
    }

    /**
     * Bounds end at next - 1 so the fill leaves the grid-line pixels free; alpha is forced to 255
     * so the drawable paints opaque.
     */
    private void drawCell(Canvas canvas, Drawable drawable, int startX, int startY, int nextCellStartX, int nextCellStartY) {
        drawable.setBounds(startX, startY, nextCellStartX - 1, nextCellStartY - 1);
        drawable.setAlpha(255);
        drawable.draw(canvas);
    }

    /**
     * Top and left lines lie on the cell's first pixel and bottom and right on next - 2, one pixel
     * inside the grid line, so the outline stays inside the cell. Only the color is set, so the
     * paint's style and width are whatever earlier steps left.
     */
    private void drawSelectedCellBorder(Canvas canvas, Paint borderPaint, int cellStartX, int cellStartY, int nextCellStartX, int nextCellStartY) {
        borderPaint.setColor(0xff000000);
        //draw top selection line
        canvas.drawLine(cellStartX, cellStartY,
                nextCellStartX - 1, cellStartY, borderPaint);
        //draw bottom selection line
        canvas.drawLine(cellStartX, nextCellStartY - 2,            
                nextCellStartX - 2, nextCellStartY - 2, borderPaint);
        //draw right selection line
        canvas.drawLine(nextCellStartX - 2, cellStartY,
                nextCellStartX - 2, nextCellStartY - 1, borderPaint);
        //draw left selection line
        canvas.drawLine(cellStartX, cellStartY,            
                cellStartX, nextCellStartY - 1, borderPaint);
    }

    /**
     * Every drawing method reads through this control, so it must be set before drawCellGrid runs.
     */
    public void setCellGridControl(QSCellGridControl cellGridControl) {
        this.cellGridControl = cellGridControl;
    }
}
