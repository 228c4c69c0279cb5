/*
 * A progress dialog that shows a message, a bar from 0 to 100 with "x of y" text, and one cancel
 * button. An optional worker thread is started when the dialog starts. setProgress may be called
 * from that thread because it posts its updates to a handler created with the dialog. The back key
 * goes through the cancel button, while other keys and all touches are swallowed.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileItemViewUtil;
import com.qo.android.utils.DlgHelper;

public class ProgressDlg extends Dialog {

    private static final int MAX_PROGRESS = 100;
    private TextView taskMessage;
    private ProgressBar progressBar;
    private TextView progressMessage;
    /**
     * Optional. It is null for the constructor without a thread, and then onStart starts nothing.
     */
    private Thread work;
    /**
     * Bound to the looper of the thread that constructs the dialog, normally the UI thread, so
     * posted progress updates run there.
     */
    private Handler handler = new Handler();


    public ProgressDlg(Context context, String message, Thread work) {
        this(context, message, work, false);
    }

    public ProgressDlg(Context context, String message, boolean indeterminate) {
        this(context, message, null, indeterminate);
    }

    public ProgressDlg(Context context, String message, Thread work, boolean indeterminate) {
        super(context);
        this.work = work;
        setCancelable(true);
        // The back key can cancel the dialog, but touching outside it cannot.
        setCanceledOnTouchOutside(false);
        setContentView(DlgHelper.getCorrectedDlgView(context,"dlg_progress"));
        taskMessage = (TextView) findViewById(ResourceHelper.getViewId("task_message"));
        taskMessage.setText(message);
        progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId("progress_bar"));
        progressBar.setIndeterminate(indeterminate);
        progressBar.setMax(MAX_PROGRESS);
        progressMessage = (TextView) findViewById(ResourceHelper.getViewId("progress_bar_message"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first clicks the cancel button so its listener runs, then lets the default handling
        // cancel the dialog. Every other key is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Button cancelButton = (Button) findViewById(ResourceHelper.getViewId("cancel"));
                cancelButton.performClick();
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (work != null) {
            work.start();
        }
    }

    /**
     * Example: curSize 512 and totalSize 2048 set the bar to 100*512/2048 = 25, with the product
     * computed in long. With totalSize 0 the text still updates but the bar is left unchanged,
     * which avoids dividing by zero.
     */
    public void setProgress(final long curSize, final long totalSize) {
        handler.post(new Runnable() {
            public void run() {
                if (progressMessage != null) {
                    Context context = getContext();
                    String message = context.getString(ResourceHelper.getStringId("x_of_y_complete"),
                        FileItemViewUtil.getFileSizeValue(context, curSize), FileItemViewUtil.getFileSizeValue(context, totalSize));
                    progressMessage.setText(message);
                    if (totalSize > 0) {
                        progressBar.setProgress((int) (MAX_PROGRESS * curSize / totalSize));
                    }
                }
            }
        });
    }

    public int getProgress() {
        return progressBar.getProgress();
    }
    
    /**
     * Relabels the cancel button and sets its click listener; the back key also triggers this
     * listener through onKeyDown.
     */
    public void setButton(String string, View.OnClickListener onClickListener) {
        Button cancelButton = (Button) findViewById(ResourceHelper.getViewId("cancel"));
        cancelButton.setText(string);
        cancelButton.setOnClickListener(onClickListener);
        
    }

}
