/*
 * Provides the string and cipher helpers behind the request encryption: random strings, lowercase
 * MD5 hex, hex and Base64 conversion, and AES/CBC/PKCS5Padding. encrypt and decrypt turn a
 * timestamp and a random string into a 16-character key and IV by combining Base64 and MD5, then
 * call AESEncrypt or AESDecrypt. Those two methods print the exception and return null on any
 * failure, while MD5 wraps failures in a RuntimeException. All Base64 here uses NO_WRAP, so the
 * output has no line breaks.
 */
package com.pelnelix.ventures.tools.encrypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    /**
     * Alphabet of 36 characters (digits and lowercase letters) used by getRandomString.
     */
    private static String randomString = "1234567890abcdefghijklmnopqrstuvwxyz";


    // 获取随机数字
    private static int getRandom(int number) {
        // Creates a new Random on each call; the result lies in [0, number), and number must be
        // positive.
        return new Random().nextInt(number);
    }

    // 获取随机字符串
    public static String getRandomString(int number) {
        // Each character is drawn independently from the 36-character alphabet, so number 16 gives
        // 16 characters and 0 gives an empty string.
        StringBuilder text = new StringBuilder();
        int len = randomString.length();
        for (int i = 0; i < number; i++) {
            text.append(randomString.charAt(getRandom(len)));
        }
        return text.toString();
    }

    // 普通MD5加密
    public static String MD5(String data) {
        try {
            // The digest is always 16 bytes, so toHex returns 32 lowercase hex characters.
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] array = md.digest(data.getBytes("utf-8"));

            return toHex(array);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 字节数组转换为16进制的字符串
     *
     * @param data 待转换字节数组
     * @return 转换后字符串
     */
    private static String toHex(final byte[] data) {
        // 用来将字节转换成 16 进制表示的字符
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        // Writes the high nibble first and then the low one; the & 0x0f removes sign extension,
        // e.g. byte -1 (0xff) >> 4 is -1, which masks to 15 and gives "ff".
        final StringBuilder md5 = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            md5.append(hexDigits[(data[i] >> 4) & 0x0f]);
            md5.append(hexDigits[data[i] & 0x0f]);
        }
        return md5.toString();
    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param data 待转换十六地址字符串
     * @return 转换后字节数组
     */
    public static byte[] toByte(final String data) {
        // Empty input returns null, an odd final character is ignored, and a non-hex character
        // throws NumberFormatException; e.g. "a1" gives 10*16+1 = 161, stored as byte -95.
        if (data.length() < 1) {
            return null;
        }

        final byte[] bs = new byte[data.length() / 2];

        for (int i = 0; i < data.length() / 2; i++) {
            int n1 = Integer.parseInt(data.substring(i * 2, i * 2 + 1), 16);
            int n2 = Integer.parseInt(data.substring(i * 2 + 1, i * 2 + 2), 16);
            bs[i] = (byte) (n1 * 16 + n2);
        }
        return bs;
    }

    /**
     * BASE64解密
     * @param data 待解密字符串
     * @return 解密后数据
     */
    private static String decryptBASE64(final String data) {
        // Both the input bytes and the resulting string use the platform default charset.
        return new String(Base64.decode(data.getBytes(), Base64.NO_WRAP));
    }

    /**
     * BASE64解密,返回字节数组
     * @param key 待解密字符串
     * @return 解密后字节数组
     */
    private static byte[] decryptBASE64Byte(final String key) {
        return Base64.decode(key.getBytes(), Base64.NO_WRAP);
    }

    /**
     * BASE64加密
     * @param key 待加密字符串(utf-8)
     * @return 加密后数据
     */
    public static String encryptBASE64(final String key) {
        return Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
    }

    /**
     * BASE64加密
     * @param key 待加密字节数组
     * @return 加密后数据
     */
    private static String encryptBASE64(final byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /**
     * AES加密
     * @param content 待加密内容
     * @param key 密钥
     * @param iv 加密向量
     * @return 加密后内容
     */
    static String AESEncrypt(final String content, final String key, final String iv) {
        try {
            final byte[] clearText = content.getBytes("UTF-8");
            // AES requires a key of 16, 24 or 32 bytes and CBC requires a 16-byte IV; other
            // lengths make init throw, and the method then returns null.
            final byte[] clearKey = key.getBytes();
            final byte[] clearIv = iv.getBytes();

            final SecretKeySpec secretKeySpec = new SecretKeySpec(clearKey, "AES");
            final IvParameterSpec ivSpec = new IvParameterSpec(clearIv);

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);

            // Returns the ciphertext Base64-encoded without line wrapping, which is the form
            // AESDecrypt expects.
            return Encrypt.encryptBASE64(cipher.doFinal(clearText));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * AES解密
     * @param content 待解密内容
     * @param key 密钥
     * @param iv 加密向量
     * @return 解密后内容
     */
    static String AESDecrypt(final String content, final String key, final String iv) {
        try {
            final byte[] clearText = decryptBASE64Byte(content);
            final byte[] clearkey = key.getBytes("UTF-8");
            final byte[] clearIv = iv.getBytes("UTF-8");

            final SecretKeySpec secretKeySpec = new SecretKeySpec(clearkey, "AES");
            final IvParameterSpec ivSpec = new IvParameterSpec(clearIv);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            return new String(cipher.doFinal(clearText));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 对称加密
     *
     * @param body 待加密数据
     * @param timestamp 时间戳
     * @param random 随机数
     * @return 加密后数据
     */
    public static String encrypt(String body, String timestamp, String random) {
        // Key is the first 16 hex characters of MD5(Base64(timestamp) + MD5(random)), and IV is
        // the first 16 of MD5(Base64(random) + MD5(timestamp)); 16 ASCII hex characters give a
        // 16-byte AES-128 key.
        final String encryptKey = encryptBASE64(timestamp);
        final String encryptEncryptKey = encryptBASE64(random);

        final String md5EncryptKey = MD5(encryptKey + MD5(random));
        final String md5EncryptEncryptKey = MD5(encryptEncryptKey + MD5(timestamp));

        final String encryptKeyNew = md5EncryptKey.substring(0, 16);
        final String encryptEncryptKeyNew = md5EncryptEncryptKey.substring(0, 16);

        return AESEncrypt(body, encryptKeyNew, encryptEncryptKeyNew);
    }

    /**
     * 对称解密
     *
     * @param oddBody 待解密内容
     * @param timestamp 时间戳
     * @param random 随机数
     * @return 解密后数据
     */
    public static String decrypt(final String oddBody, final String timestamp, final String random) {
        // Key is the first 16 hex characters of MD5(Base64(timestamp) + MD5(timestamp)), and IV is
        // the first 16 characters of MD5(random).
        final String encryptKey = encryptBASE64(timestamp);

        final String md5EncryptKey = MD5(encryptKey + MD5(timestamp));
        final String encryptKeyNew = md5EncryptKey.substring(0, 16);
        final String encryptEncryptKeyNew = MD5(random).substring(0, 16);

        return AESDecrypt(oddBody, encryptKeyNew, encryptEncryptKeyNew);
    }
}
