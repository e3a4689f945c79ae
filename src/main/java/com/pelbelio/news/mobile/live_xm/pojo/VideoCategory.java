/*
 * Holds one category record as plain fields with getters and setters, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the ten fields in one fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same sequence.
 * Because of this, the writer and the reader must be edited together.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcel stream has no field names, only values in sequence, so a value's position in the
 * stream is its identity.
 */
public class VideoCategory implements Parcelable {

    private int plate_id;

    private String plate_name;

    private int template_id;

    private String site_code;

    private int pid;

    private int sort;

    private String create_time;

    /**
     * Returning 0 tells the framework that the parcelled contents hold no special objects such as
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence is plate_id, plate_name, template_id, site_code, pid, sort, create_time,
     * component_id, is_component, other_plate_id. This is not the declaration order, since
     * component_id is written before is_component. A new field must be appended here and read at
     * the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.plate_id);
        dest.writeString(this.plate_name);
        dest.writeInt(this.template_id);
        dest.writeString(this.site_code);
        dest.writeInt(this.pid);
        dest.writeInt(this.sort);
        dest.writeString(this.create_time);
        dest.writeString(this.component_id);
        dest.writeInt(this.is_component);
        dest.writeInt(this.other_plate_id);
    }

    public int getPlate_id() {
        return plate_id;
    }

    public void setPlate_id(int plate_id) {
        this.plate_id = plate_id;
    }

    public String getPlate_name() {
        return plate_name;
    }

    public void setPlate_name(String plate_name) {
        this.plate_name = plate_name;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public String getSite_code() {
        return site_code;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * These fields are declared after the accessors, but they are still parcelled after
     * create_time. Their position in the stream follows writeToParcel, not where they sit in the
     * class.
     */
    private int is_component;

    private String component_id;

    public int getIs_component() {
        return is_component;
    }

    public void setIs_component(int is_component) {
        this.is_component = is_component;
    }

    public String getComponent_id() {
        return component_id;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    private int other_plate_id;

    public int getOther_plate_id() {
        return other_plate_id;
    }

    public void setOther_plate_id(int other_plate_id) {
        this.other_plate_id = other_plate_id;
    }

    /**
     * An empty constructor that leaves every int at 0 and every String at null, so callers can
     * fill the object through the setters.
     */
    public VideoCategory() {

    }

    /**
     * Reads values strictly in the writer's sequence. If two int reads were swapped, for example
     * pid and sort, the values would come back exchanged with no error.
     */
    protected VideoCategory(Parcel in) {
        this.plate_id = in.readInt();
        this.plate_name = in.readString();
        this.template_id = in.readInt();
        this.site_code = in.readString();
        this.pid = in.readInt();
        this.sort = in.readInt();
        this.create_time = in.readString();
        this.component_id = in.readString();
        this.is_component = in.readInt();
        this.other_plate_id = in.readInt();
    }

    /**
     * Used by the framework to rebuild single items and to size arrays when a Parcel holds several
     * VideoCategory objects.
     */
    public static final Parcelable.Creator<VideoCategory> CREATOR = new Parcelable.Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel source) {
            return new VideoCategory(source);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };
}
