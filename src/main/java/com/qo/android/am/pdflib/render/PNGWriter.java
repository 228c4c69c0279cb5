/*
 * Writes an image as a PNG stream onto a DataOutputStream in the order PNG needs: signature,
 * header chunk, optional palette and transparency chunks, image data, end chunk. Each chunk is
 * collected in an inner Chunk, which keeps a CRC32 over its type and data and then writes length,
 * type, data and CRC. writePNG writes the whole image. The pixel data may arrive already as a zlib
 * stream, or as raw packed rows that are wrapped in stored deflate blocks with filter byte 0.
 * writePNGHeader writes only the leading chunks, up to but not including the image data.
 */
package com.qo.android.am.pdflib.render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class PNGWriter {
    int bitDepth;
    int comps;
    int height;
    int indexComps;
    int width;

    public PNGWriter(int width, int height, int bitDepth, int comps) {
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.comps = comps;
    }

    private void writeIDAT(DataOutputStream dataOutputStream, byte[] buff, int buffLen, boolean deflated) throws OutOfMemoryError, IOException {
        // When the data is already deflated, the buffer is sized for it in advance; otherwise it
        // grows as rows are added.
        Chunk chunk = new Chunk(1229209940, deflated ? buffLen + 12 : 0);
        if (!deflated) {
            // zlib stream made of stored (uncompressed) deflate blocks
            Adler32 adler = new Adler32();
            // The two-byte zlib header comes first, and the Adler-32 of the uncompressed bytes
            // closes the stream.
            chunk.writeByte(120);
            chunk.writeByte(1);
            // Rows are packed without padding and rounded up to whole bytes: width 10 at depth 1
            // with 1 comp is 10 bits, so 2 bytes, and the stride adds the filter byte.
            int rowByteCount = ((this.bitDepth * (this.comps * this.width)) + 7) / 8;
            int rowStride = rowByteCount + 1;
            // A stored block holds at most 65535 bytes, so each block takes whole rows up to 32000
            // bytes, and at least one row. Example: width 10, 3 comps and depth 8 give 30 bytes per
            // row, a stride of 31 and 1032 rows per block.
            int rowsPerBlock = Math.max(1, 32000 / rowStride);
            int blockRows = Math.min(this.height, rowsPerBlock);
            byte[] buffer = new byte[blockRows * rowStride];
            int blockByteCount = 0;
            int blockRowIndex = 0;
            for (int rowCursor = 0; rowCursor < this.height; rowCursor++) {
                // Each block starts with a stored-block header: a flag byte that is 1 only for the
                // last block, then the length in little-endian order and its ones' complement.
                // Example: 31992 bytes gives the length bytes 0xF8, 0x7C.
                if (blockRowIndex == 0) {
                    blockByteCount = blockRows * rowStride;
                    int lastBlock = 0;
                    // The last block is the one whose rows reach the image height; with height
                    // 2500 and 1032 rows per block, blocks hold 1032, 1032 and 436 rows, and the
                    // third is flagged.
                    if (rowCursor + blockRows == this.height) {
                        lastBlock = 1;
                    }
                    chunk.writeByte(lastBlock);
                    chunk.writeByte((byte) blockByteCount);
                    chunk.writeByte((byte) (blockByteCount >> 8));
                    chunk.writeByte((byte) (0xFFFF ^ blockByteCount));
                    chunk.writeByte((byte) ((0xFFFF ^ blockByteCount) >> 8));
                }
                // Filter type 0 is written before each row, so rows are stored unfiltered.
                buffer[blockRowIndex * rowStride] = (byte) 0;
                // buff must hold height times rowByteCount bytes, one row after another.
                System.arraycopy(buff, rowCursor * rowByteCount, buffer, blockRowIndex * rowStride + 1, rowByteCount);
                // A full block goes into the checksum and the chunk, filter bytes included, and
                // the next block takes the rows left, up to rowsPerBlock; the buffer from the
                // first block is always big enough.
                if (++blockRowIndex == blockRows) {
                    adler.update(buffer, 0, blockByteCount);
                    chunk.write(buffer, 0, blockByteCount);
                    blockRowIndex = 0;
                    blockRows = Math.min(this.height - rowCursor - 1, rowsPerBlock);
                }
            }
            // The Adler-32 checksum is written big-endian after the last block.
            chunk.writeInt((int) adler.getValue());
        } else {
            // The first buffLen bytes are copied unchanged, so they must already form a complete
            // zlib stream.
            chunk.write(buff, 0, buffLen);
        }
        chunk.writeOut(dataOutputStream);
    }

    private void writeIEND(DataOutputStream dataOutputStream) throws OutOfMemoryError, IOException {
        new Chunk(1229278788, 0).writeOut(dataOutputStream);
    }

    private void writeIHDR(DataOutputStream dataOutputStream, byte[] palette) throws OutOfMemoryError, IOException {
        Chunk chunk = new Chunk(1229472850, 0);
        chunk.writeInt(this.width);
        chunk.writeInt(this.height);
        chunk.writeByte(this.bitDepth);
        // Colour type 3 (palette) is used for depth 1 or for one component with a palette, type 0
        // (grey) for one component without one, and type 2 (RGB) otherwise; compression, filter
        // and interlace are all 0.
        if (this.bitDepth == 1 || (this.comps == 1 && palette != null)) {
            chunk.writeByte(3);
        } else if (this.comps == 1 && palette == null) {
            chunk.writeByte(0);
        } else {
            chunk.writeByte(2);
        }
        chunk.writeByte(0);
        chunk.writeByte(0);
        chunk.writeByte(0);
        chunk.writeOut(dataOutputStream);
    }

    private void writePalette(DataOutputStream dataOutputStream, byte[] palette, boolean reversePaletteNeeded) throws OutOfMemoryError, IOException {
        Chunk chunk = new Chunk(1347179589, 0);
        // Depth 1 always gets two entries: the palette's first RGB, or 255,255,255 without a
        // palette, and black. reversePaletteNeeded decides which of them is index 0.
        if (this.bitDepth == 1) {
            if (!reversePaletteNeeded) {
                if (palette != null) {
                    chunk.writeByte(palette[0]);
                    chunk.writeByte(palette[1]);
                    chunk.writeByte(palette[2]);
                } else {
                    chunk.writeByte(255);
                    chunk.writeByte(255);
                    chunk.writeByte(255);
                }
                chunk.writeByte(0);
                chunk.writeByte(0);
                chunk.writeByte(0);
            } else {
                chunk.writeByte(0);
                chunk.writeByte(0);
                chunk.writeByte(0);
                if (palette != null) {
                    chunk.writeByte(palette[0]);
                    chunk.writeByte(palette[1]);
                    chunk.writeByte(palette[2]);
                } else {
                    chunk.writeByte(255);
                    chunk.writeByte(255);
                    chunk.writeByte(255);
                }
            }
        } else {
            // Only reached for one component with a non-null palette, whose bytes are copied as
            // they are.
            for (int i = 0; i < palette.length; i++) {
                chunk.writeByte(palette[i]);
            }
        }
        chunk.writeOut(dataOutputStream);
    }

    private void writeSignature(DataOutputStream dataOutputStream) throws OutOfMemoryError, IOException {
        dataOutputStream.writeByte(-119);
        dataOutputStream.writeByte(80);
        dataOutputStream.writeByte(78);
        dataOutputStream.writeByte(71);
        dataOutputStream.writeByte(13);
        dataOutputStream.writeByte(10);
        dataOutputStream.writeByte(26);
        dataOutputStream.writeByte(10);
    }

    private void writeTransparency(DataOutputStream dataOutputStream, byte[] palette, byte[] trnsData, boolean transparencyReverse) throws OutOfMemoryError, IOException {
        Chunk chunk = new Chunk(1951551059, 0);
        // Depth 1 gives alpha 255 to index 0 and 0 to index 1, swapped when reversed, which
        // matches the palette order chosen by the same flag in writePNG.
        if (this.bitDepth == 1) {
            if (!transparencyReverse) {
                chunk.writeByte(255);
                chunk.writeByte(0);
            } else {
                chunk.writeByte(0);
                chunk.writeByte(255);
            }
        } else if (this.comps == 3) {
            // For three components, the first three palette bytes are written as 16-bit samples
            // with a zero high byte, making that one RGB colour transparent.
            chunk.writeByte(0);
            chunk.writeByte(palette[0]);
            chunk.writeByte(0);
            chunk.writeByte(palette[1]);
            chunk.writeByte(0);
            chunk.writeByte(palette[2]);
        } else if(trnsData != null) {
            chunk.write(trnsData, 0, trnsData.length);
        }
        chunk.writeOut(dataOutputStream);
    }

    public void writePNG(DataOutputStream dataOutputStream, byte[] buff, int buffLen, boolean deflated, byte[] palette, byte[] trnsData, boolean transparencyNeeded, boolean reversePaletteNeeded) throws OutOfMemoryError, IOException {
        // The order is fixed: the header chunk first, the palette before transparency and data,
        // the end chunk last.
        writeSignature(dataOutputStream);
        writeIHDR(dataOutputStream, palette);
        if (this.bitDepth == 1 || (this.comps == 1 && palette != null)) {
            writePalette(dataOutputStream, palette, reversePaletteNeeded);
        }
        if (transparencyNeeded) {
            writeTransparency(dataOutputStream, palette, trnsData, reversePaletteNeeded);
        }
        writeIDAT(dataOutputStream, buff, buffLen, deflated);
        writeIEND(dataOutputStream);
    }

    public void writePNGHeader(DataOutputStream dataOutputStream, byte[] palette, byte[] trnsData, boolean transparencyNeeded, boolean reversePaletteNeeded) throws OutOfMemoryError, IOException {
        writeSignature(dataOutputStream);
        writeIHDR(dataOutputStream, palette);
        if (this.bitDepth == 1 || (this.comps == 1 && palette != null)) {
            writePalette(dataOutputStream, palette, reversePaletteNeeded);
        }
        if (transparencyNeeded) {
            writeTransparency(dataOutputStream, palette, trnsData, reversePaletteNeeded);
        }
    }

    /**
     * The CRC covers the type and the data but not the length, so the type is fed in when the
     * chunk is made and every write updates it.
     */
    private final class Chunk {
        CRC32 crcEngine = new CRC32();
        DataOutputStream dos;
        ByteArrayOutputStream bos;
        int type;

        public Chunk(int type, int initialSize) {
            this.crcEngine = new CRC32();
            if(initialSize > 0)
            this.bos = new ByteArrayOutputStream(initialSize);
            else
            this.bos = new ByteArrayOutputStream();
            this.dos = new DataOutputStream(this.bos);
            this.type = type;
            updateCRC(this.type);
        }

        private void updateCRC(int i) {
            // Feeds the int big-endian, in the same byte order writeInt uses, so the CRC matches
            // the bytes written.
            this.crcEngine.update((i >> 24) & 255);
            this.crcEngine.update((i >> 16) & 255);
            this.crcEngine.update((i >> 8) & 255);
            this.crcEngine.update(i & 255);
        }

        public void write(byte[] data, int offset, int length) throws OutOfMemoryError, IOException {
            this.dos.write(data, offset, length);
            this.crcEngine.update(data, offset, length);
        }

        public void writeByte(int value) throws OutOfMemoryError, IOException {
            this.dos.writeByte(value);
            // DataOutputStream.writeByte and CRC32.update both use only the low 8 bits, so values
            // such as 255 or -119 are handled alike.
            this.crcEngine.update(value);
        }

        public void writeInt(int i) throws OutOfMemoryError, IOException {
            this.dos.writeInt(i);
            updateCRC(i);
        }

        public void writeOut(DataOutputStream dataOutputStream) throws OutOfMemoryError, IOException {
            this.dos.flush();
            // The length written is the data size alone, without the type and the CRC.
            dataOutputStream.writeInt(this.bos.size());
            dataOutputStream.writeInt(this.type);
            this.bos.writeTo(dataOutputStream);
            dataOutputStream.writeInt((int) this.crcEngine.getValue());
        }
    }
}
