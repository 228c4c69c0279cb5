/*
 * Derives a document's file key from a password and the /O, /U, /P and file ID values, then turns
 * that key into per-object keys that decrypt strings and streams with RC4 or AES-128 in CBC mode.
 * makeFileKey must succeed first, because the array it fills is the fileKey that objectKey,
 * decrypt and decryptString take. Binary data travels as Strings holding one byte per char,
 * converted by bytes() and back again in decryptString. Hashing uses the platform's MD5, and RC4
 * is implemented here.
 */
package com.qo.android.am.pdflib.pdf;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler's key computation (revisions 2 and 3, RC4 and AES-128), and the
 * decryption of strings and streams with the object key.
 */
class Decrypt {
    static final int OWNER_OK = 1;
    static final int USER_OK = 2;
    static final int FAILED = 3;

    private static final byte[] passwordPad = {
        (byte) 0x28, (byte) 0xbf, (byte) 0x4e, (byte) 0x5e, (byte) 0x4e, (byte) 0x75, (byte) 0x8a, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4e, (byte) 0x56, (byte) 0xff, (byte) 0xfa, (byte) 0x01, (byte) 0x08,
        (byte) 0x2e, (byte) 0x2e, (byte) 0x00, (byte) 0xb6, (byte) 0xd0, (byte) 0x68, (byte) 0x3e, (byte) 0x80,
        (byte) 0x2f, (byte) 0x0c, (byte) 0xa9, (byte) 0xfe, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7a
    };

    /**
     * Computes fileKey from the owner or the user password (an empty one when none is given). Returns
     * OWNER_OK (1), USER_OK (2) or FAILED (3).
     */
    static int makeFileKey(int encVersion, int encRevision, int keyLength, String ownerKey, String userKey,
            int permFlags, String fileID, String ownerPassword, String userPassword, byte[] fileKey,
            boolean encryptMetadata) {
        // A wrong owner password does not end the attempt: control falls through to the user
        // password below, so the result can still be USER_OK.
        if (ownerPassword != null) {
            // the owner password unlocks the user password held in /O
            byte[] key = md5(pad(ownerPassword));
            if (encRevision >= 3) {
                for (int i = 0; i < 50; i++) {
                    key = md5(key);
                }
            }
            byte[] user = bytes(ownerKey);
            // Revision 2 decrypts /O with one RC4 pass; later revisions undo 20 passes, XORing
            // each key byte with 19 down to 0.
            if (encRevision == 2) {
                user = rc4(key, keyLength, user);
            } else {
                byte[] k = new byte[keyLength];
                for (int i = 19; i >= 0; i--) {
                    for (int j = 0; j < keyLength; j++) {
                        k[j] = (byte) (key[j] ^ i);
                    }
                    user = rc4(k, keyLength, user);
                }
            }
            if (makeFileKey2(encRevision, keyLength, ownerKey, userKey, permFlags, fileID, user, fileKey,
                    encryptMetadata)) {
                return OWNER_OK;
            }
        }
        // An absent user password is tried as the empty one, which pads to the padding bytes
        // alone.
        byte[] user = pad(userPassword == null ? "" : userPassword);
        if (makeFileKey2(encRevision, keyLength, ownerKey, userKey, permFlags, fileID, user, fileKey,
                encryptMetadata)) {
            return USER_OK;
        }
        return FAILED;
    }

    /**
     * Builds a candidate key from the padded password and checks it against /U; fileKey is written
     * only when the check passes, so a failed attempt leaves it as it was.
     */
    private static boolean makeFileKey2(int encRevision, int keyLength, String ownerKey, String userKey,
            int permFlags, String fileID, byte[] paddedUser, byte[] fileKey, boolean encryptMetadata) {
        MessageDigest md = digest();
        // Reads 32 bytes each of the padded password and of /O, so ownerKey must hold at least 32
        // chars.
        md.update(paddedUser, 0, 32);
        md.update(bytes(ownerKey), 0, 32);
        md.update(new byte[] {(byte) permFlags, (byte) (permFlags >> 8), (byte) (permFlags >> 16),
            (byte) (permFlags >> 24)});
        md.update(bytes(fileID));
        if (encRevision >= 4 && !encryptMetadata) {
            md.update(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        }
        byte[] key = md.digest();
        // From revision 3 the key is re-hashed 50 times, each time over only its first keyLength
        // bytes.
        if (encRevision >= 3) {
            for (int i = 0; i < 50; i++) {
                key = md5(key, keyLength);
            }
        }
        byte[] u = bytes(userKey);
        boolean ok;
        // Revision 2: decrypting /U with the key must give back the 32 padding bytes.
        if (encRevision == 2) {
            byte[] test = rc4(key, keyLength, u);
            ok = true;
            for (int i = 0; i < 32; i++) {
                ok &= test[i] == passwordPad[i];
            }
        } else {
            // Later revisions: the first 16 bytes of /U, after 20 RC4 passes with the key XOR 19
            // down to 0, must equal MD5 of the padding bytes and the file ID.
            MessageDigest md2 = digest();
            md2.update(passwordPad);
            md2.update(bytes(fileID));
            byte[] expected = md2.digest();
            byte[] test = new byte[16];
            System.arraycopy(u, 0, test, 0, 16);
            byte[] k = new byte[keyLength];
            for (int i = 19; i >= 0; i--) {
                for (int j = 0; j < keyLength; j++) {
                    k[j] = (byte) (key[j] ^ i);
                }
                test = rc4(k, keyLength, test);
            }
            ok = MessageDigest.isEqual(test, expected);
        }
        if (ok) {
            System.arraycopy(key, 0, fileKey, 0, keyLength);
        }
        return ok;
    }

    /**
     * The key of one object: the file key with the object number and generation (and "sAlT" for AES).
     */
    static byte[] objectKey(byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        MessageDigest md = digest();
        md.update(fileKey, 0, keyLength);
        // Low three bytes of the object number and low two of the generation, least significant
        // first.
        md.update(new byte[] {(byte) objNum, (byte) (objNum >> 8), (byte) (objNum >> 16), (byte) objGen,
            (byte) (objGen >> 8)});
        if (encAlgorithm == 1) {
            md.update(new byte[] {0x73, 0x41, 0x6c, 0x54});
        }
        byte[] hash = md.digest();
        // At most 16 bytes: a 5-byte file key gives a 10-byte object key, while a 16-byte one
        // stays at 16.
        byte[] key = new byte[Math.min(keyLength + 5, 16)];
        System.arraycopy(hash, 0, key, 0, key.length);
        return key;
    }

    static byte[] decrypt(byte[] data, byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        byte[] key = objectKey(fileKey, encAlgorithm, keyLength, objNum, objGen);
        // Any algorithm code other than 1 means RC4, which needs no framing.
        if (encAlgorithm != 1) {
            return rc4(key, key.length, data);
        }
        // The first 16 bytes are the CBC initialisation vector; fewer than 32 bytes cannot hold it
        // plus one block, so the result is empty.
        if (data.length < 32) {
            return new byte[0];
        }
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return aes.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            PDFError.error(-1, "AES decryption failed: " + e.getMessage());
            return new byte[0];
        }
    }

    static String decryptString(String s, byte[] fileKey, int encAlgorithm, int keyLength, int objNum,
            int objGen) {
        byte[] out = decrypt(bytes(s), fileKey, encAlgorithm, keyLength, objNum, objGen);
        char[] chars = new char[out.length];
        // Masking with 0xff keeps each byte in 0..255, the same one-byte-per-char form that
        // bytes() reads.
        for (int i = 0; i < out.length; i++) {
            chars[i] = (char) (out[i] & 0xff);
        }
        return new String(chars);
    }

    /**
     * Plain RC4 using only the first keyLength bytes of key; since it XORs a keystream, the same
     * call encrypts and decrypts, and the output has the input's length.
     */
    static byte[] rc4(byte[] key, int keyLength, byte[] data) {
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % keyLength] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < data.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[n] = (byte) (data[n] ^ state[(state[x] + state[y]) & 0xff]);
        }
        return out;
    }

    private static byte[] pad(String password) {
        byte[] p = new byte[32];
        // Passwords longer than 32 chars are cut and each char keeps only its low 8 bits; "abc",
        // for example, is followed by the first 29 padding bytes.
        int n = Math.min(password.length(), 32);
        for (int i = 0; i < n; i++) {
            p[i] = (byte) password.charAt(i);
        }
        System.arraycopy(passwordPad, 0, p, n, 32 - n);
        return p;
    }

    private static byte[] bytes(String s) {
        // Null gives an empty array, and each char keeps only its low 8 bits.
        byte[] b = new byte[s == null ? 0 : s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        return digest().digest(data);
    }

    private static byte[] md5(byte[] data, int len) {
        MessageDigest md = digest();
        md.update(data, 0, len);
        return md.digest();
    }
}
