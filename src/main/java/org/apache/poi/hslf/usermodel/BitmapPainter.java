/*
 * Decodes a picture's bytes into an Android Bitmap on first request and caches it per PictureData
 * object until freeMemory clears the cache; both methods synchronize on the painter.
 */
package org.apache.poi.hslf.usermodel;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hslf.model.textproperties.BitmapInputStreamProvider;
import org.apache.poi.xslf.utils.PointImageUtil;

/**
 * Decodes bitmap pictures (JPEG, PNG, DIB) and keeps them until {@link #freeMemory()}.
 */
public class BitmapPainter {
    private Map<PictureData, Bitmap> cache = new HashMap<PictureData, Bitmap>();

    public synchronized Bitmap getBitmap(PictureData data) {
        Bitmap bitmap = cache.get(data);
        if (bitmap == null) {
            bitmap = PointImageUtil.readBitmap(new BitmapInputStreamProvider(data));
            // A failed decode stays uncached, so each later call retries it.
            if (bitmap != null) {
                cache.put(data, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void freeMemory() {
        cache.clear();
    }
}
