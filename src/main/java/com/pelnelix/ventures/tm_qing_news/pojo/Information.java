/*
 * Models one list item that may carry article, banner, video, live-module and ad fields. Gson
 * fills it from JSON by the SerializedName keys, and writeToParcel and the Parcel constructor copy
 * it in one shared order: first the scalar fields, then the ad list, then the module info and
 * finally the video info. The nested ads are restored with AdvertisResp.CREATOR, so any change to
 * AdvertisResp's parcel layout also affects this class.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Information implements Parcelable {

    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };
    /**
     * Has no SerializedName, so Gson matches the key informationExtend; it is neither written to
     * nor read from the parcel, so a copy rebuilt through CREATOR holds null here.
     */
    public InformationExtend informationExtend;
    public @SerializedName("video_info")
    VideoInfo videoInfo;
    public @SerializedName("module_info")
    LiveModuleInfo moduleInfo;
    /**
     * Filled from the JSON key data; writeTypedList stores each AdvertisResp inline, and a null
     * list is read back as null, not as an empty list.
     */
    public @SerializedName("data")
    List<AdvertisResp> advertisResps;
    public @SerializedName("top")
    int top;
    public @SerializedName("state_time")
    String stateTime;
    public @SerializedName("used_id")
    int used_id;
    public @SerializedName("information_id")
    int informationId;
    public @SerializedName("information_title")
    String informationTitle;
    public @SerializedName("information_img")
    String informationImg;
    public @SerializedName("thumbnail")
    String thumbnail;
    public @SerializedName("key_words")
    String keyWords;
    public @SerializedName("tag")
    String tagWords;
    public @SerializedName("intro")
    String intro;
    public @SerializedName("url")
    String url;
    public @SerializedName("content")
    String content;
    public @SerializedName("resource")
    String resource;
    public @SerializedName("banner_used_id")
    int bannerUsedId;
    public @SerializedName("type")
    int type;
    public @SerializedName("banner_module_name")
    String bannerModuleName;
    public @SerializedName("banner_used_type")
    int bannerUsedType;
    public @SerializedName("module_name")
    String moduleName;
    public @SerializedName("banner_used_title")
    String bannerusedTitle;
    public @SerializedName("time")
    String time;
    public @SerializedName("h5url")
    String h5url;
    public @SerializedName("style")
    String style;
    public @SerializedName("is_adv")
    int isAdv;
    public @SerializedName("title")
    String title;

    /**
     * Public no-argument constructor for code that builds an item by hand and then sets its public
     * fields.
     */
    public Information() {
    }

    /**
     * Reads fields in the exact sequence writeToParcel wrote them: the typed list must come after
     * title and before the two parcelables, and moduleInfo must come before videoInfo, or every
     * later read shifts. Each readParcelable gets the class loader of the expected type so that
     * the framework can load that class.
     */
    protected Information(Parcel in) {
        top = in.readInt();
        stateTime = in.readString();
        used_id = in.readInt();
        informationId = in.readInt();
        informationTitle = in.readString();
        informationImg = in.readString();
        thumbnail = in.readString();
        keyWords = in.readString();
        tagWords = in.readString();
        intro = in.readString();
        url = in.readString();
        content = in.readString();
        resource = in.readString();
        bannerUsedId = in.readInt();
        type = in.readInt();
        bannerModuleName = in.readString();
        bannerUsedType = in.readInt();
        moduleName = in.readString();
        bannerusedTitle = in.readString();
        time = in.readString();
        h5url = in.readString();
        style = in.readString();
        isAdv = in.readInt();
        title = in.readString();
        advertisResps = in.createTypedArrayList(AdvertisResp.CREATOR);
        moduleInfo = in.readParcelable(LiveModuleInfo.class.getClassLoader());
        videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the scalar fields, then the ad list, then moduleInfo and videoInfo, and passes the
     * same flags on to both nested objects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(top);
        dest.writeString(stateTime);
        dest.writeInt(used_id);
        dest.writeInt(informationId);
        dest.writeString(informationTitle);
        dest.writeString(informationImg);
        dest.writeString(thumbnail);
        dest.writeString(keyWords);
        dest.writeString(tagWords);
        dest.writeString(intro);
        dest.writeString(url);
        dest.writeString(content);
        dest.writeString(resource);
        dest.writeInt(bannerUsedId);
        dest.writeInt(type);
        dest.writeString(bannerModuleName);
        dest.writeInt(bannerUsedType);
        dest.writeString(moduleName);
        dest.writeString(bannerusedTitle);
        dest.writeString(time);
        dest.writeString(h5url);
        dest.writeString(style);
        dest.writeInt(isAdv);
        dest.writeString(title);
        dest.writeTypedList(advertisResps);
        dest.writeParcelable(moduleInfo, flags);
        dest.writeParcelable(videoInfo, flags);
    }
}
