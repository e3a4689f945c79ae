/*
 * Carries a phone number and the callback that receives the result of sending the SMS code; the
 * handler of this event answers through msgCallBack.
 */
package com.pelnelix.ventures.event;

import com.pelnelix.ventures.tools.TMFunctionUtil;

/**
 * Request to send an SMS code to mobile, answered through msgCallBack.
 */
public class TMSendMsgEvent {
    private String mobile;
    /**
     * Held by reference, so the handler answers the original requester directly.
     */
    private TMFunctionUtil.MsgCallBack msgCallBack;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public TMFunctionUtil.MsgCallBack getMsgCallBack() {
        return msgCallBack;
    }

    public void setMsgCallBack(TMFunctionUtil.MsgCallBack msgCallBack) {
        this.msgCallBack = msgCallBack;
    }
}
