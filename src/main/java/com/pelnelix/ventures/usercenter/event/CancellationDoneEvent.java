package com.pelnelix.ventures.usercenter.event;

/**
 * 账号注销成功后发出
 */
public class CancellationDoneEvent {
}
