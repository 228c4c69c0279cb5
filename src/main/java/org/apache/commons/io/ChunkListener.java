/*
 * Single-method callback interface whose chunkAdded may throw IOException to its caller.
 */
package org.apache.commons.io;

import java.io.IOException;

public interface ChunkListener
{
    void chunkAdded() throws IOException;
}
