/*
 * Contract for account-related server calls: profile, password and avatar changes, upload
 * configuration, messages, browsing history, collections, comments, code and password checks,
 * logout and cancellation. Every method returns void and reports through a callback. Most take one
 * String parameter, while the list queries take a LinkedHashMap of parameters.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;

import java.io.File;
import java.util.LinkedHashMap;

public interface TMIUserModel {

    void getUploadConfig(String param, RxResultCallback<TMResponse> callback);

    void changeHeadPic(String param, RxResultCallback<TMResponse> callback);

    void updateMember(String param, RxResultCallback<TMResponse> callback);

    void updatePassword(String param, RxResultCallback<TMResponse> callback);

    /**
     * Query parameters go in a LinkedHashMap, so they keep the order in which the caller inserted
     * them.
     */
    void getMessage(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callback);

    void deleteMessage(String param, RxResultCallback<TMResponse> callback);

    void logout(RxResultCallback<TMResponse> callback);

    void cancellation(RxResultCallback<TMResponse> callback);

    void getHistory(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callback);

    void deleteHistory(String param, RxResultCallback<TMResponse> callback);

    void addHistory(String param, RxResultCallback<TMResponse> callback);

    void getCollection(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callback);

    void addCollection(String param, RxResultCallback<TMResponse> callback);

    void deleteCollection(String param, RxResultCallback<TMResponse> callback);

    void getComment(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callback);

    void addComment(String param, RxResultCallback<TMResponse> callback);

    void deleteComment(String param, RxResultCallback<TMResponse> callback);

    void readMessage(String param, RxResultCallback<TMResponse> callback);

    void checkCode(String param, RxResultCallback<TMResponse> callback);

    void checkPass(String param, RxResultCallback<TMResponse> callback);

    /**
     * Uploads a file under the given form key. This form delivers a parsed TMResponse, while
     * fileUploadK below delivers the raw String result.
     */
    void fileUpload(String param, File file, String fileKey, RxResultCallback<TMResponse> resultCallback);

    void fileUploadK(String param, File file, String fileKey, RxStringCallback resultCallback);

    /**
     * Overloads the changeHeadPic above it. Java picks the version by the callback type,
     * RxStringCallback here and RxResultCallback there.
     */
    void changeHeadPic(String info, RxStringCallback callback);

    void getUploadConfigK(String info, RxStringCallback callback);

}
