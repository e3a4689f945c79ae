/*
 * Gson model of a live broadcast that is also Parcelable, so it can be passed through a Parcel.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them, so a new
 * field must go at the same place in both. isPlaying is transient, so Gson neither reads nor
 * writes it, but it is carried in the parcel.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The live a news item points at. isPlaying is the list's own state: which camera plays.
 */
public class LiveModuleInfo implements Parcelable {

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<LiveModuleInfo> CREATOR = new Creator<LiveModuleInfo>() {
        @Override
        public LiveModuleInfo createFromParcel(Parcel in) {
            return new LiveModuleInfo(in);
        }

        @Override
        public LiveModuleInfo[] newArray(int size) {
            return new LiveModuleInfo[size];
        }
    };
    @SerializedName("id")
    public int id;
    @SerializedName("status")
    public int status;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("name")
    public String name;
    @SerializedName("share_url")
    public String share_url;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("live_cover")
    public String liveCover;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("source_logo")
    public String sourceLogo;
    @SerializedName("source")
    public String source;
    /**
     * LiveStream has to be Parcelable as well, since the list is written with writeTypedList and
     * read back with its CREATOR.
     */
    @SerializedName("live_streams")
    public List<LiveStream> liveStreams;
    public transient boolean isPlaying;

    public LiveModuleInfo() {
    }

    protected LiveModuleInfo(Parcel in) {
        id = in.readInt();
        status = in.readInt();
        commentCount = in.readInt();
        name = in.readString();
        share_url = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        liveCover = in.readString();
        categoryName = in.readString();
        sourceLogo = in.readString();
        source = in.readString();
        // A list written as null comes back null, not empty.
        liveStreams = in.createTypedArrayList(LiveStream.CREATOR);
        // Read as an int because writeToParcel stores the flag as 1 or 0.
        isPlaying = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeInt(commentCount);
        dest.writeString(name);
        dest.writeString(share_url);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(liveCover);
        dest.writeString(categoryName);
        dest.writeString(sourceLogo);
        dest.writeString(source);
        dest.writeTypedList(liveStreams);
        dest.writeInt(isPlaying ? 1 : 0);
    }
}
