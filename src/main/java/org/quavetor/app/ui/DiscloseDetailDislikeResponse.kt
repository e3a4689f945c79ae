/*
 * Both DataResponse callbacks have empty bodies, so success content and failure text are
 * discarded.
 */
package org.quavetor.app.ui

import org.quavetor.app.receiver.DataResponse

class DiscloseDetailDislikeResponse : DataResponse {
    override fun onFailer(error: String?) {
    }

    override fun onSuccess(content: String?) {
    }
}
