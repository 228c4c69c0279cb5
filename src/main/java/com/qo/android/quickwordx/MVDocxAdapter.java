/*
 * Connects a parsed Word document to the view. setDocument installs a draw holder and a
 * StoreBlockHelper and then enables layout changes. After that, drawParagraph and drawTable are
 * called in document order; each links the block to the previous one and adds a span with the
 * current section description. Saving runs on a worker thread: the matching marshaller writes
 * DOCX, DOC or TXT into a temporary file, the file is swapped over the target, and the result goes
 * to the view's handler as a message.
 */
package com.qo.android.quickwordx;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ProgressDlg;
import com.qo.android.filesystem.FileObject;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickword.QOAdapter;
import com.qo.android.quickword.QWDrawUtils;
import com.qo.android.quickword.Quickword;
import com.qo.android.utils.ForceCloseException;
import com.qo.logger.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ISummaryInformation;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.marshall.XWPFDocumentMarshaller;
import org.apache.poi.xwpf.marshall2003.XWPFDocumentTo2003Marshaller;
import org.apache.poi.xwpf.marshallTXT.XWPFDocumentToTxtMarshaller;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class MVDocxAdapter extends QOAdapter<IWPFDocument>{
	
	public static boolean IN_TABLE = true;

	/**
	 * Section description carried across draw calls: drawParagraph replaces it on every paragraph,
	 * drawTable fills it only while it is null, and setSectionDescription overwrites it.
	 */
	private ISectionDescription sdi;
	private ProgressDlg progressDlg;
	private boolean isChangeLayoutAllowed;
	/**
	 * Last block passed to drawParagraph or drawTable; it becomes the next block's predecessor, so
	 * blocks must be drawn in document order.
	 */
	private IBlock prevDrawingBlock;
	private long fileSize;

	public MVDocxAdapter() {
		setChangeLayoutAllowed(false); // set to true once the document has been set
		fileSize=0;
	}


	/**
	 * The block helper's counter is read twice: once before init, for the draw holder's keys, and
	 * once after, for the StoreBlockHelper that replaces the helper with the same path. A null
	 * document skips all of this, but layout changes are still enabled.
	 */
	public void setDocument(IWPFDocument doc) throws Exception, OutOfMemoryError {
		super.setDocument(doc);
		if(doc != null){
			MVDocxDrawHolder holder = new MVDocxDrawHolder(doc.getBlockHelper().getCounter(), uiViewInterface);
			uiViewInterface.setDrawHolder(holder);
			doc.init();			
			doc.setBlockHelper(createStoreBlockHelper(doc.getBlockHelper()));
			dataComplete();
		}
		setChangeLayoutAllowed(true);
	}
	
	
	/**
	 * Overridable factory; the new helper keeps the old helper's path and counter.
	 */
	protected StoreBlockHelper createStoreBlockHelper(XPOIBlockHelper blockHelper) {
		return new StoreBlockHelper(blockHelper.getPath(), blockHelper.getCounter());
	}
	
	
    public void drawTable(ITable table, int pageIdx) throws ForceCloseException {

    	table.setPreviousBlock(prevDrawingBlock);
        
		// Any Throwable from the section lookup or addSpan is logged and swallowed, so drawing
		// continues and prevDrawingBlock still advances to this table.
		try {
			// A table reads its own section only when none is known yet; otherwise it reuses the
			// one left by the last paragraph or table.
			if (sdi == null)
				sdi = table.getSectionDescription();

			uiViewInterface.addSpan(null, table, this, sdi, pageIdx, (XWPFDocument)documentObject);				
		} catch (Throwable t){
			Log.error ("Error adding table span:", t);
		}
		
		prevDrawingBlock = table;
	}
	
	
	public void drawParagraph(IParagraph paragraph, int pageIdx) throws ForceCloseException {

		paragraph.setPreviousBlock(prevDrawingBlock);

		// Updated even for hidden paragraphs, so a vanished paragraph can still change the section
		// that following tables use.
		sdi = QWDrawUtils.updateSectionDescription(paragraph);
		
		// Hidden paragraphs add no span but still become prevDrawingBlock below.
		if (!QWDrawUtils.isVanish(paragraph)) {
			uiViewInterface.addSpan(paragraph, null, null, sdi, pageIdx, (XWPFDocument)documentObject);
		}

		prevDrawingBlock = paragraph;
	}


	public void setSectionDescription(ISectionDescription isdi) {
		this.sdi = isdi;

	}

	public ISummaryInformation getSummaryInformation() {
		return documentObject.getSummaryInformation();
	}
	
    /**
     * StorageException and InvalidFormatException become an IOException whose message is the
     * exception's toString.
     */
    public void saveDocument( OutputStream out ) throws IOException{
    	try {
			((XWPFDocument)documentObject).save(new XWPFDocumentMarshaller(), out);
		} catch (StorageException e) {			
			throw new IOException(e.toString());
		} catch (InvalidFormatException e) {
			throw new IOException(e.toString());
		}
    }
    /**
     * Unlike the one-argument overload, exceptions from the marshaller pass through unchanged.
     */
    public void saveDocument(OutputStream out, XPOIBaseMarshaller marshaller) throws IOException, ClassNotFoundException, ForceCloseException {	        
        marshaller.marshall(documentObject, out);
    }
	
	public void dataComplete() throws ForceCloseException {
		setState(3, -1, -1);
	}
	
	@Override
	public void freeMemory() {
		releaseDocument();
		uiViewInterface = null;
		removeUIHandler();
	}


	public void clearSpans() {

	}

	public long getFileSize() {
		return fileSize;
	}

	public boolean isChangeLayoutAllowed()
	{
		return isChangeLayoutAllowed;
	}

	public void setChangeLayoutAllowed( boolean isChangeLayoutAllowed )
	{
		this.isChangeLayoutAllowed = isChangeLayoutAllowed;

	}

	public boolean canRefresh() {
		return true;
	}
	
	/**
	 * The helper is handed to the view rather than kept by the adapter.
	 */
	@Override
	public void setStoreBlockHelper(StoreBlockHelper storeBlockHelper) {
		uiViewInterface.setStorageHelper(storeBlockHelper);				
	}
	
	/**
	 * Editor data is flushed on the calling thread. The worker writes to a "~" file and deletes
	 * the original only after a non-empty temp file exists, so a failed or empty write leaves the
	 * old file in place.
	 */
	public void onSave(final Context context, final String fileName, final int format){
		
		uiViewInterface.saveEditorData();
		
		// For example, "report.docx" is written first as "report.docx~".
		final String tempFileName = fileName + "~";
		final Thread saveThread  =  new Thread(new Runnable() {
			public void run() {
				Message m;
				try{
					
					Thread saveParagraphThread = ((Quickword)uiViewInterface)
							.getPageControl().getEditorManager()
							.getSaveParagraphThread();
					// Waits for any pending paragraph save so the document is complete before it
					// is marshalled.
					if (saveParagraphThread != null)
						saveParagraphThread.join();

					// 0 - DOCX, 1 - DOC, 2 - TXT
					FileOutputStream tempOut = null;
					// The inner finally closes the stream even when marshalling throws; the outer
					// catch then reports the failure.
					try {
					switch (format) {
					case 0:
						((XWPFDocument)documentObject).save(new XWPFDocumentMarshaller(),
								(tempOut = new FileOutputStream(new FileObject(tempFileName).getAbsolutePath())));
						break;
					case 1:
					
						// DOC output needs a fresh HWPF document as the target of the 2003
						// marshaller.
						new XWPFDocumentTo2003Marshaller(Quickword.createNewHWPFDocument((Quickword)uiViewInterface)).marshall(documentObject, (tempOut = new FileOutputStream(new FileObject(tempFileName).getAbsolutePath())));
						break;
					case 2:
						new XWPFDocumentToTxtMarshaller().marshall(documentObject,(tempOut = new FileOutputStream(new FileObject(tempFileName).getAbsolutePath())));
						break;
					// Other format values write nothing and go straight to the length check below.
					default:
					}
					} finally {
						if (tempOut != null)
							tempOut.close();
					}

					final FileObject tempFileObject = new FileObject( tempFileName);
					// An empty temp file is reported with message 35 and the
					// save_not_enough_memory string, and the temp file is removed.
					if (tempFileObject.length() == 0){
						Log.error (" ERROR by onSave()  file length==0");
						m = new Message();
						m.what = 35;
						m.arg1 = ResourceHelper.getStringId("save_not_enough_memory");
						((Quickword)uiViewInterface).getHandler().sendMessage(m);
						tempFileObject.delete(context);
					} else {
						((Quickword)uiViewInterface).updateDocumentFile(Uri.parse(fileName));
						FileObject fo = new FileObject(fileName);
						// The existing target is deleted first so the temp file can be renamed to
						// its name.
						if (fo.exists())
							fo.delete(context);
						tempFileObject.renameTo(new FileObject(fileName));
												
						m = new Message();
						m.what = 29;
						m.obj = fileName;
						((Quickword)uiViewInterface).getHandler().sendMessage(m);
					}
				}catch(Exception e){
					Log.error(" ERROR by onSave()" + e);
					e.printStackTrace();
					m = new Message();
					m.what = 35;
					
					// StorageException maps to the same not-enough-memory text as an empty file;
					// every other failure uses file_wasnt_saved.
					if (e instanceof StorageException)
						m.arg1 = ResourceHelper.getStringId("save_not_enough_memory");
					else
						m.arg1 = ResourceHelper.getStringId("file_wasnt_saved");
					
					((Quickword)uiViewInterface).getHandler().sendMessage(m);
					FileObject tempFileObject = new FileObject(tempFileName);
					if(tempFileObject != null)
						tempFileObject.delete(context);
				}finally {
					// Runs after both success and failure; the dismissal is posted to the handler
					// instead of being done on this worker thread.
					if (progressDlg != null) {
						dismissProgressDlgQuitely();
					}
				}
			}
		});
		// The dialog is given the save thread, which is built before the dialog exists.
		progressDlg = new ProgressDlg(context,  context.getString(ResourceHelper.getStringId("saving")), 
				saveThread, true);
		progressDlg.setTitle(context.getString(ResourceHelper.getStringId("progress_dlg_save_file_title")));
		progressDlg.show();

	}

	/**
	 * Sends message 37 carrying the dialog, so the handler side performs the dismissal.
	 */
	public void dismissProgressDlgQuitely() {
		Message msg = new Message();
		msg.what = 37;
		msg.obj = progressDlg;
		((Quickword)uiViewInterface).getHandler().sendMessage(msg);		
	}
}
