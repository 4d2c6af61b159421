/*
 * Converts between hex text, UTF-8 text, Base64 text and raw bytes, for the encryption helpers.
 */
package com.syviria.myTools.Convert;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ConvertUtils {

    /**
     * "0a1B" gives {0x0a, 0x1b}.
     */
    public static byte[] hexString2Bytes(String hexString) {
        // An odd-length string loses its last character: "abc" gives one byte, from "ab".
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Upper and lower case digits both parse, and a non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] string2Bytes(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytes2String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String base64Encode2String(byte[] input) {
        // NO_WRAP keeps the output on one line, with no line breaks every 76 characters.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
