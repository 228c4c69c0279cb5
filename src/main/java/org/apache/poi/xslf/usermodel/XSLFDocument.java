/*
 * Opens a presentation package from a stream or a file through the XPOIDocument base. It then
 * wraps the package's main part in a Presentation that shares the same block helper. Parsing is
 * deferred: initDocument registers the progress callback and then calls init, which initializes
 * the presentation and sets done.
 */
package org.apache.poi.xslf.usermodel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.common.RSProgress;
import org.apache.poi.commonxml.container.XPOIDocument;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;

public class XSLFDocument extends XPOIDocument<Slide>
{
	private Presentation presentation;
	private RSProgress progress;

	public XSLFDocument(InputStream is, XPOIBlockHelper blockHelper)
			throws StorageException, InvalidFormatException {
		super(is, blockHelper);
		createPresentation();
	}

	public XSLFDocument(File file, XPOIBlockHelper blockHelper)
			throws StorageException, InvalidFormatException, IOException {
		super(file, blockHelper);
		createPresentation();
	}

	private void createPresentation() {
		try {
			presentation = new Presentation(m_blockHelper, getMainPart());
		} catch (Exception e) {
			// Any failure while building the Presentation becomes an InvalidFormatException with
			// the cause kept, so both constructors surface one error type.
			throw new InvalidFormatException("Invalid format", e);
		}
	}


	public void initDocument(RSProgress progress) throws Exception {
		// Set before init so the callback is already in place while the presentation initializes.
		presentation.setProgressCallback(progress);
		init();
	}

	public void init() {
		presentation.init();
		done = true;
	}

	public Presentation getPresentation() {
		return presentation;
	}

}
