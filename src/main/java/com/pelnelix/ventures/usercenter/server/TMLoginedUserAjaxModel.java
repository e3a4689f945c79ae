/*
 * Declares account operations an implementation must supply, from file upload and address
 * management to history, collection, mobile and login binding calls. Each method returns void and
 * takes an RxStringCallback as its last parameter, so every outcome comes back through that
 * callback rather than a return value. Paged lists take a page number, and messageList also takes
 * a page size. Several writes pack their input into one String info, while addAddress and
 * editAddress take a UserAddressList.UserAddressBean instead.
 */
package com.pelnelix.ventures.usercenter.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.io.File;

public interface TMLoginedUserAjaxModel {

    void uploadFile(File file, RxStringCallback callback);

    void clearHistory(String typeId, RxStringCallback callback);

    void getStarAndFoot(String id, RxStringCallback callback);

    void getMemberPointSign(String id, RxStringCallback callback);

    void memberPointSign(String id, RxStringCallback callback);

    void getMemberInfoNew(String id, RxStringCallback callback);

    void messageList(int page, int pageSize, RxStringCallback callback);

    /**
     * putAuth takes four separate strings rather than one packed info String.
     */
    void putAuth(String cardName, String cardNum, String cardImg1, String cardImg2, RxStringCallback callback);

    void getFootprintList(int page, String keyword, int typeId, int status, int num, RxStringCallback callback);

    void deleteHistory(String id, RxStringCallback callback);

    void bindOtherLoginInfo(String info, RxStringCallback callback);

    void cancelBindInfo(String info, RxStringCallback callback);

    void bindMobile(String info, RxStringCallback callback);

    void changeMobile(String info, RxStringCallback callback);

    void getMyinviteInfo(RxStringCallback callback);

    void getPrivacyArticle(RxStringCallback callback);

    void getAboutUsArticle(RxStringCallback callback);

    void addOpinionInfo(String info, RxStringCallback callback);

    void deleteAddress(String addressId, RxStringCallback callback);

    void updatePassword(String info, RxStringCallback callback);

    void getAddressList(int pageNum, RxStringCallback callback);

    void addAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback);

    void editAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback);

    void addInvite(String info, RxStringCallback callback);

    void getUploadConfig(String userId, RxStringCallback callback);

    /**
     * The ids travel together in the single ids String.
     */
    void deleteStarList(String ids, RxStringCallback callback);

    void clearCollection(String typeId, RxStringCallback callback);
    void getStarList(int page, String type, int collectionType, int typeId, RxStringCallback callback);
}
