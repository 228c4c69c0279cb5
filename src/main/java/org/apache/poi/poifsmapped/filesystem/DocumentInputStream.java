package org.apache.poi.poifsmapped.filesystem;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a document of the file system: an adapter over POI's
 * org.apache.poi.poifs.filesystem.DocumentInputStream, which supports mark and reset.
 */
public class DocumentInputStream extends FilterInputStream
{
    public DocumentInputStream(DocumentEntry document) throws IOException
    {
        super(new org.apache.poi.poifs.filesystem.DocumentInputStream(document.entry));
    }
}
