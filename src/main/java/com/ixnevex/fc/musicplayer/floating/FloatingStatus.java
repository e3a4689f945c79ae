package com.ixnevex.fc.musicplayer.floating;

/**
 * 悬浮窗口保存的状态（由具体窗口定义），切换 Activity 后重新应用
 */
public interface FloatingStatus {
}
