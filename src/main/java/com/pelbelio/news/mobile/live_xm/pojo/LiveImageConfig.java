/*
 * Nests the upload settings three levels deep: tenantInfo, then configJson, then uploadConfig.
 * None of these levels is initialised here, so a reader must check each one for null.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The live service's settings of the tenant: where uploads go.
 */
public class LiveImageConfig {

    public TenantInfo tenantInfo;

    public static class TenantInfo {
        public ConfigJson configJson;
    }

    public static class ConfigJson {
        public UploadImageConfig uploadConfig;
    }
}
