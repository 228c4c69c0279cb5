/*
 * IOException subclass with only a message constructor, so callers can catch it by type.
 */
package org.apache.commons.io;

import java.io.IOException;

public class CancelIOException extends IOException
{
    private static final long serialVersionUID = 1L;

    public CancelIOException(String msg)
    {
        super(msg);
    }
}
