/*
 * Holds one page of a paginated list plus its paging counters.
 */
package org.quavetor.app.model.vo

class PageResult<T> {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<T>? = null
}
