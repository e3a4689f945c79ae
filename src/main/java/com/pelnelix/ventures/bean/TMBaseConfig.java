/*
 * Settings filled by field name from the bundled JSON, with getters only. Fields with no matching
 * key stay null.
 */
package com.pelnelix.ventures.bean;

/**
 * The app's bundled settings (assets/TMBaseConfig.geojson). Other keys of the same file are read
 * from the raw JSON (TMSharedPUtil.getTMBaseConfigString).
 */
public class TMBaseConfig {

    /** Server address without a trailing slash, e.g. "http://127.0.0.1:8080". */
    private String domain;
    private String siteCode;
    /** "2": bold Songti for MONOSPACE. */
    private String typeface;
    /** Name of the config file GetConfigService fetches. */
    private String configFile;

    /**
     * Has no trailing slash, so a path must start with "/"; TMApiManager.build adds the slash
     * itself when this is a base URL.
     */
    public String getDomain() {
        return domain;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getTypeface() {
        return typeface;
    }

    public String getConfigFile() {
        return configFile;
    }
}
