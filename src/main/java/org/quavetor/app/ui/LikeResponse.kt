/*
 * Callback for points requests that ignores both success and failure.
 */
package org.quavetor.app.ui

import org.quavetor.app.receiver.DataResponse

class LikeResponse : DataResponse {
    override fun onSuccess(content: String?) {
    }

    override fun onFailer(error: String?) {
    }

}
