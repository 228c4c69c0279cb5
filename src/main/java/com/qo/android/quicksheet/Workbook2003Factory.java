/*
 * Builds a binary-format spreadsheet workbook from a stream or a file. Both inputs go through the
 * stream overload, which reads the data into a buffer before HSSFWorkbook parses it with the
 * progress callback.
 */
package com.qo.android.quicksheet;

import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.FeatureHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.poi.common.RSProgress;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.util.exceptions.InvalidFormatException;

/**
 * Workbook factory
 */
public class Workbook2003Factory implements WorkbookFactory {
	public static boolean JUNIT = false;
	
	@Override
	public IWorkbook createWorkbook(InputStream stream, RSProgress callback, DocAdapter docAdapter) throws IOException, InvalidFormatException {
		// Release-2 behaviour is enabled only when editing functionality is unavailable and JUNIT
		// is false. Setting JUNIT to true skips this call whatever the feature flags say.
		if (!FeatureHelper.hasExcelEditingFunctionality() && !JUNIT) {
			HSSFWorkbook.enableRelease2Behaviour();
		}
		ByteBuffer buffer = FileSystemUtil.streamToMappedBuffer(stream);
		return new HSSFWorkbook(buffer, callback);
	}

	@Override
	public IWorkbook createWorkbook(File file, RSProgress callback, DocAdapter docAdapter) throws IOException, InvalidFormatException {
		// Opens the file as a stream and delegates, so both overloads share the same setup.
		return createWorkbook(new FileInputStream(file), callback, docAdapter);
	}

}
