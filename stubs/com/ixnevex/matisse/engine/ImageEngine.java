/* Stand-in for the Matisse fork's ImageEngine (see Matisse): the image loader the picker is given. */
package com.ixnevex.matisse.engine;

/**
 * No methods, unlike Matisse's loader interface.
 */
public interface ImageEngine {
}
