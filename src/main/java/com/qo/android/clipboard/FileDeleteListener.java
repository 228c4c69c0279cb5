package com.qo.android.clipboard;

import android.content.Context;

/**
 * Listener interface to notify client if file is deleted.
 *
 */
public interface FileDeleteListener
{
    /**
     * Notify the client on file delete event.
     */
    public void notifyOnDelete( Context context, final String fileName );
}
