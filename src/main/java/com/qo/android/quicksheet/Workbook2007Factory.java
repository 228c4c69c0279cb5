/*
 * Builds an XML-format workbook (XSSFDocument) from a file or a stream, backed by block storage in
 * the temporary directory. It then registers the DocAdapter on the new document as both an action
 * listener and its adapter. If construction throws StorageException, the stack trace is printed
 * and null is returned, so callers must handle a null workbook.
 */
package com.qo.android.quicksheet;

import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quicksheet.filesystem.QSSmartStorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.common.RSProgress;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xssf.usermodel.XSSFDocument;

/**
 * Workbook factory
 */
public class Workbook2007Factory implements WorkbookFactory {
	@Override
	public IWorkbook createWorkbook(InputStream stream, RSProgress callback, DocAdapter adapter) throws IOException, InvalidFormatException {
		IWorkbook workbook = null;
		try {
			workbook = new XSSFDocument(stream, new StoreBlockHelper(StorageHelper.getTempDir(), QSSmartStorageHelper.getInstance()));
			prepareWorkbook(adapter, workbook);

		} catch (StorageException e) {
			e.printStackTrace();
		}
		return workbook;
	}

	@Override
	public IWorkbook createWorkbook(File file, RSProgress callback, DocAdapter adapter) throws IOException, InvalidFormatException {
		IWorkbook workbook = null;
		try {
			workbook = new XSSFDocument(file, new StoreBlockHelper(StorageHelper.getTempDir(), QSSmartStorageHelper.getInstance()));
			prepareWorkbook(adapter, workbook);
		} catch (StorageException e) {
			e.printStackTrace();
		}
		return workbook;
	}

	/**
	 * Both casts assume the workbook was built as an XSSFDocument by this class, and any other
	 * IWorkbook would throw ClassCastException. The listener is added before the adapter is set.
	 */
	private void prepareWorkbook(DocAdapter adapter, IWorkbook workbook) {
		((XSSFDocument) workbook).addDocumentActionListener(adapter);
		((XSSFDocument) workbook).setDocAdapter(adapter);
	}

}
