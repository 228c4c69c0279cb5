package com.qo.android.quickword;

import android.content.Context;

/**
 * Callback notified while a document is being saved; see onSave.
 */
public interface SaveListener {

    /**
     * Called in the process of saving.
     *
     * @param ctx      the context
     * @param response the save response
     * @param format   the format of the saved file
     */
    public void onSave(Context ctx, String response, int format);
}
