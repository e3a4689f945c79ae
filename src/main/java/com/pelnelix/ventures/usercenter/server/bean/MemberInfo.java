/*
 * Holds the signed-in member's profile as one shared in-memory object. getInstance creates it on
 * first use, parsingMessage copies fields from a server JSON object into it, and the getters serve
 * the rest of the app. clear drops the shared reference, so the next getInstance starts from
 * defaults, while code still holding the old object keeps seeing its values. Only parsingMessage
 * and the setters change state, and nothing here stores it anywhere beyond memory.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonObject;

public class MemberInfo {
    /**
     * Created lazily by getInstance; it is null before first use and again after clear.
     */
    private static MemberInfo instance;

    /**
     * Each of the six edit times stays 0 until parsingMessage receives a non-null value for it or
     * its setter is called.
     */
    private long sexEditTime = 0;
    private long birthdayEditTime = 0;
    private long mobileEditTine = 0;
    private long wbEditTime = 0;
    private long wxEditTime = 0;
    private long qqEditTime = 0;
    private int point = 0;
    /**
     * loginType, memberSn and channelSources start as empty strings rather than null, so they can
     * be read before any parse without a null check. The String fields declared after isFirstLogin
     * start as null instead.
     */
    private String loginType = "";
    private String memberSn = ""; // 用户id
    private String channelSources = ""; // 渠道
    /**
     * parsingMessage updates this object in place through getPointConfig(), so it must be non-null
     * whenever a response containing point_config is parsed.
     */
    private PointConfig pointConfig = new PointConfig();
    private boolean isFirstLogin = false;//是否第一次登陆


    /**
     * A plain int, so it reads 0 until is_certification arrives as a non-null value.
     */
    private int isCertification;//是否实名认证
    private String picIdcardZ;//身份证-正面
    private String picIdcardF;//身份证-反面
    private String realName;//真实姓名
    private String idcard;//提交的身份证号码
    private String wbName;
    private String wxName;
    private String qqName;


    /**
     * Creates the instance on the first call and on the first call after clear; every other call
     * returns that same object.
     */
    public static MemberInfo getInstance() {
        if (instance == null) {
            instance = new MemberInfo();
        }
        return instance;
    }

    /**
     * Does not reset the current object's fields; it only forgets the object, so earlier
     * references still hold the previous member's data.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MemberInfo() {

    }

    public long getBirthdayEditTime() {
        return birthdayEditTime;
    }

    /**
     * Holds the value of mobile_edit_time as parsingMessage stores it.
     */
    public long getMobileEditTine() {
        return mobileEditTine;
    }

    public long getQqEditTime() {
        return qqEditTime;
    }

    public long getSexEditTime() {
        return sexEditTime;
    }

    public long getWbEditTime() {
        return wbEditTime;
    }

    public long getWxEditTime() {
        return wxEditTime;
    }

    public int getPoint() {
        return point;
    }

    public String getLoginType() {
        return loginType;
    }

    public PointConfig getPointConfig() {
        return pointConfig;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setBirthdayEditTime(long birthdayEditTime) {
        this.birthdayEditTime = birthdayEditTime;
    }

    public String getMemberSn() {
        return memberSn;
    }

    public void setMemberSn(String memberSn) {
        this.memberSn = memberSn;
    }

    public void setMobileEditTine(long mobileEditTine) {
        this.mobileEditTine = mobileEditTine;
    }

    public void setQqEditTime(long qqEditTime) {
        this.qqEditTime = qqEditTime;
    }

    public void setWbEditTime(long wbEditTime) {
        this.wbEditTime = wbEditTime;
    }

    public void setWxEditTime(long wxEditTime) {
        this.wxEditTime = wxEditTime;
    }

    public void setSexEditTime(long sexEditTime) {
        this.sexEditTime = sexEditTime;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointConfig(PointConfig pointConfig) {
        this.pointConfig = pointConfig;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public String getChannelSources() {
        return channelSources;
    }

    public void setChannelSources(String channelSources) {
        this.channelSources = channelSources;
    }

    public int getIsCertification() {
        return isCertification;
    }

    public void setIsCertification(int isCertification) {
        this.isCertification = isCertification;
    }

    public String getPicIdcardZ() {
        return picIdcardZ;
    }

    public void setPicIdcardZ(String picIdcardZ) {
        this.picIdcardZ = picIdcardZ;
    }

    public String getPicIdcardF() {
        return picIdcardF;
    }

    public void setPicIdcardF(String picIdcardF) {
        this.picIdcardF = picIdcardF;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getWbName() {
        return wbName;
    }

    public void setWbName(String wbName) {
        this.wbName = wbName;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    /**
     * Merges rather than replaces: each key is applied only if present, so a partial response
     * leaves the other fields as they were, and a null jsonObject changes nothing. Values are read
     * with Gson's getAs methods, which convert a numeric string such as "3" into 3 for the int and
     * long fields.
     */
    public void parsingMessage(JsonObject jsonObject){
        if (jsonObject != null) {
            // The six edit-time keys are read only when present and not JSON null; otherwise
            // the current value is kept.
            if (jsonObject.has("sex_edit_time") && !jsonObject.get("sex_edit_time").isJsonNull())
                setSexEditTime(jsonObject.get("sex_edit_time").getAsLong());
            if (jsonObject.has("birthday_edit_time") && !jsonObject.get("birthday_edit_time").isJsonNull())
                setBirthdayEditTime(jsonObject.get("birthday_edit_time").getAsLong());
            if (jsonObject.has("mobile_edit_time") && !jsonObject.get("mobile_edit_time").isJsonNull())
                setMobileEditTine(jsonObject.get("mobile_edit_time").getAsLong());
            if (jsonObject.has("wb_edit_time") && !jsonObject.get("wb_edit_time").isJsonNull())
                setWbEditTime(jsonObject.get("wb_edit_time").getAsLong());
            if (jsonObject.has("wx_edit_time") && !jsonObject.get("wx_edit_time").isJsonNull())
                setWxEditTime(jsonObject.get("wx_edit_time").getAsLong());
            if (jsonObject.has("qq_edit_time") && !jsonObject.get("qq_edit_time").isJsonNull())
                setQqEditTime(jsonObject.get("qq_edit_time").getAsLong());
            //获取用户积分
            if (jsonObject.has("point")) {
                // Only presence is checked here, not JSON null, so point, login_type and member_sn
                // are expected to arrive as actual values whenever the keys are sent.
                setPoint(jsonObject.get("point").getAsInt());
            }
            //获取登录渠道
            if (jsonObject.has("login_type")) {
                setLoginType(jsonObject.get("login_type").getAsString());
            }
            //获取用户Id
            if (jsonObject.has("member_sn")) {
                setMemberSn(jsonObject.get("member_sn").getAsString());
            }

            //积分信息
            if (jsonObject.has("point_config")){
                // Parses into the PointConfig already held instead of assigning a new one, so
                // references obtained earlier from getPointConfig see the update.
                getPointConfig().parsingData(jsonObject.get("point_config").getAsJsonObject());
            }
            if (jsonObject.has("is_first_login")) {
                // getAsBoolean returns a JSON boolean as is and otherwise parses the text with
                // Boolean.parseBoolean. So true or "true" yield true, while 1 or "1" yield false.
                setFirstLogin(jsonObject.get("is_first_login").getAsBoolean());
            }
            //登录渠道号
            if (jsonObject.has("channel_sources")) {
                // A JSON null leaves the previous channel value in place. The same
                // presence-plus-null check repeats for the certification and identity fields
                // below.
                if (!jsonObject.get("channel_sources").isJsonNull()) {
                    setChannelSources(jsonObject.get("channel_sources").getAsString());
                }
            }
            /**
             * 实名认证状态
             */
            if (jsonObject.has("is_certification")) {
                if (!jsonObject.get("is_certification").isJsonNull()) {
                    setIsCertification(jsonObject.get("is_certification").getAsInt());
                }
            }
            /**
             * 身份证照片 正面
             */
            if (jsonObject.has("pic_idcard_z")) {
                if (!jsonObject.get("pic_idcard_z").isJsonNull()) {
                    setPicIdcardZ(jsonObject.get("pic_idcard_z").getAsString());
                }
            }
            /**
             * 身份证照片 反面
             */
            if (jsonObject.has("pic_idcard_f")) {
                if (!jsonObject.get("pic_idcard_f").isJsonNull()) {
                    setPicIdcardF(jsonObject.get("pic_idcard_f").getAsString());
                }
            }
            /**
             * 认证的姓名
             */
            if (jsonObject.has("member_real_name")) {
                if (!jsonObject.get("member_real_name").isJsonNull()) {
                    setRealName(jsonObject.get("member_real_name").getAsString());
                }
            }
            /**
             * 身份证号码
             */
            if (jsonObject.has("idcard_number")) {
                if (!jsonObject.get("idcard_number").isJsonNull()) {
                    setIdcard(jsonObject.get("idcard_number").getAsString());
                }
            }

            /**
             * 微博微信QQ号
             */
            if (jsonObject.has("other_info")) {
                // other_info is used only when it is a JSON object, so a null, string or array
                // leaves the three nick names unchanged. Each platform key is likewise skipped
                // unless it holds an object.
                if (jsonObject.get("other_info").isJsonObject()) {
                    JsonObject otherInfo = jsonObject.get("other_info").getAsJsonObject();
                    if (otherInfo.has("wb")) {
                        if (otherInfo.get("wb").isJsonObject()) {
                            // nick_name is read without a presence check, so each platform object
                            // that is sent must contain it as a value.
                            setWbName(otherInfo.getAsJsonObject("wb").get("nick_name").getAsString());
                        }
                    }
                    if (otherInfo.has("wx")) {
                        if (otherInfo.get("wx").isJsonObject()) {
                            setWxName(otherInfo.getAsJsonObject("wx").get("nick_name").getAsString());
                        }
                    }
                    if (otherInfo.has("qq")) {
                        if (otherInfo.get("qq").isJsonObject()) {
                            setQqName(otherInfo.getAsJsonObject("qq").get("nick_name").getAsString());
                        }
                    }
                }

            }
        }

    }
}
