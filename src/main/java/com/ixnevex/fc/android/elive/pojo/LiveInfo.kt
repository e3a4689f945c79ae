/*
 * Holds an optional richText string. No Gson name mapping is declared.
 */
package com.ixnevex.fc.android.elive.pojo

class LiveInfo  :LiveInfoInterface{

    var richText: String? = null

}
