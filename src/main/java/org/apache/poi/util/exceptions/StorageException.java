/*
 * Unchecked exception for save failures; as a RuntimeException it needs no throws clause, and the
 * second constructor keeps the cause.
 */
package org.apache.poi.util.exceptions;

public class StorageException extends RuntimeException
{
    public StorageException( String detailMessage )
    {
        super( detailMessage );
    }

    public StorageException( String detailMessage, Throwable throwable )
    {
        super( detailMessage, throwable );
    }
}
