/*
 * Wraps the address bean. The bean is used to read the address list and is also serialized whole
 * with Gson as the body of add and edit requests.
 */
package com.pelnelix.ventures.usercenter.server.bean;

/**
 * 收货地址（/member/member/getShippingaddresslist 的列表项，新增与编辑时原样提交）
 */
public class UserAddressList {

    public static class UserAddressBean {

        /**
         * This field has no getter, but Gson still writes it, so an edit request carries whatever
         * id was parsed.
         */
        private String address_id;
        private String real_name;
        private String mobile;
        private String full_address;
        private int is_default;

        public String getReal_name() {
            return real_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getFullAddress() {
            return full_address;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
