package org.quavetor.app.util

import com.ixnevex.matisse.engine.ImageEngine

/**
 * 选图时的图片加载引擎（Glide 4）
 */
class Glide4Engine : ImageEngine
