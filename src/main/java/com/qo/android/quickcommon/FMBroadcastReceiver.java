package com.qo.android.quickcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.android.filesystem.FileObjectAdapter;

/**
 * Follows the memory card while the file manager runs: when the card goes away the file manager
 * returns to the root, and when it comes back the list is read again.
 */
public class FMBroadcastReceiver extends BroadcastReceiver {

    private QuickofficeFileManager fm;

    public FMBroadcastReceiver(QuickofficeFileManager fm) {
        this.fm = fm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            fm.onSdOut(false);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // The list gets its adapter in onResume.
            FileObjectAdapter adapter = (FileObjectAdapter) fm.getFileListView().getAdapter();
            if (adapter != null) {
                adapter.startRefresh(null, false);
            }
        }
    }
}
