/*
 * Shared integer codes placed in Message.what when threads report to UI Handlers, plus three
 * callbacks for load status and progress. The codes are not in numeric order and some numbers are
 * skipped, but every value is distinct. A new code must avoid the existing ones, including the low
 * STATE_ values 2 to 4 and DIALOG_OUT_OF_MEMORY_MESSAGE, 16, which is declared last.
 */
package com.qo.android.utils;

public interface UINotifyInterface
{
    final int ZOOMIN_HANDLER_ID = 9;
    final int ZOOMOUT_HANDLER_ID = 10;
    final int ZOOM_CONTROL_SHOW = 11;
    final int ZOOM_CONTROL_HIDE = 12;
    final int ENSURE_VISIBLE_MESSAGE = 13;
    /**
     * LoaderThread sends this, DIALOG_CAN_NOT_OPEN_FILE_MESSAGE, DIALOG_OUT_OF_MEMORY_MESSAGE and
     * STATE_LOAD_COMPLETED as the only outcomes of a load.
     */
    final int INTERRUPT_LOADING = 14;
    final int DIALOG_CAN_NOT_OPEN_FILE_MESSAGE = 15;
    final int NEW_DRAW_ELEMENT_ADDED = 17;
    final int SELECT_ANOTHER_PAGE = 18;
    final int NO_MATCH_MESSAGE = 19;
    final int SEARCH_COMPLETE = 20;
    final int SHOW_NEXT_PREV = 21;
    final int SHOW_SEARCH_FROM_TOP_BOTTOM = 22;

    final int UPDATE_COPY_PASTE_PROGRESS_STATE = 23;
    final int SHOW_COPY_PASTE_PROGRESS_STATE = 24;
    final int HIDE_COPY_PASTE_PROGRESS_STATE = 25;

    final int REPLACE_EDITOR = 26;
    final int SET_EDITOR_TEXT = 27;

    final int SAVE_COMPLETE = 29;
    final int UPDATE_FILE_LIST = 30;
    final int SCROLL_FILE_LIST = 31;
    final int DATA_READY = 32;

    final int STATE_ADD_TEXT_CHUNK = 2;
    final int STATE_LOAD_COMPLETED = 3;
    final int STATE_ADD_PERCENT = 4;

    abstract long setStatus(int status);

    abstract void setPercentage(int percent);

    abstract void updateProgressBar();
    
    final int LAYOUT_CHANGED = 39;
    
    final int ORIENTATION_CHANGED = 41;
    
    final int SHOW_PROGRESS_BAR_INDICATION = 42;
    
    final int HIDE_PROGRESS_BAR_INDICATION = 43;
    
    final int ERROR_ON_COPY_MOVE = 44;
    
    final int CHANGE_TOOLBAR_STATE = 45;
    
    final int CLEAR_SELECTION_IN_FILE_LIST = 46;
    
    final int SAVE_ATTACHEMENT_COMPLETE = 49;
    
    final int DO_VERTICAL_SCROLL_ON_SEARCH = 50;
    
    final int DO_HORIZONTAL_SCROLL_ON_SEARCH = 51;
    
    public static final int START_LOAD_PICTURE = 48;

    final int DIALOG_NOT_SUPPORTED_CONTENT_MESSAGE = 36;

    final int SAVE_ERROR = 35;

    final int HIDE_PROGRESS_DLG = 37;

    final int SAVE_PROCESS = 38;

    final int DIALOG_OUT_OF_MEMORY_MESSAGE = 16;

}
