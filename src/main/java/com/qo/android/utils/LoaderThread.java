/*
 * Opens a document off the UI thread, either from a file path or from an input stream, by calling
 * the activity's openDocument. It reports the outcome to a Handler as a Message whose what field
 * holds a UINotifyInterface code. Around the load it reserves a block of memory through
 * MemoryHelper and releases it afterwards. It closes the stream it was given whether or not
 * loading succeeded. The path takes precedence, so the stream is used only when path is null.
 */
package com.qo.android.utils;

import android.os.Handler;
import android.os.Message;

import com.qo.android.filesystem.FileObject;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.logger.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;

public class LoaderThread extends Thread
{
    private final String path;
    private final InputStream stream;

    private final OfficeActivity activity;
    private final Handler errorHandler;

    public LoaderThread(String path, InputStream stream, OfficeActivity _activity, Handler _errorHandler)
    {
        super("qo-loader-thread");
        this.errorHandler = _errorHandler;
        this.path = path;
        this.stream = stream;
        this.activity = _activity;
        // Minimum priority keeps the load from competing with the UI thread for the CPU.
        this.setPriority(MIN_PRIORITY);
    }

    public void run()
    {
        Message msg = new Message();
        // -1 marks that no outcome has been set yet; the finally block sends only the four codes
        // set below, so a message still at -1 is never sent.
        msg.what = -1;

        try
        {
            // reserve external memory for this thread, 256KB
            MemoryHelper.reserveExternalMemory();

            if (path != null)
            {
                Log.debug("openDocument() with path: " + path);

                // A blank path such as "  " raises here and is caught below as a generic failure,
                // so the handler receives DIALOG_CAN_NOT_OPEN_FILE_MESSAGE.
                if (path.trim().equals(""))
                    throw new RuntimeException("Path is \"\"");
                
                activity.openDocument(new FileObject(path).getAbsoluteFile());
            }
            else
            {
                Log.debug("openDocument() with stream");

                activity.openDocument(stream);
            }
            msg.what = UINotifyInterface.STATE_LOAD_COMPLETED;
        }
        catch (ForceCloseException ex)
        {
            Log.info("TESTPOINT: Interrupt" + ex.getMessage());
            Log.info("Interrupt opening document");
            msg.what = UINotifyInterface.INTERRUPT_LOADING;
        }
        catch (Throwable t)
        {
            Log.error("TESTPOINT: " + t.getMessage());
            Log.error("Error opening document: ", t);
            if (t instanceof OutOfMemoryError){
            	msg.what = UINotifyInterface.DIALOG_OUT_OF_MEMORY_MESSAGE;
            }
            else if (t instanceof StorageException || t instanceof InvalidFormatException)
            	msg.what = UINotifyInterface.DIALOG_CAN_NOT_OPEN_FILE_MESSAGE;
            else
                msg.what = UINotifyInterface.DIALOG_CAN_NOT_OPEN_FILE_MESSAGE;
        }
        finally
        {
            // release external memory reserved
            MemoryHelper.releaseExternalMemory();
            
            // The stream is closed even when the document was opened by path, so the caller hands
            // ownership of the stream to this thread.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ex)
                {
                    Log.error(ex);
                }
            }

            if (errorHandler != null &&
                (msg.what == UINotifyInterface.DIALOG_OUT_OF_MEMORY_MESSAGE || msg.what == UINotifyInterface.DIALOG_CAN_NOT_OPEN_FILE_MESSAGE || msg.what == UINotifyInterface.INTERRUPT_LOADING
                    || msg.what == UINotifyInterface.STATE_LOAD_COMPLETED)){                
                errorHandler.sendMessage(msg);
            }
        }
    }
}
