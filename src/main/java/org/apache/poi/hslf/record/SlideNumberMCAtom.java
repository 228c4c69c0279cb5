package org.apache.poi.hslf.record;

import com.qo.logger.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.util.LittleEndian;

/**
 * Atom holding the position of a slide number field.
 */
public class SlideNumberMCAtom extends RecordAtom
{
    /**
     * Kept exactly as read and written back unchanged. The position comes from the four
     * little-endian bytes after it.
     */
    private byte[] _header = new byte[8];
    private int position;

    /**
     * Constructs the record from its bytes
     */
    protected SlideNumberMCAtom(byte[] source, int start, int len)
    {
        // Get the header
        System.arraycopy(source, start, _header, 0, 8);

        // Get the position
        position = LittleEndian.getInt(source, start + 8);

        Log.debug("Pos slide number=" + position);
    }

    /**
     * Return the record type of this record
     */
    public long getRecordType()
    {
        return 4056L;
    }

    public void writeOut(OutputStream out) throws IOException
    {
        out.write(_header);
        // The position follows the header in the same order it was read, so an unmodified record
        // writes back its original layout.
        writeLittleEndian(position, out);
    }
    
    public int getPosition()
    {
        return position;
    }
}
