/*
 * Static UTF-8 decoding helpers. Each takes the bytes of one sequence, checks them, and writes the
 * resulting UTF-16 chars into a char array at a given index. Malformed input throws zzew.
 */
package com.google.android.gms.internal.auth;

final class zzha {
    // Decodes a four-byte UTF-8 sequence into a surrogate pair.
    static void access$8300(byte paramByte, byte paramByte1, byte paramByte2, byte paramByte3, char[] paramChars, int paramInt) throws zzew {
        // The shift-and-add test rejects lead and second byte pairs that would give a code point
        // below U+10000 or above U+10FFFF.
        if (zze(paramByte1) || (paramByte << 28) + (paramByte1 + 112) >> 30 != 0 || zze(paramByte2) || zze(paramByte3)) {
            throw zzew.zzb();
        }
        int codePoint = (paramByte & 7) << 18 | (paramByte1 & 0x3f) << 12 | (paramByte2 & 0x3f) << 6 | paramByte3 & 0x3f;
        // Example: F0 9F 98 80 gives code point 0x1F600, which is written as the high surrogate
        // 0xD83D and the low surrogate 0xDE00. The caller must leave room for two chars.
        paramChars[paramInt] = (char) ((codePoint >>> 10) + 55232);
        paramChars[paramInt + 1] = (char) ((codePoint & 0x3ff) + 56320);
    }

    // Decodes a two-byte UTF-8 sequence.
    static void access$8400(byte paramByte, byte paramByte1, char[] paramChars, int paramInt) throws zzew {
        // Lead bytes below 0xC2 would be overlong forms. Example: C3 A9 decodes to 0xE9.
        if (paramByte < -62 || zze(paramByte1)) {
            throw zzew.zzb();
        }
        paramChars[paramInt] = (char) ((paramByte & 0x1f) << 6 | paramByte1 & 0x3f);
    }

    // Decodes a three-byte UTF-8 sequence.
    static void access$8600(byte paramByte, byte paramByte1, byte paramByte2, char[] paramChars, int paramInt) throws zzew {
        if (!zze(paramByte1)) {
            if (paramByte == -32) {
                // After an E0 lead byte, a second byte below 0xA0 would be an overlong form.
                if (paramByte1 < -96) {
                    throw zzew.zzb();
                }
                paramByte = -32;
            }
            if (paramByte == -19) {
                // After an ED lead byte, the second byte must stay below 0xA0 so that surrogate
                // code points D800 to DFFF are rejected.
                if (paramByte1 >= -96) {
                    throw zzew.zzb();
                }
                paramByte = -19;
            }
            if (!zze(paramByte2)) {
                paramChars[paramInt] = (char) ((paramByte & 0xf) << 12 | (paramByte1 & 0x3f) << 6 | paramByte2 & 0x3f);
                return;
            }
        }
        throw zzew.zzb();
    }

    static boolean access$9300(byte paramByte) {
        // True only for single-byte ASCII, 0x00 to 0x7F.
        return paramByte >= 0;
    }

    static boolean zze(byte paramByte) {
        // True when the byte is not a continuation byte (0x80 to 0xBF), which is why every caller
        // throws on true.
        return paramByte > ((byte)-65);
    }
}
