package com.ixnevex.fc.android.elive.pojo

/**
 *   "type":"greeting",
"content":"欢迎刚刚进入直播间",
"user_id":"6667777"
 */
class MsgGreet(val content:String?) {

}
