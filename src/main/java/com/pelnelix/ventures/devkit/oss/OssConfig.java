/*
 * Plain holder whose public fields callers set directly; nothing here checks them.
 */
package com.pelnelix.ventures.devkit.oss;

/**
 * An OSS target other than TmDevkit's: endpoint, bucket and the STS token server.
 */
public class OssConfig {

    public String endPoint;
    public String bucket;
    public String stsUrl;
}
