/*
 * Holds a list of files marked for copy or cut, together with one pending action that applies to
 * all of them, and mirrors their paths to persistent storage through StorageHelper. paste starts a
 * PasteThread, handed to a progress dialog with a cancel button that interrupts it. The thread
 * copies or moves each file, reports progress through ProgressBarChunkListener, then clears the
 * clipboard. All outcomes reach the UI as Messages sent to the handler given to the constructor.
 * The class also records checkbox states in a SparseBooleanArray and posts toolbar-state messages
 * as they change.
 */
package com.qo.android.clipboard;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ProgressDlg;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectFactory;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.RecentFilesStorer;
import com.qo.android.filesystem.StorageHelper;
import com.qo.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.io.CancelIOException;
import org.apache.commons.io.ChunkListener;
import org.apache.commons.io.FileUtils;

public class Clipboard implements View.OnClickListener
{
    /**
     * Values of action; ACTION_NONE means nothing is pending and is restored by clearClipboard.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_COPY = 1;
    public static final int ACTION_CUT = 2;

    /**
     * Key under which StorageHelper keeps the persisted list of clipboard paths.
     */
    private static final String NAME_OF_CLIPBOARD_BACKUP = "clipboard.txt";

    /**
     * Receives every status, error, highlight and toolbar message this class sends, from the UI
     * thread and from PasteThread alike.
     */
    private Handler progressHandler;

    private ArrayList<File> files = new ArrayList<File>();

    private int action = ACTION_NONE;

    /**
     * Keyed by checkbox view id in onClick but by list position in setCheckItemState, so callers
     * must use one scheme consistently.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Null until the first paste builds it in initProgressDlg, which is why hideProgressDlg checks
     * for null.
     */
    private ProgressDlg progressDlg;
    
    private Context context;

    public Clipboard(Context context, Handler progressHandler)
    {
        this.context = context;
        this.progressHandler = progressHandler;
    }

    public Handler getHandler()
    {
        return progressHandler;
    }

    /**
     * Replaces the action for every file already listed, adds duplicates without checking, and
     * does not persist; callers must call storeClipboardFiles to keep the change.
     */
    public void addFileToClipboard(File file, int action)
    {
        this.action = action;
        files.add(file);
    }
    
    /**
     * Paths are compared ignoring case, so "/sd/A.txt" matches "/sd/a.txt".
     */
    public boolean isInClipboard(File file)
    {
        boolean isInClipboard = false;
        int size = files.size();
        for (int i = 0; i < size; i++)
        {
            if (files.get(i).getPath().equalsIgnoreCase(file.getPath()))
            {
                isInClipboard = true;
                break;
            }
        }
        return isInClipboard;
    }
    
    /**
     * Removes only the first case-insensitive match, and persists the list even when nothing
     * matched.
     */
    public void removeFromClipboard(File file)
    {
        int size = files.size();
        for (int i = 0; i < size; i++)
        {
            if (files.get(i).getPath().equalsIgnoreCase(file.getPath()))
            {
                files.remove(i);
                break;
            }
        }
        storeClipboardFiles();
    }

    /**
     * Picks the message and title from action, so setAction must be called before paste. The
     * cancel button interrupts the worker; ProgressBarChunkListener notices the interrupt at the
     * next chunk and aborts the copy.
     */
    private void initProgressDlg(final Thread work)
    {
        String msg = "";
        String title = "";
        if (action == Clipboard.ACTION_CUT)
        {
            msg = context.getString(ResourceHelper.getStringId("progress_paste_cut"));
            title = context.getString(ResourceHelper.getStringId("progress_dlg_paste_cut_title"));
        }
        else
        {
            msg = context.getString(ResourceHelper.getStringId("progress_paste_copy"));
            title = context.getString(ResourceHelper.getStringId("progress_dlg_paste_copy_title"));
        }
        progressDlg = new ProgressDlg(context, msg, work, false);
        progressDlg.setTitle(title);

        progressDlg.setButton(
            context.getString(android.R.string.cancel),
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Interrupting first lets the worker stop at its next chunk; the dialog is
                    // hidden right away instead of waiting for it.
                    work.interrupt();
                    hideProgressDlg();
                }
            });
        progressDlg.show();
    }
    
    private void hideProgressDlg()
    {
        if (progressDlg != null)
            progressDlg.dismiss();
    }
    
    private void sendPasteCompletedMessage()
    {
        Message messageForWkt = new Message();
        // paste completed
        messageForWkt.what = 25;
        progressHandler.sendMessage(messageForWkt);
    }

    private void sendToolbarStateChangedMessage(boolean isVisible)
    {
        Message messageForWkt = new Message();
        // arg1 is 1 when any checkbox entry remains and 0 when the array is empty; the parameter
        // does not affect the message.
        messageForWkt.arg1 = (checkedItems.size() > 0 ? 1 : 0);
        // toolbar state changed
        messageForWkt.what = 45;
        progressHandler.sendMessage(messageForWkt);
    }

    /**
     * Sends an error message about a failed copy or move operation.
     * 
     * @param messageId id of the message to show
     * @param messageTitle id of the title, or -1 for the default one
     */
    public void sendErrorOnCopyMoveMessage(int messageId, int messageTitle)
    {
        // Hidden first so the error is not shown behind the progress dialog.
        hideProgressDlg();

        Message message = new Message();
        // -1 selects the default title from action: the move title for ACTION_CUT, the copy title
        // otherwise.
        if (messageTitle == -1)
        {
            if (action == ACTION_CUT)
            {
                messageTitle = ResourceHelper.getStringId("error_move_file_dlg_title");
            }
            else
            {
                messageTitle = ResourceHelper.getStringId("error_copy_file_dlg_title");
            }
        }
        // show copy/move error
        message.what = 44;
        message.arg1 = messageTitle;
        message.arg2 = messageId;

        String state = Environment.getExternalStorageState();
        // The error is sent only when external storage is mounted (read-only counts); otherwise it
        // is just logged and the user sees nothing.
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        { // SD-card available
            progressHandler.sendMessage(message);
        }
        else
        {
            Log.error("SD-card is not available now!");
        }
    }
    
    public void removeAllNonExistentFiles()
    {
        int size = files.size();
        // Walks backwards so a removal does not shift entries not yet visited: with [a, b, c] and
        // b missing, removing index 1 leaves c at an index already passed.
        for (int i = size - 1; i >= 0; i--)
        {
            if (!files.get(i).exists())
            {
                files.remove(i);
            }
        }
        
        storeClipboardFiles();
    }

    /**
     * Unlike the id-based variant, this puts the text itself in obj, leaves arg2 at 0 and sends
     * without checking external storage.
     */
    public void sendErrorOnCopyMoveMessage(String message)
    {
        hideProgressDlg();

        Message msg = new Message();
        int messageTitle = 0;
        if (action == ACTION_CUT)
        {
            messageTitle = ResourceHelper.getStringId("error_move_file_dlg_title");
        }
        else
        {
            messageTitle = ResourceHelper.getStringId("error_copy_file_dlg_title");
        }
        // show copy/move error
        msg.what = 44;
        msg.arg1 = messageTitle;

        msg.obj = message;

        progressHandler.sendMessage(msg);
    }

    public void paste(File dest)
    {
        if ( files.size() <= 0 )
        {
            Log.error( "Paste called for empty clipboard!" );
            return;
        }
            
        File clipboardFile = files.get(0);
        
        // Only the first file is tested: a cut whose source folder, demangled, equals dest is
        // rejected, for example cutting "/sd/x/a.txt" into "/sd/x".
        if ( action == ACTION_CUT && dest.getPath().equals( FileSystemUtil.demanglePath( clipboardFile.getParent() ) ) )
        {
            String stringMessage;
            if ( clipboardFile.isDirectory() )
            {
                stringMessage = context.getString( ResourceHelper.getStringId( "same_directory_dir_cannot_be_moved" ), clipboardFile.getName() );
            }
            else
            {
                stringMessage = context.getString( ResourceHelper.getStringId( "same_directory_file_cannot_be_moved" ), clipboardFile.getName() );    
            }
            
           // The clipboard is cleared after this error, so the user must select the files again.
           sendErrorOnCopyMoveMessage( stringMessage );
           clearClipboard();
           return;
        }

        // The thread is only constructed here and passed to initProgressDlg together with the
        // cancel handling.
        Thread pasteThread = new PasteThread(dest);
        initProgressDlg(pasteThread);
    }

    private void setFirstItemHighlightInList(String fileName)
    {
        Message message = new Message();
        message.obj = fileName;
        // focus on pasted file
        message.what = 30;
        progressHandler.sendMessage(message);
    }

    /**
     * The empty list is persisted before action is reset, so a later restoreClipboardFiles finds
     * nothing.
     */
    public void clearClipboard()
    {
        files.clear();
        storeClipboardFiles();
        action = ACTION_NONE;
    }

    public boolean isEmpty()
    {
        return files.isEmpty();
    }

    /**
     * Returns the live list, so edits by callers change the clipboard but are not persisted until
     * storeClipboardFiles runs.
     */
    public ArrayList<File> getFiles()
    {
        return files;
    }

    public int getClipboardAction()
    {
        return action;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public void clearChecked()
    {
        checkedItems.clear();
        sendToolbarStateChangedMessage(false);
    }
    
    public SparseBooleanArray getCheckedItems()
    {
        return checkedItems;
    }

    public void setCheckItemState(int position, boolean value)
    {
        checkedItems.put(position, value);
    }

    public boolean getCheckItemState(int position)
    {
        // SparseBooleanArray returns false for a key never set or already deleted.
        return checkedItems.get(position);
    }

    /**
     * Paths are saved demangled, and restoreClipboardFiles turns each one back into a file through
     * FileObjectFactory.
     */
    public void storeClipboardFiles()
    {
        final ArrayList<String> fileNames = new ArrayList<String>();
        final int size = files.size();
        
        for ( int i = 0 ; i < size; i++ )
        {
            final File file = files.get(i);
            final String path = file.getPath();
            final String demangledPath = FileSystemUtil.demanglePath( path );
            
            fileNames.add( demangledPath );
        }
        
        StorageHelper.storePersistentInfo( NAME_OF_CLIPBOARD_BACKUP, context, fileNames );
    }
    
    public void restoreClipboardFiles()
    {
        // Null when nothing has been stored, in which case nothing is added. Entries are appended
        // to the current list rather than replacing it, and action is left unchanged.
        ArrayList<String> fileNames = (ArrayList<String>) StorageHelper.getPersistentInfo( NAME_OF_CLIPBOARD_BACKUP, context );
        if ( fileNames != null )
        {
            final int size = fileNames.size();
            for ( int i = 0 ; i < size ; i++ )
            {
                final String name = fileNames.get(i);
                
                final File file = FileObjectFactory.createFileObject( name );
                files.add( file );
            }
        }
    }
    
    /**
     * Counts progress as a fixed 4096 bytes per callback, so the count can pass the total.
     * Example: with a 10000-byte clipboard, three callbacks report 4096, 8192, then 12288 of
     * 10000.
     */
    final class ProgressBarChunkListener implements ChunkListener
    {
        long currentSize;
        final long clipboardSize;

        public ProgressBarChunkListener(long clipboardSize)
        {
            this.clipboardSize = clipboardSize;
            this.currentSize = 0;
        }

        public void chunkAdded() throws CancelIOException
        {
            this.currentSize += 4096;
            progressDlg.setProgress(this.currentSize, this.clipboardSize);
            // Thread.interrupted also clears the flag; the CancelIOException unwinds the copy and
            // is caught in PasteThread.run, which stops the loop.
            if (Thread.interrupted())
            {
                throw new CancelIOException("User has cancelled paste operation");
            }
        }
    }

    /**
     * Sums file lengths, using FileUtils.sizeOfDirectory for directories, so the result covers
     * each tree recursively.
     */
    private long getTotalClipboardSize()
    {
        long size = 0L;
        int filesSize = files.size();
        for (int i = 0; i < filesSize; i++)
        {
            File file = files.get(i);
            if (file.isDirectory())
            {
                final long dirSize = FileUtils.sizeOfDirectory(file);
                size += dirSize;
            }
            else
            {
                size += file.length();
            }
        }
        return size;
    }

    public void onClick(View v)
    {
        if (v instanceof CompoundButton)
        {
            final CompoundButton button = (CompoundButton) v;
            final boolean isChecked = button.isChecked();
            final int checkBoxId = button.getId();

            // On uncheck the key is first set to false and then deleted, so it leaves the array
            // entirely.
            checkedItems.put(checkBoxId, isChecked);
            if (isChecked)
            {
                sendToolbarStateChangedMessage(true);
            }
            else
            {
                checkedItems.delete(checkBoxId);
                // A toolbar update is sent on uncheck only when no false entries remain; its arg1
                // then tells whether any checked entries are left.
                if ( checkedItems.indexOfValue(false) < 0 )
                {
                    sendToolbarStateChangedMessage(false);
                }
            }
        }
    }
    
    final class PasteThread extends Thread
    {
        private File dest;

        public PasteThread(File dest)
        {
            super("FileObjectPasteThread");
            // Minimum priority keeps the long file copy from competing with the UI thread.
            this.setPriority(Thread.MIN_PRIORITY);
            this.dest = dest;
        }

        public void run()
        {
            // Becomes false on cancel or I/O error and decides whether the completion message is
            // sent.
            boolean pasteStatusSuccess = true;
            
            // We check the available space on the SD Card. This is in order
            // to prevent copying a file which needs bigger amount of space
            // than that in the folder (especially when no SD Card is present)
            long clipboardSize = getTotalClipboardSize();
            StatFs extStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Both factors are cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000, beyond the int range.
            long extFreeSize = (long) extStatFs.getAvailableBlocks() * (long) extStatFs.getBlockSize();

            // The total is checked against free space on external storage, not on dest; a
            // shortfall sends the out-of-space error.
            if (clipboardSize <= extFreeSize)
            {
                if (dest.canWrite())
                {
                    String newPath = "";
                    int filesSize = files.size();
                    // One listener is shared across all files, so its progress accumulates toward
                    // the whole clipboard size.
                    ProgressBarChunkListener cl = new ProgressBarChunkListener(clipboardSize);
                    for (int i = 0; i < filesSize; i++)
                    {
                        File file = files.get(i);
                        String path =FileSystemUtil.demanglePath( file.getPath() );
                        // Blocks pasting a folder into itself or its own subtree; the separator
                        // keeps "/sd/a" from matching "/sd/ab". This path returns without clearing
                        // the clipboard.
                        if (file.isDirectory() && (dest.getPath().equals(path) || dest.getPath().startsWith(path + File.separator)))
                        {
                            sendErrorOnCopyMoveMessage(ResourceHelper.getStringId("the_destination_folder_is_a_subfolder"), -1);
                            return;
                        }
                        
                        try
                        {
                            if (file.isFile())
                            {
                                String name = "";
                                if (action == ACTION_COPY)
                                {
                                    name = FileUtils.copyFileToDirectory(file, dest, context, cl);
                                    // Checked after the copy returns, so cancellation is detected
                                    // even when no chunk callback threw.
                                    if (Thread.interrupted())
                                    {
                                        pasteStatusSuccess = false;
                                        break;
                                    }
                                }
                                else if (action == ACTION_CUT)
                                {
                                    //remove from recent files
                                    RecentFilesStorer.getInstance().removeName( file.getPath(), context );
                                    // The recents entry is dropped before the move, because the
                                    // old path stops existing afterwards.
                                    name = FileUtils.moveFileToDirectory(file, dest, false, context, cl);
                                }
                                // Only the first item supplies the name to highlight; if it is a
                                // directory, newPath stays "" and an empty name is sent.
                                if (i == 0)
                                    newPath = name;
                            }
                            else if (file.isDirectory())
                            {
                                if (action == ACTION_COPY)
                                {
                                    FileUtils.copyDirectoryToDirectory(file, dest,  context, cl);
                                }
                                if (Thread.interrupted())
                                {
                                    pasteStatusSuccess = false;
                                    break;
                                }

                                // After a directory move, every recents entry whose file no longer
                                // exists is removed, covering any files inside the moved tree.
                                if (action == ACTION_CUT)
                                {
                                    FileUtils.moveDirectoryToDirectory(file, dest, false, context, cl);
                                    
                                    //remove from recent files
                                    LinkedList<String> filesInRecents = RecentFilesStorer.getInstance().getNames();
                                    int filesInRecentsSize = filesInRecents.size();
                                    for ( int rf = 0 ; rf < filesInRecentsSize ; rf++ )
                                    {
                                        FileObject fo = new FileObject( filesInRecents.get(rf) );
                                        if ( !fo.exists() )
                                        {
                                            RecentFilesStorer.getInstance().removeName( fo.getPath(), context );
                                        }
                                    }
                                }
                            }

                        }
                        catch (CancelIOException e)
                        {
                            // Cancellation sends no error message; the code after the loop still
                            // hides the dialog and clears the clipboard.
                            Log.debug("cancel to paste file " + file.getPath() + " to directory " + dest.getPath());
                            pasteStatusSuccess = false;
                            break;
                        }
                        catch (IOException e)
                        {
                            pasteStatusSuccess = false;
                            Log.error("failed to paste file " + file.getPath() + " to directory " + dest.getPath() + ": ", e);
                            
                            // The message wording depends on whether one file or several were on
                            // the clipboard.
                            if ( filesSize == 1 )
                            {
                                sendErrorOnCopyMoveMessage( ResourceHelper.getStringId("single_readonly_file_cannot_be_moved") , -1 );
                            }
                            else if ( filesSize > 1 )
                            {
                                sendErrorOnCopyMoveMessage( ResourceHelper.getStringId("one_of_files_is_readonly_cannot_be_moved"), -1 );
                            }
                            break;
                        }
                    }

                    // Runs after both success and break, so the clipboard is cleared even after
                    // cancellation or failure, including files that were not pasted.
                    setFirstItemHighlightInList( new File( newPath ).getName() );

                    hideProgressDlg();
                    clearClipboard();
                    
                    // The completion message is sent only when no file failed and no cancel
                    // occurred.
                    if ( pasteStatusSuccess )
                    {
                        sendPasteCompletedMessage();
                    }
                }
                else
                {
                    // Reached when dest cannot be written; the error wording follows the action.
                    if (action == ACTION_CUT)
                    {
                        sendErrorOnCopyMoveMessage(ResourceHelper.getStringId("error_move_file_message"), -1);
                    }
                    else
                    {
                        sendErrorOnCopyMoveMessage(ResourceHelper.getStringId("error_copy_file_message"), -1);
                    }
                }
            }
            else
            {
                sendErrorOnCopyMoveMessage(ResourceHelper.getStringId("paste_not_enough_memory"), -1);
            }
        }
        
    }
}
