/*
 * Declares eleven operations that each return void and answer through an RxStringCallback. Five
 * take only the callback, while the rest add a unit id, a packed info String, or, for
 * checkUpdateClient, old and new version strings.
 */
package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMUserAjaxModel {
    void getReliefArticle(RxStringCallback callback);

    void getInviteConfigs(RxStringCallback callback);

    void getPopupList(String unitId, RxStringCallback callback);

    void getConfigs(RxStringCallback callback);

    void getAdvList(RxStringCallback callback);

    void sendMsgV2(String info, RxStringCallback callback);

    void thirdLogin(String info, RxStringCallback callback);

    void checkUpdateClient(String oldV, String newV, RxStringCallback callback);

    void thirdLoginNotRequestPhone(String info, RxStringCallback callback);

    void getUnitInviteCode(String unitId, RxStringCallback callback);

    void getBackground(RxStringCallback callback);
}
