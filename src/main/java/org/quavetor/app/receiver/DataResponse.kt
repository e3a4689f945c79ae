/*
 * Two-callback result contract; either callback may receive null.
 */
package org.quavetor.app.receiver

/**
 * 接口回调：成功时的内容，失败时的错误信息
 */
interface DataResponse {
    fun onSuccess(content: String?)

    fun onFailer(error: String?)
}
