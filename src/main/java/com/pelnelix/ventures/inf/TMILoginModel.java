/*
 * Contract for login-side server calls: login by mobile, registration, two ways of sending a
 * verification message, third-party login and fetching configs. Every method returns void and
 * reports its outcome through the supplied callback.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;

import io.reactivex.annotations.NonNull;

public interface TMILoginModel {

    void login(String mobile, TMUserCallback<TMUser> callBack);

    void register(String info, RxStringCallback callBack);

    void getValidateCode(String info, @NonNull TMValidateCodeCallback<TMValidateCode> callback);

    void loginThird(String info, TMUserCallback<TMUser> callBack);

    void getConfigs(RxStringCallback callback);

    void sendMsgV2(String info, RxStringCallback callBack);
}
