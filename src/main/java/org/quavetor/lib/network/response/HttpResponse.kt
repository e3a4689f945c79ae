/*
 * Generic response envelope with nullable code, message and typed data, plus shared status-code
 * constants.
 */
package org.quavetor.lib.network.response

class HttpResponse<T> {
    companion object {
        val dataName = "data"
        /**
         * 自定义http错误码
         */
        const val HTTP_ERROR_COED = "-1"
        const val HTTP_OK_COED  = "200"
        /**
         * These codes are strings, so they must be compared with string equality rather than
         * parsed as numbers.
         */
        const val HTTP_HAVE_NOT_NETWORK =  "0x111"
        const val HTTP_REQUEST_TIMEOUT =  "0x222"
        const val HTTP_RESPONSE_TIMEOUT =  "0x333"
        const val HTTP_SERVER_UNVAILABLE =  "0x444"
        const val HTTP_SYSTEM_EXCEPTION =  "0x555"
        const val TOKEN_INVALID =  "9999"
        /**
         * Unlike the constants above, this is an Int, so it cannot be compared directly with code.
         */
        const val RESTFUL_ERROR =  400
    }

    var code: String? = null
    var message: String? = null
    var data: T? = null
}
