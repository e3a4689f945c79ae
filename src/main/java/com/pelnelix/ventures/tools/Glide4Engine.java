package com.pelnelix.ventures.tools;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The media picker's image loader (Glide 4).
 */
public class Glide4Engine implements ImageEngine {
}
