package com.pelnelix.ventures.usercenter.event;

/**
 * 会员积分变化后发出
 */
public class MemberPointChangeEvent {
}
