/*
 * Answers user queries from two stores: login state, id, nickname and photo read TMSharedPUtil's
 * user, the channel reads its base config, while saveUser, getUser and getToken use a User kept in
 * PreUtil. TMSharedPUtil reads need DiscloseApplication.init first.
 */
package org.quavetor.app.context

import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import org.quavetor.app.model.User
import org.quavetor.lib.network.env.EnvironmentHelper
import org.quavetor.lib.utils.PreUtil

object UserManager {

    private const val KEY_USER = "USER"

    /**
     * A null user is ignored, leaving any stored one in place.
     */
    fun saveUser(user: User?) {
        user?.also { PreUtil.setValue(KEY_USER, it) }
    }

    fun getUser(): User? = PreUtil.getValue<User>(KEY_USER, null)

    fun clear() = PreUtil.removeKey(KEY_USER)

    fun isLogined(): Boolean {
        val user = TMSharedPUtil.getTMUser(DiscloseApplication.instance)
        return user != null && user.member_id > 0
    }
    fun getToken(): String? = getUser()?.token
    fun getUserId(): String {
        val user = TMSharedPUtil.getTMUser(DiscloseApplication.instance)
        return user?.member_id?.toString() ?: "0"
    }
    fun getChannelId(): String {
        val config = TMSharedPUtil.getTMBaseConfig(DiscloseApplication.instance)
        return config?.siteCode ?: "00000000000000000000000000000000"
    }
    /**
     * Uses member_nickname, then member_name, then a fixed placeholder when both are null or
     * empty.
     */
    fun getNickname(): String? {
        var nickname = TMSharedPUtil.getTMUser(DiscloseApplication.instance)?.member_nickname
        if (nickname.isNullOrEmpty()){
            nickname = TMSharedPUtil.getTMUser(DiscloseApplication.instance)?.member_name
        }
        return if (nickname.isNullOrEmpty()) "匿名" else nickname
    }

    /**
     * A relative head_pic gets the API base URL prefixed; a missing one uses an absolute
     * placeholder.
     */
    fun getPhoto(): String? {
        var headPic: String? = TMSharedPUtil.getTMUser(DiscloseApplication.instance)?.head_pic ?: "http://error.jpg"
        if (headPic?.startsWith("http", true) == false){
            return EnvironmentHelper.getApiUrl() + headPic
        }
        return headPic
    }
}
