/*
 * MultiType linker that picks binder index 1 for comments whose isAdmin equals 1, and index 0 for
 * null or any other value, such as 2.
 */
package com.ixnevex.fc.android.elive.ui

import com.ixnevex.fc.android.elive.pojo.Comment

import me.drakeet.multitype.Linker

internal object MessageAdminLinker : Linker<Comment> {
    override fun index(i: Int, comment: Comment): Int {
        return when (comment.isAdmin) {
            null -> 0
            1 -> 1
            else -> 0
        }
    }
}
