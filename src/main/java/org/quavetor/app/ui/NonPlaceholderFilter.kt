package org.quavetor.app.ui

import org.quavetor.app.model.Image

/**
 * Keeps every item except the "add photo" placeholder (type 103).
 */
object NonPlaceholderFilter : (Image) -> Boolean {
    /**
     * Used to strip the placeholder before the list is read as real media.
     */
    override fun invoke(image: Image): Boolean = image.type != 103
}
