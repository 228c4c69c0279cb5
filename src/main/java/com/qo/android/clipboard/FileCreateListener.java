package com.qo.android.clipboard;

import android.content.Context;

/**
 * Listener interface to notify client if file is created..
 *
 */
public interface FileCreateListener
{
    /**
     * Notify the client on file create event.
     */
    public void notifyOnCreate( Context context, final String fileName );
}
