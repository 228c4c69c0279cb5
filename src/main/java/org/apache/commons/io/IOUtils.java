package org.apache.commons.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers used beside the FileUtils fork in this package.
 */
public class IOUtils
{
    /**
     * Closes the stream and ignores any IOException; a null stream is ignored too.
     */
    public static void closeQuietly(Closeable output)
    {
        try
        {
            if (output != null)
            {
                output.close();
            }
        }
        catch (IOException ioe)
        {
            // ignore
        }
    }
}
