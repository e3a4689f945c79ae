/*
 * Holds one courier company. Gson fills it from the server's name and type keys, and it passes
 * between screens as a Parcelable.
 */
package com.pelnelix.ventures.express.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 快递公司：名称和查询用的公司代码
 */
public class ExpressCompanyBean implements Parcelable {

    @SerializedName("name")
    private String expName;
    /**
     * The JSON key type is the code that the query endpoint takes as its type parameter.
     */
    @SerializedName("type")
    private String expCode;

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other swaps name and code.
     */
    protected ExpressCompanyBean(Parcel in) {
        expName = in.readString();
        expCode = in.readString();
    }

    public static final Creator<ExpressCompanyBean> CREATOR = new Creator<ExpressCompanyBean>() {
        @Override
        public ExpressCompanyBean createFromParcel(Parcel in) {
            return new ExpressCompanyBean(in);
        }

        @Override
        public ExpressCompanyBean[] newArray(int size) {
            return new ExpressCompanyBean[size];
        }
    };

    public String getExpName() {
        return expName;
    }

    public String getExpCode() {
        return expCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expName);
        dest.writeString(expCode);
    }
}
