/*
 * Throwable that carries an error code alongside its message.
 */
package org.quavetor.lib.network.response

/**
 * desc:自定义异常，含有错误码
 */
class ErrorResponse constructor(code: String, msg: String): Throwable(msg){
    var code = code
    var msg = msg
}
