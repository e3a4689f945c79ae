/*
 * Carries the upload configuration returned by the server: storage target fields plus an optional
 * nested set of temporary credentials in StsInfoBean, with no logic beyond getters and setters.
 * Field names use the same spelling as the keys listed in the class comments, which lets a JSON
 * mapper that matches by name fill the object without annotations.
 */
package com.pelnelix.ventures.usercenter.server.bean;

public class UploadInfo {

    /**
     * bucket : example-bucket
     * endpoint : http://oss-cn-hangzhou.aliyuncs.com
     * region_id : cn-hangzhou
     * cdn :
     * video_snapshot :
     * code : 1
     */

    private String bucket;
    private String endpoint;
    private String region_id;
    private String cdn;
    private String video_snapshot;
    /**
     * Declared as double, so a response code of 1 is held as 1.0. Comparing it with the int 1
     * still matches through numeric widening.
     */
    private double code;
    private String upload_type;
    /**
     * Stays null until it is set or filled, so callers need a null check before reading
     * credentials.
     */
    private StsInfoBean sts_info;


    public StsInfoBean getSts_info() {
        return sts_info;
    }

    public void setSts_info(StsInfoBean sts_info) {
        this.sts_info = sts_info;
    }

    /**
     * Static nested, so it can be created without an UploadInfo instance. Its capitalized field
     * names follow the keys in its own comment, unlike the snake_case outer fields.
     */
    public static class StsInfoBean {
        /**
         * SecurityToken : <SECURITY_TOKEN>
         * AccessKeyId : <ACCESS_KEY_ID>
         * AccessKeySecret : <ACCESS_KEY_SECRET>
         * Expiration : <EXPIRATION>
         */

        private String SecurityToken;
        private String AccessKeyId;
        private String AccessKeySecret;
        /**
         * Kept as the raw string from the response; nothing here parses or checks it.
         */
        private String Expiration;

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getVideo_snapshot() {
        return video_snapshot;
    }

    public void setVideo_snapshot(String video_snapshot) {
        this.video_snapshot = video_snapshot;
    }

    public double getCode() {
        return code;
    }

    public void setCode(double code) {
        this.code = code;
    }

    public String getUpload_type() {
        return upload_type;
    }

    public void setUpload_type(String upload_type) {
        this.upload_type = upload_type;
    }
}
