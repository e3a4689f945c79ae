/*
 * Plain mutable holder for one activity entry and its nested comment list; every field has a
 * non-null default except created_at.
 */
package org.quavetor.app.model

class Dynamic{
    var dynamic_id = ""
    var channel_id = ""
    var uid = ""
    var news_id = ""
    var is_new = 1
    var created_at: String?  = null
    var cover_map = ""
    var nickname = ""
    var photo = ""
    var type = 0
    var burst_content = ""
    var notice = ""
    var comment: MutableList<Comment>  = ArrayList()
    var f_nickname = ""
    var f_photo = ""
    var comment_content = ""
    var status = 0
    var expended = false//扩展
}
