/*
 * Shared message texts; interface fields are implicitly public, static and final, so any class can
 * read them without an instance or an implementing declaration.
 */
package org.apache.poi.util.exceptions;

public interface IExceptionMessages
{
    public static final String CORRUPTED_ZIP = "Can't read stream, corrupted, encrypted or wrong file format";
    public static final String SDCARD_FULL = "Can't save stream, sdcard might be full";
    public static final String SDCARD_CORRUPT = "Can't save stream, sdcard might be corrupted";
    public static final String INVALID_PROPERTIES_FORMAT = "Invalid properties format";
    public static final String INVALID_FORMAT = "Invalid format";
}
