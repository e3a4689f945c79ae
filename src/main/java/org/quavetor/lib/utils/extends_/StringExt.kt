/*
 * Validates strings as mobile, fixed-line or email numbers by whole-string regex match, masks
 * numbers for display, and builds uppercase hex MD5 digests; toMd5 hashes the UTF-8 bytes and
 * hands them to toHex.
 */
package org.quavetor.lib.utils.extends_

import android.text.TextUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.regex.Pattern

/**
 *  String扩展
 */


/**
 * 手机号码正则
 */
private const val CELL_PHONE_REGEX = "(1)[0-9]{10}$"
/**
 * 邮箱正则
 */
private const val MAIL_REGEX = "([_A-Za-z0-9-]+)(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})"

/**
 * 固话正则
 */
private const val REGEX_FIXED_PHONE = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$"


/**
 * 判断是否为手机号码
 *
 */
fun String?.isPhone(): Boolean {

    // Pattern.matches needs the whole string to match, so only eleven digits starting with 1 pass;
    // null or empty gives false without running the regex.
    return if (TextUtils.isEmpty(this)) false else Pattern.matches(CELL_PHONE_REGEX, this)
}


/**
 *  隐藏号码：手机号码只保留前三位和后四位，其他号码末四位用****代替
 */
fun String?.toSecretPhone(): String? {

    // Null, empty or strings of at most four characters come back unchanged.
    if (!TextUtils.isEmpty(this)) {
        if (this!!.length > 4) {

            // 手机号码
            if (this.isPhone()) {

                // 只取前三位和后四位， 其余位数用*代替
                return this.substring(0, 3).toString() + "****" + this.substring(7)

                // 非手机号码
            } else {

                // A mobile number such as 13812345678 becomes 138****5678 above; other strings
                // lose their last four characters, so 12345678 becomes 1234****.
                return this.substring(0, this.length - 4).toString() + "****"
            }
        }
    }
    return this
}

/**
 * 判断是否为固定电话
 *
 */
fun String.isFixedPhone(): Boolean {
    return if (TextUtils.isEmpty(this)) false else Pattern.matches(REGEX_FIXED_PHONE, this)
}


/**
 * 判断是否为邮箱
 *
 */
fun String.isEmail(): Boolean {
    return if (TextUtils.isEmpty(this)) false else Pattern.matches(MAIL_REGEX, this)
}


/**
 * Md5：字节流转为十六进制的形式
 */
fun String.toMd5(): String {
    return try {

        val md = MessageDigest.getInstance("MD5")

        toHex(md.digest(this.toByteArray(Charset.forName("utf-8"))))

    } catch (e: Exception) {
        throw RuntimeException(e)
    }
}

/**
 * Md5：字节流转为十六进制的形式
 */
private fun toHex(bytes: ByteArray): String {
    val hexDigest = "0123456789ABCDEF".toCharArray()
    val ret = StringBuilder(2 * bytes.size)
    // Masking with 0x0f after the shift cancels sign extension: byte -1 gives -1 shr 4 = -1,
    // masked to 15, so it prints FF.
    for (i in bytes.indices) {
        //字节高4位
        ret.append(hexDigest[bytes[i].toInt() shr 4 and 0x0f])
        //字节低4位
        ret.append(hexDigest[bytes[i].toInt() and 0x0f])
    }
    return ret.toString()
}
