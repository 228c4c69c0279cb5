/*
 * Keyboard and touch navigation for a spreadsheet cell grid. It turns D-pad keys, taps, drags and
 * flings into selection changes and scroll offsets, and stores them on the DocAdapter held by the
 * owning QSSheetGridControl. Key presses go through processKeyEvent, which steps the selection one
 * cell at a time. While the selection sits in a merged block, the processMergedCellAction methods
 * use lastDirection and the last non-merged cell to step back out. Touch events feed a
 * VelocityTracker: drags are snapped to one axis by angle, fast releases start a Scroller fling
 * stepped by a Timer, and short taps select the cell under the finger. Each scroll change rebuilds
 * the visible-cell set and invalidates the sheet view. The header controls must be set before any
 * size query, and onKey does nothing until initSheetData has marked the adapter completely inited.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.qo.logger.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.ssf.IPicture;
import org.apache.poi.ssf.ISheet;

/**
 * Control to work with Sheet grid.
 * Responsible for cell grid navigation
 */
public class QSCellGridControl implements View.OnKeyListener, QSBarControl.BarActionsListener {


    /** Interval used by timer for fling motions, milliseconds */
    private static final int FLING_SCROLL_INTERVAL = 100;
    /** Touch moves shorter than this are handled as a tap, pixels */
    private static final int MINIMUM_TOUCHMOVE_X = 10;
    /** Touch moves shorter than this are handled as a tap, pixels */
    private static final int MINIMUM_TOUCHMOVE_Y = 10;
    /** Tolerance for angle to handle finger move correctly, 0-90 degrees. It used for disambiguation between pan and scroll operation */
    public static final int ANGLE_TOLERANCE = 34;
    /**
     * Direction codes kept in lastDirection. The values are distinct powers of two, but the shown
     * code only compares them for equality.
     */
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = 2;
    public static final int UP_DIRECTION = 4;
    public static final int DOWN_DIRECTION = 8;
    public static final int UNKNOWN_DIRECTION = 16;
    /**
     * Extra pixels that calcMaxScroll adds past the last column and row, so the grid can scroll
     * slightly beyond the final cell.
     */
    private static final int GRID_MARGIN = 20;
    /** Current sheet max horizontal scroll offset, pixels */
    private int maxScrollX;
    /** Current sheet max vertical scroll offset, pixels */
    private int maxScrollY;
    /**
     * Direction of the last move that settled on a cell. Taps set it to LEFT_DIRECTION. The
     * merged-cell handlers switch on it to pick the exit from a block.
     */
    private int lastDirection;
    /**
     * Row and column of the last selected cell outside any merged block. They are recorded when
     * the selection enters a block and serve as the anchor for leaving it.
     */
    private int prevNotMergedCol;
    private int prevNotMergedRow;
    /**
     * True while the selection is a merged block. Arrow keys then go through the
     * processMergedCellAction methods instead of a plain one-cell step.
     */
    private boolean inMergeCells = false;
    /**
     * Runs fling steps. A cancelled java.util.Timer cannot schedule again, so it is replaced with
     * a new Timer each time a fling ends.
     */
    private Timer flingTimer = new Timer();
    private QSCellGridView cellGridView;
    /** DrawableCellsHolder to store cached cell drawables */
    private DrawableCellsHolder drawableCellsHolder;
    /**
     * Reported by isActiveCellRedrawMode. It is set true on key presses and taps, and false on
     * drags and releases that start a fling.
     */
    private boolean activeCellRedrawMode = true;
    /**
     * Produces fling positions bounded by 0..maxScrollX and 0..maxScrollY. It is aborted when a
     * new touch starts.
     */
    public Scroller mScroller;
    /** Last X scroll offset, px */
    private int scrollX;
    /** Last Y scroll offset, px */
    private int scrollY;
    /** Last X motion event coordinate, px */
    private float mLastMotionX;
    /** Last Y motion event coordinate, px */
    private float mLastMotionY;
    /**
     * Press and release positions in view pixels, compared in touchUp to tell a tap from a drag.
     */
    private int touchUpX;
    private int touchUpY;
    private int touchDownX;
    private int touchDownY;
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP. Between those points it
     * stays non-null.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Rebuilt by recalculateVisibleCells after every scroll change. A merged cell is recorded
     * under its block's main cell coordinate.
     */
    private HashSet<CellCoordinate> visibleCellCoordinates = new HashSet<CellCoordinate>();
    private QSSheetGridControl sheetGridControl;
    private QSHeaderControl rowHeaderControl;
    private QSHeaderControl columnHeaderControl;
    public QSBarControl barControl;
    private SheetGridActionsListener sheetGridActionsListener;


    /**
     * Keeps the owning sheet control, which supplies the adapter, the view size, focus and
     * invalidation.
     */
    public QSCellGridControl(QSSheetGridControl sheetGridControl, final Context context) {
        this.sheetGridControl = sheetGridControl;
        init(context);
    }

    /**
     * Creates the cell view linked back to this control, the drawable cache and the scroller. The
     * constructor calls it before any other method can run.
     */
    protected void init(final Context context) {
        cellGridView = new QSCellGridView();
        cellGridView.setCellGridControl(this);
        drawableCellsHolder = new DrawableCellsHolder();
        mScroller = new Scroller(context);
    }

    /**
     * Method initialize sheet data for current sheet.
     */
    public void initSheetData() {
        // The adapter gets the full control size, headers included, before it adds cells to fit
        // the screen. The drawable cache is emptied before the adapter is flagged completely
        // inited, and that flag is what lets onKey and other callers proceed.
        getDocAdapter().setAvailableWidth(getWidth());
        getDocAdapter().setAvailableHeight(getHeight());
        getDocAdapter().addCellsToFitScreen();
        drawableCellsHolder.removeAllCellDrawables();
        getDocAdapter().setCompletelyInited(true);
    }

    /**
     * Initialize scroll offsets
     */
    public void initScroll() {
        // The maxima must exist first, because checkAndScrollScreenForSelection clamps the scroll
        // position against them.
        calcMaxScroll();
        int selCol = getDocAdapter().getSelectedColumn();
        int selRow = getDocAdapter().getSelectedRow();
        checkAndScrollScreenForSelection(selRow, selCol);
    }

    /**
     * Calculate max scrollX and scrollY offsets. Header control widths and heights together with grid margins took into account because grid
     * control should not scroll till end of header width
     */
    public void calcMaxScroll() {
        // An empty sheet is treated as having column 0 and row 0, so the index never goes
        // negative.
        int maxCol = getDocAdapter().getTotalColumnCount() > 0 ? getDocAdapter().getTotalColumnCount() - 1 : 0;
        int maxRow = getDocAdapter().getTotalRowCount() > 0 ? getDocAdapter().getTotalRowCount() - 1 : 0;
        // Scroll range is the far edge of the last cell plus the margin, minus the visible grid
        // size. Example: last column starts at 2000 and is 100 wide, grid width 800, so maxScrollX
        // = 2000 - 800 + 100 + 20 = 1320.
        maxScrollX = getDocAdapter().getCellStartX(maxCol) - getSheetGridWidth() + getDocAdapter().getCell(0, maxCol).getWidth() + GRID_MARGIN;
        maxScrollY = getDocAdapter().getCellStartY(maxRow) - getSheetGridHeight() + getDocAdapter().getCell(maxRow, 0).getHeight() + GRID_MARGIN;
        // When the whole sheet fits inside the grid the difference is negative, so it is clamped
        // to 0 and no scrolling is possible.
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
    }

    /**
     * The adapter is not cached here. It is read from sheetGridControl on every call, so it
     * follows whichever adapter that control currently holds.
     */
    public DocAdapter getDocAdapter() {
        return sheetGridControl.getDocAdapter();
    }

    /**
     * Only the drawable cache receives the new adapter. Getters still read it from
     * sheetGridControl, and the bar is refreshed from that.
     */
    public void setDocAdapter(DocAdapter docAdapter) {
        if (drawableCellsHolder != null) {
            drawableCellsHolder.setDocAdapter(docAdapter);
        }
        updateBarControl();
    }

    public int getSheetGridWidth() {
        // Grid width excludes the row header, so rowHeaderControl must be set before this is
        // called. getSheetGridHeight likewise needs columnHeaderControl.
        return getWidth() - rowHeaderControl.getWidth();
    }

    public int getSheetGridHeight() {
        return (getHeight() - columnHeaderControl.getHeight());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Focus is requested even when the key is then ignored. Returning false for an uninited
        // sheet leaves the key unhandled.
        requestFocus();
        if (isSheetNotInited()) {
            return false;
        }
        if (getDocAdapter().getTotalRowCount() == getDocAdapter().getSelectedRow() + 1) {
            Log.debug("TESTPOINT: LAST_ROW_REACHED");
        }

        int action = event.getAction();

        return processKeyEvent(keyCode, action, event);
    }

    /**
     * Returns true for consumed events, including arrow moves stopped at the sheet edge and
     * printing keys. Returns false for ACTION_UP and for non-printing keys other than the four
     * arrows. A move that succeeds updates the adapter selection, scrolls it into view, redraws
     * the grid and refreshes the bar.
     */
    public boolean processKeyEvent(int keyCode, int action, KeyEvent event) {
        int maxCol = getDocAdapter().getTotalColumnCount() - 1;
        int maxRow = getDocAdapter().getTotalRowCount() - 1;
        int selCol = getDocAdapter().getSelectedColumn();
        int selRow = getDocAdapter().getSelectedRow();
        int prevSelCol = selCol;
        int prevSelRow = selRow;
        // Bounds for the whole sheet, used to accept or reject the exit cell proposed by the
        // merged-cell handlers.
        CellRange availableCellRange = new CellRange(0, 0, maxRow, maxCol);

        boolean redrawGrid = false;
        switch (action) {
            case KeyEvent.ACTION_DOWN:
            case KeyEvent.ACTION_MULTIPLE:
                activeCellRedrawMode = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Listeners are told before the move is resolved, so they fire even when
                        // the move is then rejected at an edge.
                        notifyActiveCellChangedListeners();
                        // A plain one-cell step is taken unless the selection is in a merged
                        // block. Otherwise the proposed exit cell is accepted only if it lies
                        // inside the sheet and is not itself merged. When it is rejected, the
                        // selection and inMergeCells stay as they were.
                        if (!inMergeCells || !getDocAdapter().hasMergedCells()) {

                            selCol--;
                            lastDirection = LEFT_DIRECTION;
                        } else {
                            CellCoordinate cellCoordinate = processMergedCellActionLeft(selRow, selCol, prevSelCol, 0);

                            if (availableCellRange.isRangeContainCell(cellCoordinate) && !getDocAdapter().isMergeCell(cellCoordinate)) {
                                selRow = cellCoordinate.getRow();
                                selCol = cellCoordinate.getCol();
                                inMergeCells = false;
                                lastDirection = LEFT_DIRECTION;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        notifyActiveCellChangedListeners();
                        if (!inMergeCells || !getDocAdapter().hasMergedCells()) {
                            selCol++;
                            lastDirection = RIGHT_DIRECTION;
                        } else {
                            CellCoordinate cellCoordinate = processMergedCellActionRight(selRow, selCol, prevSelCol, maxCol);

                            if (availableCellRange.isRangeContainCell(cellCoordinate) && !getDocAdapter().isMergeCell(cellCoordinate)) {
                                selRow = cellCoordinate.getRow();
                                selCol = cellCoordinate.getCol();
                                inMergeCells = false;
                                lastDirection = RIGHT_DIRECTION;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        notifyActiveCellChangedListeners();
                        if (!inMergeCells || !getDocAdapter().hasMergedCells()) {
                            selRow--;
                            lastDirection = UP_DIRECTION;
                        } else {
                            CellCoordinate cellCoordinate = processMergedCellActionUp(selRow, prevSelRow, 0, selCol);

                            if (availableCellRange.isRangeContainCell(cellCoordinate) && !getDocAdapter().isMergeCell(cellCoordinate)) {
                                selRow = cellCoordinate.getRow();
                                selCol = cellCoordinate.getCol();
                                inMergeCells = false;
                                lastDirection = UP_DIRECTION;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        notifyActiveCellChangedListeners();
                        if (!inMergeCells || !getDocAdapter().hasMergedCells()) {
                            selRow++;
                            lastDirection = DOWN_DIRECTION;
                        } else {
                            CellCoordinate cellCoordinate = processMergedCellActionDown(selRow, prevSelRow, maxRow, selCol);

                            if (availableCellRange.isRangeContainCell(cellCoordinate) && !getDocAdapter().isMergeCell(cellCoordinate)) {
                                selRow = cellCoordinate.getRow();
                                selCol = cellCoordinate.getCol();
                                inMergeCells = false;
                                lastDirection = DOWN_DIRECTION;
                            }
                        }
                        break;
                    default:
                        // A printing key is turned into its character and handed to the bar
                        // control, which takes focus. No grid movement happens.
                        if (event.isPrintingKey()) {
                            String key = new String(Character.toChars(event.getUnicodeChar()));
                            updateBar(key);
                            return true;
                        } else {
                            return redrawGrid;
                        }
                }
                break;
            // Key releases are reported unhandled, since redrawGrid is still false here.
            case KeyEvent.ACTION_UP:
                return redrawGrid;
            default:
                break;
        }

        // A step past any sheet edge leaves the stored selection unchanged and consumes the key.
        if (selCol < 0 || selRow < 0 || selCol > maxCol || selRow > maxRow) {
            if (selCol < 0) {
                selCol = 0;
                selRow = prevNotMergedRow;
            }
            if (selRow < 0) {
                selCol = prevNotMergedCol;
                selRow = 0;
            }
            if (selCol > maxCol) {
                selRow = prevNotMergedRow;
            }
            if (selRow > maxRow) {
                selCol = prevNotMergedCol;
            }
            return true;
        } else {
            // Landing on a merged cell enters merge mode. The anchor is overwritten only when the
            // previous cell was not merged, so moves inside blocks keep the original entry point.
            // mainRow is read before selCol is replaced, because both lookups need the original
            // coordinates.
            if (getDocAdapter().hasMergedCells() && getDocAdapter().isMergeCell(selRow, selCol)) {
                inMergeCells = true;
                if (!getDocAdapter().isMergeCell(prevSelRow, prevSelCol)) {
                    this.prevNotMergedCol = prevSelCol;
                    this.prevNotMergedRow = prevSelRow;
                }
                int mainRow = getDocAdapter().getMainMergedCellRowIndex(selRow, selCol);
                selCol = getDocAdapter().getMainMergedCellColumnIndex(selRow, selCol);
                selRow = mainRow;
            }
        }
        // A move that resolves to the same cell (for example a rejected merged exit) is consumed
        // without redraw or scrolling.
        if (selRow == prevSelRow && selCol == prevSelCol) {
            return true;
        }
        // The new selection is stored before scrolling, because the scroll and the bar refresh
        // read it from the adapter.
        getDocAdapter().setSelectedColumn(selCol);
        getDocAdapter().setSelectedRow(selRow);
        checkAndScrollScreenForSelection(selRow, selCol);
        redrawGrid = true;
        if (redrawGrid) {
            invalidate();
        }
        updateBarControl();
        return true;
    }

    /**
     * Proposes the cell reached by pressing left from a merged block, chosen by lastDirection.
     * LEFT: scan left along the anchor row, falling back to prevSelCol if every cell to minCol is
     * merged. RIGHT: return to the anchor. UP or DOWN: one row from the anchor, one column left of
     * the block's main column on that row. Example: anchor (8,3), moved up into a block whose main
     * column is 2, so left proposes (7,1). Both components pass through Math.abs, so -1 becomes 1.
     */
    public CellCoordinate processMergedCellActionLeft(int selRow, int selCol, int prevSelCol, int minCol) {
        switch (lastDirection) {
            case LEFT_DIRECTION: {
                // The scan runs on the anchor row, starting from the block's column and stopping
                // at the first unmerged cell.
                selRow = prevNotMergedRow;

                boolean selectOutMergeCells = false;
                while (selCol > minCol) {
                    selCol--;
                    if (!getDocAdapter().isMergeCell(selRow, selCol)) {
                        selectOutMergeCells = true;
                        break;
                    }
                }
                if (!selectOutMergeCells) {
                    selCol = prevSelCol;
                }
                break;
            }
            case RIGHT_DIRECTION:
                selCol = prevNotMergedCol;
                selRow = prevNotMergedRow;
                break;
            case UP_DIRECTION:
                selRow = prevNotMergedRow - 1;
                selCol = getDocAdapter().getMainMergedCellColumnIndex(selRow, prevNotMergedCol) - 1;
                break;
            case DOWN_DIRECTION:
                selRow = prevNotMergedRow + 1;
                selCol = getDocAdapter().getMainMergedCellColumnIndex(selRow, prevNotMergedCol) - 1;
                break;
        }
        return new CellCoordinate(Math.abs(selRow), Math.abs(selCol));
    }

    /**
     * Mirror of the left case. The RIGHT scan is bounded by maxCol, and the UP or DOWN cases use
     * the block's end column plus one. Example: anchor (5,3), moved down into a block whose end
     * column at row 6 is 4, so right proposes (6,5).
     */
    public CellCoordinate processMergedCellActionRight(int selRow, int selCol, int prevSelCol, int maxCol) {
        switch (lastDirection) {
            case LEFT_DIRECTION:
                selCol = prevNotMergedCol;
                selRow = prevNotMergedRow;
                break;
            case RIGHT_DIRECTION: {
                selRow = prevNotMergedRow;

                boolean selectOutMergeCells = false;
                while (selCol < maxCol) {
                    selCol++;
                    if (!getDocAdapter().isMergeCell(selRow, selCol)) {
                        selectOutMergeCells = true;
                        break;
                    }
                }
                if (!selectOutMergeCells) {
                    selCol = prevSelCol;
                }
                break;
            }
            case UP_DIRECTION:
                selRow = prevNotMergedRow - 1;
                selCol = getDocAdapter().getEndMergedCellColumnIndex(selRow, prevNotMergedCol) + 1;
                break;
            case DOWN_DIRECTION:
                selRow = prevNotMergedRow + 1;
                selCol = getDocAdapter().getEndMergedCellColumnIndex(selRow, prevNotMergedCol) + 1;
                break;
        }
        return new CellCoordinate(Math.abs(selRow), Math.abs(selCol));
    }

    /**
     * Proposes the cell reached by pressing up from a merged block. LEFT or RIGHT: the column next
     * to the anchor, one row above the main row found at that column. UP: scan upward from the
     * current row in the current column and keep prevSelRow if nothing unmerged is found, then use
     * the anchor column. DOWN: return to the anchor.
     */
    public CellCoordinate processMergedCellActionUp(int selRow, int prevSelRow, int minRow, int selCol) {
        switch (lastDirection) {
            case LEFT_DIRECTION:
                selRow = getDocAdapter().getMainMergedCellRowIndex(prevNotMergedRow, prevNotMergedCol - 1) - 1;
                selCol = prevNotMergedCol - 1;
                break;
            case RIGHT_DIRECTION:
                selRow = getDocAdapter().getMainMergedCellRowIndex(prevNotMergedRow, prevNotMergedCol + 1) - 1;
                selCol = prevNotMergedCol + 1;
                break;
            case UP_DIRECTION: {
                boolean selectOutMergeCells = false;
                // The test uses the block's column, while the returned column is the anchor's. The
                // two differ when the block was entered from the side.
                while (selRow > minRow) {
                    selRow--;
                    if (!getDocAdapter().isMergeCell(selRow, selCol)) {
                        selectOutMergeCells = true;
                        break;
                    }
                }
                if (!selectOutMergeCells) {
                    selRow = prevSelRow;
                }
                selCol = prevNotMergedCol;
                break;
            }
            case DOWN_DIRECTION:
                selCol = prevNotMergedCol;
                selRow = prevNotMergedRow;
                break;

        }
        return new CellCoordinate(Math.abs(selRow), Math.abs(selCol));
    }

    /**
     * Mirror of the up case. LEFT or RIGHT use the end row plus one at the neighbouring column,
     * the DOWN scan is bounded by maxRow, and UP returns to the anchor.
     */
    public CellCoordinate processMergedCellActionDown(int selRow, int prevSelRow, int maxRow, int selCol) {
        switch (lastDirection) {

            case LEFT_DIRECTION:
                selRow = getDocAdapter().getEndMergedCellRowIndex(prevNotMergedRow, prevNotMergedCol - 1) + 1;
                selCol = prevNotMergedCol - 1;
                break;
            case RIGHT_DIRECTION:
                selRow = getDocAdapter().getEndMergedCellRowIndex(prevNotMergedRow, prevNotMergedCol + 1) + 1;
                selCol = prevNotMergedCol + 1;
                break;
            case UP_DIRECTION:
                selCol = prevNotMergedCol;
                selRow = prevNotMergedRow;
                break;
            case DOWN_DIRECTION: {

                boolean selectOutMergeCells = false;
                while (selRow < maxRow) {
                    selRow++;
                    if (!getDocAdapter().isMergeCell(selRow, selCol)) {
                        selectOutMergeCells = true;
                        break;
                    }
                }
                if (!selectOutMergeCells) {
                    selRow = prevSelRow;
                }
                selCol = prevNotMergedCol;
                break;
            }

        }
        return new CellCoordinate(Math.abs(selRow), Math.abs(selCol));
    }

    /**
     * Writes the new text into the cell, then has the workbook's recalculation strategy clear
     * sparse cells for the active sheet, given the drawable cache. The whole sheet view is then
     * invalidated.
     */
    public void updateCellValue(int cellRow, int cellColumn, String newText) {
        getDocAdapter().getCell(cellRow, cellColumn).updateText(newText);
        int sheetIndex = getDocAdapter().getActiveSheetIndex();
        String activeSheetName = getDocAdapter().getWorkbook().getSheetName(sheetIndex);
        getDocAdapter().getWorkbook().getCellsRecalculationStrategy().clearSparseCells(activeSheetName, drawableCellsHolder);
        sheetGridControl.invalidate();
    }

    @Override
    public void onBarTextChanged(int selectedCellRow, int selectedCellColumn, String selectedCellFormula) {
        updateCellValue(selectedCellRow, selectedCellColumn, selectedCellFormula);
    }

    public void notifyActiveCellChangedListeners() {
        if (sheetGridActionsListener != null) {
            sheetGridActionsListener.activeCellChanged();
        }
    }


    /**
     * Checks if selected cell is on screen and scrolls screen if it is not
     */
    public void checkAndScrollScreenForSelection(int selRow, int selCol) {
        int newScrollX = getDocAdapter().getCellStartX(selCol);
        int cellStartY = getDocAdapter().getCellStartY(selRow);
        // The row's last pixel is one before the next row's start, so this needs a start position
        // for selRow + 1.
        int cellEndY = getDocAdapter().getCellStartY(selRow + 1) - 1;
        getSheetGridWidth();
        int reqHeight = getSheetGridHeight();

        scrollX = newScrollX;

        if (cellStartY < scrollY) {
            scrollY = cellStartY;
        }
        if (cellEndY > scrollY + reqHeight) {
            scrollY -= scrollY + reqHeight - cellEndY;
        }

        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        if (scrollY > maxScrollY) {
            scrollY = maxScrollY;
        }
        // Scroll offsets are published to the adapter before the visible cells are rebuilt,
        // because the rebuild reads scroll state.
        getDocAdapter().setScrollX(scrollX);
        getDocAdapter().setScrollY(scrollY);
        recalculateVisibleCells();
    }

    /**
     * Every event is added to the velocity tracker before dispatch, so touchMove and touchUp see
     * current velocities. ACTION_CANCEL neither scrolls nor recycles the tracker.
     */
    public void onTouchEvent(final MotionEvent aEvent) {
        int lAction = aEvent.getAction();
        float lX = aEvent.getX();
        float lY = aEvent.getY();

        addMotionEventToVelocityTracker(aEvent);
        switch (lAction) {
            case MotionEvent.ACTION_DOWN:
                touchDown(lX, lY);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(lX, lY);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(lX, lY);
                deinitVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
    }

    /**
     * Creates if necessary new velocity tracker and sets motion event to it
     *
     * @param aEvent is motion event to be added to velocity tracker
     */
    private void addMotionEventToVelocityTracker(final MotionEvent aEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(aEvent);
    }

    private void touchDown(final float aX, final float aY) {
        touchDownX = (int) aX;
        touchDownY = (int) aY;
        // A new touch stops any running fling so the finger takes over at the current scroller
        // position.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mLastMotionX = aX;
        mLastMotionY = aY;
    }

    public void updateBarControl() {
        if (barControl != null) {
            barControl.updateSelectedCellFormula(getSelectedCellFormula());
        }
    }

    /**
     * Each axis is frozen at its last value when its velocity is too slow or the drag lies within
     * ANGLE_TOLERANCE of the other axis. This locks a mostly-vertical drag to vertical scrolling
     * and vice versa. The delta is last minus new, so content follows the finger: last X 300, now
     * 280 gives deltaX 20 and scrollX grows by 20.
     */
    private void touchMove(final float aX, final float aY) {
        float lMotionX = calcCorrectMoveMotionX(mVelocityTracker, aX);
        float lMotionY = calcCorrectMoveMotionY(mVelocityTracker, aY);
        int lDeltaX = (int) (mLastMotionX - lMotionX);
        int lDeltaY = (int) (mLastMotionY - lMotionY);

        mLastMotionX = lMotionX;
        mLastMotionY = lMotionY;

        scrollSheetBy(lDeltaX, lDeltaY);
    }

    /**
     * Velocities are computed in pixels per second. A fling needs both axes above the platform's
     * minimum fling velocity. The velocities are negated because scrolling moves opposite to the
     * finger.
     */
    private void touchUp(final float aX, final float aY) {
        touchUpX = (int) aX;
        touchUpY = (int) aY;

        int lInitialVelocityX;
        int lInitialVelocityY;

        final VelocityTracker lVelocityTracker = mVelocityTracker;
        lVelocityTracker.computeCurrentVelocity(1000);
        lInitialVelocityX = (int) lVelocityTracker.getXVelocity();
        lInitialVelocityY = (int) lVelocityTracker.getYVelocity();
        activeCellRedrawMode = false;

        if (Math.abs(lInitialVelocityX) > ViewConfiguration.getMinimumFlingVelocity() &&
                Math.abs(lInitialVelocityY) > ViewConfiguration.getMinimumFlingVelocity()) {
            fling(-lInitialVelocityX, -lInitialVelocityY);
            // Every 100 ms after an initial 100 ms delay, the timer thread posts a step to the
            // view's thread. The step applies the scroller's current position as a delta from the
            // current scroll. When the scroller reports it is done, the timer is cancelled and
            // replaced.
            flingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (cellGridView != null) {
                        sheetGridControl.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mScroller.computeScrollOffset()) {
                                    scrollSheetBy(mScroller.getCurrX() - scrollX, mScroller.getCurrY() - scrollY);
                                } else {
                                    flingTimer.cancel();
                                    flingTimer = new Timer();
                                }
                            }
                        });
                    }
                }
            }, FLING_SCROLL_INTERVAL, FLING_SCROLL_INTERVAL);
        } else if (Math.abs(touchDownX - touchUpX) < MINIMUM_TOUCHMOVE_X && Math.abs(touchDownY - touchUpY) < MINIMUM_TOUCHMOVE_Y) {
            // new selection
            int selRow = getDocAdapter().getRowByY((int) (scrollY + aY));
            // A release within 10 px of the press on both axes is a tap. View coordinates plus
            // scroll offsets give sheet pixels, which the adapter maps to a row and column.
            int selCol = getDocAdapter().getColumnByX((int) (scrollX + aX));
            // A tapped merged cell snaps to its block's main cell, the same way key navigation
            // does.
            if (getDocAdapter().hasMergedCells() && getDocAdapter().isMergeCell(selRow, selCol)) {
                int mainRow = getDocAdapter().getMainMergedCellRowIndex(selRow, selCol);
                selCol = getDocAdapter().getMainMergedCellColumnIndex(selRow, selCol);
                selRow = mainRow;
                // The tap is treated as an entry from the cell right of the merged block on its
                // main row, so the processMergedCellAction methods can leave the block in any
                // direction.
                prevNotMergedCol = getDocAdapter().getEndMergedCellColumnIndex(selRow, selCol) + 1;
                prevNotMergedRow = selRow;
                lastDirection = LEFT_DIRECTION;
                inMergeCells = true;
            } else {
                // A plain cell clears merge mode, so the next arrow key takes a normal one-cell
                // step.
                inMergeCells = false;
            }
            // Unlike key moves, a tap does not call checkAndScrollScreenForSelection. The scroll
            // position is left where it is.
            getDocAdapter().setSelectedRow(selRow);
            getDocAdapter().setSelectedColumn(selCol);
            notifyActiveCellChangedListeners();
            invalidate();
            updateBarControl();
            activeCellRedrawMode = true;
        } else {
            // A drag that is neither tap nor fling just turns off active-cell redraw mode.
            activeCellRedrawMode = false;
        }


        // Recorded from the scroll position at release time. When a fling has just started, this
        // is its starting point, not where it will stop.
        int fvCol = getDocAdapter().getColumnByX(scrollX);
        int fvRow = getDocAdapter().getRowByY(scrollY);
        getDocAdapter().setFirstVisibleCellColumn(fvCol);
        getDocAdapter().setFirstVisibleCellRow(fvRow);

    }

    /**
     * The vertical deflection angle is asin(|vx| / |v|). Example: vx 300, vy 600 gives |v| about
     * 670.8 and an angle of about 26.6 degrees, which is within 34, so X is held at mLastMotionX.
     * The speed test comes first and short-circuits, so a zero velocity never reaches the angle.
     */
    public float calcCorrectMoveMotionX(VelocityTracker velocityTracker, float aX) {
        float lMotionX = aX;
        velocityTracker.computeCurrentVelocity(1000);

        int lInitialVelocityX = (int) velocityTracker.getXVelocity();
        int lInitialVelocityY = (int) velocityTracker.getYVelocity();

        if (Math.abs(lInitialVelocityX) < ViewConfiguration.getMinimumFlingVelocity() ||
                getVerticalDeflectionAngle(lInitialVelocityX, lInitialVelocityY) <= ANGLE_TOLERANCE) {
            lMotionX = mLastMotionX;
        }
        return lMotionX;
    }

    /**
     * Mirror of the X case, using the angle from the horizontal axis to decide whether Y is held.
     */
    public float calcCorrectMoveMotionY(VelocityTracker velocityTracker, float aY) {
        float lMotionY = aY;
        velocityTracker.computeCurrentVelocity(1000);
        int lInitialVelocityX = (int) velocityTracker.getXVelocity();
        int lInitialVelocityY = (int) velocityTracker.getYVelocity();
        if (Math.abs(lInitialVelocityY) < ViewConfiguration.getMinimumFlingVelocity() ||
                getHorizontalDeflectionAngle(lInitialVelocityX, lInitialVelocityY) <= ANGLE_TOLERANCE) {
            lMotionY = mLastMotionY;
        }
        return lMotionY;
    }


    private void deinitVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Performs flick motion of the view content using rules for fling motion
     *
     * @param velocityX initial horizontal velocity
     * @param velocityY initial vertical velocity
     */
    private void fling(int velocityX, int velocityY) {
        // X is filtered first, and the filtered X feeds the Y test, so at most one axis is zeroed.
        // Example: vx -2000, vy -500: the angle from vertical is about 76 degrees, so X is kept;
        // the angle from horizontal is about 14 degrees, so Y is zeroed and the fling is purely
        // horizontal.
        velocityX = updateVelocityXUsingAngleTolerance(velocityX, velocityY);
        velocityY = updateVelocityYUsingAngleTolerance(velocityX, velocityY);
        mScroller.fling(scrollX, scrollY, velocityX, velocityY, 0, maxScrollX, 0, maxScrollY);
    }

    private int updateVelocityXUsingAngleTolerance(final int aVelX, final int aVelY) {
        int lVelX = aVelX;
        if (getVerticalDeflectionAngle(lVelX, aVelY) <= ANGLE_TOLERANCE) {
            lVelX = 0;
        }
        return lVelX;
    }

    private int updateVelocityYUsingAngleTolerance(final int aVelX, final int aVelY) {
        int lVelY = aVelY;
        if (getHorizontalDeflectionAngle(aVelX, lVelY) <= ANGLE_TOLERANCE) {
            lVelY = 0;
        }
        return lVelY;
    }

    /**
     * Angle between the velocity vector and the horizontal axis, 0 to 90 degrees. A (0,0) vector
     * gives NaN from 0/0, and NaN <= ANGLE_TOLERANCE is false, so nothing would be zeroed.
     */
    private double getHorizontalDeflectionAngle(final int aX, final int aY) {
        double lResult;
        double lRadianAngle;
        lRadianAngle = Math.asin(Math.abs(aY) / Math.sqrt(aX * aX + aY * aY));
        lResult = Math.toDegrees(lRadianAngle);
        return lResult;
    }

    private double getVerticalDeflectionAngle(final int aX, final int aY) {
        double lResult;
        double lRadianAngle;
        lRadianAngle = Math.asin(Math.abs(aX) / Math.sqrt(aX * aX + aY * aY));
        lResult = Math.toDegrees(lRadianAngle);
        return lResult;
    }

    /**
     * Scrolls view by specified offset checking and correcting scroll range if necessary
     *
     * @param aX is horizontal requested scroll offset relative to current horizontal scroll position in pixels
     * @param aY is vertical requested scroll offset relative to current vertical scroll position in pixels
     */
    private void scrollSheetBy(final int aX, final int aY) {
        boolean lRedrawGrid = false;

        scrollX += aX;
        scrollY += aY;

        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        if (scrollY > maxScrollY) {
            scrollY = maxScrollY;
        }

        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        getDocAdapter().setScrollX(scrollX);
        getDocAdapter().setScrollY(scrollY);
        if (Math.abs(aX) > 1 || Math.abs(aY) > 1) {
            lRedrawGrid = true;
        }
        if (lRedrawGrid) {
            recalculateVisibleCells();
            invalidate();
        }
    }


    public void setRowHeaderControl(QSHeaderControl rowHeaderControl) {
        this.rowHeaderControl = rowHeaderControl;
    }

    public void setColumnHeaderControl(QSHeaderControl columnHeaderControl) {
        this.columnHeaderControl = columnHeaderControl;
    }

    public void setBarControl(QSBarControl barControl) {
        this.barControl = barControl;

    }

    /**
     * Returns the selected cell's text, or an empty string when no adapter is present.
     */
    public String getSelectedCellFormula() {
        String selectedCellFormula = "";
        if (getDocAdapter() != null) {
            int selectedCellColumn;
            int selectedCellRow;
            selectedCellColumn = getDocAdapter().getSelectedColumn();
            selectedCellRow = getDocAdapter().getSelectedRow();
            selectedCellFormula = getDocAdapter().getCell(selectedCellRow, selectedCellColumn).getText();
        }
        return selectedCellFormula;
    }

    /**
     * Both selection getters fall back to 0 when no adapter is present.
     */
    public int getSelectedCellRow() {
        int selectedCellRow = 0;
        if (getDocAdapter() != null) {
            selectedCellRow = getDocAdapter().getSelectedRow();
        }
        return selectedCellRow;
    }

    public int getSelectedCellColumn() {
        int selectedCellColumn = 0;
        if (getDocAdapter() != null) {
            selectedCellColumn = getDocAdapter().getSelectedColumn();
        }
        return selectedCellColumn;
    }


    public void setSheetGridListener(SheetGridActionsListener listener) {
        sheetGridActionsListener = listener;
    }

    /**
     * Returns -1 for a sheet with no rows.
     */
    public int getLastRow() {
        return getDocAdapter().getTotalRowCount() - 1;
    }

    /**
     * Size comes from the owning sheet control and includes the header areas.
     */
    public int getWidth() {
        return sheetGridControl.getWidth();
    }

    public int getHeight() {
        return sheetGridControl.getHeight();
    }

    public void requestFocus() {
        if (sheetGridControl != null) {
            sheetGridControl.requestFocus();
        }
    }

    public void invalidate() {
        if (sheetGridControl != null) {
            sheetGridControl.invalidate();
        }
    }

    /**
     * The typed character goes to the bar, which takes focus to continue the edit.
     */
    private void updateBar(String aKey) {
        barControl.requestViewFocus(aKey);
    }

    /**
     * Resize state is read from the header controls, so both must be set before these calls.
     */
    public int getResizingRowDelta() {
        return rowHeaderControl.getResizingRowDelta();
    }

    public int getResizingColumnDelta() {
        return columnHeaderControl.getResizingColumnDelta();
    }

    public int getResizingRow() {
        return rowHeaderControl.getResizingRow();
    }

    public int getResizingColumn() {
        return columnHeaderControl.getResizingColumn();
    }

    public boolean isHeaderResizing() {
        return rowHeaderControl.isResizing() || columnHeaderControl.isResizing();
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /**
     * Calculates cells coordinates for displaying on the screen
     */
    public void recalculateVisibleCells() {
        visibleCellCoordinates.clear();
        int width = getSheetGridWidth();
        int height = getSheetGridHeight();
        int currentColumn;
        int currentRow;
        int currentCellStartX;
        int currentCellStartY;
        int firstVisibleColumn = getColumnByX(scrollX);
        int firstVisibleRow = getRowByY(scrollY);
        int maxColumn = getTotalColumnCount() - 1;
        int maxRow = getTotalRowCount() - 1;
        currentRow = firstVisibleRow;
        while (true) {
            currentCellStartY = getCellStartY(currentRow);
            currentCellStartY = currentCellStartY - scrollY;
            if (isCellOutside(currentCellStartY, height, currentRow, maxRow)) {
                break;
            }
            currentColumn = firstVisibleColumn;
            while (true) {
                currentCellStartX = getCellStartX(currentColumn);
                currentCellStartX = currentCellStartX - scrollX;

                if (isCellOutside(currentCellStartX, width, currentColumn, maxColumn)) {
                    break;
                }
                if (isMergeCell(currentRow, currentColumn)) {
                    CellCoordinate mainMergedCellCoordinate = getMainMergedCellCoordinate(currentRow, currentColumn);
                    visibleCellCoordinates.add(mainMergedCellCoordinate);
                } else {
                    visibleCellCoordinates.add(new CellCoordinate(currentRow, currentColumn));
                }
                currentColumn++;
            }
            currentRow++;
        }
    }

    /**
     * Returns visible cell coordinates.
     */
    public HashSet<CellCoordinate> getVisibleCells() {
        return visibleCellCoordinates;
    }

    /**
     * A cell is outside when it starts at or beyond the available size or its index exceeds the
     * last valid index.
     */
    private boolean isCellOutside(int cellStartCoordinate, int maxAvailableCoordinate, int currentCellCoordinate, int maxAvailableCellCoordinate) {
        return cellStartCoordinate >= maxAvailableCoordinate || currentCellCoordinate > maxAvailableCellCoordinate;
    }

    /**
     * Thin delegates to the adapter. Each call fetches the adapter through sheetGridControl, so
     * all of them need an adapter to be present.
     */
    public int getColumnByX(int coordinate) {
        return getDocAdapter().getColumnByX(coordinate);
    }

    public int getRowByY(int coordinate) {
        return getDocAdapter().getRowByY(coordinate);
    }

    public int getSelectedRow() {
        return getDocAdapter().getSelectedRow();
    }

    public int getSelectedColumn() {
        return getDocAdapter().getSelectedColumn();
    }

    public int getTotalRowCount() {
        return getDocAdapter().getTotalRowCount();
    }

    public int getTotalColumnCount() {
        return getDocAdapter().getTotalColumnCount();
    }

    public int getCellStartX(int columnIndex) {
        return getDocAdapter().getCellStartX(columnIndex);
    }

    public int getCellStartY(int rowIndex) {
        return getDocAdapter().getCellStartY(rowIndex);
    }

    public ISheet getActiveSheet() throws IOException {
        return getDocAdapter().getActiveSheet();
    }

    public boolean hasMergedCells() {
        return getDocAdapter().hasMergedCells();
    }

    private boolean isMergeCell(int row, int column) {
        return getDocAdapter().isMergeCell(row, column);
    }

    public boolean isMainMergedCell(int row, int column) {
        return getDocAdapter().isMainMergedCell(row, column);
    }

    /**
     * Both lookups use the original coordinates to find the block's main cell.
     */
    private CellCoordinate getMainMergedCellCoordinate(int mergedCellRow, int mergedCellColumn) {
        int mainMergedCellRow = getMainMergedCellRowIndex(mergedCellRow, mergedCellColumn);
        int mainMergedCellColumn = getMainMergedCellColumnIndex(mergedCellRow, mergedCellColumn);
        return new CellCoordinate(mainMergedCellRow, mainMergedCellColumn);
    }

    public int getMainMergedCellRowIndex(int mergedCellRow, int mergedCellColumn) {
        return getDocAdapter().getMainMergedCellRowIndex(mergedCellRow, mergedCellColumn);
    }

    public int getMainMergedCellColumnIndex(int mergedCellRow, int mergedCellColumn) {
        return getDocAdapter().getMainMergedCellColumnIndex(mergedCellRow, mergedCellColumn);
    }

    public int getHorizontalCellsCountForMainMergedCell(int mainMergedCellRow, int mainMergedCellColumn) {
        return getDocAdapter().getHorizontalCellsCountForMainMergedCell(mainMergedCellRow, mainMergedCellColumn);
    }

    public int getVerticalCellsCountForMainMergedCell(int mainMergedCellRow, int mainMergedCellColumn) {
        return getDocAdapter().getVerticalCellsCountForMainMergedCell(mainMergedCellRow, mainMergedCellColumn);
    }

    public int getRowColor(int rowIndex) {
        return getDocAdapter().getRowColor(rowIndex);
    }

    /**
     * Drawables are served from the cache that initSheetData, onZoom and onLowMemory empty.
     */
    public Drawable getCellDrawable(CellCoordinate cellCoordinate) {
        return drawableCellsHolder.getCellDrawable(cellCoordinate);
    }

    public QSCell2003 getCell(int row, int column) {
        return getDocAdapter().getCell(row, column);
    }

    public List<IPicture> getPictures() {
        return getDocAdapter().getPictures();
    }


    /**
     * True while there is no adapter or the adapter has not been flagged by initSheetData.
     */
    public boolean isSheetNotInited() {
        return getDocAdapter() == null || !getDocAdapter().isCompletelyInited();
    }

    public QSCellGridView getCellGridView() {
        return cellGridView;
    }

    /**
     * Empties the drawable cache whenever the zoom changes.
     */
    public void onZoom() {
        drawableCellsHolder.removeAllCellDrawables();
    }

    /**
     * Removes all cached cell drawables when the system is low on memory.
     */
    public void onLowMemory() {
        drawableCellsHolder.removeAllCellDrawables();
    }

    public float getCurrentZoomScale() {
        return getDocAdapter().getZoomLevelsManager().getZoomScale();
    }

    /**
     * Read by drawing code to tell keyboard or tap selection (true) from scrolling (false).
     */
    public boolean isActiveCellRedrawMode() {
        return activeCellRedrawMode;
    }


    /**
     * Notified for every arrow key press, before the move is resolved, and after each tap
     * selection.
     */
    public interface SheetGridActionsListener {
        void activeCellChanged();
    }
}
