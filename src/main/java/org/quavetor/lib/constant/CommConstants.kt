/*
 * Shared parameter keys for passing id, name, title and object, plus paging defaults.
 */
package org.quavetor.lib.constant

/**
 * 基本常量
 */

object CommConstants {

    val PARAM_ID = "id"

    val PARAM_NAME = "name"

    val PARAM_TITLE = "title"

    val PARAM_OBJ = "obj"

    val PAGE_START = 1

    val PAGE_SIZE = 20



}
