package org.apache.poi.hslf.usermodel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.util.LittleEndian;

/**
 * A picture of the "Pictures" stream: its blip type (5 JPEG, 6 PNG, 7 DIB, ...), its offset in
 * the stream (as the blip store refers to it) and its image bytes.
 */
public class PictureData {
    public static final int JPEG = 5;
    public static final int PNG = 6;
    public static final int DIB = 7;

    private static final Map<Integer, Object> painters = new HashMap<Integer, Object>();
    static {
        painters.put(JPEG, new BitmapPainter());
        painters.put(PNG, new BitmapPainter());
        painters.put(DIB, new BitmapPainter());
    }

    private int type;
    private int offset;
    private byte[] data;

    /**
     * @param instance the record instance: the odd ones of each type carry a second 16-byte UID
     * @param raw the record body: UID(s), one tag byte, the image
     */
    public PictureData(int type, int instance, int offset, byte[] raw) {
        this.type = type;
        this.offset = offset;
        int header = (instance & 1) != 0 ? 33 : 17;
        if (type != JPEG && type != PNG && type != DIB) {
            header = raw.length;
        }
        header = Math.min(header, raw.length);
        byte[] image = new byte[raw.length - header];
        System.arraycopy(raw, header, image, 0, image.length);
        data = type == DIB ? withBitmapFileHeader(image) : image;
    }

    /** A DIB lacks the 14-byte BITMAPFILEHEADER that decoders expect. */
    private static byte[] withBitmapFileHeader(byte[] dib) {
        byte[] bmp = new byte[dib.length + 14];
        bmp[0] = 'B';
        bmp[1] = 'M';
        LittleEndian.putInt(bmp, 2, bmp.length);
        int headerSize = dib.length >= 4 ? LittleEndian.getInt(dib, 0) : 40;
        int bitCount = dib.length >= 16 ? LittleEndian.getUShort(dib, 14) : 24;
        int colors = dib.length >= 36 ? LittleEndian.getInt(dib, 32) : 0;
        if (colors == 0 && bitCount <= 8) {
            colors = 1 << bitCount;
        }
        LittleEndian.putInt(bmp, 10, 14 + headerSize + colors * 4);
        System.arraycopy(dib, 0, bmp, 14, dib.length);
        return bmp;
    }

    public int getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public InputStream getDataStream() {
        return new ByteArrayInputStream(data);
    }

    /** The painter registered for a picture type, or null. */
    public static Object getImagePainter(int type) {
        return painters.get(type);
    }
}
