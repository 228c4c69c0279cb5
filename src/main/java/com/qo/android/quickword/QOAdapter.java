package com.qo.android.quickword;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.hwpf.model.PAPBinTable;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ISummaryInformation;
import org.apache.poi.wpf.ITable;

/**
 * Base for adapters holding a parsed document of type T. Load and paint code reports progress and
 * state to the UI through a Handler, and every report first checks the force-end flag so a
 * cancelled job stops with ForceCloseException.
 */
public abstract class QOAdapter<T> implements ExternalFreeMemory, SaveListener
{    
    protected boolean isChangeLayoutAllowed;
    protected UIViewInterface uiViewInterface;
 
    public static final int DOCUMENT_WORDX = 0;
    public static final int DOCUMENT_WORD = 1;
    public static final int DOCUMENT_TXT = 2;

    
    protected T documentObject;
        
        
    private int prevProgress;
    private PAPBinTable summaryInformation;
    private boolean forceEndFlag = false;
     
    protected Handler uiHandler = null;

    /**
     * Callback method to draw a word formated {@link IParagraph}
     * 
     * @param paragraph, {@link IParagraph}
     * @param streamOffset, int
     */
    public abstract void drawParagraph(IParagraph paragraph,  int streamOffset) throws ForceCloseException;
   
    /**
     * Callback method to draw a word formated {@link ITable}
     * 
     * @param table, {@link ITable}
     * @param streamOffset, int
     */
    public abstract void drawTable(ITable table,  int streamOffset) throws ForceCloseException;
    
    public abstract ISummaryInformation getSummaryInformation();
    
    public abstract void setChangeLayoutAllowed(boolean b);
    
    public abstract boolean isChangeLayoutAllowed();
    
    public abstract void setStoreBlockHelper(StoreBlockHelper storeHelper);
    
    public abstract void saveDocument(OutputStream os, XPOIBaseMarshaller marsh) throws IOException, ClassNotFoundException, ForceCloseException;
            
    public abstract void saveDocument(OutputStream os) throws IOException ;

    public int type;
    
    public void setDocumentType(int _type){
        type = _type;
    }
    
    public int getDocumentType() {
        return type;
    }

    public T getDocument() {
        return documentObject;
    }

    public void setDocument(T doc) throws Exception {
        this.documentObject = doc;
    }
    
    public void releaseDocument() {
        documentObject = null;
    }
    
    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setUIViewInterface(UIViewInterface _uiViewInterface) {
        uiViewInterface = _uiViewInterface;
    }
    
    /**
     * This method sends message to UI to show percentages of document load/paint  completion<br>
     * @param value (int)
     * @param maxValue (int)
     */
    public void setPercentage(int value, int maxValue) throws ForceCloseException {
        int percentage = 0;
        
        // A zero maximum yields 0 and also resets prevProgress, so no message goes out and the
        // next nonzero percentage counts as a change.
        if (maxValue == 0) {
            percentage = prevProgress = 0;
        } else {
            // Integer division truncates: value 37 of maxValue 150 gives 3700 / 150 = 24. value
            // must stay below Integer.MAX_VALUE / 100 (about 21 million) or the product overflows.
            percentage = (value*100)/maxValue;
        }

        // Only a change in the whole percentage sends a message, so many calls within one percent
        // cost a single message.
        if (prevProgress != percentage) { 
            // The && order means the force-end check only runs when a handler is set; without a
            // handler a force end does not throw here.
            if ((uiHandler != null) && raiseExceptionWhenForceEnd()) {
                Message msg = new Message();
                msg.arg1 = percentage;
                msg.what = 4;
                uiHandler.sendMessage(msg);     
            }
            // prevProgress advances even when nothing was sent, so a handler set later does not
            // receive the skipped value.
            prevProgress = percentage;
        }
    }
    
    /**
     * This method sends message to UI to set current state<br>
     * @param state, current state
     * @param from, sent as arg1
     * @param to, sent as arg2
     */
    public void setState(int state, int from, int to) throws ForceCloseException{
        // Same guard as setPercentage, but every call sends; there is no de-duplication of states.
        if ((uiHandler != null) && raiseExceptionWhenForceEnd()) {
            Message msg = new Message();
            msg.arg1 = from;
            msg.arg2 = to;
            msg.what = state;
            uiHandler.sendMessage(msg);     
        }
    }

    protected void removeUIHandler() {
        if (uiHandler != null) {
            // Pending messages with these codes are dropped before the handler is detached,
            // including the progress code 4 that setPercentage sends.
            uiHandler.removeMessages(4);
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(3);
        }
        uiHandler = null;
    }
    
    public void setForceEndFlag(boolean forceEndFlag) {
        this.forceEndFlag = forceEndFlag;
    }
    
    public boolean isForceEndFlag() {
        return forceEndFlag;
    }
    
    /**
     * Never returns false: it either throws or returns true, which lets it sit inside the send
     * conditions.
     */
    protected boolean raiseExceptionWhenForceEnd() throws ForceCloseException {
        if (isForceEndFlag()) {
            throw new ForceCloseException();
        }
        return true;
    }
    
    /**
     * Empty default for the SaveListener callback; subclasses override it when they need it.
     */
    public void onSave(Context context, String fileName, int format) {}

    /**
     * This constant defines option to set the style of the span
     */
    public static final byte SPAN_STYLE = 0;

    /**
     * This constant defines option to underline span
     */
    public static final byte SPAN_UNDERLINE = 1;

    /**
     * This constant defines option to set strike through span
     */
    public static final byte SPAN_STRIKETHROUGH = 2;

    /**
     * This constant defines option to set background color of the span
     */
    public static final byte SPAN_BACKCOLOR = 3;

    /**
     * This constant defines option to set foreground color of the span
     */
    public static final byte SPAN_FORECOLOR = 4;

    /**
     * This constant defines option to set subscript on the span
     */
    public static final byte SPAN_SUBSCRIPT = 5;

    /**
     * This constant defines option to set superscript on the span
     */
    public static final byte SPAN_SUPERSCRIPT = 6;

    /**
     * This constant defines option to set font size of the span
     */
    public static final byte SPAN_FONTSIZE = 7;

    /**
     * This constant defines option for a bad image
     */
    public static final byte SPAN_BAD_IMAGE = 8;

    /**
     * This constant defines option to set alignment option for current span
     */
    public static final byte SPAN_ALIGNMENT = 9;

    /**
     * This constant defines option to set typeface of the span
     */
    public static final byte SPAN_TYPEFACE = 10;

    /**
     * This constant defines option to set leading of the span
     */
    public static final byte SPAN_LEADING = 11;

    /**
     * This constant defines option to set line spacing for span
     */
    public static final byte SPAN_LINESPACING = 12;
}
