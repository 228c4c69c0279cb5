package com.qo.android.am.pdflib.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.base.ResourceHelper;

import java.util.Vector;

/**
 * Steps through search hits one page at a time. When a page runs out of hits it moves to the next
 * or previous page, wrapping around. It ends with a toast once every page has been visited.
 */
public class FindManager {

    public static final int FIND_NONE = 0;
    public static final int FIND_NEXT = +1;
    public static final int FIND_PREV = 2;

    private RenderView rv;
    private Handler handler;
    private ProgressDialog progress;

    private boolean findMode;
    private String curText;
    private int curPageNum;
    private Vector hitRects;
    private int hitIndex;
    private int findDir = FIND_NONE;
    private int startPageNum;
    private int totalHits;
    private boolean pagesReviewed[];
    private boolean cancelled;  // over-ridden by calling stop()

    private boolean matchCase;
    private boolean matchWord;

    public FindManager(RenderView rv) {
        this.rv = rv;
        clearHits();
    }

    /**
     * Returns false after a cancel from the progress dialog, and clears the search state. Text
     * that differs from the current text, ignoring case, starts a fresh sequence.
     */
    private boolean preFind(String text) {
        if (cancelled) {
            // The Dialog's onCancelListener caught a cancel event. So, stop()
            stop();
        } else {
            findMode = true;

            if (curText == null || !curText.equalsIgnoreCase(text)) {
                // starting a fresh search sequence
                hitIndex = -1;
                startPageNum = rv.getPageNum();
                // Indexed by page number minus one.
                pagesReviewed = new boolean[rv.getNumPages()];
                totalHits = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Hiding posts a message, so the dialog is dismissed from the handler; the handler is created
     * on the first show.
     */
    private void showProgress(String text, boolean show) {
        if (show) {
            if (handler == null) {
                handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (progress != null) {
                            progress.dismiss();
                            progress = null;
                        }
                    }
                };
            }
            if (progress == null) {
                Context ctx = rv.getContext();
                progress = ProgressDialog.show(ctx, null,
                        Utils.replace(ctx, "cer_finding", "%1", text), true, true,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Only a flag is set here; the next find call sees it and stops.
                                cancelled = true;
                                progress = null;
                                rv.gotoPage(rv.getPageNum(), null, false, false);
                            }
                        });
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(0);
                handler = null;
            }
        }
    }

    private void switchPages(String text, int findWhere) {
        int targetPageNum;
        int newPageNum;

        findDir = findWhere;

        targetPageNum = rv.getPageNum();
        // The current page counts as visited whether or not it had hits.
        pagesReviewed[targetPageNum - 1] = true;

        boolean allDone = true;
        for (int i = (pagesReviewed.length - 1); i >= 0; i--) {
            if (pagesReviewed[i] == false) {
                allDone = false;
                break;
            }
        }

        if (allDone) {
            int msgId = (totalHits == 0) ? ResourceHelper.getStringId("cer_find_no_matches")
                    : ResourceHelper.getStringId("cer_find_complete");

            Toast toast = Toast.makeText(rv.getContext(), msgId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            clearHits();
            curText = null;
            showProgress(null, false);
            rv.gotoPage(targetPageNum, null, false, false);
        } else {
            // Wraps around at the ends: with 10 pages, next from 10 goes to 1 and previous from 1
            // goes to 10.
            int maxPageNum = rv.getNumPages();
            if (findDir == FIND_NEXT) {
                if (targetPageNum < maxPageNum) {
                    newPageNum = targetPageNum + 1;
                } else {
                    newPageNum = 1;
                }
            } else {
                if (targetPageNum > 1) {
                    newPageNum = targetPageNum - 1;
                } else {
                    newPageNum = maxPageNum;
                }
            }

            clearHits();
            rv.gotoPage(newPageNum, null, true, true);
            showProgress(text, true);
        }
    }

    /**
     * Null or empty text returns 0 and leaves the current text, page and hits unchanged.
     */
    public int calcHitRects(String text) {
        if (text != null && text.length() > 0) {
            RenderState rs = rv.getRenderState();
            curText = text;
            curPageNum = rs.pageNum;
            hitRects = rs.pdfRender.makeSearchRects(text, matchCase, matchWord, rs.readMode,
                    rs.pageNum);
            return hitRects != null ? hitRects.size() : 0;
        }
        return 0;
    }

    public void clearHits() {
        hitIndex = -1;
        hitRects = null;
    }

    public void findNext(String text) {
        if (preFind(text)) {
            // -1 means the current page has not been searched yet.
            if (hitIndex == -1) {
                int hits = calcHitRects(text);
                if (hits > 0) {
                    hitIndex = 0;
                    // Each page's hits are added once, because hitIndex is no longer -1
                    // afterwards.
                    totalHits += hits;
                    rv.ensureVisible(getHitRect(hitIndex), true);
                    showProgress(null, false);
                } else {
                    switchPages(text, FIND_NEXT);
                }
            } else {
                if (hitIndex < (hitRects.size() - 1)) {
                    hitIndex += 1;
                    rv.ensureVisible(getHitRect(hitIndex), true);
                } else {
                    switchPages(text, FIND_NEXT);
                }
            }
        }
    }

    public void findPrev(String text) {
        if (preFind(text)) {
            if (hitIndex == -1) {
                int hits = calcHitRects(text);
                if (hits > 0) {
                    // Backwards search starts at the last hit; with 3 hits that is index 2.
                    hitIndex = hits - 1;
                    totalHits += hits;
                    rv.ensureVisible(getHitRect(hitIndex), true);
                    showProgress(null, false);
                } else {
                    switchPages(text, FIND_PREV);
                }
            } else {
                if (hitIndex > 0) {
                    hitIndex -= 1;
                    rv.ensureVisible(getHitRect(hitIndex), true);
                } else {
                    switchPages(text, FIND_PREV);
                }
            }
        }
    }

    public int getCurPageNum() {
        return curPageNum;
    }

    public String getCurText() {
        return curText;
    }

    public int getFindDir() {
        return findDir;
    }

    public int getHitIndex() {
        return hitIndex;
    }

    public PageRect getHitRect(int hitIdx) {
        PageRect rect = null;

        // Needs hitRects to be non-null; an index out of range gives null.
        if (hitIdx >= 0 && hitIdx < hitRects.size()) {
            rect = (PageRect) hitRects.elementAt(hitIdx);
        }
        return rect;
    }

    public int getNumHits() {
        return hitRects != null ? hitRects.size() : 0;
    }

    public boolean inFindMode() {
        return findMode;
    }

    public void stop() {
        findMode = false;
        cancelled = false;
        curText = null;
        clearHits();
    }

}
