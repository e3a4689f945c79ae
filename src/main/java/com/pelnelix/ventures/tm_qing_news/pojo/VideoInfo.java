/*
 * Holds a news item's video address, filled by Gson, and carries it between components as a
 * Parcelable of one string.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The video of a news item.
 */
public class VideoInfo implements Parcelable {

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
    @SerializedName("videoSrc")
    public String videoSrc;

    public VideoInfo() {
    }

    /**
     * Reads back the single string that writeToParcel writes. Any new field must be written and
     * read in the same order.
     */
    protected VideoInfo(Parcel in) {
        videoSrc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoSrc);
    }
}
