/*
 * Encrypts and decrypts bytes with AES under a caller-chosen transformation, such as
 * "AES/CBC/PKCS5Padding". Both directions share one routine that differs only in the cipher mode.
 */
package com.syviria.myTools.Encrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    public static byte[] encryptAES(byte[] data, byte[] key, String transformation, byte[] iv)
            throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv)
            throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    /**
     * iv is used only when it is not null (modes such as ECB take none).
     */
    private static byte[] aes(int mode, byte[] data, byte[] key, String transformation, byte[] iv)
            throws GeneralSecurityException {
        // The transformation names the mode and padding, and an unknown one throws
        // NoSuchAlgorithmException.
        Cipher cipher = Cipher.getInstance(transformation);
        // The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
        }
        // One-shot: decrypting data whose padding is wrong throws BadPaddingException.
        return cipher.doFinal(data);
    }
}
