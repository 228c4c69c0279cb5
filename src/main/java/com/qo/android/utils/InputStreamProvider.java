package com.qo.android.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageUtil calls this once per decode pass, each needing a stream from the start.
 */
public interface InputStreamProvider
{
    // Supplies an InputStream on demand; may be called more than once (e.g. open file)
    public InputStream getInputStream() throws IOException;
}
