/*
 * Collects the relative request paths of the member, article, address, favourites, footprint,
 * invite, upload and popup endpoints as public static final String constants, with no state and no
 * methods. Each value is a compile-time constant, so Java copies it into every class that reads
 * it, and a changed path takes effect in a caller only after that caller is recompiled. A path is
 * a plain literal, so its letter case and any .html suffix are part of the value.
 */
package com.pelnelix.ventures.usercenter.config;

/**
 * Only static constants are declared here, so the class is read through its fields and never needs
 * an instance.
 */
public class TMUrlConfig {
    // 第三方登录接口 ，请求手机号
    public  static  final String THIRD_LOGIN = "/Member/login/anotherLoginV2";

    // 第三方登录接口 ，不请求手机号
    public  static  final String THIRD_LOGIN_NOT_REQUEST_PHONE = "/Member/login/anotherLogin";

    // 绑定第三方登录信息
    public  static  final String BIND_OTHER_LOGIN_INFO = "/Member/login/bindOtherLoginInfo";

    // 取消第三方登录绑定
    public  static  final String CANCEL_BIND_INFO = "/Member/Login/cancelBindInfo";

    // 修改手机号
    public  static  final String CHANGE_MOBILE = "/Member/member/changeMobile";

    // 登录页面忘记密码获取的验证码
    public static final String GET_VERIFY_PWD = "/member/login/getVerify";

    // 注册绑定页面和修改手机号页面获取的验证码
    public  static  final String GET_VERIFY_CODE = "/member/member/getVerify";

    // 绑定手机号
    public static final String BIND_MOBILE = "/member/member/bindMobile";

    // 修改密码
    public static final String UPDATE_PASSWORD = "/member/Member/updatePass";

    // 用户认证
    public static final String PUT_AUTH = "/member/member/putCertificationdata";

    // 获取用户消息推送列表
    public static final String MESSAGE_LIST = "member/membermessagepush/messageList";

    // 用户提交反馈
    public static final String ADD_OPINION_INFO = "/Member/Memberopinion/addOpinionInfo.html";

    // 获取浏览足迹列表
    public static final String GET_FOOTPR_INT_LIST = "/Member/Memberfootprint/getFootprintList.html";

    //获取隐私政策接口
    public static final String GET_PRIVACY_ARTICLE = "/Member/Article/getPrivacyArticle.html";
    //获取关于我们接口
    public static final String GET_ABOUT_US_ARTICLE = "/Member/Article/getAboutUsArticle.html";
    //获取免责声明接口
    public static final String GET_RELIEF_ARTICLE = "/Member/Article/getReliefArticle.html";

    // 获取广告列表
    public static final String GET_ADV_LIST = "/member/adv/getAdvList.html";

    /** 获取收藏浏览足迹个数 **/
    public static final String GET_COUNT_STAR_AND_FOOTPRINT = "/member/memberstar/countStarAndFootprint.html";

    /** 获取用户信息 **/
    public static final String GET_MEMBER_INFO_NEW = "/member/Member/getMemberInfo";
    /** 获取签到积分 **/
    public static final String GET_MEMBER_POINT_SIGN = "/member/Member/getMemberPointSign";
    /**
     * Shares the /member/Member/ segment with GET_MEMBER_POINT_SIGN above and differs from it only
     * in the last segment, so the two are easy to swap by mistake.
     */
    public static final String MEMBER_POINT_SIGN = "/member/Member/memberPointSign";

    /** 添加 收货地址接口*/
    public static final String ADD_EDIT_ADDRESS = "/member/member/addEditaddress";
    /**获取收货地址列表接口*/
    public static final String GET_ADDRESS_LIST = "/member/member/getShippingaddresslist";
    /**删除收货地址接口*/
    public static final String DELETE_ADDRESS = "/member/member/addressStatus";


    /** 检查更新 */
    public final static String CHECK_UPDATE_CLIENT = "/api/system/checkUpdateClient";

    /** 获取用户收藏列表 */
    public final static String GET_STAR_LIST = "/Member/Memberstar/getStarList.html";
    /** 用户清空浏览记录接口*/
    public final static String CLEAR_HISTORY = "/member/Memberfootprint/clearFootprint";
    /** 用户删除浏览记录接口*/
    public final static String DELETE_HISTORY = "/member/Memberfootprint/deleteFootprint";
    /** 用户删除收藏接口*/
    public final static String   DELETE_STAR_LIST= "/member/Memberstar/deleteStar";
    /** 用户清空收藏接口*/
    public final static String CLEAR_COLLECTION = "/member/Memberstar/clearStar";

    /**
     * Sits under the same /member/member/ prefix as the verification-code, mobile-binding and
     * address paths.
     */
    public final static String SEND_MSG_V2 = "/member/member/sendMsgV2";

    /** 邀请相关 开始*/
    public static final String ADD_INVITE = "/api/Invite/addInvite";
    /**
     * Two constants end in getConfigs: this one is under the Configs controller and the next is
     * under Invite, so they are not interchangeable.
     */
    public static final String GET_CONFIGS = "/api/Configs/getConfigs";
    public static final String GET_INVITE_CONFIGS = "/api/Invite/getConfigs";
    public static final String GET_UNIT_INVITECODE = "/api/Invite/getUnitInviteCode";
    public static final String GET_MY_INVITEINFO = "/api/Invite/getMyinviteInfo";
    /**
     * Listed in the invite group although its path sits under /api/system/, like
     * CHECK_UPDATE_CLIENT.
     */
    public static final String GET_BACKGROUND_PIC = "/api/system/getBackGroupPic";
    /** 邀请相关 结束*/

    //上传图片相关
    //获取上传配置
    public static final String GET_UPLOAD_CONFIG = "/api/Upload/getUploadConfig";
    //图片上传
    public static final String IMG_UPLOAD = "/api/Upload/imgUpload";
    //获取服务器弹窗列表
    public static final String GET_POPUP_LIST = "/Api/Popup/getPopupList";

}
