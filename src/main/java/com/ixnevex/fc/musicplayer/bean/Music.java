/*
 * A mutable bean for one track. Equality and hashing use only musicId and url, so two items that
 * differ only in title, thumbnail or summary are equal.
 */
package com.ixnevex.fc.musicplayer.bean;

import android.text.TextUtils;

/**
 * One track of the play list: where it is streamed from and what the player shows for it.
 */
public class Music {

    private String url;
    private String musicId;
    private String title;
    private String thumbnail;
    private String summary;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The same id and stream are the same track, so a list built again from the same items
     * is found in the player's list (containsAll).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        // TextUtils.equals treats two nulls as equal, so two items with no id and no url are
        // equal.
        return TextUtils.equals(musicId, other.musicId) && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, counting null as 0, so equal items hash alike; for
        // example, a null id leaves just the url's hash.
        return (musicId == null ? 0 : musicId.hashCode()) * 31 + (url == null ? 0 : url.hashCode());
    }
}
