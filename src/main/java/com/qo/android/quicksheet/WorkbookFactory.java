/*
 * Contract for turning a stream or a file into an IWorkbook, given a progress callback and a
 * DocAdapter. Workbook2003Factory and Workbook2007Factory implement it for the binary and XML
 * spreadsheet formats.
 */
package com.qo.android.quicksheet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.common.RSProgress;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.util.exceptions.InvalidFormatException;

/**
 * Workbook factory
 */
public interface WorkbookFactory {

	public IWorkbook createWorkbook(InputStream stream, RSProgress callback, DocAdapter adapter) throws IOException, InvalidFormatException;

	public IWorkbook createWorkbook(File file, RSProgress callback, DocAdapter adapter) throws IOException, InvalidFormatException;
}
