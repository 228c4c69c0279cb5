package com.qo.android.protect;

import android.app.Activity;

/**
 * Stand-in for the outside copy-protection API that the dispatcher, the file manager and its list
 * actions call (init on create, deinit on stop, and the bomb/open/print/close events). That
 * library is not to be had here. Its callers use no result, so each call does nothing and grants
 * nothing.
 */
public class QOProtect
{
    public static void initProtectionAPI(Activity activity)
    {
    }

    public static void deinitProtectionAPI()
    {
    }

    public static void bomb()
    {
    }

    public static void open()
    {
    }

    public static void print()
    {
    }

    public static void close()
    {
    }
}
