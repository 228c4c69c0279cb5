package org.apache.poi.poifsmapped.filesystem;

/**
 * A document (stream) of the file system: an adapter over POI's org.apache.poi.poifs.filesystem.DocumentEntry.
 */
public class DocumentEntry
{
    final org.apache.poi.poifs.filesystem.DocumentEntry entry;

    DocumentEntry(org.apache.poi.poifs.filesystem.DocumentEntry entry)
    {
        this.entry = entry;
    }
}
