package com.pelnelix.ventures.usercenter.config;

/**
 * 用户中心常量：短信验证码类型、登录方式和渠道来源（随请求发给服务器）
 */
public class TMUCConstant {

    // 登录渠道来源
    public static final String CANNEL_SROUCE = "android";

    /**
     * 短信验证码类型（sendMsg 的 state）
     */
    public static class ValidateCodeType {
        // 登录、注册、绑定手机、找回密码用的验证码
        public static final int TYPE_LOGIN = 1;
    }

    /**
     * 登录方式（memberLogin 的 state）
     */
    public static class LoginType {
        // 手机号 + 验证码
        public static final int TYPE_LOGIN_BY_VALIDATE_CODE = 1;
        // 手机号 + 验证码 + 密码
        public static final int TYPE_LOGIN_BY_DOUBLE = 2;
        // 手机号 + 密码
        public static final int TYPE_LOGIN_BY_PASSWORD = 3;
    }
}
