/*
 * Carries one live-stream record that Gson decodes and that passes between Android components as a
 * Parcelable. Fields without @SerializedName are matched to JSON keys with the same snake_case
 * name. plateliveId, plateId and showType are renamed public fields with no accessors. The Parcel
 * constructor and writeToParcel both walk the same fixed sequence of twenty-nine values. A Parcel
 * holds no field names, so both must change together or later values are read from the wrong slot.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Live2Details implements Parcelable {
    /**
     * Declared as long, so the Parcel carries it with writeLong and readLong; changing its type
     * means changing both calls.
     */
    @SerializedName("platelive_id")
    public long plateliveId;
    @SerializedName("plate_id")
    public long plateId;

    /**
     * These fields keep their JSON key spelling so Gson needs no annotation; renaming one in Java
     * breaks its mapping.
     */
    private int id;
    private int category_id;
    private String name;
    private String subtitle;
    private String live_cover;
    /**
     * start_time and end_time are stored as raw strings; nothing in this class parses them.
     */
    private String start_time;
    private String end_time;
    private int open_countdown;
    private int is_panorama;
    private int open_subscribe;
    private int status;
    private int view_count;
    private int virtual_view_count;
    private int view_repeat;
    private int virtual_online_num;
    /**
     * online_repeat is a String while the other *_repeat counters are int, so it goes through
     * writeString and readString in the Parcel.
     */
    private String online_repeat;
    private int favour_count;
    private int virtual_favour_count;
    private int favour_repeat;
    private int comment_count;
    private int virtual_comment_count;
    private int comment_repeat;
    private String share_config;
    private String share_url;
    private String minicode;
    private String preview_address;
    @SerializedName("show_type")
    public int showType;

    /**
     * Reads in exactly the order writeToParcel writes. status and minicode come right after id,
     * ahead of subtitle and category_id, so this sequence differs from the field declarations.
     */
    protected Live2Details(Parcel in) {
        id = in.readInt();
        status = in.readInt();
        name = in.readString();
        minicode = in.readString();
        subtitle = in.readString();
        category_id = in.readInt();
        live_cover = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        open_countdown = in.readInt();
        is_panorama = in.readInt();
        open_subscribe = in.readInt();
        view_count = in.readInt();
        virtual_view_count = in.readInt();
        view_repeat = in.readInt();
        virtual_online_num = in.readInt();
        // Read as a string to match writeString in writeToParcel; reading it with readInt would
        // shift every value after it.
        online_repeat = in.readString();
        favour_count = in.readInt();
        virtual_favour_count = in.readInt();
        favour_repeat = in.readInt();
        comment_count = in.readInt();
        virtual_comment_count = in.readInt();
        comment_repeat = in.readInt();
        share_config = in.readString();
        share_url = in.readString();
        preview_address = in.readString();
        // showType and the two longs are the last three values; any value appended in
        // writeToParcel must also be read here, after plateId.
        showType = in.readInt();
        plateliveId = in.readLong();
        plateId = in.readLong();
    }

    /**
     * Each getter and setter below reads or replaces one private field with no validation or
     * conversion.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinicode() {
        return minicode;
    }

    public void setMinicode(String minicode) {
        this.minicode = minicode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getLive_cover() {
        return live_cover;
    }

    public void setLive_cover(String live_cover) {
        this.live_cover = live_cover;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getOpen_countdown() {
        return open_countdown;
    }

    public void setOpen_countdown(int open_countdown) {
        this.open_countdown = open_countdown;
    }

    public int getIs_panorama() {
        return is_panorama;
    }

    public void setIs_panorama(int is_panorama) {
        this.is_panorama = is_panorama;
    }

    public int getOpen_subscribe() {
        return open_subscribe;
    }

    public void setOpen_subscribe(int open_subscribe) {
        this.open_subscribe = open_subscribe;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getVirtual_view_count() {
        return virtual_view_count;
    }

    public void setVirtual_view_count(int virtual_view_count) {
        this.virtual_view_count = virtual_view_count;
    }

    public int getView_repeat() {
        return view_repeat;
    }

    public void setView_repeat(int view_repeat) {
        this.view_repeat = view_repeat;
    }

    public int getVirtual_online_num() {
        return virtual_online_num;
    }

    public void setVirtual_online_num(int virtual_online_num) {
        this.virtual_online_num = virtual_online_num;
    }

    public String getOnline_repeat() {
        return online_repeat;
    }

    public void setOnline_repeat(String online_repeat) {
        this.online_repeat = online_repeat;
    }

    public int getFavour_count() {
        return favour_count;
    }

    public void setFavour_count(int favour_count) {
        this.favour_count = favour_count;
    }

    public int getVirtual_favour_count() {
        return virtual_favour_count;
    }

    public void setVirtual_favour_count(int virtual_favour_count) {
        this.virtual_favour_count = virtual_favour_count;
    }

    public int getFavour_repeat() {
        return favour_repeat;
    }

    public void setFavour_repeat(int favour_repeat) {
        this.favour_repeat = favour_repeat;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getVirtual_comment_count() {
        return virtual_comment_count;
    }

    public void setVirtual_comment_count(int virtual_comment_count) {
        this.virtual_comment_count = virtual_comment_count;
    }

    public int getComment_repeat() {
        return comment_repeat;
    }

    public void setComment_repeat(int comment_repeat) {
        this.comment_repeat = comment_repeat;
    }

    public String getShare_config() {
        return share_config;
    }

    public void setShare_config(String share_config) {
        this.share_config = share_config;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getPreview_address() {
        return preview_address;
    }

    public void setPreview_address(String preview_address) {
        this.preview_address = preview_address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same twenty-nine values, in the same order, that the Parcel constructor
        // reads; flags is not used.
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(minicode);
        dest.writeString(subtitle);
        dest.writeInt(category_id);
        dest.writeString(live_cover);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeInt(open_countdown);
        dest.writeInt(is_panorama);
        dest.writeInt(open_subscribe);
        dest.writeInt(view_count);
        dest.writeInt(virtual_view_count);
        dest.writeInt(view_repeat);
        dest.writeInt(virtual_online_num);
        // online_repeat is written as a string, matching its String type and the readString call
        // in the constructor.
        dest.writeString(online_repeat);
        dest.writeInt(favour_count);
        dest.writeInt(virtual_favour_count);
        dest.writeInt(favour_repeat);
        dest.writeInt(comment_count);
        dest.writeInt(virtual_comment_count);
        dest.writeInt(comment_repeat);
        dest.writeString(share_config);
        dest.writeString(share_url);
        dest.writeString(preview_address);
        // The two 64-bit ids follow showType, matching the two readLong calls that end the
        // constructor.
        dest.writeInt(showType);
        dest.writeLong(plateliveId);
        dest.writeLong(plateId);
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling, so it must keep
     * that name; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Live2Details> CREATOR = new Creator<Live2Details>() {
        @Override
        public Live2Details createFromParcel(Parcel in) {
            return new Live2Details(in);
        }

        @Override
        public Live2Details[] newArray(int size) {
            // Only allocates an array of nulls of the requested size.
            return new Live2Details[size];
        }
    };
}
