package org.quavetor.app.event

/**
 * 录制视频完成：视频路径与首帧截图路径
 */
class VideoResultEvent(val videoUrl: String, val videoScreenshot: String)
