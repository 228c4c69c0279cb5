/*
 * Unchecked exception for bad input format; as a RuntimeException it needs no throws clause, and
 * the second constructor keeps the cause.
 */
package org.apache.poi.util.exceptions;

public class InvalidFormatException extends RuntimeException
{
    public InvalidFormatException( String detailMessage )
    {
        super( detailMessage );
    }

    public InvalidFormatException( String detailMessage, Throwable throwable )
    {
        super( detailMessage, throwable );
    }
}
