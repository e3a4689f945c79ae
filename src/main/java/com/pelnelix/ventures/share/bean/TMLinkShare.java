/*
 * Serializable data for a link share. For a link share_type, LoginActivity maps title to the share
 * title, description to the text, thumb to the image url and url to the link.
 */
package com.pelnelix.ventures.share.bean;

/**
 * A link share: title, description, thumbnail URL and the link.
 */
public class TMLinkShare extends TMBaseShare {

    private String title;
    private String description;
    private String thumb;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
