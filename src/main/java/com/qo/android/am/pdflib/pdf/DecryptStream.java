/*
 * Hands out the plaintext of an encrypted stream: on the first reset, getChar or lookChar it reads
 * the whole underlying stream into memory and decrypts it in a single Decrypt.decrypt call, which
 * for AES needs the leading IV and the final block together.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.ByteArrayOutputStream;

/**
 * The decrypted data of an encrypted stream; decrypted as a whole when first read.
 */
class DecryptStream extends FilterStream {
    private byte[] fileKey;
    private int encAlgorithm;
    private int keyLength;
    private int objNum;
    private int objGen;
    private byte[] data;
    private int ptr;

    DecryptStream(PDFStream str, byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        super(str);
        // Copied, so later changes to the caller's array do not reach this stream.
        this.fileKey = fileKey.clone();
        this.encAlgorithm = encAlgorithm;
        this.keyLength = keyLength;
        this.objNum = objNum;
        this.objGen = objGen;
    }

    void reset() {
        ptr = 0;
        // Later resets only rewind ptr; the decrypted bytes are kept and not read again.
        if (data == null) {
            str.reset();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int c;
            while ((c = str.getChar()) != -1) {
                bytes.write(c);
            }
            data = Decrypt.decrypt(bytes.toByteArray(), fileKey, encAlgorithm, keyLength, objNum, objGen);
        }
    }

    int getChar() {
        if (data == null) {
            reset();
        }
        return ptr < data.length ? data[ptr++] & 0xff : -1;
    }

    int lookChar() {
        if (data == null) {
            reset();
        }
        return ptr < data.length ? data[ptr] & 0xff : -1;
    }
}
