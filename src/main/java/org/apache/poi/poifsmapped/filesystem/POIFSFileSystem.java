package org.apache.poi.poifsmapped.filesystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An OLE2 file system read from a (mapped) byte buffer: an adapter over POI's
 * org.apache.poi.poifs.filesystem.POIFSFileSystem.
 */
public class POIFSFileSystem
{
    private final org.apache.poi.poifs.filesystem.POIFSFileSystem fileSystem;

    /**
     * An empty file system, to be filled with createDocument.
     */
    public POIFSFileSystem()
    {
        fileSystem = new org.apache.poi.poifs.filesystem.POIFSFileSystem();
    }

    /**
     * Reads the file system from the remaining bytes of the buffer.
     */
    public POIFSFileSystem(ByteBuffer buffer) throws IOException
    {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        fileSystem = new org.apache.poi.poifs.filesystem.POIFSFileSystem(new ByteArrayInputStream(data));
    }

    public DirectoryNode getRoot()
    {
        return new DirectoryNode(fileSystem.getRoot());
    }

    public DocumentEntry createDocument(InputStream stream, String name) throws IOException
    {
        return new DocumentEntry(fileSystem.createDocument(stream, name));
    }
}
