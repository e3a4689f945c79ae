/*
 * Holds one ad-video block that Gson decodes from JSON using the @SerializedName keys, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * name, style, the ad list, then advType, in that same order.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdVideoDetails implements Parcelable {

    @SerializedName("name")
    public String name;
    @SerializedName("style")
    public String style;
    @SerializedName("adv_type")
    public String advType;
    @SerializedName("data")
    public List<VideoAdResp> adRespList;

    protected AdVideoDetails(Parcel in) {
        name = in.readString();
        style = in.readString();
        // VideoAdResp must be Parcelable for this to work; a null list written by writeTypedList
        // comes back as null here, not as an empty list.
        adRespList = in.createTypedArrayList(VideoAdResp.CREATOR);
        advType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(style);
        dest.writeTypedList(adRespList);
        dest.writeString(advType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdVideoDetails> CREATOR = new Creator<AdVideoDetails>() {
        @Override
        public AdVideoDetails createFromParcel(Parcel in) {
            return new AdVideoDetails(in);
        }

        @Override
        public AdVideoDetails[] newArray(int size) {
            return new AdVideoDetails[size];
        }
    };
}
