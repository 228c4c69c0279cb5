/*
 * Contract for a document read object by object: getObject and getObjects fetch content by index,
 * getSummaryInformation gives the document properties, init prepares the document and isDone
 * reports whether it is ready.
 */
package org.apache.poi.commonxml.commonapi;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ISummaryInformation;

public interface ICommonDocument<T> {

    T getObject(final int objectIndex) throws IOException, ClassNotFoundException;
    
    ArrayList<T> getObjects(final int indexFrom,final int indexTo) throws IOException, ClassNotFoundException;

    ISummaryInformation getSummaryInformation();

    void init() throws StorageException, InvalidFormatException;

    boolean isDone();
}
