/*
 * Picture data with byte size, width, height, aspect ratio and a suggested file name; getContent
 * can throw IOException, and the type also extends InputStreamProvider.
 */
package org.apache.poi.wpf;

import com.qo.android.utils.InputStreamProvider;

import java.io.IOException;

public interface IPicture extends InputStreamProvider
{

    public int getWidth();

    public int getHeight();

    public int getSize();

    public byte[] getContent() throws IOException;

    public String suggestFullFileName();

    public int getAspectRatioX();

    public int getAspectRatioY();

}
