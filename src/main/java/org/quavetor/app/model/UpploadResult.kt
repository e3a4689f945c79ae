/*
 * A mutable holder for an upload's att_id and path, each empty by default.
 */
package org.quavetor.app.model

class UpploadResult {
    var att_id: String = ""
    var path: String = ""
}
