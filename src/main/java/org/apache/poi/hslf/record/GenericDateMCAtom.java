package org.apache.poi.hslf.record;

import com.qo.logger.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.util.LittleEndian;

/**
 * Atom holding the position of a generic date field.
 */
public class GenericDateMCAtom extends RecordAtom
{    
    private byte[] _header = new byte[8];
    private int position;

    /**
     * Layout is an 8-byte header, then a 4-byte little-endian position at start+8. len is ignored,
     * so source needs at least start+12 bytes.
     */
    public GenericDateMCAtom(byte[] source, int start, int len)
    {
        // Get the header
        System.arraycopy(source, start, _header, 0, 8);

        // fetch the record fields
        // Position of generic date field
        position = LittleEndian.getInt(source, start + 8);
        
        Log.debug("Pos generic date=" + position);
    }

    /**
     * Return the record type of this record
     */
    public long getRecordType()
    {
        return 4088L;
    }

    /**
     * Writes 12 bytes: the stored header unchanged, then the position in little-endian order.
     */
    public void writeOut(OutputStream out) throws IOException
    {
        out.write(_header);
        byte[] recdata = new byte[4];
        LittleEndian.putInt(recdata, 0, position);
        out.write(recdata);
    }
    
    public int getPosition()
    {
        return position;
    }

}
