/*
 * A goods offer that can pass through an Intent or Bundle as a Parcelable; its four strings are
 * written and read in one fixed order.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods offer shown over a video.
 */
public class GoodInfo implements Parcelable {

    public String name;
    public String price;
    public String img;
    public String externalUrl;

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other mixes up
     * the fields.
     */
    protected GoodInfo(Parcel in) {
        name = in.readString();
        price = in.readString();
        img = in.readString();
        externalUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(img);
        dest.writeString(externalUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds offers through this field, which must stay public, static and named
     * CREATOR.
     */
    public static final Creator<GoodInfo> CREATOR = new Creator<GoodInfo>() {
        @Override
        public GoodInfo createFromParcel(Parcel in) {
            return new GoodInfo(in);
        }

        @Override
        public GoodInfo[] newArray(int size) {
            return new GoodInfo[size];
        }
    };
}
