/*
 * Carries the detail view of a single article: authorship, counters, timestamps, origin info,
 * matrix fields and related items. Gson fills it from the JSON keys named in the annotations, and
 * the Parcel constructor and writeToParcel copy 25 scalar fields in one shared order so the object
 * can cross Android component boundaries. The two list fields are not parcelled, so they are
 * present only on the object Gson built.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InformationDetails implements Parcelable {

    public static final Creator<InformationDetails> CREATOR = new Creator<InformationDetails>() {
        @Override
        public InformationDetails createFromParcel(Parcel in) {
            return new InformationDetails(in);
        }

        @Override
        public InformationDetails[] newArray(int size) {
            return new InformationDetails[size];
        }
    };
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("information_title")
    public String informationTitle;
    @SerializedName("reporter")
    public String reporter;
    @SerializedName("editor")
    public String editor;
    @SerializedName("class_name")
    public String className;
    @SerializedName("star_count")
    public int starCount;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("scan_num")
    public int scanNum;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("state_time")
    public String stateTime;
    @SerializedName("time")
    public String time;
    /**
     * The JSON key is longitude but the field is named location, and the value is kept as a
     * string.
     */
    @SerializedName("longitude")
    public String location;
    @SerializedName("star_id")
    public int starId;
    @SerializedName("is_reprint")
    public int isReprint;
    @SerializedName("is_original")
    public int isOriginal;
    @SerializedName("original_intro")
    public String originalIntro;
    @SerializedName("original_url")
    public String originalUrl;
    /**
     * The default_* counts sit beside the live counts such as scanNum and thumbsUpNum; nothing in
     * this class combines them.
     */
    @SerializedName("thumbs_up_num")
    public int thumbsUpNum;
    @SerializedName("like_id")
    public int likeId;
    @SerializedName("default_forward_num")
    public int defaultForwardNum;
    @SerializedName("default_scan_num")
    public int defaultScanNum;
    @SerializedName("default_thumbs_up_num")
    public int defaultThumbsupNum;
    /**
     * Related items, typed as ArrayList; like imgArray, it is skipped by both parcel methods.
     */
    @SerializedName("about_list")
    public ArrayList<Information> aboutList;
    @SerializedName("img_arr")
    public List<PhotoItem> imgArray;
    @SerializedName("matrix_name")
    public String matrixName;
    @SerializedName("matrix_logo")
    public String matrixLogo;
    @SerializedName("matrix_id")
    public int matrixId;

    /**
     * Picks the timestamp to show: stateTime when it is neither null nor empty, otherwise
     * createTime, which may itself be null. For example, an empty stateTime with createTime x
     * gives x. The separate time field is never used here.
     */
    public String getTime() {
        if (TextUtils.isEmpty(stateTime))
            return createTime;
        return stateTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting a field in only one of the two
     * methods would make later ints and strings land in the wrong fields.
     */
    protected InformationDetails(Parcel in) {
        informationId = in.readInt();
        informationTitle = in.readString();
        reporter = in.readString();
        editor = in.readString();
        className = in.readString();
        starCount = in.readInt();
        commentCount = in.readInt();
        scanNum = in.readInt();
        createTime = in.readString();
        stateTime = in.readString();
        time = in.readString();
        location = in.readString();
        starId = in.readInt();
        isReprint = in.readInt();
        isOriginal = in.readInt();
        originalIntro = in.readString();
        originalUrl = in.readString();
        thumbsUpNum = in.readInt();
        likeId = in.readInt();
        defaultForwardNum = in.readInt();
        defaultScanNum = in.readInt();
        defaultThumbsupNum = in.readInt();
        matrixName = in.readString();
        matrixLogo = in.readString();
        matrixId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes informationId through matrixId in declaration order and skips aboutList and imgArray;
     * flags is unused because every written value is an int or a String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(informationId);
        dest.writeString(informationTitle);
        dest.writeString(reporter);
        dest.writeString(editor);
        dest.writeString(className);
        dest.writeInt(starCount);
        dest.writeInt(commentCount);
        dest.writeInt(scanNum);
        dest.writeString(createTime);
        dest.writeString(stateTime);
        dest.writeString(time);
        dest.writeString(location);
        dest.writeInt(starId);
        dest.writeInt(isReprint);
        dest.writeInt(isOriginal);
        dest.writeString(originalIntro);
        dest.writeString(originalUrl);
        dest.writeInt(thumbsUpNum);
        dest.writeInt(likeId);
        dest.writeInt(defaultForwardNum);
        dest.writeInt(defaultScanNum);
        dest.writeInt(defaultThumbsupNum);
        dest.writeString(matrixName);
        dest.writeString(matrixLogo);
        dest.writeInt(matrixId);
    }
}
