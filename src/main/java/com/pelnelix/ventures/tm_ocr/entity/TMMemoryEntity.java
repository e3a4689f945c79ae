/*
 * Holds one OCR record and carries it between screens as a Parcelable. A record has an optional
 * database id, the recognized text, an image path and a time. writeToParcel and the Parcel
 * constructor must keep the same field order: a presence byte, then the id, content, image path
 * and time.
 */
package com.pelnelix.ventures.tm_ocr.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条识别记录：识别出的文字、图片路径和识别时间，存于本地数据库（TMMemoryEntityDao）
 */
public class TMMemoryEntity implements Parcelable {

    /**
     * Null until the record is inserted; the DAO's insert writes the generated row id back here.
     */
    private Long id;
    private String content;
    private String imagePath;
    private long time;

    public TMMemoryEntity() {
    }

    public TMMemoryEntity(Long id, String content, String imagePath, long time) {
        this.id = id;
        this.content = content;
        this.imagePath = imagePath;
        this.time = time;
    }

    protected TMMemoryEntity(Parcel in) {
        // A 0 byte means no id was written, so the id stays null instead of reading a long that is
        // not there.
        id = in.readByte() == 0 ? null : in.readLong();
        content = in.readString();
        imagePath = in.readString();
        time = in.readLong();
    }

    /**
     * Android looks up Parcelable creators through this public static field, which must be named
     * CREATOR.
     */
    public static final Creator<TMMemoryEntity> CREATOR = new Creator<TMMemoryEntity>() {
        @Override
        public TMMemoryEntity createFromParcel(Parcel in) {
            return new TMMemoryEntity(in);
        }

        @Override
        public TMMemoryEntity[] newArray(int size) {
            return new TMMemoryEntity[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(content);
        dest.writeString(imagePath);
        dest.writeLong(time);
    }
}
