/*
 * Lists the server's base address and the endpoint paths the app calls for login, registration,
 * verification codes, password and profile changes, configuration, uploads, comments, browsing
 * history, favourites and pushed messages. BASE_URL is the only non-final field, and DevApi
 * rebuilds its Retrofit service whenever its value differs from the one that service was built
 * with. GET_COMMENT and GET_COMMENT2 hold the same string, so either name yields the same path.
 */
package com.pelnelix.ventures.config;

/**
 * description:整个项目对外的服务器接口
 */

public class TMServerConfig {

    /**
     * 基础地址
     */
    public static String BASE_URL = "http://203.0.113.10";
    //登录接口
    public static final String LOGIN = "member/login/memberLogin";
    //第三方登录接口
    public static final String LOGIN_THIRD = "/member/login/anotherLogin/";
    //注册接口
    public static final String REGISTER = "member/login/register";
    //退出登录
    public static final String LOGOUT = "member/login/memberLogout";
    //获取验证码
    public static final String GET_VALIDATE_CODE = "member/member/sendMsg";
    /**
     * Paths here are mixed: some begin with a slash and some do not. When a path is resolved
     * against a base URL, as Retrofit does, a leading slash starts from the host root while the
     * others extend the base URL's own path, which matters only if BASE_URL ever carries a path.
     */
    public static final String SEND_MSG_V2 = "/member/member/sendMsgV2";

    //注销
    public static final String CANCELLATION = "member/login/memberCancel";
    //检查验证码接口
    public static final String CHECK_CODE = "member/member/checkCode";
    //检查密码接口
    public static final String CHECK_PASS = "member/member/checkPass";
    //修改密码
    public static final String UPDATE_PASS = "member/member/updatePass";
    //修改信息接口
    public static final String UPDATE_MEMBER = "member/member/updateMember";
    //获取图形校验码地址
    public static final String GET_VERIFY_CODE = "/member/member/getVerify";
    //获取配置文件
    public static final String GET_CONFIG = "api/Appconf/getConfig";
    //获取稀饭配置文件
    public static final String GET_CONFIGS = "/api/Configs/getConfigs";
    //修改头像
    public static final String CHANGE_HEAD_PIC = "member/member/changeHeadPic";
    //充值接口
    public static final String CHARGE = "mangrove/charge/add";

    //上传文件
    public static final String FILE_UPLOAD = "/api/Upload/fileUpload";
    //获取阿里云配置
    public static final String GET_UPLOAD_CONFIG = "/api/Upload/getUploadConfig";
    //新的用户信息接口
    public static final String GET_MEMBER_INFO_NEW = "/member/Member/getMemberInfo";

    //获取留言列表
    public static final String GET_COMMENT = "/member/Membercomment/getCommentList/";
    //获取留言列表
    public static final String GET_COMMENT2 = "/member/Membercomment/getCommentList/";
    //发布留言
    public static final String ADD_COMMENT = "/member/Membercomment/addComment/";
    //删除留言
    public static final String DELETE_COMMENT = "/member/Membercomment/deleteComment/";

    //获取浏览记录列表
    public static final String GET_HISTORY = "/member/Memberhistory/getHistoryList/";
    //发布浏览记录
    public static final String ADD_HISTORY = "/member/Memberhistory/addHistory/";
    //删除浏览记录
    public static final String DELETE_HISTORY = "/member/Memberhistory/deleteHistory/";

    //获取收藏列表
    public static final String GET_COLLECTION = "/member/Memberstar/getStarList/";
    //发布收藏
    public static final String ADD_COLLECTION = "/member/Memberstar/addStar/";
    //删除收藏
    public static final String DELETE_COLLECTION = "/member/Memberstar/deleteStar/";

    //获取消息列表
    public static final String GET_MESSAGE = "/api/Jpush/getPushList/";
    //设置消息已读
    public static final String READ_MESSAGE = "/api/Jpush/readPush/";
    //删除消息
    public static final String DELETE_MESSAGE = "/api/Jpush/deletePush/";
}
