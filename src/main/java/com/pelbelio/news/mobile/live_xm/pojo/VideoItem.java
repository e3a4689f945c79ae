/*
 * Holds one video entry and carries it between Android components as a Parcelable. The entry is
 * filled from JSON by Gson or set through the accessors. Gson maps each @SerializedName key onto a
 * field with a different Java name, and it reads the other fields under their own names.
 * writeToParcel flattens the item's fields into one Parcel stream, including the nested TransCode
 * list, both ad lists and the GoodInfo object. The Parcel constructor, reached through CREATOR,
 * rebuilds the item by reading that stream back in exactly the same sequence. Most state is
 * private behind getters and setters, while a few display fields are public and written directly.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parcel data carries no field names, so writeToParcel and the Parcel constructor must list the
 * same fields with the same types in the same positions. If the two differ, for example an int
 * read where a String was written, every later value is read from the wrong position.
 */
public class VideoItem implements Parcelable {

    private int plate_video_id;

    private int plate_id;

    private int sort;

    private int status;

    private int state;

    private String state_time;

    private int video_id;

    private int matrix_id;

    private String site_code;

    private String video_title;

    private String key_word;

    private String video_intro;

    private String watermark;

    private String video_img;

    private String thumbnail;

    private String video_src;

    private String video_time;

    private String create_user;

    private String reporter;

    private String editor;

    private String position;

    private String longitude;

    private String latitude;

    private int is_ad;

    private int is_reprint;

    private int is_comment;

    private int is_check_comment;

    private int default_forward_num;

    private int forward_num;

    private int default_scan_num;

    private int scan_num;

    private int default_thumbs_up_num;

    private int thumbs_up_num;

    private int is_original;

    private String resource;

    private String external_links;

    private String about;

    private String create_time;

    private String time;

    private int id;

    private String title;

    private String img;

    private int comment_num;

    private int comment_count;

    private int like_id;

    private int star_id;

    private String share_url;

    private String matrix_name;

    private String matrix_logo;

    private int is_follow;

    private String video_width;

    private String video_height;

    private int is_login;

    /**
     * style, smallIndex and coverHeight are public and have no accessors. They are still
     * parcelled, between type and topic_id, so callers that set them directly keep their values
     * across a Parcel round trip.
     */
    public String style;

    public int smallIndex;

    public int coverHeight;

    private int topic_id;

    private String topic_name;

    private int member_identify;

    private int is_adv;

    /**
     * Gson fills this from the JSON key theme_id. In the Parcel stream it comes after both ad
     * lists, not where it is declared.
     */
    @SerializedName("theme_id")
    private int themeId;

    /**
     * Gson fills this from the JSON key adv_list. It is parcelled right after adRespList, so the
     * two ad lists occupy neighbouring slots and must not be swapped.
     */
    @SerializedName("adv_list")
    private List<AdVideoDetails> adVideoDetails;

    /**
     * Declared here but parcelled straight after is_login, ahead of style.
     */
    private int type;

    private boolean isPlaying;

    /**
     * Gson fills this from the JSON key data. It is the first list in the Parcel stream, following
     * is_adv.
     */
    @SerializedName("data")
    private List<VideoAdResp> adRespList;

    /**
     * Gson fills this from the JSON key information_count. It is parcelled between themeId and the
     * transCode list.
     */
    @SerializedName("information_count")
    private int informationCount;

    /**
     * Gson fills this from the JSON key transcode_info. Each element is a TransCode and is
     * parcelled through TransCode.CREATOR.
     */
    @SerializedName("transcode_info")
    private List<TransCode> transCode;

    @SerializedName("type_icon")
    private String typeIcon;//类型角标

     /*
        商品数据
     */

    @SerializedName("goods_info")
    public GoodInfo goodInfo;

    /**
     * The three *_front counts are parcelled in this order, forward, then scan, then thumbs up,
     * directly after goodInfo and before isPlaying.
     */
    @SerializedName("forward_num_front")
    public int forwardNumFront;//分享数

    @SerializedName("scan_num_front")
    public int scanNumFront;//浏览数

    @SerializedName("thumbs_up_num_front")
    public int thumbsUpNumFront;//点赞数

    /**
     * One entry of the transcode list, carrying template_type, url and definition. These come from
     * JSON keys of the same names and travel through its own Parcel read and write pair.
     */
    public static class TransCode implements Parcelable {
        @SerializedName("template_type")
        public int template_type;
        @SerializedName("url")
        public String url;
        @SerializedName("definition")
        public String definition;
        /**
         * currentCode is neither written nor read by the Parcel methods below. A TransCode rebuilt
         * from a Parcel therefore starts with currentCode at 0, whatever the sender held.
         */
        public int currentCode;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes template_type, url, definition in that order. The Parcel constructor reads the
         * same three values in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.template_type);
            dest.writeString(this.url);
            dest.writeString(this.definition);
        }

        /**
         * The only constructor declared in TransCode. Instances built this way get their three
         * fields from the stream, and currentCode keeps the int default of 0.
         */
        protected TransCode(Parcel in) {
            this.template_type = in.readInt();
            this.url = in.readString();
            this.definition = in.readString();
        }

        /**
         * Used by createTypedArrayList in VideoItem's Parcel constructor to rebuild each list
         * element.
         */
        public static final Creator<TransCode> CREATOR = new Creator<TransCode>() {
            @Override
            public TransCode createFromParcel(Parcel source) {
                return new TransCode(source);
            }

            @Override
            public TransCode[] newArray(int size) {
                return new TransCode[size];
            }
        };
    }

    /**
     * An empty constructor. Ints start at 0, the boolean at false, and Strings, lists and goodInfo
     * at null until set.
     */
    public VideoItem() {
    }

    /**
     * Reads one value per field in the same sequence writeToParcel wrote them. For example, the
     * first two ints go to plate_video_id and plate_id in that order, so swapping these two lines
     * would exchange the two ids without any error. A new field must be added at the same position
     * here and in writeToParcel.
     */
    protected VideoItem(Parcel in) {
        this.plate_video_id = in.readInt();
        this.plate_id = in.readInt();
        this.sort = in.readInt();
        this.status = in.readInt();
        this.state = in.readInt();
        this.state_time = in.readString();
        this.video_id = in.readInt();
        this.matrix_id = in.readInt();
        this.site_code = in.readString();
        this.video_title = in.readString();
        this.key_word = in.readString();
        this.video_intro = in.readString();
        this.watermark = in.readString();
        this.video_img = in.readString();
        this.thumbnail = in.readString();
        this.video_src = in.readString();
        this.video_time = in.readString();
        this.create_user = in.readString();
        this.reporter = in.readString();
        this.editor = in.readString();
        this.position = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.is_ad = in.readInt();
        this.is_reprint = in.readInt();
        this.is_comment = in.readInt();
        this.is_check_comment = in.readInt();
        this.default_forward_num = in.readInt();
        this.forward_num = in.readInt();
        this.default_scan_num = in.readInt();
        this.scan_num = in.readInt();
        this.default_thumbs_up_num = in.readInt();
        this.thumbs_up_num = in.readInt();
        this.is_original = in.readInt();
        this.resource = in.readString();
        this.external_links = in.readString();
        this.about = in.readString();
        this.create_time = in.readString();
        this.time = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
        this.img = in.readString();
        this.comment_num = in.readInt();
        this.comment_count = in.readInt();
        this.like_id = in.readInt();
        this.star_id = in.readInt();
        this.share_url = in.readString();
        this.matrix_name = in.readString();
        this.matrix_logo = in.readString();
        this.is_follow = in.readInt();
        this.video_width = in.readString();
        this.video_height = in.readString();
        this.is_login = in.readInt();
        this.type = in.readInt();
        this.style = in.readString();
        this.smallIndex = in.readInt();
        this.coverHeight = in.readInt();
        this.topic_id = in.readInt();
        this.topic_name = in.readString();
        this.member_identify = in.readInt();
        this.is_adv = in.readInt();
        // createTypedArrayList reads a count and then that many elements. A list written as null
        // by writeTypedList comes back as null, not as an empty list. Each list is rebuilt with
        // its own element type's CREATOR.
        this.adRespList = in.createTypedArrayList(VideoAdResp.CREATOR);
        this.adVideoDetails = in.createTypedArrayList(AdVideoDetails.CREATOR);
        this.themeId = in.readInt();
        this.informationCount = in.readInt();
        this.transCode = in.createTypedArrayList(TransCode.CREATOR);
        this.typeIcon = in.readString();
        // GoodInfo's class loader is passed so the framework can find the class named in the
        // stream. A null goodInfo written by writeParcelable is read back as null.
        this.goodInfo = in.readParcelable(GoodInfo.class.getClassLoader());
        this.forwardNumFront = in.readInt();
        this.scanNumFront = in.readInt();
        this.thumbsUpNumFront = in.readInt();
        // Any nonzero byte counts as true. This matches the 1 or 0 byte written at the end of
        // writeToParcel.
        this.isPlaying = in.readByte() != 0;

    }

    /**
     * Used by the framework to rebuild one item, or to allocate arrays when a Parcel carries
     * several VideoItem objects.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Returning 0 tells the framework that the parcelled contents hold no special objects such as
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the one fixed sequence that the Parcel constructor reads. The sequence
     * is not the declaration order. For example, type is written right after is_login, and themeId
     * after the two ad lists. Any added, removed or reordered field must be changed in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.plate_video_id);
        dest.writeInt(this.plate_id);
        dest.writeInt(this.sort);
        dest.writeInt(this.status);
        dest.writeInt(this.state);
        dest.writeString(this.state_time);
        dest.writeInt(this.video_id);
        dest.writeInt(this.matrix_id);
        dest.writeString(this.site_code);
        dest.writeString(this.video_title);
        dest.writeString(this.key_word);
        dest.writeString(this.video_intro);
        dest.writeString(this.watermark);
        dest.writeString(this.video_img);
        dest.writeString(this.thumbnail);
        dest.writeString(this.video_src);
        dest.writeString(this.video_time);
        dest.writeString(this.create_user);
        dest.writeString(this.reporter);
        dest.writeString(this.editor);
        dest.writeString(this.position);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeInt(this.is_ad);
        dest.writeInt(this.is_reprint);
        dest.writeInt(this.is_comment);
        dest.writeInt(this.is_check_comment);
        dest.writeInt(this.default_forward_num);
        dest.writeInt(this.forward_num);
        dest.writeInt(this.default_scan_num);
        dest.writeInt(this.scan_num);
        dest.writeInt(this.default_thumbs_up_num);
        dest.writeInt(this.thumbs_up_num);
        dest.writeInt(this.is_original);
        dest.writeString(this.resource);
        dest.writeString(this.external_links);
        dest.writeString(this.about);
        dest.writeString(this.create_time);
        dest.writeString(this.time);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.img);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.like_id);
        dest.writeInt(this.star_id);
        dest.writeString(this.share_url);
        dest.writeString(this.matrix_name);
        dest.writeString(this.matrix_logo);
        dest.writeInt(this.is_follow);
        dest.writeString(this.video_width);
        dest.writeString(this.video_height);
        dest.writeInt(this.is_login);
        dest.writeInt(this.type);
        dest.writeString(this.style);
        dest.writeInt(this.smallIndex);
        dest.writeInt(this.coverHeight);
        dest.writeInt(this.topic_id);
        dest.writeString(this.topic_name);
        dest.writeInt(this.member_identify);
        dest.writeInt(this.is_adv);
        // writeTypedList writes the list size followed by each element's own Parcel data, and it
        // writes a marker for null so the reader can restore null. The three lists go out as
        // adRespList, adVideoDetails and later transCode.
        dest.writeTypedList(this.adRespList);
        dest.writeTypedList(this.adVideoDetails);
        dest.writeInt(this.themeId);
        dest.writeInt(this.informationCount);
        dest.writeTypedList(this.transCode);
        dest.writeString(this.typeIcon);
        // The same flags received by this method are passed on to GoodInfo's own writer.
        // writeParcelable also records the class name, which the reader needs to recreate the
        // object.
        dest.writeParcelable(this.goodInfo, flags);
        dest.writeInt(this.forwardNumFront);
        dest.writeInt(this.scanNumFront);
        dest.writeInt(this.thumbsUpNumFront);
        // A Parcel of this kind has no direct boolean slot here, so the flag is encoded as one
        // byte, 1 for true and 0 for false.
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
    }

    /**
     * comment_count and comment_num are two separate ints with their own accessors and their own
     * Parcel slots. Setting one does not change the other.
     */
    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getPlate_video_id() {
        return plate_video_id;
    }

    public void setPlate_video_id(int plate_video_id) {
        this.plate_video_id = plate_video_id;
    }

    public int getPlate_id() {
        return plate_id;
    }

    public void setPlate_id(int plate_id) {
        this.plate_id = plate_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_time() {
        return state_time;
    }

    public void setState_time(String state_time) {
        this.state_time = state_time;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getMatrix_id() {
        return matrix_id;
    }

    public void setMatrix_id(int matrix_id) {
        this.matrix_id = matrix_id;
    }

    public String getSite_code() {
        return site_code;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getKey_word() {
        return key_word;
    }

    public void setKey_word(String key_word) {
        this.key_word = key_word;
    }

    public String getVideo_intro() {
        return video_intro;
    }

    public void setVideo_intro(String video_intro) {
        this.video_intro = video_intro;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_src() {
        return video_src;
    }

    public void setVideo_src(String video_src) {
        this.video_src = video_src;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public int getIs_reprint() {
        return is_reprint;
    }

    public void setIs_reprint(int is_reprint) {
        this.is_reprint = is_reprint;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getIs_check_comment() {
        return is_check_comment;
    }

    public void setIs_check_comment(int is_check_comment) {
        this.is_check_comment = is_check_comment;
    }

    /**
     * Each default_* count sits beside its plain counterpart, for example default_forward_num and
     * forward_num. The two are stored, parcelled and set independently.
     */
    public int getDefault_forward_num() {
        return default_forward_num;
    }

    public void setDefault_forward_num(int default_forward_num) {
        this.default_forward_num = default_forward_num;
    }

    public int getForward_num() {
        return forward_num;
    }

    public void setForward_num(int forward_num) {
        this.forward_num = forward_num;
    }

    public int getDefault_scan_num() {
        return default_scan_num;
    }

    public void setDefault_scan_num(int default_scan_num) {
        this.default_scan_num = default_scan_num;
    }

    public int getScan_num() {
        return scan_num;
    }

    public void setScan_num(int scan_num) {
        this.scan_num = scan_num;
    }

    public int getDefault_thumbs_up_num() {
        return default_thumbs_up_num;
    }

    public void setDefault_thumbs_up_num(int default_thumbs_up_num) {
        this.default_thumbs_up_num = default_thumbs_up_num;
    }

    public int getThumbs_up_num() {
        return thumbs_up_num;
    }

    public void setThumbs_up_num(int thumbs_up_num) {
        this.thumbs_up_num = thumbs_up_num;
    }

    public int getIs_original() {
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTime() {
        return time;
    }

    /**
     * Unlike the other setters, this one returns the same item, so calls can be chained, for
     * example item.setTime(value).getTime().
     */
    public VideoItem setTime(String time) {
        this.time = time;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public int getStar_id() {
        return star_id;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMatrix_name() {
        return matrix_name;
    }

    public void setMatrix_name(String matrix_name) {
        this.matrix_name = matrix_name;
    }

    public String getMatrix_logo() {
        return matrix_logo;
    }

    public void setMatrix_logo(String matrix_logo) {
        this.matrix_logo = matrix_logo;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getVideo_width() {
        return video_width;
    }

    public void setVideo_width(String video_width) {
        this.video_width = video_width;
    }

    public String getVideo_height() {
        return video_height;
    }

    public void setVideo_height(String video_height) {
        this.video_height = video_height;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getMember_identify() {
        return member_identify;
    }

    public void setMember_identify(int member_identify) {
        this.member_identify = member_identify;
    }

    public int getIs_adv() {
        return is_adv;
    }

    public void setIs_adv(int is_adv) {
        this.is_adv = is_adv;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller to the returned list
     * also change this item.
     */
    public List<VideoAdResp> getAdRespList() {
        return adRespList;
    }

    public void setAdRespList(List<VideoAdResp> adRespList) {
        this.adRespList = adRespList;
    }

    public List<AdVideoDetails> getAdVideoDetails() {
        return adVideoDetails;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in this item
     * and in what writeToParcel sends.
     */
    public void setAdVideoDetails(List<AdVideoDetails> adVideoDetails) {
        this.adVideoDetails = adVideoDetails;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * The getter is named isPlaying rather than getPlaying, and its setter below is setPlaying.
     * The value defaults to false and survives a Parcel round trip as a byte.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getInformationCount() {
        return informationCount;
    }

    public void setInformationCount(int informationCount) {
        this.informationCount = informationCount;
    }

    /**
     * Returns the stored list, which may be null if the JSON had no transcode_info key or the item
     * was never given one.
     */
    public List<TransCode> getTransCode() {
        return transCode;
    }

    public void setTransCode(List<TransCode> transCode) {
        this.transCode = transCode;
    }

    /**
     * Holds the value of the JSON key type_icon. It is parcelled as a String between the transCode
     * list and goodInfo.
     */
    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }
}
