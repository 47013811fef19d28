/*
 * Decrypts hex-encoded AES data with a key built from a password string. decryptString turns the
 * hex into bytes and passes them to decrypt. decrypt uses AES/ECB/PKCS5Padding, and the result is
 * read back as UTF-8. Each failure is printed and returns null instead of throwing.
 */
package com.galdenix.android.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static SecretKeySpec buildKey(String password) {
        if (password == null) {
            password = "";
        }
        // The key is always exactly 32 characters long. A short password is padded at the end with
        // '0' characters and a long one is cut down. For example, a 5-character password gets 27
        // '0's added.
        StringBuffer buffer = new StringBuffer(32);
        buffer.append(password);
        while (buffer.length() < 32) {
            buffer.append("0");
        }
        if (buffer.length() > 32) {
            buffer.setLength(32);
        }

        byte[] raw = null;
        try {
            // The bytes come from the 32-character string as UTF-8. If the password has non-ASCII
            // characters, the array is longer than 32 bytes.
            raw = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            // should never happen.
            e2.printStackTrace();
        }
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * Any exception raised while getting, setting up or running the cipher, such as a bad padding
     * or key, is caught, and null is returned.
     */
    public static byte[] decrypt(byte[] encrypt, String pwd) {
        try {
            SecretKeySpec key = buildKey(pwd);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(encrypt);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String decryptString(String hexString, String pwd) {
        byte[] rawData = null;
        try {
            rawData = hexToBytes(hexString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If hexToBytes threw, rawData is still null when it reaches decrypt. The exception that
        // causes is caught there, so null is returned.
        byte[] decryptResult = decrypt(rawData, pwd);
        if (decryptResult == null) {
            return null;
        }

        String result = null;
        try {
            result = new String(decryptResult, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return result;
    }


    private static byte[] hexToBytes(String pHexStr) {
        if (pHexStr == null || pHexStr.length() < 2) {
            return new byte[0];
        }

        String hexStr = pHexStr.toLowerCase();//格式化成小写
        // Each pair of hex digits becomes one byte, so an odd final digit is ignored. For example,
        // "abc" gives a single byte, 0xab. Input shorter than two characters gives an empty array.
        int l = hexStr.length() / 2;
        byte[] result = new byte[l];

        for (int i = 0; i < l; ++i) {
            String tmp = hexStr.substring(2 * i, 2 * i + 2);
            result[i] = (byte) (Integer.parseInt(tmp, 16) & 0xFF);
        }
        return result;
    }
}
