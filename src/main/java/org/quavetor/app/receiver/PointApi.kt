/*
 * Sends a points edit with the body serialised to a JSON string and passes the outcome to a
 * DataResponse.
 */
package org.quavetor.app.receiver

import com.google.gson.JsonObject
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request

/**
 * 积分操作：body 为 {from_component, extend, remarks, point}
 */
object PointApi {

    fun editPoints(headers: HashMap<String, Any>, body: JsonObject, response: DataResponse) {
        CommApi.editPoint(headers, body.toString()).request({
            // Success passes the result's string form, or null when the result is null.
            response.onSuccess(it?.toString())
        }, {
            response.onFailer(it.message)
        })
    }
}
