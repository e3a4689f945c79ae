/*
 * Receives an Uploader's progress in whole percent, then either the finished URL or a failure
 * message.
 */
package com.pelnelix.ventures.devkit.oss;

/**
 * An Uploader upload's progress (0-100) and its file's URL, or why it failed.
 */
public interface OnUploadListener {

    void updateProgress(int progress);

    void uploadComplete(String url);

    void uploadFail(String msg);
}
