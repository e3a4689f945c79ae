/*
 * Receives OssService upload events on the OSS SDK's threads, so UI updates must switch to the
 * main thread.
 */
package com.pelnelix.ventures.devkit.oss;

/**
 * An OssService upload's progress (0-100), its object's public URL and key, or why it failed.
 */
public interface Callback {

    void updateProgress(int progress);

    void uploadComplete(String url, String objectKey);

    void uploadFail(String msg);
}
