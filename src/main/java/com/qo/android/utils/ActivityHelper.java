/*
 * Classifies a Context as the file manager or the application side; isApplication is simply the
 * negation of isFileManager, which checks two activity types.
 */
package com.qo.android.utils;

import android.content.Context;

import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.android.quickoffice.QuickofficeDispatcher;

public class ActivityHelper
{

    public static boolean isApplication(Context context)
    {
        return !isFileManager(context);
    }

    public static boolean isFileManager(Context context)
    {
        return (context instanceof QuickofficeFileManager || context instanceof QuickofficeDispatcher);
    }

}
