/*
 * Encrypts data of any length with an RSA public key given as Base64 X.509 text, splitting it into
 * chunks that each fit one PKCS#1 block and returning the concatenated ciphertexts as unwrapped
 * Base64.
 */
package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Crypto {
    /**
     * Encrypts data with the RSA public key (Base64 of its X.509 form), block by block, and returns the Base64 text
     */
    public static String rsaEncrypt(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding takes 11 bytes, so a 2048-bit key gives 256 - 11 = 245 bytes per block;
        // 600 bytes go in as 245, 245 and 110, and empty data yields "".
        int block = key.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
