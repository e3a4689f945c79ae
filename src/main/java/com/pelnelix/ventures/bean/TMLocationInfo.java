/*
 * Mutable result filled in by the code that locates. A fresh instance has a null location and
 * error code 0, and its address component already exists.
 */
package com.pelnelix.ventures.bean;

import android.location.Location;

/**
 * 一次定位的结果：位置（高德定位时为 AMapLocation）、行政区划、城市编码和错误码（0 为成功）
 */
public class TMLocationInfo {

    private Location location;
    /**
     * Created eagerly and never replaced; the parts are set through
     * getAddressComponent().setProvince() and the like.
     */
    private AddressComponent addressComponent = new AddressComponent();
    private String cityCode;
    private int errorCode;

    /**
     * Null unless set; it may be a subclass of Location.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Static, so it can be built without an outer instance; each part stays null until set.
     */
    public static class AddressComponent {
        private String province;
        private String city;
        private String district;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }
    }
}
