package com.qo.android.utils.sih;

import com.qo.android.filesystem.FileSystemUtil;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.poi.hpsf.MarkUnsupportedException;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hpsf.UnexpectedPropertySetTypeException;
import org.apache.poi.poifsmapped.filesystem.DocumentEntry;
import org.apache.poi.poifsmapped.filesystem.DocumentInputStream;
import org.apache.poi.poifsmapped.filesystem.POIFSFileSystem;

public class FileSummaryInformationHelper implements SummaryInformationHelper {

	private File file;
	private static SummaryInformation summaryInformation;
	private static String filePath;
	private static long fileLastModified;

	FileSummaryInformationHelper(File file) {
		this.file = file;
	}

	@Override
	public String getAuthor() {
		String result = "";
		if (file != null && isValidFileType(file)) {
			if (isAnotherFile(file)) {
				updateSummaryInformationData(file);
			}
			if (summaryInformation != null) {
				result = summaryInformation.getAuthor();
			}
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

	@Override
	public String getSubject() {
		String result = "";
		if (file != null && isValidFileType(file)) {
			if (isAnotherFile(file)) {
				updateSummaryInformationData(file);
			}
			if (summaryInformation != null) {
				result = summaryInformation.getSubject();
			}
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

	private static boolean isValidFileType(File file) {
		boolean result = false;
		if (file != null) {
			String ext = FileSystemUtil.getExtension(file.getName());
			if (FileSystemUtil.isWordDocument(ext) || FileSystemUtil.isExcelDocument(ext) || FileSystemUtil.isPowerPointDocument(ext)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	private static void updateSummaryInformationData(File file) {
		filePath = file.getAbsolutePath();
		fileLastModified = file.lastModified();
		summaryInformation = getSummaryInformation(file);
	}

	private static boolean isAnotherFile(File file) {
		return !file.getAbsolutePath().equals(filePath) || file.lastModified() != fileLastModified;
	}

	private static SummaryInformation getSummaryInformation(File file) {
		SummaryInformation result = null;
		File poiFilesystem = new File(file.getAbsolutePath());
		InputStream is = null;
		DocumentInputStream dis = null;
		try {
			is = new FileInputStream(poiFilesystem);

			POIFSFileSystem poifs = new POIFSFileSystem(((FileInputStream) is).getChannel().map(FileChannel.MapMode.READ_ONLY, 0, is.available()));

			DocumentEntry entry = poifs.getRoot().getEntry("\u0005SummaryInformation");
			dis = new DocumentInputStream(entry);
			PropertySet ps = new PropertySet(dis);
			result = new SummaryInformation(ps);
		} catch (IOException ioe) {
			Log.error(ioe);
		} catch (NoPropertySetStreamException nopeE) {
			Log.error(nopeE);
		} catch (MarkUnsupportedException musE) {
			Log.error(musE);
		} catch (UnexpectedPropertySetTypeException u) {
			Log.error(u);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {

				}
			}
		}
		return result;
	}

}
