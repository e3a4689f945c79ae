/*
 * Holds a single login flag that is set only through the constructor. The no-argument form leaves
 * it false.
 */
package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息变化（登录、绑定、退出、注销）后发出；login 为 true 表示由一次登录引起
 */
public class ModifyMemberSuccessEvent {

    private boolean login;

    public ModifyMemberSuccessEvent() {
    }

    public ModifyMemberSuccessEvent(boolean login) {
        this.login = login;
    }
}
