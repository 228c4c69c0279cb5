package org.apache.poi.poifsmapped.filesystem;

import java.io.FileNotFoundException;

/**
 * A directory of the file system: an adapter over POI's org.apache.poi.poifs.filesystem.DirectoryEntry.
 */
public class DirectoryNode
{
    private final org.apache.poi.poifs.filesystem.DirectoryEntry directory;

    DirectoryNode(org.apache.poi.poifs.filesystem.DirectoryEntry directory)
    {
        this.directory = directory;
    }

    /**
     * The document of that name in this directory.
     * 
     * @throws FileNotFoundException if there is none
     */
    public DocumentEntry getEntry(String name) throws FileNotFoundException
    {
        org.apache.poi.poifs.filesystem.Entry entry = directory.getEntry(name);
        if (!entry.isDocumentEntry())
        {
            throw new FileNotFoundException(name + " is not a document");
        }
        return new DocumentEntry((org.apache.poi.poifs.filesystem.DocumentEntry) entry);
    }
}
