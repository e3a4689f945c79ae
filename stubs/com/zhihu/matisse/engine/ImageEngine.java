/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine): the thumbnail loader the app hands
 * to the picker; the system picker of this stand-in draws its own thumbnails.
 */
package com.zhihu.matisse.engine;

/**
 * Has no methods, unlike Matisse's loader interface.
 */
public interface ImageEngine {
}
