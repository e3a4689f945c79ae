/*
 * Encrypts text with AES in ECB mode with PKCS5 padding and returns the cipher bytes as uppercase
 * hex, for the start statistics.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-character key, as hex text: the statistics' encoding.
 */
public class AESUtils {

    /**
     * The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws and null comes back. A null
     * text is encrypted as the string "null". A 5-byte text pads to one 16-byte block, giving 32
     * hex characters.
     */
    public static String encrypt2HexStr(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Two uppercase digits per byte, so byte 0x0A becomes "0A".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
