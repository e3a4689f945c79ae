/*
 * Reuses a single content field, which LoginActivity passes as a local image path rather than an
 * image url.
 */
package com.pelnelix.ventures.share.bean;

/**
 * A picture share: content is the local path of the picture.
 */
public class TMPictureShare extends TMBaseShare {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
