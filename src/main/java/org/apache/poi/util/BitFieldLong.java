package org.apache.poi.util;

/**
 * Utility class for manipulating, setting, clearing, getting values from
 * bit fields.
 */
public class BitFieldLong {
    private final long _mask;
    private final int _shift_count;
    /**
     * @param mask is a bit mask, representing variable-size bitfield
     */
    public BitFieldLong(long mask) {
        _mask = mask;
        int count = 0; // how much to shift to right justify value
        long bit_pattern = mask;

        // With a zero mask the shift stays 0; without this check the loop below would never end.
        if (bit_pattern != 0L) {
            // Counts trailing zero bits: mask 0x0F00 gives a shift of 8.
            while ((1l & bit_pattern) == 0) {
                count++;
                bit_pattern >>= 1;
            }
        }
        _shift_count = count;
    }

    /**
     * @return the actual value of the field, after it is masked
     *         and shifted
     */
    public long getValue(long holder) {
        // Mask 0x0F00 and holder 0x1234 give raw 0x0200 and value 2. The shift is arithmetic, so a
        // mask that includes the sign bit can yield negative values.
        return getRawValue(holder) >> _shift_count;
    }

    /**
     * @return just the masked value
     */
    public long getRawValue(long holder) {
        return (holder & _mask);
    }

    /**
     * @return true if any of the bits are set
     */
    public boolean isSet(long holder) {
        return (holder & _mask)!= 0l;
    }

    /**
     * @return true if all the bits are set
     */
    public boolean isAllSet(long holder) {
        return (holder & _mask) == _mask;
    }

    /**
     * set the value for the field
     */
    public long setValue(long holder, long value) {
        // Bits of value wider than the field are dropped: with mask 0x0F00, value 0x1F is stored
        // as 0xF.
        return (holder & ~_mask)
                | ((value << _shift_count) & _mask);
    }

    /**
     * clear the value for the field
     */
    public long clear(long holder) {
        return holder & ~_mask;
    }

    /**
     * set all the bits of the field
     */
    public long set(long holder) {
        return holder | _mask;
    }

    /**
     * This method will set a single field to the "full set" if <em>flag</em>
     * is true, or <code>clear</code>s the field otherwise.
     * @param holder
     * @param flag
     */
    public long setBoolean(long holder, boolean flag) {
      return flag ? set( holder ) : clear( holder );
    }
}
