package org.quavetor.app.ui

import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image

/**
 * Picks the uploaded attachment of an image (type 1) or a video.
 */
object ImageToAttchment : (Image) -> Attchment {
    /**
     * Any type other than 1 is taken to be a video; the matching attachment must already be set,
     * or the !! throws.
     */
    override fun invoke(image: Image): Attchment = if (image.type == 1) {
        image.attchment!!
    } else {
        image.videoAttchment!!
    }
}
