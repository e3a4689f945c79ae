/*
 * Holds one millisecond timestamp and one 16-character random string, both fixed when the object
 * is created, and uses them to build request headers and to encrypt or decrypt bodies. The static
 * encrypt flag switches every instance, and tempEncrypt switches just this one; when both are off,
 * bodies pass through unchanged and the header reports tmencrypt 0. The header and body of one
 * exchange should come from the same instance, so that both use the same timestamp and random
 * string.
 */
package com.pelnelix.ventures.tools.encrypt;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过 tmtimestamp, tmrandomnum, tmencryptkey, tmencrypt 四个请求头来保证安全性，
 * tmtimestamp 时间戳
 * tmrandomnum 随机数
 * tmencryptkey 随机字符串加密后数据
 * tmencrypt 是否加密标记
 */
public class TMEncryptBean {

    //是否加密
    public static boolean encrypt = false;

    //临时是否加密
    public boolean tempEncrypt = false;

    //时间戳
    private String tmTimestamp = String.valueOf(System.currentTimeMillis());

    //随机字符串长度
    private static final int randomStringLength = 16;

    //随机字符串
    private String randomString = Encrypt.getRandomString(randomStringLength);

    /**
     * Adds the timestamp, random string and derived key only when encryption is on, so the other
     * side can rebuild the same values.
     */
    public Map<String, String> getEncryptHeader() {
        Map<String, String> strMap = new HashMap<>();
        if (encrypt || tempEncrypt) {
            strMap.put("tmencrypt", String.valueOf(1));
            strMap.put("tmtimestamp", tmTimestamp);
            strMap.put("tmrandomnum", randomString);
            strMap.put("tmencryptkey", getEncryptKey());
        } else {
            strMap.put("tmencrypt", String.valueOf(0));
        }
        return strMap;
    }

    /**
     * Always returns the three values under the "new" names, whatever the flags say, and without a
     * tmencrypt marker.
     */
    public Map<String, String> getEncryptHeaderNew() {
        Map<String, String> strMap = new HashMap<>();
        strMap.put("tmtimestampnew", tmTimestamp);
        strMap.put("tmrandomnumnew", randomString);
        strMap.put("tmencryptkeynew", getEncryptKey());
        return strMap;
    }

    //获取加密key
    private String getEncryptKey() {
        // The key is MD5(Base64(MD5(timestamp) + random) + random), always 32 lowercase hex
        // characters.
        return Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(tmTimestamp) + randomString) + randomString);
    }

    //数据加密
    public String encrypt(String body) {
        return encrypt(body, tmTimestamp, randomString);
    }

    //数据解密
    public String decrypt(String oddBody) {
        return decrypt(oddBody, tmTimestamp, randomString);
    }

    //数据加密
    public String encrypt(String body, String encryptTimestamp, String randomStr) {
        // Derives the key and IV the same way as Encrypt.encrypt: the first 16 characters of
        // MD5(Base64(ts) + MD5(random)) and of MD5(Base64(random) + MD5(ts)).
        if (encrypt || tempEncrypt) {
            String v1 = Encrypt.encryptBASE64(encryptTimestamp);
            String v2 = Encrypt.MD5(randomStr);
            String v3 = Encrypt.MD5(v1 + v2);
            String encryptKey = v3.substring(0, 16);

            String encryptEncryptKey = Encrypt.encryptBASE64(randomStr);
            String md5EncryptEncryptKey = Encrypt.MD5(encryptEncryptKey + Encrypt.MD5(encryptTimestamp));

            String encryptKeyNew = md5EncryptEncryptKey.substring(0, 16);
            Log.i("xxx", "encrypt: "+Encrypt.AESEncrypt(body, encryptKey, encryptKeyNew));
            // CBC with a fixed key, IV and body is deterministic, so this second call returns the
            // same text as the one logged above, or null if AES fails.
            return Encrypt.AESEncrypt(body, encryptKey, encryptKeyNew);
        } else {
            return body;
        }
    }

    //数据解密
    public String decrypt(String oddBody, String encryptTimestamp, String randomStr) {
        // Uses the same derivation as Encrypt.decrypt and returns null if decoding or decryption
        // fails.
        if (encrypt || tempEncrypt) {
            String encryptKey = Encrypt.encryptBASE64(encryptTimestamp);
            String md5EncryptKey = Encrypt.MD5(encryptKey + Encrypt.MD5(encryptTimestamp));
            String encryptKeyNew = md5EncryptKey.substring(0, 16);
            String encryptEncryptKeyNew = Encrypt.MD5(randomStr).substring(0, 16);
            return Encrypt.AESDecrypt(oddBody, encryptKeyNew, encryptEncryptKeyNew);
        } else {
            return oddBody;
        }
    }
}
