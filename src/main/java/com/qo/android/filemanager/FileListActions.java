/*
 * Receives clicks, long clicks, selection, focus and scroll events from the file list and forwards
 * them to the QuickofficeFileManager it was built with. A click on a directory, or on a browseable
 * archive when the zip feature is on, makes it the current path; any other file goes to
 * setResultForItemClick. A long click shows the item's menu unless the list is at the memory card
 * root. A focus loss makes the next scroll event skip re-reporting the list's selection.
 */
package com.qo.android.filemanager;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.protect.QOProtect;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.io.File;

public class FileListActions implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AdapterView.OnItemSelectedListener,
        View.OnFocusChangeListener,
        AbsListView.OnScrollListener
{

    private QuickofficeFileManager context;
    private View lastSelectedView = null;
    /**
     * Set when the list loses focus and cleared by the next onScroll, which then skips one
     * selection report.
     */
    private boolean focusLosted;


    public FileListActions(QuickofficeFileManager context)
    {
        this.context = context;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        QOProtect.print();
        File itemClicked = (File) parent.getItemAtPosition(position);
        onItemClick(itemClicked,position);
    }

    /**
     * Does nothing for a null item or when the card is unavailable; getCanonicalPath can throw,
     * and any exception is logged rather than passed on.
     */
    public void onItemClick(File itemClicked,int position)
    {
        if (itemClicked != null && context.isCardAvailable())
        {
            try
            {
                String path = itemClicked.getCanonicalPath();
                
                boolean isBrowseableArchive = false;
                // Without the zip feature, isBrowseableArchive stays false, so only directories
                // are navigated into.
                if ( FeatureHelper.hasZipKnown() )
                {
                    final String extension = FileSystemUtil.getExtension(path);
                    isBrowseableArchive = FileSystemUtil.isBrowseableDocument(extension);
                }
                if (itemClicked.isDirectory() || isBrowseableArchive)
                {
                    context.setCurrentPath(path,position);
                }
                else
                {
                    context.setResultForItemClick(itemClicked,position, path);
                }
            }
            catch (Exception ex)
            {
                Log.error(ex);
            }
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        FileObject fileItemClicked = (FileObject)parent.getItemAtPosition(position);
        if (fileItemClicked != null && ! context.isMemoryCardRootFolder())
        {
            try
            {
                context.showLongClickMenu(fileItemClicked);
            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }
        // Returns true even when no menu is shown, so the long click is always consumed.
        return true;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        lastSelectedView = view;
        QOProtect.close();
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        lastSelectedView = null;
    }

    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            focusLosted = true;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (!focusLosted)
        {
            // Re-reports the list's current selection through onItemSelected, so lastSelectedView
            // follows the selection while the list scrolls.
            onItemSelected(view, view.getSelectedView(), view.getSelectedItemPosition(), view.getSelectedItemId());
        }
        else 
        {
            focusLosted = false;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

}
