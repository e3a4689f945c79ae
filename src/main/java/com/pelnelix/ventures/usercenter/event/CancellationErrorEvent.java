package com.pelnelix.ventures.usercenter.event;

/**
 * 账号注销检查或请求失败后发出
 */
public class CancellationErrorEvent {
}
