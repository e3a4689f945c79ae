/*
 * Holds one camera's stream address, filled by Gson, and passes it between Android components as a
 * Parcelable. Only stream.pull_hls travels, so the writer and the Parcel constructor must keep the
 * same field order.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One camera of a live: its stream addresses.
 */
public class LiveStream implements Parcelable {

    public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
        @Override
        public LiveStream createFromParcel(Parcel in) {
            return new LiveStream(in);
        }

        @Override
        public LiveStream[] newArray(int size) {
            return new LiveStream[size];
        }
    };
    @SerializedName("stream")
    public Stream stream;

    public LiveStream() {
    }

    protected LiveStream(Parcel in) {
        if (in.readInt() == 1) {
            stream = new Stream();
            stream.pull_hls = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 or 1 flag goes first, so the reader builds a Stream only when one was written and a
        // null stream stays null.
        dest.writeInt(stream == null ? 0 : 1);
        if (stream != null) {
            dest.writeString(stream.pull_hls);
        }
    }

    public static class Stream {

        @SerializedName("pull_hls")
        public String pull_hls;
    }
}
