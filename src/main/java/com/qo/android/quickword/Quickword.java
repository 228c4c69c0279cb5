/*
 * Hosts a word-processing document in an Android activity. The MIME type picks a document type,
 * and the input (.docx, .doc or plain text) is parsed into an XWPFDocument that is handed to the
 * adapter, while PageControl draws it and receives key, touch and menu actions.
 * setDocumentFilename must run before openDocument, because only it creates docAdapter and sets
 * the document type that openDocument switches on. Load, save and zoom progress reach the UI as
 * Handler messages, dispatched by the handler built in the constructor. Static helpers build a
 * blank .doc from raw resources, merging in the font table of the last opened .doc.
 */
package com.qo.android.quickword;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ProgressDlg;
import com.qo.android.dialogs.SearchBar;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.INavigable;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.quickword.dialogs.QWDiscardOrSaveDlg;
import com.qo.android.quickword.dialogs.menu.QWMenuItemAction;
import com.qo.android.quickword.listeners.KeyboardListener;
import com.qo.android.quickword.threads.ThreadManager;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.quickwordx.PercentageCounter;
import com.qo.android.quickwordx.SilentPercentageCounter;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.UINotifyInterface;
import com.qo.android.utils.sih.SummaryInformationHelper;
import com.qo.android.utils.sih.SummaryInformationHelperFactory;
import com.qo.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.poi.commonxml.container.XPOIZIPManager;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HwpfCompat;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xwpf.filter.XWPFDocumentFilter;
import org.apache.poi.xwpf.filter2003.XWPFDocumentFrom2003Filter;
import org.apache.poi.xwpf.filterTXT.XWPFDocumentFromTxtFilter;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class Quickword extends OfficeActivity implements UINotifyInterface, UIViewInterface,
		ExternalFreeMemory, INavigable
{
	/**  *** Constants *** **/
	public static final String		PREDIR					= "Quickoffice";

	/**
	 * Key of the nested bundle that carries the scroll position across instance-state save and
	 * restore.
	 */
	private static String			SCROLL_POS_KEY			= "scroll position";

	/**
	 * Scroll position waiting to be reapplied after the document finishes loading; -1 means none
	 * is pending. RestoreInstanceState sets it, and handler message 3 applies it once and resets
	 * it.
	 */
	private int						SavedScrollPosition		= -1;

	/** *** Members *** **/
	private QOAdapter				docAdapter;
	private PageControl				pageControl;
	private SearchBar				searchControl;

	/**
	 * Created in initOnCreate, so zoom handling and freeMemory expect initOnCreate to have run
	 * first.
	 */
	private ZoomListener			zoomListener;

	/** *** Test Flags *** **/
	private long					measureMsStart			= -1;
	/**
	 * Stays -1 in the shown code, so setStatus never adds the "Time from end of POI" part to its
	 * log lines.
	 */
	private long					measureMsPOI			= -1;
	private boolean					firstPageDisplayed		= false;
	/**
	 * Set to the code of the last load-complete (3) or quit (14) message handled.
	 */
	private int						mode					= -1;

	/** cached available size **/
	private int						cachedAvailableWidth	= -1;
	/**
	 * Together with cachedAvailableWidth, -1 means the size must be recomputed from the display
	 * metrics; onConfigurationChanged resets both to -1.
	 */
	private int						cachedAvailableHeight	= -1;
	/**
	 * Last menu passed to onPrepareOptionsMenu, kept so refreshMenu can update it once loading
	 * completes.
	 */
	private Menu					menuToRefresh;
	/**
	 * Font table given to the newest blank .doc built by createNewHWPFDocument; it stays null if
	 * building the table failed.
	 */
	private static FontTable		fontTable2003;

	/**
	 * Font table of the .doc being opened. openDocument clears it at the start of every load and
	 * sets it only for type 1, and createNewFontTable merges it into new blank documents.
	 */
	public static FontTable			fontTable2003FromOpenDoc;

	/** *** Implementation *** **/

	@Override
	protected void createMenuItemAction()
	{
		// The handlers below cast menuItemAction to QWMenuItemAction, which relies on this factory
		// producing that type.
		menuItemAction = new QWMenuItemAction(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Passes this activity's own handler and its name to the shared OfficeActivity setup.
		onCreate(savedInstanceState, handler, "quickword");
	}

	@Override
	public void initOnCreate(Bundle savedInstanceState)
	{
		// Reads any saved scroll position before the view exists; the handler applies it only when
		// loading finishes.
		RestoreInstanceState(savedInstanceState);

		// restore UI
		pageControl = (PageControl) findViewById(ResourceHelper
				.getViewId("quickwordview"));
		// PageControl reports sizes and drawing back through this activity's UIViewInterface
		// methods, and sends scroll requests to the handler set next.
		pageControl.setInterfaces(this);
		pageControl.setDrawingCacheEnabled(false);
		pageControl.setEnsureHandler(handler);

		pageControl.setupControls(this);
		
		// Sets up the temporary storage that openDocument and createNewHWPFDocument use through
		// StorageHelper.getTempDir.
		StorageHelper.init(this, "qw");
		StorageHelper.storePid();
		
		ZoomControls zoomControl = (ZoomControls) findViewById(ResourceHelper
				.getViewId("qword_zoom_control"));
		zoomListener = new ZoomListener(pageControl.getZoomLevelsManager(), handler,
				zoomControl, false);
		// The zoom buttons and multi-touch zoom share one ZoomListener that drives PageControl's
		// zoom levels manager.
		initMTZoom(pageControl, zoomListener);
		
	}

	/**
	 * from tells the dialog where it was opened: 0 from finish, 1 from the file picker menu.
	 */
	private void showDiscardOrSaveDialog(int from)
	{
		QWDiscardOrSaveDlg dlg = new QWDiscardOrSaveDlg(this, from);
		dlg.show();
	}

	
	public void openFileFromMenu()
	{
	}


	
	@Override
	public void finish()
	{
		// An unsaved edit turns the close into the discard-or-save dialog, so the activity only
		// closes after the user answers.
		if(pageControl != null && pageControl.getEditorManager() != null && pageControl.getEditorManager().isDocumentChanged()){
			showDiscardOrSaveDialog(0);
		} else {
			super.finish();
		} 
	}

	@Override
	public void onDestroy()
	{
		// Removes the temporary storage and clears the shared clipboard state before the base
		// class tears down.
		StorageHelper.cleanup();
		QWClipboardManager.clear();
		super.onDestroy();
	}
	
	@Override
	public void setDocumentFilename(Intent intent, String filename)
	{
		// Picks the document type that openDocument switches on: 2 for text/plain, 1 for the two
		// .doc MIME types, 0 for anything else.
		final String mimeType = intent.getType();
		try
		{
			if (mimeType.equals("text/plain"))
			{
				// Each branch loads the same adapter class by reflection; only the type number and
				// the default file name differ.
				docAdapter = (QOAdapter) Class
						.forName("com.qo.android.quickwordx.MVDocxAdapter")
						.newInstance();
				docAdapter.setDocumentType(2);
				documentFilename = "Text1.txt";
			}
			else
			{
				// ViewersManager sends both .doc types here.
				if (mimeType.equals("application/msword") || mimeType.equals("application/vnd.ms-word"))
				{
					documentFilename = "Document1.doc";
					docAdapter = (QOAdapter) Class
							.forName("com.qo.android.quickwordx.MVDocxAdapter")
							.newInstance();
					docAdapter.setDocumentType(1);
				}
				else
				{
					documentFilename = "Document1.docx";
					docAdapter = (QOAdapter) Class
							.forName("com.qo.android.quickwordx.MVDocxAdapter")
							.newInstance();
					docAdapter.setDocumentType(0);
				}
			}

			// The adapter reports progress to this activity through the interface and the handler
			// set here.
			docAdapter.setUIViewInterface(this);
			docAdapter.setUiHandler(handler);
		}
		catch (Exception e)
		{
			// On any failure the error is only logged and docAdapter keeps its earlier value.
			Log.error(e);
		}
	}

	/**
	 * Takes either a stream or a file; the public overloads pass exactly one of them, and the
	 * stream wins when it is non-null.
	 */
	@SuppressWarnings("resource")
	private void openDocument(InputStream inputStream, File docFile) throws Exception,
			OutOfMemoryError
	{
		// Reset first so PageControl, the menus and the first-page timing log all treat this as a
		// fresh load.
		pageControl.setDocumentLoaded(false);
		pageControl.setFirstPageLoaded(false);
		measureMsStart = System.currentTimeMillis();
		firstPageDisplayed = false;
		// Cleared so a font table from an earlier .doc never leaks into a blank document made
		// during this load.
		fontTable2003FromOpenDoc = null;
		String tmpFolder = StorageHelper.getTempDir();
		switch (docAdapter.getDocumentType())
		{
			// Type 0 parses the input directly as a .docx, with page layout on and progress
			// reported through PercentageCounter.
			case 0:
				pageControl.setPageLayoutEnabled(true);
				PercentageCounter percentageCounter = new PercentageCounter(docAdapter,
						tmpFolder);
				XWPFDocument docx;
				if (inputStream != null)
				{
					docx = new XWPFDocument(inputStream, percentageCounter);
				}
				else
				{
					docx = new XWPFDocument(new FileInputStream(docFile), percentageCounter);
				}
				docx.setFilter(new XWPFDocumentFilter());
				docAdapter.setDocument(docx);
				break;
			// Type 1 reads the binary .doc with HWPF, keeps its font table, and converts it to an
			// XWPFDocument through XWPFDocumentFrom2003Filter.
			case 1:
				pageControl.setPageLayoutEnabled(true);
				SilentPercentageCounter silentPercentageCounter = new SilentPercentageCounter(
																			tmpFolder, 
																			docAdapter);
				HWPFDocument hDoc;
				if (inputStream != null)
				{
					hDoc = new HWPFDocument(inputStream);
				}
				else
				{
					hDoc = new HWPFDocument(new FileInputStream(docFile));
				}
				
				fontTable2003FromOpenDoc = hDoc.getFontTable();
				XWPFDocumentFrom2003Filter doc2003Filter = new XWPFDocumentFrom2003Filter(
						hDoc, silentPercentageCounter);
				XWPFDocument dDoc = new XWPFDocument(doc2003Filter, silentPercentageCounter);
				docAdapter.setDocument(dDoc);
				break;
			// Type 2 wraps plain text as a document shown in reflow layout, since page layout is
			// switched off.
			case 2:
				pageControl.setPageLayoutEnabled(false);
				percentageCounter = new PercentageCounter(docAdapter, tmpFolder);
				PushbackInputStream fis;
				// The pushback buffer has to hold as many bytes as readEncoding samples and then
				// pushes back, and that sample is at most CHUNK_SIZE.
				int bufferSize = XPOIZIPManager.CHUNK_SIZE;
				if (inputStream != null)
				{
					fis = new PushbackInputStream(inputStream, bufferSize);
				}
				else
				{
					fis = new PushbackInputStream(new FileInputStream(docFile), bufferSize);
				}
				// Must run before the reader is built, so that a recognised byte order mark is
				// skipped and never decoded as text.
				Charset charset = readEncoding(fis);
				Log.info("guessed encoding is " + charset.name());
				InputStreamReader isr = new InputStreamReader(fis, charset);

				XWPFDocumentFromTxtFilter filter = new XWPFDocumentFromTxtFilter(isr,
						percentageCounter, savedStreamSize);
				XWPFDocument tDoc = new XWPFDocument(filter, percentageCounter);
				docAdapter.setDocument(tDoc);
				break;
			default:
				break;
		}
	}

	@Override
	public void openDocument(File in) throws Exception, OutOfMemoryError
	{
		openDocument(null, in);
	}

	@Override
	public void openDocument(InputStream in) throws Exception, OutOfMemoryError
	{
		openDocument(in, null);
	}

	/**
	 * Guesses the charset of a text stream and leaves it positioned at the first text byte.
	 * Streams whose saved size is under 3 bytes use the platform default. A UTF-16LE, UTF-16BE or
	 * UTF-8 byte order mark picks that charset and is skipped; otherwise CharsetDetector looks at
	 * a sample.
	 */
	private Charset readEncoding(PushbackInputStream stream)
	{
		Charset enc = Charset.defaultCharset();
		int skip = 0;
		if (savedStreamSize >= 3L)
		{
			byte[] b = new byte[3];
			try
			{
				// Peeks at the first 3 bytes and pushes them back, so the stream is unchanged
				// unless a mark is found.
				stream.read(b);
				stream.unread(b);
			}
			catch (IOException e)
			{
				return enc;
			}

			if ((b[0] == -1) && (b[1] == -2))
			{
				enc = Charset.forName("UTF-16LE");
				skip = 2;
			}
			else if ((b[0] == -2) && (b[1] == -1))
			{
				enc = Charset.forName("UTF-16BE");
				skip = 2;
			}
			else if ((b[0] == -17) && (b[1] == -69) && (b[2] == -65))
			{
				enc = Charset.forName("UTF-8");
				skip = 3;
			}
			// skip is 2 for a UTF-16 mark and 3 for the UTF-8 mark, which moves the stream past
			// the mark only.
			if (skip > 0)
			{
				long skipped = skip;
				try
				{
					stream.skip(skipped);
				}
				catch (IOException e)
				{
				}
				Log.info("temp guessed encoding is " + enc);
			}
			else
			{
				// Without a mark, up to CHUNK_SIZE available bytes are read, pushed back and given
				// to the detector, so the stream again starts at its first byte.
				CharsetDetector cd = new CharsetDetector();
				ByteArrayInputStream bis = null;
				try
				{
					int ln = (stream.available() > XPOIZIPManager.CHUNK_SIZE ? XPOIZIPManager.CHUNK_SIZE
							: stream.available());
					byte[] buf = new byte[ln];
					stream.read(buf);
					stream.unread(buf);
					bis = new ByteArrayInputStream(buf);
					enc = cd.getReader(bis, null);
					if (bis != null)
					{
						bis.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				Log.info("CharsetDetector guessed encoding is " + enc);
				// A detector that cannot decide returns null, which falls back to the platform
				// default charset.
				if (enc == null)
				{
					enc = Charset.defaultCharset();
				}
			}
			return enc;
		}
		return enc;
	}

	/**
	 * Builds a blank .doc in memory: two raw resources become the "WordDocument" and "1Table"
	 * streams of a new POIFS file system, and HWPF parses that. Any exception is printed and the
	 * method returns null, so callers must check the result.
	 */
	public static HWPFDocument createNewHWPFDocument(Context context) throws Exception,
			OutOfMemoryError
	{

		HWPFDocument docNew = null;
		try
		{
			POIFSFileSystem pfs = new POIFSFileSystem();
			InputStream doc_inputStream = context.getResources().openRawResource(ResourceHelper.getRawId("worddocument"));
			byte[] mainBuf = new byte[doc_inputStream.available()];
			doc_inputStream.read(mainBuf);
			doc_inputStream.close();

			InputStream table_inputStream = context.getResources().openRawResource(ResourceHelper.getRawId("table"));
			byte[] tableBuf = new byte[table_inputStream.available()];
			table_inputStream.read(tableBuf);
			table_inputStream.close();

			pfs.createDocument(new ByteArrayInputStream(mainBuf), "WordDocument");
			pfs.createDocument(new ByteArrayInputStream(tableBuf), "1Table");
			docNew = new HWPFDocument(pfs);
			// The merged font table is built through a temporary file; when it fails, null comes
			// back and the document keeps its own table.
			fontTable2003 = createNewFontTable(context, docNew, StorageHelper.getTempDir() + File.separator + "temp2681372.doc");
			if (fontTable2003 != null)
			{
				HwpfCompat.setFontTable(docNew, fontTable2003);
			}
			docNew.getStyleSheet().getCharacterStyle(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			docNew = null;
		}
		return docNew;
	}

	/**
	 * Writes the raw font resource to path, parses it as a .doc to take its font table, and
	 * deletes the file. If a .doc is open, its fonts go first and the template's after them, for
	 * example 5 open-document fonts and 3 template fonts give 8 entries, the template's at indexes
	 * 5 to 7. Any exception returns null, and the finally block closes both streams.
	 */
	private static FontTable createNewFontTable(Context context, HWPFDocument docNew,
			String path)
	{
		FontTable fontTable = null;
		OutputStream outTemp = null;
		InputStream docTemp = null;
		try
		{
			outTemp = new FileOutputStream(path);
			docTemp = context.getResources().openRawResource(ResourceHelper.getRawId("fonts2003"));
			byte[] docBuf = new byte[docTemp.available()];
			docTemp.read(docBuf);
			outTemp.write(docBuf);
			outTemp.flush();
			outTemp.close();

			FileObject tempFO = new FileObject(path);
			HWPFDocument docF = new HWPFDocument(new FileInputStream(tempFO.getAbsolutePath()));
			fontTable = docF.getFontTable();
			// The temporary file is needed only to parse the table, so it is removed straight
			// away.
			tempFO.delete(context);

			if (fontTable2003FromOpenDoc != null)
			{
				short fontNumberTemp = fontTable.getStringCount();
				short fontNumberOpenDoc = fontTable2003FromOpenDoc.getStringCount();
				// The two counts are added and cast back to short, the count type the font tables
				// use.
				short fontNumber = (short) (fontNumberOpenDoc + fontNumberTemp);
				Ffn[] fontNames = new Ffn[fontNumber];
				for (int i = 0; i < fontNumberOpenDoc; i++)
				{
					fontNames[i] = fontTable2003FromOpenDoc.getFontNames()[i];
				}
				for (int i = 0; i < fontNumberTemp; i++)
				{
					fontNames[i + fontNumberOpenDoc] = fontTable.getFontNames()[i];
				}
				fontTable = HwpfCompat.newFontTable(fontNames, fontNumber);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fontTable = null;
		}
		finally
		{
			IOUtils.closeQuietly(outTemp);
			IOUtils.closeQuietly(docTemp);
		}
		return fontTable;
	}

	public void saveDocument(OutputStream outputStream) throws IOException
	{
		docAdapter.saveDocument(outputStream);
	}

	private void showNMFDlg()
	{
		Toast.makeText(this, ResourceHelper.getStringId("dlg_no_occurrence_found"),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Takes a 0 to 100 percentage and scales it to the window progress range of 0 to 10000, so 37
	 * becomes 3700. Only at 100 (10000) is the spinner hidden and the bar set back to
	 * indeterminate.
	 */
	@Override
	public void setPercentage(int percentage)
	{
		setProgress(percentage * 100);
		setProgressBarIndeterminateVisibility(percentage * 100 != 10000);
		if (percentage * 100 >= 10000)
		{
			setProgressBarIndeterminate(true);
		}
	}

	/**
	 * The handler is built here so it exists before onCreate passes it to the base class. Messages
	 * that handleCommonMessage does not consume are dispatched by their what code.
	 */
	public Quickword()
	{
		handler = new Handler() {

								@Override
								public void handleMessage(Message message)
								{

									super.handleMessage(message);
									if (!handleCommonMessage(message))
									{

										switch (message.what)
										{
											case 2:
												setStatus(message.what);
												break;
											// Load complete: a pending saved scroll position is
											// applied once and then cleared, otherwise the view is
											// just redrawn; after that the progress indicators are
											// hidden and the status is updated.
											case 3:
												if (SavedScrollPosition != -1)
												{
													if (pageControl != null)
													{
														pageControl
																.setScrollPos(SavedScrollPosition);
													}
													SavedScrollPosition = -1;
												}
												else if (pageControl != null)
												{
													pageControl.invalidate();
												}
												setProgressBarIndeterminate(true);
												setProgressBarVisibility(false);
												setProgressBarIndeterminateVisibility(false);
												setStatus(message.what);
												mode = message.what;
												break;
											case 13:
												pageControl.doEnsureVisible();
												break;
											case 4:
												setPercentage(message.arg1);
												break;
											case 42:
												startShowingProgressDialog();
												break;
											case 43:
												stopShowingProgressDialog();
												break;
											// Save finished: obj holds the saved path. The part
											// before the last separator is the folder, so a path
											// "a/b/c.doc" gives "a/b", which is mangled for
											// display in the toast.
											case 29:
												stopShowingProgressDialog();
												updateTitle();
												pageControl.getEditorManager().setDocumentChanged(false);
												String path2 = (String) message.obj;
												int ppos = path2.lastIndexOf(File.separator);
												path2 = FileSystemUtil.manglePath(path2.substring(0, ppos));
												String text2 = getString(ResourceHelper.getStringId("file_saved_to"),path2);
												Toast toast = Toast.makeText(Quickword.this, text2, Toast.LENGTH_SHORT);
												// Feedback state 0 only shows the toast; 1 returns
												// the message as the result with code 2 and closes;
												// 2 shows the toast and opens the file picker.
												switch (getFeedbackState().getState())
												{
													case 0:
														toast.show();
														break;
													case 1:
														Intent data = new Intent();
														data.putExtra("exitFeedback", text2);
														setResult(2, data);
														finish();
														break;
													case 2:
														toast.show();
														menuItemAction.processOpen(Quickword.this);
														break;
												}
												break;
											case 16:
												freeMemory();
												showOOMDialog();
												break;

											case 15:
												freeMemory();
												showErrorDialog();
												break;
											// Drops everything held in memory and closes the
											// activity unless it is already closing.
											case 14:
												mode = 14;
												freeMemory();
												if (!isFinishing())
												{
													finish();
												}
												break;
											case 50:
												pageControl.verticalScroll(message.arg1);
												break;
											case 51:
												pageControl.horizontalScroll(message.arg1);
												break;
											case 35:
												showErrorDialog(message.arg1);
												getFeedbackState().reset();
												break;
											case 19:
												showNMFDlg();
												break;
											case 37:
												((ProgressDlg) message.obj).dismiss();
												break;
											case 9:
											case 10:
												// Zoom steps are skipped while a multi-touch gesture
												// is waiting to stop, but the spinner is hidden
												// either way.
												if (!isWaitingMultiTouchStop())
												{
													zoomListener.zoomProcessing(message);
												}
												setProgressBarIndeterminateVisibility(false);
												break;
											// The zoom control is not shown while the soft
											// keyboard is open.
											case 11:
												if (!pageControl.isSoftKeyboardShown())
												{
													zoomListener.showZoomControl(true);
												}
												break;
											case 12:
												zoomListener.showZoomControl(false);
												break;
											case 39:
												pageControl.setLayoutPreferences();
												break;
											case 21:
												searchControl.showNextPrev();
												break;
											case 20:
												searchControl.stopProgress();
												break;
											case 40:
												zoomListener.hideUnUsablePlusMinus(pageControl.getZoomLevelsManager().getCurrentZoomLevel());
												break;
											case 41:
												zoomListener.hideUnUsablePlusMinus(pageControl.getZoomLevelsManager().getCurrentZoomLevel());
												break;
										}
									}
								}

							};
	}

	@Override
	public String getStringTitle()
	{
		return documentFilename;
	}

	/**
	 * Hides the zoom control, records whether a hardware keyboard is now open, rebuilds the reflow
	 * drawing, and clears the cached screen size so it is recomputed for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		try
		{
			if (zoomListener != null)
			{
				zoomListener.showZoomControl(false);
			}
			boolean hardKeyboardShown = config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
			if (hardKeyboardShown)
			{
				pageControl.setHardKeyboardShown(true);
				new KeyboardListener();
			}
			else
			{
				pageControl.setHardKeyboardShown(false);
			}
			// Only the reflow layout rebuilds its draw items here.
			if (!pageControl.isPageLayout())
			{
				pageControl.updateDrawItems();
			}
			cachedAvailableHeight = -1;
			cachedAvailableWidth = -1;
		}
		catch (Throwable t)
		{
			Log.log("Exception in onConfigurationChanged: ");
			Log.error(t);
			return;
		}
		finally
		{
			// In finally, so the base class is called even when the code above throws, as Android
			// requires of this callback.
			super.onConfigurationChanged(config);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back always marks the soft keyboard as hidden before the event is dispatched normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			pageControl.setSoftKeyboardShown(false);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (docAdapter != null && pageControl != null)
		{
			switch (keyCode)
			{
				// With the search bar open, Back only closes it and clears the highlights on a
				// background thread, returning false without passing the key on.
				case KeyEvent.KEYCODE_BACK:
					if (searchControl != null && searchControl.isShown())
					{
						searchControl.dismiss();
						new Thread(new Runnable() {

							@Override
							public void run()
							{
								pageControl.clearHighlight();
								pageControl.postInvalidate();
							}
						}).start();
						return false;
					}
					// Otherwise any running load is asked to stop and dialogs are released, then
					// the base class handles Back, which leads to finish and its unsaved-changes
					// check.
					docAdapter.setForceEndFlag(true);
					releaseDialogs();
					break;
				// Keys that PageControl uses are consumed; the rest go to the base class.
				default:
					if (pageControl.keyDown(keyCode))
					{
						return true;
					}
					break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public PageControl getPageControl(){
		return pageControl;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(ResourceHelper.getLayoutId("quickword_menu"), menu);
		return true;
	}

	/**
	 * Returns how many milliseconds the call itself took, not the load time. Status 2 logs the
	 * time to the first page once per load; status 3 marks the document as loaded, sets progress
	 * to 100 and refreshes the menu.
	 */
	@Override
	public long setStatus(int s)
	{
		long returnTime = System.currentTimeMillis();
		switch (s)
		{
			case 2:
				try
				{
					if (!firstPageDisplayed)
					{
						String strOut = "First page displayed.";
						if (measureMsStart != -1)
						{
							strOut += "Time from start:"
									+ (System.currentTimeMillis() - measureMsStart)
									+ " ms. ";
						}
						if (measureMsPOI != -1)
						{
							strOut += "Time from end of POI:"
									+ (System.currentTimeMillis() - measureMsPOI) + " ms.";
						}
						Log.info(strOut);
						firstPageDisplayed = true;
					}

					if (pageControl != null)
					{
						// Redraws only while the first page is not yet marked as loaded.
						pageControl.invalidateIfFirstPageNotLoaded();
					}
				}
				catch (Throwable ex)
				{
					Log.error(ex);
					break;
				}
				break;

			case 3:
				try
				{
					setPercentage(100);
					if (pageControl != null)
					{
						pageControl.setDocumentLoaded(true);
						refreshMenu();
					}
					String strOut = "Document fully loaded.";
					if (measureMsStart != -1)
					{
						strOut += "Time from start:"
								+ (System.currentTimeMillis() - measureMsStart) + " ms. ";
					}
					if (measureMsPOI != -1)
					{
						strOut += "Time from end of POI:"
								+ (System.currentTimeMillis() - measureMsPOI) + " ms.";
					}
					Log.info(strOut);
				}
				catch (Throwable ex)
				{
					Log.error(ex);
					break;
				}
				break;

			default:
				break;

		}
		return System.currentTimeMillis() - returnTime;
	}

	private void refreshMenu()
	{
		if (menuToRefresh != null)
		{
			// The first call passes true to disable the menu; the onPrepareOptionsMenu call right
			// after it applies the real state.
			handleOnPrepareOptionsMenu(menuToRefresh, true, getZoomListener());
			onPrepareOptionsMenu(menuToRefresh);
		}
	}

	@Override
	public int getAvailableHeight()
	{
		// Screen height minus PageControl's top and bottom padding, for example 1280 - 10 - 10 =
		// 1260, cached until the next configuration change.
		if (cachedAvailableHeight == -1)
		{
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			cachedAvailableHeight = metrics.heightPixels - pageControl.getPaddingTop()
					- pageControl.getPaddingBottom();
		}
		return cachedAvailableHeight;
	}

	@Override
	public int getAvailableDrawWidth()
	{
		// Page layout halves the width, so 720 available pixels give 360 to draw in; reflow uses
		// the full width.
		return pageControl.isPageLayout() ? getAvailableWidth() / 2 : getAvailableWidth();
	}

	@Override
	public boolean isPageLayout()
	{
		return pageControl.isPageLayout();
	}

	@Override
	public int getAvailableWidth()
	{
		if (cachedAvailableWidth == -1)
		{
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			cachedAvailableWidth = metrics.widthPixels - pageControl.getPaddingLeft()
					- pageControl.getPaddingRight();
		}
		return cachedAvailableWidth;
	}

	/**
	 * Whatever part of the available height the page view does not cover, for example 1260 - 1180
	 * = 80.
	 */
	@Override
	public int getToolbarHeight()
	{
		return getAvailableHeight() - pageControl.getHeight();
	}

	@Override
	public int getCurrentOrientation()
	{
		// Equal height and width counts as landscape.
		return getAvailableHeight() > getAvailableWidth()
				? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public float getCurrentZoom()
	{
		// During a pinch or a free zoom the preview scale is reported, so callers see the scale
		// currently on screen and not the last fixed zoom level.
		return isMultiTouchStarted() || pageControl.setFreeZoomIsInProgress
				? pageControl.previewZoomScale
				: pageControl.getZoomLevelsManager().getZoomScale();
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public Resources getResourceHandle()
	{
		return getResources();
	}

	@Override
	public void addSpan(IParagraph para, ITable table, QOAdapter adapter,
			ISectionDescription sectionsDescription, int sectionStartIndex, XWPFDocument doc)
	{
		try
		{
			pageControl.addSpan(para, table, adapter, sectionsDescription, sectionStartIndex,
					doc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setDrawHolder(MVDocxDrawHolder drawHolderExt)
	{
		pageControl.updateDrawArray(drawHolderExt);
	}

	@Override
	public int getLastSpanTextSize()
	{
		return pageControl == null ? -1 : pageControl.getLastSpanTextSize();
	}

	@Override
	public boolean onSearchRequested()
	{
		((QWMenuItemAction) menuItemAction).processSearchRequested(pageControl,
				getStringTitle(), this);
		return true;
	}

	@Override
	protected void handleExtendedOptionsItemSelected(int selectedItemId)
	{

		// Saving edits the file itself when the build has word editing; without it the document is
		// saved as an attachment.
		if (selectedItemId == ResourceHelper
				.getMenuItemId("menu_quickword_save"))
		{
			if (FeatureHelper.hasWordEditingFunctionality())
			{
				((QWMenuItemAction) menuItemAction).processSave(
						documentFileObject, documentUri);
			}
			else
			{
				menuItemAction.processAttachmentSave(documentUri,
						documentFilename, handler);
			}
		}
		else if (selectedItemId == ResourceHelper
				.getMenuItemId("menu_quickword_save_as"))
		{
			((QWMenuItemAction) menuItemAction).processSaveAsMenu(documentUri);
		}
		else if (selectedItemId == ResourceHelper
				.getMenuItemId("menu_quickword_format"))
		{
			((QWMenuItemAction) menuItemAction).processFormatMenu();
		}
		else if (selectedItemId == ResourceHelper
				.getMenuItemId("menu_quickword_keyboard"))
		{
			((QWMenuItemAction) menuItemAction).processKeyboard(pageControl);
		}
		else if (selectedItemId == ResourceHelper.getMenuItemId("menu_fit_to_width"))
		{
			((QWMenuItemAction) menuItemAction).processFitInWidth(pageControl);
		}
		else if (selectedItemId == ResourceHelper.getMenuItemId("menu_quickword_find"))
		{
			((QWMenuItemAction) menuItemAction).processNewSearchRequested(pageControl, getStringTitle(), this);
		}
		else if (selectedItemId == ResourceHelper
				.getMenuItemId("menu_quickword_change_view"))
		{
			((QWMenuItemAction) menuItemAction).processChangeLayout(pageControl, docAdapter);
		}
		else if (selectedItemId == ResourceHelper.getMenuItemId("menu_picker"))
		{
			// Unsaved changes open the discard-or-save dialog with from 1 instead of the picker.
			if (pageControl.getEditorManager().isDocumentChanged()){
				showDiscardOrSaveDialog(1);
			} else {
				menuItemAction.processOpen(this);
			}
		}
		else if (selectedItemId == ResourceHelper.getMenuItemId("menu_properties"))
		{
			// The size comes from the file when there is one, otherwise from the size recorded for
			// the opened stream.
			long fileSize = 0;
			if (documentFileObject != null)
			{
				fileSize = documentFileObject.size();
			}
			else
			{
				fileSize = savedStreamSize;
			}
			SummaryInformationHelper summaryInformationHelper = SummaryInformationHelperFactory
					.createSummaryInformationHelper(docAdapter.getDocument());
			menuItemAction.processProperties(documentFileObject,
					summaryInformationHelper, fileSize, documentFilename);
		}
	}
	
	@Override
	public void goTo(int pageNumber)
	{
		pageControl.gotoPage(pageNumber);	
	}

	@Override
	public int getMaxNavigationNumber()
	{
		return pageControl.getMaxPageNumber();
	}

	
	/**
	 * Always 0 for this activity.
	 */
	@Override
	public int getNavigationType()
	{
		return 0;
	}
	
	
	
	/**
	 * Runs each time the menu is shown and keeps the menu for refreshMenu. Items are disabled
	 * while there is no document, reflow-only and text-only items are removed, and find, save and
	 * keyboard are disabled until loading finishes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menuToRefresh = menu;
		// The base handling disables the menu while no parsed document exists yet.
		boolean disableMenu = (docAdapter == null || docAdapter.getDocument() == null);
		handleOnPrepareOptionsMenu(menu, disableMenu, this.zoomListener);
		if (docAdapter == null || pageControl == null)
		{
			return true;
		}

		// Plain text (type 2) has only the reflow view, so the view switch and go-to-page are
		// removed.
		if (docAdapter.getDocumentType() == 2)
		{
			menu.removeItem(ResourceHelper
					.getMenuItemId("menu_quickword_change_view"));
			menu.removeItem(ResourceHelper
					.getMenuItemId("menu_goto"));
		}
		
		final MenuItem changeViewMenu = menu.findItem(ResourceHelper
				.getMenuItemId("menu_quickword_change_view"));
		// Each branch offers the layout the document is not in now; in reflow the go-to-page item
		// is also removed.
		if (changeViewMenu != null)
			if (pageControl.isPageLayout())
			{
				changeViewMenu.setTitle(getString(ResourceHelper
						.getStringId("ReflowLayout")));
				changeViewMenu.setIcon(ResourceHelper
						.getDrawableId("reflow_view"));
			}
			else
			{
				changeViewMenu.setTitle(getString(ResourceHelper
						.getStringId("PageLayout")));
				changeViewMenu.setIcon(ResourceHelper
						.getDrawableId("page_view"));
				menu.removeItem(ResourceHelper
						.getMenuItemId("menu_goto"));
			}

		// Until the whole document has loaded, the find group and, with editing, save and save-as
		// are disabled.
		if (!pageControl.isDocumentLoaded())
		{
			final MenuItem findTextItem = menu.findItem(ResourceHelper
					.getMenuItemId("menu_quickword_find"));
			menu.setGroupEnabled(findTextItem.getGroupId(), false);
			if (FeatureHelper.hasWordEditingFunctionality()){
				final MenuItem save = menu.findItem(ResourceHelper.getMenuItemId("menu_quickword_save"));
				save.setEnabled(false);
				final MenuItem saveAs = menu.findItem(ResourceHelper.getMenuItemId("menu_quickword_save_as"));
				saveAs.setEnabled(false);
			}
		}
		
		if (!pageControl.isDocumentLoaded() || pageControl.isPageLayout())
		{
			final MenuItem changeKeyboardItem = menu.findItem(ResourceHelper.getMenuItemId("menu_quickword_keyboard"));
			if (changeKeyboardItem != null){
				changeKeyboardItem.setEnabled(false);
			}
		}
		if (!pageControl.isPageLayout())
		{
			menu.removeItem(ResourceHelper.getMenuItemId("menu_fit_to_width"));
		}
		
		// The keyboard item is removed in landscape, where getCurrentOrientation compares the
		// cached sizes.
		if (getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			menu.removeItem(ResourceHelper.getMenuItemId("menu_quickword_keyboard"));
		}
		
		return true;
	}

	/**  *** Touch Input processing *** **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		try{
			// While a background thread is busy, touches are dropped and not dispatched at all.
			if (ThreadManager.getInstance().isBusy() == true){
				return false;
			}
			// The zoom listener sees touches only after loading, outside a free zoom and while no
			// multi-touch stop is pending.
			if (pageControl.isDocumentLoaded() && !pageControl.setFreeZoomIsInProgress)
			{
				if (!listener.isMultitouchReadyToStop())
				{
					zoomListener.dispatchTouchEvent(ev, pageControl.mScroller);
				}
			}
	
			switch (ev.getAction())
			{
					
				// A touch down also saves the editor's data before anything else handles the
				// gesture.
				case MotionEvent.ACTION_DOWN:
					pageControl.onTouchDown(ev);
					pageControl.saveEditorData();
					break;
	
				case MotionEvent.ACTION_UP:
					pageControl.onTouchUp(ev);
					break;
	
				case MotionEvent.ACTION_MOVE:
					pageControl.onTouchMove(ev);
					break;
			}
		}catch( Throwable e){
			Log.error("Error in dispatchTouchEvent: ", e);
		}

		// consume the event while a free zoom is in progress
		return pageControl.setFreeZoomIsInProgress
				? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * Removes pending progress, status, zoom and scroll-visibility messages, then drops the
	 * handler, the view and the adapter. Afterwards getHandler returns null and methods that use
	 * pageControl can no longer be called.
	 */
	@Override
	public synchronized void freeMemory()
	{
		if (handler != null)
		{
			handler.removeMessages(4);
			handler.removeMessages(3);
			handler.removeMessages(2);
			handler.removeMessages(10);
			handler.removeMessages(9);
			handler.removeMessages(11);
			handler.removeMessages(12);
			handler.removeMessages(13);
		}

		handler = null;
		zoomListener.endZoomTimer();
		if(pageControl != null){
			pageControl.freeMemory();
		}
		pageControl = null;
		if(docAdapter != null){
			docAdapter.freeMemory();
		}
		docAdapter = null;
	}

	/**
	 * A missing state bundle or a missing nested bundle both mean that no scroll position is
	 * pending.
	 */
	protected void RestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			Bundle saveState = savedInstanceState.getBundle(SCROLL_POS_KEY);
			if (saveState != null)
			{
				SavedScrollPosition = saveState.getInt("ScrollPosition");
			}
			else
			{
				SavedScrollPosition = -1;
			}
		}
		else
		{
			SavedScrollPosition = -1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The scroll position is saved only when the view exists; handler message 3 reapplies it
		// after the next load.
		if (pageControl != null)
		{
			Bundle saveState = new Bundle();
			saveState.putInt("ScrollPosition", pageControl.getScrollPos());
			outState.putBundle(SCROLL_POS_KEY, saveState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void startShowingProgressDialog()
	{
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void stopShowingProgressDialog()
	{
		setProgressBarVisibility(false);
		setProgressBarIndeterminateVisibility(false);
	}
	
	public ZoomListener getZoomListener()
	{
		return zoomListener;
	}
	
	@Override
	public ArrayList<String> getActivityExtensions()
	{
		return FileSystemUtil.wordAllExtensions();
	}

	@Override
	public void saveEditorData()
	{
		pageControl.saveEditorData();
	}

	@Override
	public void clearSpans()
	{
		getPageControl().clearSpansAndMarkup();
	}

	@Override
	public void setStorageHelper(StoreBlockHelper storeBlockHelper)
	{
	}

	@Override
	public QOAdapter getAdapter()
	{
		return docAdapter;
	}
	
	@Override
	public View getRootFocus()
	{
		return pageControl;
	}
	
	public SearchBar getSearchControl()
	{
		return searchControl;
	}
	
	@Override
	public Handler getHandler()
	{
		return handler;
	}
	
	/**
	 * Points the activity at the file that was saved or picked, taking the name from the URI's
	 * last path segment and the file object from its path.
	 */
	public void updateDocumentFile(Uri docUri){
		documentUri = docUri;
		documentFilename = docUri.getLastPathSegment();
		documentFileObject = new FileObject(docUri.getPath());
	}
	
	public void setSearchControl(SearchBar searchBar) 
	{
		searchControl = searchBar;
	}
	
	public boolean isDocumentChanged()
	{
		return pageControl.getEditorManager().isDocumentChanged();
	}
	
	@Override
	public int getPaddingRight()
	{
		return pageControl.getPaddingRight();
	}
}
