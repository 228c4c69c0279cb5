/*
 * Adapts a PictureData to the InputStreamProvider interface, handing out the picture's data stream
 * on request.
 */
package org.apache.poi.hslf.model.textproperties;

import com.qo.android.utils.InputStreamProvider;

import java.io.InputStream;

import org.apache.poi.hslf.usermodel.PictureData;

public class BitmapInputStreamProvider implements InputStreamProvider
{
    private PictureData _pict;

    public BitmapInputStreamProvider(PictureData pict) {
        _pict = pict;
    }   
    
    @Override
    public InputStream getInputStream() {
       // Each call asks the held picture again; no stream is kept here.
       return _pict.getDataStream();
    }
}
