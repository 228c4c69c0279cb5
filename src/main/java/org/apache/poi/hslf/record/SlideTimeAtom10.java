package org.apache.poi.hslf.record;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.util.LittleEndian;

/**
 * Atom holding a date/time value as high and low parts.
 */
public class SlideTimeAtom10 extends RecordAtom
{
    /**
     * Copied verbatim from the first 8 source bytes and written back unchanged.
     */
    private byte[] _header;

    private int dwHighDateTime;

    private int dwLowDateTime;

    /**
     * Constructs the record from its bytes
     */
    protected SlideTimeAtom10(byte[] source, int start, int len)
    {
        _header = new byte[8];

        // Get the header
        System.arraycopy(source, start, _header, 0, 8);

        // fetch the record fields
        dwHighDateTime = LittleEndian.getInt(source, start + 8);
        // High part sits at offset 8 and low part at 12, so source needs 16 bytes from start; len
        // is not checked.
        dwLowDateTime = LittleEndian.getInt(source, start + 12);
    }

    /**
     * Return the record type of this record
     */
    public long getRecordType()
    {
        return 12011L;
    }

    public void writeOut(OutputStream os) throws IOException
    {
        os.write(_header);
        // High before low matches the read order. Swapping these writes would break the round
        // trip.
        writeLittleEndian(dwHighDateTime, os);
        writeLittleEndian(dwLowDateTime, os);
    }
}
