/*
 * Carries an advert between Android components as a Parcelable. The Parcel constructor reads the
 * five strings in the same order that writeToParcel writes them, and CREATOR connects the two.
 * Only getters are exposed. Equality and hashing use only the picture, name and external link, so
 * two adverts that differ only in tag or brand count as equal.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One advert: its picture, name, tag, brand and the page it opens.
 */
public class VideoAdResp implements Parcelable {

    private String resource_url;
    private String name;
    private String tag;
    private String external_url;
    private String brand_name;

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would put each string
     * into the wrong field.
     */
    protected VideoAdResp(Parcel in) {
        resource_url = in.readString();
        name = in.readString();
        tag = in.readString();
        external_url = in.readString();
        brand_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource_url);
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeString(external_url);
        dest.writeString(brand_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when it rebuilds instances, and newArray sizes
     * arrays of them.
     */
    public static final Creator<VideoAdResp> CREATOR = new Creator<VideoAdResp>() {
        @Override
        public VideoAdResp createFromParcel(Parcel in) {
            return new VideoAdResp(in);
        }

        @Override
        public VideoAdResp[] newArray(int size) {
            return new VideoAdResp[size];
        }
    };

    public String getResource_url() {
        return resource_url;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getExternal_url() {
        return external_url;
    }

    public String getBrand_name() {
        return brand_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoAdResp)) return false;
        VideoAdResp that = (VideoAdResp) o;
        return Objects.equals(resource_url, that.resource_url) && Objects.equals(name, that.name)
                && Objects.equals(external_url, that.external_url);
    }

    /**
     * Hashes the same three fields that equals compares, so adverts that are equal always share a
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(resource_url, name, external_url);
    }
}
