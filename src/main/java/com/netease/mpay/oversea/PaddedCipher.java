/*
 * Wraps a payload in random padding and an MD5 check before CipherUtils.encrypt, and undoes both
 * on decrypt. The padded block holds, in order: 15 random bytes, the first third of the data, 17
 * random bytes, the rest of the data, 16 random bytes and 16 hash bytes. It is therefore always 64
 * bytes longer than the data.
 */
package com.netease.mpay.oversea;

import java.util.Arrays;

class PaddedCipher extends NamedItem {
    public PaddedCipher(String name) {
        super(name);
    }

    /**
     * Copies src[start, stop) into dest starting at offset and returns dest. An empty range copies
     * nothing and returns null; callers ignore the return value.
     */
    private byte[] copyRange(byte[] src, int start, int stop, byte[] dest, int offset) {
        int len = stop - start;
        if (len <= 0)
            return null;
        for (int i = start; i < stop; i++) {
            dest[i - start + offset] = src[i];
        }
        return dest;
    }

    protected byte[] encryptPadded(String password, byte[] raw) {
        byte[] hash = CryptoUtils.md5(raw);
        // Example: 10 raw bytes give cutPos 3 and a 74-byte block. raw[0..3) sits at 15,
        // raw[3..10) at 35, the padding at 42 and the hash at 58.
        byte[] padded = new byte[15 + raw.length + 17 + 16 + 16];
        byte[] pad0 = CryptoUtils.randomBytes(15);
        byte[] pad1 = CryptoUtils.randomBytes(16);
        byte[] pad2 = CryptoUtils.randomBytes(17);
        int cutPos = raw.length / 3;
        copyRange(pad0, 0, 15, padded, 0);
        copyRange(raw, 0, cutPos, padded, 15);
        copyRange(pad2, 0, 17, padded, 15 + cutPos);
        copyRange(raw, cutPos, raw.length, padded, 15 + cutPos + 17);
        copyRange(pad1, 0, 16, padded, 15 + raw.length + 17);
        copyRange(hash, 0, 16, padded, 15 + raw.length + 17 + 16);

        return CipherUtils.encrypt(padded, password);
    }

    protected byte[] decryptPadded(String password, byte[] encrypted) {
        byte[] padded = CipherUtils.decrypt(encrypted, password);
        if (padded == null)
            return null;
        int payloadLen = padded.length - 15 - 17 - 16 - 16;
        // Blocks of 64 bytes or fewer give null, so an empty raw array encrypts but does not
        // decrypt back.
        if (payloadLen <= 0)
            return null;
        int cutPos = payloadLen / 3;

        byte[] payload = new byte[payloadLen];
        copyRange(padded, 15, 15 + cutPos, payload, 0);
        copyRange(padded, 15 + cutPos + 17, padded.length - 16 - 16, payload, cutPos);
        byte[] hash = new byte[16];
        copyRange(padded, padded.length - 16, padded.length, hash, 0);
        // Any mismatch between the stored hash and the payload's MD5 gives null.
        if (!Arrays.equals(hash, CryptoUtils.md5(payload)))
            return null;
        return payload;
    }
}
